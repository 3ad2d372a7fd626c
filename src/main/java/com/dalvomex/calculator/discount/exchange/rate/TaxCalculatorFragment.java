/*
 * Drives a price calculator screen. The user types prices, discounts and quantities into list
 * rows, or into tax and fee fields, through an on-screen keypad. The screen then shows the
 * subtotal, tax, refund eligibility, fee and pay total. On first resume, settings load from
 * DiscountDao on a background thread; the UI thread then builds three empty rows and starts a rate
 * download for the chosen currency. Key presses, dialog closes and clears all end in updateTotals,
 * which reads the rows and the shared settings record and rewrites the summary text views, while a
 * rating prompt is governed by flags kept in shared preferences.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs onAttach to have set activity and onCreateView to have set rootView before any listener,
 * loader or updateTotals runs, since they all dereference both fields directly.
 */
public class TaxCalculatorFragment extends Fragment {

    /**
     * Host activity captured in onAttach; used for dialogs, strings, preferences, the DAO and
     * runOnUiThread.
     */
    protected FragmentActivity activity;
    private View rootView;
    /**
     * False until the first onResume, which sets it and starts initSettings; later resumes only
     * recompute totals.
     */
    private boolean dataLoaded;
    /**
     * Created lazily wherever settings are loaded or saved, so each use checks for null first.
     */
    private DiscountDao store;
    /**
     * Shared settings record: filled on the initSettings background thread, then read and changed
     * on the UI thread by dialogs and updateTotals, and read by RateFetchThread for the currency
     * code.
     */
    private DiscountRecord settings;
    private CalcRowAdapter itemAdapter;
    /**
     * Rows shown by the price list; it starts as three empty lines and grows through keyListener.
     */
    private ArrayList<DiscountLine> items;
    /**
     * Built on the first currency dialog and reused, so the sorted currency list is made once.
     */
    private CurrencyAdapter currencyAdapter;
    private ArrayList<CurrencyItem> currencies;
    /**
     * startRateFetch replaces this only when it is null or no longer alive, so one fetch runs at a
     * time.
     */
    RateFetchThread rateThread;

    //for rating
    private int appCount;
    /**
     * Mirror of the SHOWFLAG preference, refreshed by loadRatingData before each check.
     */
    private boolean showRateFlag;
    private boolean rateFlag;
    /**
     * At most two decimals, no trailing zeros and no grouping: 12.5 shows as 12.5 and 80.0 as 80;
     * DecimalFormat rounds half-even by default, so 0.125 shows as 0.12.
     */
    DecimalFormat amountFormat = new DecimalFormat("#.##");

    /**
     * Math.round rounds half up to a long, which is narrowed to int and widened back to double:
     * 11.5 becomes 12.0 and -11.5 becomes -11.0.
     */
    private double roundToInt(double value) {
        return (int) Math.round(value);
    }

    /**
     * Any parse failure, null text included, returns the fallback instead of throwing, so callers
     * keep the old value on bad input.
     */
    private double parseOrDefault(String valueText, double defaultValue) {
        try {
            return Double.parseDouble(valueText);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Returns the text a key press would produce without touching a view; keyListener uses it for
     * list rows, where the text goes into the row model. Ids 0–9 append that digit, 10 appends two
     * zeros, 11 a dot, 50 drops the last character, 51 clears; any other id returns the text
     * unchanged.
     */
    private String appendKey(String currentText, int keyId) {
        String next = currentText;
        if (keyId >= 0 && keyId <= 9) {
            next = next + keyId;
        } else if (keyId == 10) {
            next = next + "00";
        } else if (keyId == 11) {
            // The dot is kept only if the result still parses: "12" gives "12." (12.0), while
            // "12.." and a lone "." are rejected, so the text comes back unchanged.
            try {
                Double.parseDouble(next + ".");
                next = next + ".";
            } catch (Exception ex) {
                return next;
            }
        } else if (keyId == 50) {
            // One character deletes to empty; empty text stays empty.
            if (next.length() == 1) {
                next = "";
            } else if (next.length() > 1) {
                next = next.substring(0, next.length() - 1);
            }
        } else if (keyId == 51) {
            next = "";
        }
        return next;
    }

    /**
     * Same key rules as appendKey, but writes the result into the field and moves the caret to its
     * end; used for the tax and fee fields outside the price list. A rejected dot returns before
     * setText, leaving text and caret as they were.
     */
    private void applyKey(EditText target, int keyId) {
        String next = target.getText().toString();
        if (keyId >= 0 && keyId <= 9) {
            next = next + keyId;
        } else if (keyId == 10) {
            next = next + "00";
        } else if (keyId == 11) {
            try {
                Double.parseDouble(next + ".");
                next = next + ".";
            } catch (Exception ex) {
                return;
            }
        } else if (keyId == 50) {
            if (next.length() == 1) {
                next = "";
            } else if (next.length() > 1) {
                next = next.substring(0, next.length() - 1);
            }
        } else if (keyId == 51) {
            next = "";
        }
        target.setText(next);
        target.setSelection(next.length());
    }

    /**
     * Non-numeric text maps to 0, which falls outside every row tag range in keyListener.
     */
    private int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return 0;
        }
    }

