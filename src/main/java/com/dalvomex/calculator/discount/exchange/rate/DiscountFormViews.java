/*
 * Holder grouping one line's price, quantity and discount inputs with its total view.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import android.widget.EditText;
import android.widget.TextView;

class DiscountFormViews {

    EditText priceInput;
    EditText quantityInput;
    EditText discountInput;
    TextView totalView;
}
