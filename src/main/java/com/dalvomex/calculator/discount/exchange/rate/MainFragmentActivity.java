/*
 * Puts a new TaxCalculatorFragment straight into the window's content view, so this activity needs
 * no layout of its own.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Hosts the calculator screen, TaxCalculatorFragment.
 */
public class MainFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state already holds the fragment.
        if (savedInstanceState == null) {
            // Adding again after recreation would put a second calculator on top of the restored
            // one.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TaxCalculatorFragment())
                    .commit();
        }
    }
}