    private String formatAmount(double value) {
        return amountFormat.format(value);
    }

    /**
     * Whole-unit rounding used for every tax and fee figure in updateTotals.
     */
    private double roundValue(double value) {
        return roundToInt(value);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    /**
     * Forwards the touch to the view's own handling first, so focus and taps still work. It then
     * hides the soft keyboard so only the on-screen keypad types, and puts an EditText's caret at
     * the end so keys append. Returning true marks the event as consumed.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            view.onTouchEvent(event);
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) { //hide soft keyboard .
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (view != null && view instanceof EditText) {
                EditText editText = (EditText) view;
                if (editText.getText().toString() != null)
                    editText.setSelection(editText.getText().toString().length());
            }

            return true;
        }
    };

    /**
     * Full-screen currency picker that back-press and outside touches cannot cancel, so only a
     * dismiss closes it and triggers the save logic below.
     */
    private void showCurrencyDialog(String selectedCode) {
        // custom dialog
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_currency_listview);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        ListView listView = dialog.findViewById(R.id.listView);
        // The first opening lists every currency the JVM knows, sorted by ISO code so EUR comes
        // before USD; later openings reuse the adapter and list.
        if (currencyAdapter == null) {
            currencies = new ArrayList<CurrencyItem>();
            for (Currency currency : Currency.getAvailableCurrencies())
                currencies.add(new CurrencyItem(currency.getCurrencyCode(), currency.getDisplayName()));
            Collections.sort(currencies, new Comparator<CurrencyItem>() {
                @Override
                public int compare(CurrencyItem first, CurrencyItem second) {
                    return first.getCode().compareTo(second.getCode());
                }
            });
            currencyAdapter = new CurrencyAdapter(activity, R.layout.dialog_currency_content, currencies);
        }
        // The adapter is shared, so it gets the new dialog and the preselected code on each
        // opening.
        currencyAdapter.setDialog(dialog);
        currencyAdapter.setSelectedCode(selectedCode);
        listView.setAdapter(currencyAdapter);
        // On close, a null or empty chosen code changes nothing, and a code equal to the current
        // one is not saved again. Otherwise the code is stored through DiscountDao and a new rate
        // fetch starts, which also relabels the currency text.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                String selectCode = currencyAdapter.getChosenCode();
                if (selectCode == null || selectCode.equals("")) return;
                Log.v("DalvoMex", "Select Currency:" + selectCode);
                if (!selectCode.equals(settings.getCurrencyCode())) {
                    settings.setCurrencyCode(selectCode);
                    if (store == null)
                        store = new DiscountDao(activity);
                    store.updateCurrencyDiscount(settings);
                    startRateFetch();
                }
            }
        });

        Button mBackButton = dialog.findViewById(R.id.btnPrevious);
        if (mBackButton != null)
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    /**
     * Opens the tax settings dialog from the button bound in onCreateView.
     */
    View.OnClickListener taxSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTaxDialog();
        }
    };

    /**
     * AC key: resets the list to three empty rows and recomputes totals, then may prompt for a
     * rating.
     */
    View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            items.clear();
            items.add(new DiscountLine("", "", ""));
            items.add(new DiscountLine("", "", ""));
            items.add(new DiscountLine("", "", ""));
            itemAdapter.notifyDataSetChanged();
            updateTotals(); //update Total Price

            loadRatingData();
            // Prompts only while not yet rated and the stored launch count is between 3 and 8
            // inclusive, so a count of 2 or 9 skips it.
            if (!rateFlag && appCount >= 3 && appCount <= 8) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getString(R.string.rating_desc));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.btn_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Yes stores the rated flag so neither prompt shows again, then opens the
                        // store page, falling back to the web page when no app handles the market
                        // link.
                        rateFlag = true;
                        saveRatingData();
                        dialog.dismiss();
                        if (activity == null) return;
                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            activity.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        }
                    }
                });
                // Writes back the values loaded above before the dialog shows.
                saveRatingData();
                builder.show();
            }
        }
    };

    /**
     * Routes keypad presses to the focused field. Button tags hold key ids, and a tag that is not
     * a number ends the press; so does having no focused EditText.
     */
    View.OnClickListener keyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int keyId = -1;
            try {
                keyId = Integer.parseInt(view.getTag().toString());
            } catch (Exception ex) {
                return;
            }
            if (activity.getCurrentFocus() == null) return;
            if (!(activity.getCurrentFocus() instanceof EditText)) return;
            final EditText editInput = (EditText) activity.getCurrentFocus();
            // Row fields carry tags that encode column and row: 1000+row for price, 2000+row for
            // discount, 3000+row for quantity, so 2003 means the discount of row index 3.
            int inputTag = 0;
            if (editInput.getTag() != null) {
                inputTag = parseIntOrZero(editInput.getTag().toString());
            }
            // A field outside 1000–3999 takes keys only if it is the tax or fee field; any other
            // field ignores them.
            if (inputTag < 1000 || inputTag >= 4000) {
                if (editInput.getId() == R.id.editTax || editInput.getId() == R.id.editFee) {
                    // Only ids 0–11, 50 and 51 pass; the tags 55 and 56 on the exchange-rate and
                    // history buttons stop here.
                    if (keyId < 0 || keyId > 9) {
                        if (keyId != 10 && keyId != 11 && keyId != 51 && keyId != 50)
                            return;
                    }
                    applyKey(editInput, keyId);
                    updateTotals();
                }
                return;
            }

            if (keyId < 0 || keyId > 9) {
                if (keyId != 10 && keyId != 11 && keyId != 51 && keyId != 50)
                    return;
            }
            // Row edits are stored in the DiscountLine model, not the field; a row index past the
            // end of items drops the new text.
            String next = appendKey(editInput.getText().toString(), keyId);
            if (inputTag >= 1000 && inputTag < 2000) {
                int rowIndex = inputTag - 1000;
                if (items.size() > rowIndex) {
                    items.get(rowIndex).setPriceText(next);
                }
            } else if (inputTag >= 2000 && inputTag < 3000) {
                int rowIndex = inputTag - 2000;
                if (items.size() > rowIndex) {
                    items.get(rowIndex).setDiscountText(next);
                }
            } else if (inputTag >= 3000 && inputTag < 4000) {
                int rowIndex = inputTag - 3000;
                if (items.size() > rowIndex) {
                    items.get(rowIndex).setQuantityText(next);
                }
            }

            // Below three rows, one empty row is added. Otherwise an empty row is added whenever
            // the second-to-last row has a nonzero total, so with three rows a nonzero total in
            // row 1 adds a fourth blank row.
            if (items.size() < 3) {
                items.add(new DiscountLine("", "", ""));
            } else {
                if (items.get(items.size() - 2).getTotal() != 0)
                    items.add(new DiscountLine("", "", ""));
            }
            itemAdapter.notifyDataSetChanged();

            // Deferred to a later pass of the UI message loop, so focus, caret and totals are
            // handled after the adapter change has been queued.
            editInput.post(new Runnable() {
                @Override
                public void run() {
                    int position = editInput.getText().toString().length();
                    editInput.requestFocus();
                    editInput.setSelection(position);
                    updateTotals(); //update Total Price
                }
            });
        }
    };

    View.OnClickListener onLongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Opens the picker with the stored code preselected, or an empty code while settings have not
     * loaded.
     */
    View.OnClickListener currencyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String selectedCode = "";
            if (settings != null)
                selectedCode = settings.getCurrencyCode();

            showCurrencyDialog(selectedCode);
        }
    };

    private void refreshRates() {
    }

    /**
     * Tags each keypad button with its key id (digits 0–9, 10 for double zero, 11 for dot, 51 for
     * clear) and shares keyListener among them; buttons absent from the layout are skipped. The AC
     * button uses clearListener and carries no tag.
     */
    private void bindKeypad() {
        Button button;
        button = rootView.findViewById(R.id.btKey0);
        if (button != null) {
            button.setTag(0);
            button.setOnClickListener(keyListener);
        }

        button = rootView.findViewById(R.id.btKey1);
        if (button != null) {
            button.setTag(1);
            button.setOnClickListener(keyListener);
        }

        button = rootView.findViewById(R.id.btKey2);
        if (button != null) {
            button.setTag(2);
            button.setOnClickListener(keyListener);
        }

        button = rootView.findViewById(R.id.btKey3);
        if (button != null) {
            button.setTag(3);
            button.setOnClickListener(keyListener);
        }

        button = rootView.findViewById(R.id.btKey4);
        if (button != null){
            button.setTag(4);
        }
        button.setOnClickListener(keyListener);

        button = rootView.findViewById(R.id.btKey5);
        if (button != null) {
            button.setTag(5);
            button.setOnClickListener(keyListener);
        }

        button = rootView.findViewById(R.id.btKey6);
        if (button != null) {
            button.setTag(6);
            button.setOnClickListener(keyListener);
        }

        button = rootView.findViewById(R.id.btKey7);
        if (button != null) {
            button.setTag(7);
            button.setOnClickListener(keyListener);
        }

        button = rootView.findViewById(R.id.btKey8);
        if (button != null) {
            button.setTag(8);
            button.setOnClickListener(keyListener);
        }

        button = rootView.findViewById(R.id.btKey9);
        if (button != null) {
            button.setTag(9);
            button.setOnClickListener(keyListener);
        }

        button = rootView.findViewById(R.id.btKey00);
        if (button != null) {
            button.setTag(10);
            button.setOnClickListener(keyListener);
        }

        //dot key.
        button = rootView.findViewById(R.id.btKeyDot);
        if (button != null) {
            button.setTag(11);
            button.setOnClickListener(keyListener);
        }

        ImageButton imageBtn = rootView.findViewById(R.id.btnKeyC);
        if (imageBtn != null) {
            imageBtn.setTag(51);
            imageBtn.setOnClickListener(keyListener);
        }

        imageBtn = rootView.findViewById(R.id.btnKeyAC);
        if (imageBtn != null) {
            imageBtn.setOnClickListener(clearListener);
        }

        imageBtn = rootView.findViewById(R.id.btnKeyExchangeRate);
        if (imageBtn != null) {
            imageBtn.setTag(55);
            imageBtn.setOnClickListener(keyListener);
        }

        imageBtn = rootView.findViewById(R.id.btnKeyHistory);
        if (imageBtn != null) {
            imageBtn.setTag(56);
            imageBtn.setOnClickListener(keyListener);
        }

    }//end bindKeypad

    /**
     * Loads from the DAO off the UI thread, then hops back to it for list setup and the rate
     * fetch, since those touch views. Any failure during loading is swallowed, and the UI step
     * still runs with whatever settings hold.
     */
    private void initSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (store == null)
                        store = new DiscountDao(activity);
                    if (settings == null)
                        settings = new DiscountRecord(8, "", "", "",
                                0L, "", "",
                                5000.0, 8, 1.1);
                    store.loadDiscount(settings);
                    // An empty local currency is filled with the currency of the device locale.
                    // Currency.getInstance throws for a locale without a country, and the catch
                    // below then leaves it empty.
                    if (settings.getLocalCurrency().equals("")) {
                        Currency currency = Currency.getInstance(activity.getResources().getConfiguration().locale);
                        String code = currency.getCurrencyCode();
                        Log.v("DalvoMex", "set default language  currency:" + code);
                        settings.setLocalCurrency(code);
                    }
                } catch (Exception ex) {
                }

                // Runs after loading so initItems and updateTotals see the loaded tax values and
                // startRateFetch sees the stored currency.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initItems();
                        startRateFetch();
                    }
                });
            }
        }).start();
    }

    /**
     * Labels the currency text with the stored code, or Unknow when empty. It then calls
     * refreshRates directly when there is no code, or otherwise starts a RateFetchThread.
     */
    private void startRateFetch() {
        Log.v("DalvoMex", "runFloatRatesThread");
        if (settings == null)
            settings = new DiscountRecord(8, "", "", "",
                    0L, "", "",
                    5000.0, 5, 1.1);
        String currencyName = "Unknow";
        if (!settings.getCurrencyCode().equals("")) {
            currencyName = settings.getCurrencyCode();
        }
        TextView textCurrency = rootView.findViewById(R.id.textCurrency);
        if (textCurrency != null) {
            String displayName = activity.getString(R.string.text_currency) + " (" + currencyName + ")";
            textCurrency.setText(displayName);
        }
        if (settings.getCurrencyCode() == null || settings.getCurrencyCode().equals("")) {
            refreshRates();
        } else {
            // A finished thread cannot restart, so a new one is made when the old one is null or
            // dead. A live thread is kept and, not being NEW, is not started again.
            if (rateThread == null || !rateThread.isAlive()) {
                rateThread = new RateFetchThread();
            }
            if (rateThread.getState() == Thread.State.NEW)
                rateThread.start();
        }
    }

    /**
     * Resets the rows to three empty lines, creating the adapter once and binding it to the price
     * list; errors are swallowed, but totals are still recomputed.
     */
    private void  initItems() {
        try {
            if (items == null)
                items = new ArrayList<DiscountLine>();
            items.clear();
            items.add(new DiscountLine("", "", ""));
            items.add(new DiscountLine("", "", ""));
            items.add(new DiscountLine("", "", ""));

            if (itemAdapter == null)
                itemAdapter = new CalcRowAdapter(activity, R.layout.fragment_discount_listview_content, items);

            ListView listItems = rootView.findViewById(R.id.listViewPrice);
            if (listItems != null) {
                listItems.setAdapter(itemAdapter);
            }

        } catch (Exception ex) {

        }

        updateTotals(); //update Total Price
    }

    /**
     * Edits tax mode, placement, rate, quota and fee in a dialog that cannot be cancelled. Values
     * are saved only through the back button, and any dismiss recomputes totals; without loaded
     * settings it does nothing.
     */
    private void showTaxDialog() {
        if (settings == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tax_refund);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateTotals();
            }
        });

        final CheckBox chkTaxMerge = dialog.findViewById(R.id.checkBoxTaxMerge);
        final CheckBox chkTaxSplit = dialog.findViewById(R.id.checkBoxTaxSplit);
        if (chkTaxMerge != null && chkTaxSplit != null) {
            // Any mode other than TAX_MERGE shows as split, and any placement other than TAX_PLUS
            // shows as inclusive.
            if (settings.getTaxMode().equals("TAX_MERGE")) {
                chkTaxMerge.setChecked(true);
                chkTaxSplit.setChecked(false);
            } else {
                chkTaxMerge.setChecked(false);
                chkTaxSplit.setChecked(true);
            }
            // Each pair acts like a radio group: changing one box sets the other to the opposite.
            // The echoed callback finds its box already in that state, so the pair settles after
            // one round.
            chkTaxMerge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    chkTaxSplit.setChecked(isChecked == false);
                }
            });
            chkTaxSplit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    chkTaxMerge.setChecked(isChecked == false);
                }
            });

        }

        final CheckBox chkTaxInc = dialog.findViewById(R.id.checkBoxTaxInclusive);
        final CheckBox chkTaxPlus = dialog.findViewById(R.id.checkBoxTaxPlus);
        if (chkTaxInc != null && chkTaxPlus != null) {
            if (settings.getTaxPlacement().equals("TAX_PLUS")) {
                chkTaxPlus.setChecked(true);
                chkTaxInc.setChecked(false);
            } else {
                chkTaxPlus.setChecked(false);
                chkTaxInc.setChecked(true);
            }
            chkTaxInc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    chkTaxPlus.setChecked(isChecked == false);
                }
            });
            chkTaxPlus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    chkTaxInc.setChecked(isChecked == false);
                }
            });
        }
        final EditText editTaxRate = dialog.findViewById(R.id.editTaxRate);
        final EditText editTaxQuota = dialog.findViewById(R.id.editTaxQuota);
        final EditText editTaxFee = dialog.findViewById(R.id.editTaxFee);
        // Shown through formatAmount, so a rate of 8.0 appears as 8.
        if (editTaxRate != null)
            editTaxRate.setText(formatAmount(settings.getRate()));
        if (editTaxQuota != null)
            editTaxQuota.setText(formatAmount(settings.getQuota()));
        if (editTaxFee!= null)
            editTaxFee.setText(formatAmount(settings.getFee()));

        final Button mBackButton = dialog.findViewById(R.id.btnPrevious);
        if (mBackButton != null)
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chkTaxMerge.isChecked()) {
                        settings.setTaxMode("TAX_MERGE");
                    } else {
                        settings.setTaxMode("TAX_SPLIT");
                    }
                    if (chkTaxInc.isChecked()) {
                        settings.setTaxPlacement("TAX_INCLUSIVE");
                    } else {
                        settings.setTaxPlacement("TAX_PLUS");
                    }
                    // An empty field saves 0; text that does not parse keeps the previous value,
                    // so "8a" leaves a rate of 8 at 8.
                    if (editTaxRate != null) {
                        if (editTaxRate.getText() == null || editTaxRate.getText().toString().equals("")) {
                            settings.setRate(0);
                        } else
                            settings.setRate(parseOrDefault(editTaxRate.getText().toString(), settings.getRate()));
                    }
                    if (editTaxQuota != null) {
                        if (editTaxQuota.getText() == null || editTaxQuota.getText().toString().equals("")) {
                            settings.setQuota(0);
                        } else
                            settings.setQuota(parseOrDefault(editTaxQuota.getText().toString(), settings.getQuota()));
                    }
                    if (editTaxFee != null) {
                        if (editTaxFee.getText() == null || editTaxFee.getText().toString().equals("")) {
                            settings.setFee(0);
                        } else
                            settings.setFee(parseOrDefault(editTaxFee.getText().toString(), settings.getFee()));
                    }
                    if (store == null)
                        store = new DiscountDao(activity);
                    // Persists before dismiss, whose listener recomputes totals from the updated
                    // settings.
                    store.updateTaxValues(settings);
                    dialog.dismiss();
                }
            });

        dialog.show();
    }

    /**
     * Recomputes every summary line from items and settings. The null checks let it run before
     * settings exist, showing 0% tax, quota 0 and no refund.
     */
    private void updateTotals() {
        // The subtotal is the sum of each row's getTotal.
        double originalTotal = 0;
        for (int i = 0; i < items.size(); i++) {
            originalTotal = originalTotal + items.get(i).getTotal();
        }
        TextView textView = rootView.findViewById(R.id.textSubTotal);
        if (textView != null) {
            String subtotal = activity.getString(R.string.text_subtotal) + " (" + formatAmount(originalTotal) + ")";
            textView.setText(subtotal);
        }
        textView = rootView.findViewById(R.id.textTaxRate);
        if (textView != null) {
            String taxRateText = activity.getString(R.string.text_tax_inclusive) + " (0%)";
            if (settings != null && settings.getTaxPlacement() != null
                    && settings.getTaxPlacement().equals("TAX_INCLUSIVE")) {
                taxRateText = activity.getString(R.string.text_tax_inclusive)
                        + " (" + formatAmount(settings.getRate()) + "%)";
            } else if (settings != null && settings.getTaxPlacement() != null
                    && settings.getTaxPlacement().equals("TAX_PLUS")) {
                taxRateText = activity.getString(R.string.text_tax_plus)
                        + " (" + formatAmount(settings.getRate()) + "%)";
            }
            textView.setText(taxRateText);
        }
        textView = rootView.findViewById(R.id.textTaxQuota);
        if (textView != null) {
            if (settings != null) {
                String taxQuotaText = activity.getString(R.string.text_tax_refund_quota)
                        + " (" + formatAmount(settings.getQuota()) + ")";
                textView.setText(taxQuotaText);
            } else {
                String taxQuotaText = activity.getString(R.string.text_tax_refund_quota)
                        + " (0)";
                textView.setText(taxQuotaText);
            }
        }

        // Without settings the rate is 0, so tax stays 0 and pay equals the subtotal.
        double taxRate = settings != null ? settings.getRate() : 0.0;
        double taxAmount = 0;
        double sumTotal = originalTotal;
        // amount before tax, compared against the refund quota
        double preTaxTotal = originalTotal;
        // TAX_PLUS adds tax on top: rate 8 and subtotal 1000 give tax 80 and pay 1080, and 1000 is
        // compared to the quota. Any other placement treats the subtotal as tax-inclusive: 1080 at
        // 8% gives pre-tax 1000 and tax 80, with pay staying 1080. Each figure rounds to whole
        // units.
        if (settings != null && settings.getTaxPlacement() != null) {
            if (settings.getTaxPlacement().equals("TAX_PLUS")) {
                taxAmount = roundValue(taxRate * originalTotal / 100.0);
                sumTotal = taxAmount + originalTotal;
            } else {
                preTaxTotal = originalTotal / (taxRate / 100 + 1.0);
                preTaxTotal = roundValue(preTaxTotal);
                taxAmount = originalTotal - preTaxTotal;
                taxAmount = roundValue(taxAmount);
                sumTotal = originalTotal;
            }
        }

        textView = rootView.findViewById(R.id.textTaxRefund);
        if (textView != null) {
            String refundText;
            if (settings == null || settings.getTaxMode() == null) {
                refundText = activity.getString(R.string.text_tax_refund_merge) +
                        "(" + activity.getString(R.string.text_tax_refund_no) + ")";
            } else {
                refundText = activity.getString(R.string.text_tax_refund_spilt);
                if (settings.getTaxMode().equals("TAX_MERGE")) {
                    refundText = activity.getString(R.string.text_tax_refund_merge);
                }
                // Refund shows yes when the pre-tax amount reaches the quota, equality included:
                // with quota 5000, a pre-tax 5000 qualifies and 4999 does not.
                if (preTaxTotal >= settings.getQuota()) {
                    refundText = refundText + "(" + activity.getString(R.string.text_tax_refund_yes) + ")";
                } else {
                    refundText = refundText + "(" + activity.getString(R.string.text_tax_refund_no) + ")";
                }
            }
            textView.setText(refundText);
        }

        textView = rootView.findViewById(R.id.textTaxRateTotal);
        if (textView != null) {
            String taxTotalText = activity.getString(R.string.text_tax_total) + " : " + formatAmount(taxAmount);
            textView.setText(taxTotalText);
        }

        // The fee applies only in TAX_SPLIT mode. It is the fee percent of the pay total,
        // rounded to a whole unit: 1.1% of 1050 is 11.55, which shows as 12. The fee is shown on
        // its own and not added to the pay total.
        double feeRate = 0.0;
        if (settings != null && settings.getTaxMode() != null && settings.getTaxMode().equals("TAX_SPLIT")) {
            feeRate = settings.getFee();
        }
        double feeAmount = roundValue(feeRate * sumTotal / 100.0);

        textView = rootView.findViewById(R.id.textFeeTotal);
        if (textView != null) {
            String feeTotalText = activity.getString(R.string.text_fee_total) + " : " + formatAmount(feeAmount);
            textView.setText(feeTotalText);
        }

        textView = rootView.findViewById(R.id.textTaxPayTotal);
        if (textView != null) {
            String payTotalText = activity.getString(R.string.text_pay_total) + " : " + formatAmount(sumTotal);
            // In TAX_MERGE mode, reaching the quota shows the pre-tax amount as the pay total, so
            // an inclusive 1080 at 8% with quota 1000 pays 1000; every other case shows sumTotal.
            if (settings != null && settings.getTaxMode() != null) {
                if (settings.getTaxMode().equals("TAX_MERGE")) {
                    if (preTaxTotal >= settings.getQuota()) {
                        payTotalText = activity.getString(R.string.text_pay_total) + " : " + formatAmount(preTaxTotal);
                    } else {
                        payTotalText = activity.getString(R.string.text_pay_total) + " : " + formatAmount(sumTotal);
                    }
                } else {
                    payTotalText = activity.getString(R.string.text_pay_total) + " : " + formatAmount(sumTotal);
                }
            } else {
                payTotalText = activity.getString(R.string.text_pay_total) + " : " + formatAmount(sumTotal);
            }
            textView.setText(payTotalText);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume starts the background load; later ones only recompute totals from the
        // current items and settings.
        if (!dataLoaded) {
            dataLoaded = true;
            initSettings(); // Will call "initItems" and "updateTotals" , the last one.
        } else
            updateTotals();

        loadRatingData();
        // Shows the rating prompt when the stored show flag is set and the app has not been rated;
        // the flag is cleared and saved before the dialog appears.
        if (!rateFlag && showRateFlag) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getString(R.string.rating_desc));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.btn_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    rateFlag = true;
                    saveRatingData();
                    dialog.dismiss();
                    if (activity == null) return;
                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                }
            });
            showRateFlag = false; //show only once
            saveRatingData();
            builder.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires the keypad, the currency label and the tax button once the view exists; data
        // loading waits for onResume.
        rootView = inflater.inflate(R.layout.fragment_discount, container, false);
        bindKeypad();
        TextView textView = rootView.findViewById(R.id.textCurrency);
        if (textView != null)
            textView.setOnClickListener(currencyClickListener);
        Button button = rootView.findViewById(R.id.btnTaxSetting);
        if (button != null)
            button.setOnClickListener(taxSettingListener);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host as a FragmentActivity for dialogs, preferences and UI-thread posts. If
        // the context is not one, it falls back to getActivity().
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        if (activity == null && getActivity() instanceof FragmentActivity) {
            activity = (FragmentActivity) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance starts unloaded, so settings load once on the first onResume() call.
        dataLoaded = false;
    }

    /**
     * Reads the launch count and both rating flags from the private RATINGDATA preferences, with
     * defaults of 0 and false when absent; activity must already be set.
     */
    public void loadRatingData() {
        SharedPreferences prefs = activity.getSharedPreferences("RATINGDATA", Context.MODE_PRIVATE);
        appCount = prefs.getInt("APPCOUNT", 0);
        rateFlag = prefs.getBoolean("RATEFLAG", false);
        showRateFlag = prefs.getBoolean("SHOWFLAG", false);
    }

    /**
     * Writes all three values together; commit writes synchronously on the calling thread.
     */
    public void saveRatingData() {
        SharedPreferences prefs = activity.getSharedPreferences("RATINGDATA", Context.MODE_PRIVATE);
        prefs.edit().putInt("APPCOUNT", appCount)
                .putBoolean("RATEFLAG", rateFlag)
                .putBoolean("SHOWFLAG", showRateFlag)
                .commit();
    }

    /**
     * Downloads the daily rate table for the stored currency code as JSON on its own thread, with
     * 3-second connect and read timeouts. Only a 200 response is read, and any error is logged and
     * swallowed. Whatever the outcome, the connection is closed and refreshRates runs on the UI
     * thread.
     */
    class RateFetchThread extends Thread {
        public void run() {
            Log.v("DalvoMex", "RUN FloatRatesThread");
            String currencyCode = settings.getCurrencyCode();
            HttpURLConnection connection = null;
            try {
                String urlPath = "https://www.floatrates.com/daily/" + currencyCode + ".json";
                URL url = new URL(urlPath);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-length", "0");
                connection.setUseCaches(false);
                connection.setAllowUserInteraction(false);
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.connect();
                int responseCode = connection.getResponseCode();
                Log.v("DalvoMex", "responseCode:" + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Lines are joined without separators; JSON needs no line breaks between
                    // tokens, so the parse is unaffected.
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    StringBuilder response = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                    in.close();
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        Log.v("DalvoMex", "json:" + json.length());
                        // Each top-level member should be an object holding a code and a rate. A
                        // member missing either throws and ends the loop, and an empty object
                        // yields null names; both cases land in the catch below.
                        JSONArray names = json.names();
                        for (int i = 0; i < names.length(); i++) {
                            JSONObject rateItem = json.getJSONObject(names.get(i).toString());
                            String code = rateItem.getString("code");
                            double rate = rateItem.getDouble("rate");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (MalformedURLException ex) {
                Log.v("DalvoMex", "MalformedURLException");
                ex.printStackTrace();
            } catch (IOException e) {
                Log.v("DalvoMex", "IOException:" + e.getMessage());
                e.printStackTrace();
            } catch (Exception ex) {
                Log.v("DalvoMex", "Exception");
                ex.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshRates();
                }
            });
        }
    }

}
