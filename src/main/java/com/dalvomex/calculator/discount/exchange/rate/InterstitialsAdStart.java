/*
 * A screen with no layout of its own that only hands over to the calculator screen.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Taken from the start screen when no native ad has loaded: opens the calculator and finishes.
 */
public class InterstitialsAdStart extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainFragmentActivity.class));
        // Finishing takes this screen off the back stack, so Back from the calculator does not
        // come here again.
        finish();
    }
}
