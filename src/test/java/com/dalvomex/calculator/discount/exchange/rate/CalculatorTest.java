/*
 * Drives the calculator screen, MainFragmentActivity, through its keypad and dialogs under
 * Robolectric. It checks row subtotals, the tax and refund lines, the rating prompt, and that tax
 * and currency settings survive a restart. Every test calls start() first. A second start() builds
 * a fresh activity that must reread what the first one stored, because shared preferences persist
 * within one test. Cells are filled by pressing the on-screen keys, not by setText, so the
 * keypad's own filtering is what gets checked. The row helpers read visible list children, which
 * is why the tall screen qualifier matters.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// A phone-sized screen: the default 470dp leaves the price list no height below the keypad.
@Config(qualifiers = "h900dp")
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * Replaced by each start(); every helper reads views from the activity built last.
     */
    private MainFragmentActivity activity;

    /** Starts the calculator and waits for its settings thread and the posted list set-up. */
    private void start() throws InterruptedException {
        // setup() runs create through resume, but the settings load finishes later, so the adapter
        // can still be null when this returns.
        activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds of real time. Sleeping lets the settings thread run, and
        // idling the main looper runs whatever that thread posted, after which the list gets its
        // adapter.
        while (list().getAdapter() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("settings never loaded", list().getAdapter());
        // The extra 100 ms of looper time lets the posted list set-up run, so the rows exist as
        // children before any test calls cell().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ListView list() {
        return activity.findViewById(R.id.listViewPrice);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getChildAt counts only the children on screen, so row matches the adapter position only
     * while the list is unscrolled and that row is visible.
     */
    private EditText cell(int row, int column) {
        return list().getChildAt(row).findViewById(column);
    }

    private static final int[] DIGIT_KEYS = {R.id.btKey0, R.id.btKey1, R.id.btKey2, R.id.btKey3,
            R.id.btKey4, R.id.btKey5, R.id.btKey6, R.id.btKey7, R.id.btKey8, R.id.btKey9};

    /** Focuses a cell and presses the keys: digits, 'D' for 00, '.' for the dot and 'C' for clear. */
    private void type(int row, int column, String keys) {
        EditText cell = cell(row, column);
        cell.requestFocus();
        // Robolectric's activity reports the focus that the test sets.
        shadowOf(activity).setCurrentFocus(cell);
        for (char key : keys.toCharArray()) {
            // Any other character gives key - '0' outside 0..9, and DIGIT_KEYS then throws
            // ArrayIndexOutOfBoundsException. For example, "1D" presses btKey1 then btKey00, which
            // enters 100.
            int id = key == '.' ? R.id.btKeyDot : key == 'C' ? R.id.btnKeyC
                    : key == 'D' ? R.id.btKey00 : DIGIT_KEYS[key - '0'];
            activity.findViewById(id).performClick();
            // Idling after each press lets updates posted by the click run before the next key is
            // pressed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The store that holds the rating prompt's state (APPCOUNT, SHOWFLAG and RATEFLAG), which
     * tests preset and read directly.
     */
    private static SharedPreferences ratingData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RATINGDATA", Context.MODE_PRIVATE);
    }

    @Test
    public void keypadFillsRowsAndTotalsUseStoredSettings() throws Exception {
        start();
        // A fresh screen starts with three empty rows.
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Currency (Unknow)", text(R.id.textCurrency));

        // The second dot is dropped, so "12.5." leaves 12.5.
        type(0, R.id.editUnitPrice, "12.5.");
        assertEquals("12.5", cell(0, R.id.editUnitPrice).getText().toString());
        // C first empties the quantity cell, so the cell holds exactly 3.
        type(0, R.id.editQty, "C3");
        type(0, R.id.editDiscount, "20");

        // 12.5 × 3 = 37.5, and 20% off that gives 30.0.
        assertEquals("30.0", ((TextView) list().getChildAt(0).findViewById(R.id.textSubtotal)).getText().toString());
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Subtotal (30)", text(R.id.textSubTotal));
        assertEquals("Tax included (8%)", text(R.id.textTaxRate));
        assertEquals("Refund quota (5000)", text(R.id.textTaxQuota));
        // With 8% included in 30, the tax share is 30 × 8 / 108 ≈ 2.22, shown as 2. 30 is below
        // the 5000 quota, so there is no refund and To pay stays 30.
        assertEquals("Refund at checkout(not eligible)", text(R.id.textTaxRefund));
        assertEquals("Tax : 2", text(R.id.textTaxRateTotal));
        assertEquals("Fee : 0", text(R.id.textFeeTotal));
        assertEquals("To pay : 30", text(R.id.textTaxPayTotal));

        // "1D" puts 100 in row 1, which adds to the 30 for 130. Filling row 1 grows the list from
        // three rows to four, while filling row 0 did not.
        type(1, R.id.editUnitPrice, "1D");
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Subtotal (130)", text(R.id.textSubTotal));

        // C empties only the focused cell, and the total falls back to 30.
        type(1, R.id.editUnitPrice, "C");
        assertEquals("", cell(1, R.id.editUnitPrice).getText().toString());
        assertEquals("Subtotal (30)", text(R.id.textSubTotal));
    }

    @Test
    public void clearAllResetsRowsAndAsksForRatingWithinLaunchCount() throws Exception {
        // Presets the launch count to 3, which the test expects to be in the range where Clear all
        // asks for a rating.
        ratingData().edit().putInt("APPCOUNT", 3).commit();
        start();
        type(0, R.id.editUnitPrice, "5");
        type(1, R.id.editUnitPrice, "7");
        assertEquals(4, list().getAdapter().getCount());

        // AC cuts the list back to three empty rows and, at this launch count, opens the rating
        // prompt.
        activity.findViewById(R.id.btnKeyAC).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list().getAdapter().getCount());
        assertEquals("", cell(0, R.id.editUnitPrice).getText().toString());
        assertEquals("Subtotal (0)", text(R.id.textSubTotal));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Do you like this calculator? Please rate it.", shadowOf(prompt).getMessage().toString());
        // The neutral button is the rate choice: it sets RATEFLAG and opens the app's store page.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ratingData().getBoolean("RATEFLAG", false));
        assertEquals("market://details?id=com.dalvomex.calculator.discount.exchange.rate",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void showFlagPromptsOnceAndClearAllPastTheLaunchCountDoesNot() throws Exception {
        // SHOWFLAG makes the prompt appear on start itself, and the flag is cleared at once so it
        // shows only once. Count 9 is past the range for the Clear-all prompt.
        ratingData().edit().putInt("APPCOUNT", 9).putBoolean("SHOWFLAG", true).commit();
        start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertFalse(ratingData().getBoolean("SHOWFLAG", true));
        // The negative button dismisses the prompt without setting RATEFLAG.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertFalse(ratingData().getBoolean("RATEFLAG", false));

        activity.findViewById(R.id.btnKeyAC).performClick();
        // No new dialog was created, so the latest dialog is still the start prompt.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The click creates the settings dialog, so the latest dialog is that one.
     */
    private Dialog openTaxSettings() {
        activity.findViewById(R.id.btnTaxSetting).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void setText(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    @Test
    public void taxSettingsAreSavedAndKeptForTheNextStart() throws Exception {
        start();
        type(0, R.id.editUnitPrice, "1D");

        Dialog dialog = openTaxSettings();
        // Split and Plus each uncheck their partner, Merge and Inclusive, as the next two asserts
        // show.
        dialog.findViewById(R.id.checkBoxTaxSplit).performClick();
        dialog.findViewById(R.id.checkBoxTaxPlus).performClick();
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkBoxTaxMerge)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkBoxTaxInclusive)).isChecked());
        setText(dialog, R.id.editTaxRate, "10");
        setText(dialog, R.id.editTaxQuota, "100");
        setText(dialog, R.id.editTaxFee, "2");
        // btnPrevious both saves the dialog's values and closes it.
        dialog.findViewById(R.id.btnPrevious).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // With tax added, 100 + 10% gives 110 to pay. The fee of 2 is shown apart and not added.
        // 100 reaches the quota of 100, and split mode moves the refund to later.
        assertEquals("Tax added (10%)", text(R.id.textTaxRate));
        assertEquals("Refund quota (100)", text(R.id.textTaxQuota));
        assertEquals("Refund later(eligible)", text(R.id.textTaxRefund));
        assertEquals("Tax : 10", text(R.id.textTaxRateTotal));
        assertEquals("Fee : 2", text(R.id.textFeeTotal));
        assertEquals("To pay : 110", text(R.id.textTaxPayTotal));

        // A second activity must read back the stored rate, quota, checkbox choices and fee.
        start();
        assertEquals("Tax added (10%)", text(R.id.textTaxRate));
        assertEquals("Refund quota (100)", text(R.id.textTaxQuota));
        dialog = openTaxSettings();
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBoxTaxSplit)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBoxTaxPlus)).isChecked());
        assertEquals("2", ((EditText) dialog.findViewById(R.id.editTaxFee)).getText().toString());
    }

    @Test
    public void refundNeedsThePreTaxAmountAtTheQuotaAndAnEmptyRateSavesZero() throws Exception {
        start();
        // 5400 with 8% included gives tax 5400 × 8 / 108 = 400 and a pre-tax amount of 5000, which
        // equals the quota. The refund at checkout applies, so To pay is 5400 − 400 = 5000.
        type(0, R.id.editUnitPrice, "54D");
        assertEquals("Tax : 400", text(R.id.textTaxRateTotal));
        assertEquals("Refund at checkout(eligible)", text(R.id.textTaxRefund));
        assertEquals("To pay : 5000", text(R.id.textTaxPayTotal));

        // 5399 / 1.08 ≈ 4999.07, which is below the quota, so there is no refund and the full 5399
        // is due.
        type(0, R.id.editUnitPrice, "C5399");
        assertEquals("Refund at checkout(not eligible)", text(R.id.textTaxRefund));
        assertEquals("To pay : 5399", text(R.id.textTaxPayTotal));

        Dialog dialog = openTaxSettings();
        // An empty rate is stored as 0. With no tax, the pre-tax amount is the whole 5399, above
        // the quota, so the purchase becomes eligible.
        setText(dialog, R.id.editTaxRate, "");
        dialog.findViewById(R.id.btnPrevious).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tax included (0%)", text(R.id.textTaxRate));
        assertEquals("Tax : 0", text(R.id.textTaxRateTotal));
        assertEquals("Refund at checkout(eligible)", text(R.id.textTaxRefund));
    }

    private ListView openCurrencyPicker() {
        activity.findViewById(R.id.textCurrency).performClick();
        // Looper time lets the picker dialog and its list lay out before rows are read as
        // children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    private static boolean checked(ListView currencies, int row) {
        return ((RadioButton) currencies.getChildAt(row).findViewById(R.id.radioSelect)).isChecked();
    }

    @Test
    public void pickedCurrencyIsStoredShownAndKept() throws Exception {
        start();
        ListView currencies = openCurrencyPicker();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // More than a hundred currencies, and the first two show they are sorted by code.
        assertTrue(currencies.getAdapter().getCount() > 100);
        String first = ((CurrencyItem) currencies.getAdapter().getItem(0)).getCode();
        String code = ((CurrencyItem) currencies.getAdapter().getItem(1)).getCode();
        assertTrue(first.compareTo(code) < 0);
        assertFalse(checked(currencies, 1));

        // Tapping a radio button both stores the code and closes the picker; there is no confirm
        // step.
        currencies.getChildAt(1).findViewById(R.id.radioSelect).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("Currency (" + code + ")", text(R.id.textCurrency));

        start();
        assertEquals("Currency (" + code + ")", text(R.id.textCurrency));
        currencies = openCurrencyPicker();
        // After the restart, the stored choice is checked and the other row is not.
        assertTrue(checked(currencies, 1));
        assertFalse(checked(currencies, 0));
        // btnPrevious closes the picker and leaves the stored currency unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPrevious).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Currency (" + code + ")", text(R.id.textCurrency));
    }
}
