/*
 * Checks MainActivity's start screen: launch counting, the first-launch Start button, and the two
 * ways on to the calculator. The way goes through the native ad dialog once the ad has arrived, or
 * through InterstitialsAdStart before that. Each test begins with empty shared preferences,
 * because Robolectric gives every test a fresh application, and presets only the flags it needs.
 * The ad comes from the AdLoader stub, which delivers a placeholder half a second after loading.
 * So each test picks the way by how much main-looper time it lets pass before pressing Start.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Pops the next started intent, so a second call sees the one after it; the test fails if
     * nothing was started.
     */
    private static Class<?> nextStarted(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return shadowOf(intent).getIntentClass();
    }

    @Test
    public void firstLaunchShowsStartButtonAndCountsLaunch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Button start = activity.findViewById(R.id.btnStart);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(start.hasOnClickListeners());
        // The first launch counts itself, and SHOWFLAG is not set yet.
        assertEquals(1, prefs("RATINGDATA").getInt("APPCOUNT", 0));
        assertEquals(false, prefs("RATINGDATA").getBoolean("SHOWFLAG", false));
    }

    @Test
    public void startAfterAdArrivedShowsAdDialogThatLeadsToCalculator() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of looper time lets the placeholder ad, posted 500 ms after the load, arrive
        // before Start is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity.findViewById(R.id.btnStart).performClick();

        // Pressing Start stores the agreement flag and a positive timestamp in BANNERFREEDATA.
        assertTrue(prefs("AGGRESSMENTDATA").getBoolean("AGGRESSMENTFLAG", false));
        assertTrue(prefs("BANNERFREEDATA").getLong("NOADSTIMESTAMP", 0) > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Placeholder ad", ((TextView) dialog.findViewById(R.id.appinstall_headline)).getText().toString());
        // The placeholder has no icon or price, so the icon view is gone and the price view keeps
        // its space but is invisible.
        assertEquals(View.GONE, dialog.findViewById(R.id.appinstall_app_icon).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.appinstall_price).getVisibility());
        Button close = dialog.findViewById(R.id.closeBtn);
        assertEquals(View.INVISIBLE, close.getVisibility());

        // The close button appears only after a delay. The loop sleeps real time and idles the
        // looper until the button shows or five seconds pass.
        long deadline = System.currentTimeMillis() + 5000;
        while (close.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();

        assertTrue(!dialog.isShowing() && activity.isFinishing());
        assertEquals(MainFragmentActivity.class, nextStarted(activity));
    }

    @Test
    public void startBeforeAdArrivedGoesThroughInterstitialsAdStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No looper time has passed, so no ad is ready and Start takes the InterstitialsAdStart
        // route.
        activity.findViewById(R.id.btnStart).performClick();

        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialsAdStart.class, shadowOf(intent).getIntentClass());
        // Building that activity from the captured intent shows that it forwards to the
        // calculator.
        InterstitialsAdStart interstitial = Robolectric.buildActivity(InterstitialsAdStart.class, intent).setup().get();
        assertTrue(interstitial.isFinishing());
        assertEquals(MainFragmentActivity.class, nextStarted(interstitial));
    }

    @Test
    public void laterLaunchForwardsToCalculatorAndSecondLaunchSetsShowFlag() {
        // With the agreement given and one earlier launch, the start screen forwards at once,
        // counts to 2 and sets SHOWFLAG on this second launch.
        prefs("AGGRESSMENTDATA").edit().putBoolean("AGGRESSMENTFLAG", true).commit();
        prefs("RATINGDATA").edit().putInt("APPCOUNT", 1).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(MainFragmentActivity.class, nextStarted(activity));
        assertEquals(2, prefs("RATINGDATA").getInt("APPCOUNT", 0));
        assertTrue(prefs("RATINGDATA").getBoolean("SHOWFLAG", false));
    }
}
