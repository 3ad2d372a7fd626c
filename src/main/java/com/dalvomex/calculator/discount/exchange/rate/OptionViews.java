/*
 * Holder pairing a text label with its radio button.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import android.widget.RadioButton;
import android.widget.TextView;

class OptionViews {

    TextView label;
    RadioButton radio;

}
