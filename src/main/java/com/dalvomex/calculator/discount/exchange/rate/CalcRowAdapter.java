/*
 * Supplies the row views for a list of DiscountLine items: one editable row per item, with price,
 * quantity and discount fields and a total label. getView inflates a row only when no recycled
 * view is passed in. It caches the row's subviews in a DiscountFormViews holder stored as the
 * view's tag, then binds the item at that position into them. All three edit fields share one
 * touch listener, which lets the field handle the touch but keeps the soft keyboard hidden and
 * moves the cursor to the end of the text.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class CalcRowAdapter extends ArrayAdapter {
	private Context context;
	private int layoutResId;
	
	/**
	 * This is the same list handed to the superclass. getCount and getView read it directly, so
	 * the row count follows this list's size.
	 */
	private ArrayList items=null;

    public CalcRowAdapter(Context context, int layoutResId, ArrayList items) {
        super(context, layoutResId, items);
        // store the items list
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // return the size of the list
        return items.size();
    }
   

     
    @Override
    public long getItemId(int position) {
        // the position serves as the item ID
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // return the view for the item at this position
         
        DiscountFormViews discountFormViews;
         
        // check if the view already exists 
        // if so, no need to inflate and findViewById again!
        if (convertView == null) {
 
            // Inflate the custom row layout from your XML.
            convertView = LayoutInflater.from(context).inflate(
                    layoutResId, parent, false);
 
            // create a new "Holder" with subviews
            discountFormViews = new DiscountFormViews();
            // A lookup yields null when the inflated layout lacks that id, so the setup below
            // guards each field separately.
            discountFormViews.priceInput = convertView.findViewById(R.id.editUnitPrice);
            discountFormViews.quantityInput = convertView.findViewById(R.id.editQty);
            discountFormViews.discountInput = convertView.findViewById(R.id.editDiscount);
            discountFormViews.totalView = convertView.findViewById(R.id.textSubtotal);

            if ( discountFormViews.priceInput != null ) {
                discountFormViews.priceInput.setText("");
                // The tag encodes the field kind by offset (1000 price, 2000 discount, 3000
                // quantity) plus the row position at inflation time, so row 4 gets 1004, 2004 and
                // 3004; a recycled row keeps the tags set when it was first inflated.
                discountFormViews.priceInput.setTag(position+1000);
                discountFormViews.priceInput.setOnTouchListener(touchListener);
            }
            if ( discountFormViews.discountInput != null ) {
                discountFormViews.discountInput.setText("");
                discountFormViews.discountInput.setTag(position+2000);
                discountFormViews.discountInput.setOnTouchListener(touchListener);
            }
            if ( discountFormViews.quantityInput != null ) {
                discountFormViews.quantityInput.setText("");
                discountFormViews.quantityInput.setTag(position+3000);
                discountFormViews.quantityInput.setOnTouchListener(touchListener);
            }
            if ( discountFormViews.totalView != null) {
                discountFormViews.totalView.setText("");
            }

            // hang onto this holder for future recycling
            convertView.setTag(discountFormViews);
        }
        else {
 
            // skip all the expensive inflation/findViewById
            // and just get the holder you already made
            discountFormViews = (DiscountFormViews) convertView.getTag();
        }

        // A position past the end of the list returns the row without binding any item into it.
        if ( position >= items.size() )
        	return convertView;
        DiscountLine discountLine = (DiscountLine) this.items.get(position);

        discountFormViews.priceInput.setText(discountLine.getPriceText());
        discountFormViews.quantityInput.setText(discountLine.getQuantityText());
        discountFormViews.discountInput.setText(discountLine.getDiscountText());
        // A zero total leaves the label blank rather than showing 0; any other total is shown as
        // its string form.
        if ( discountLine.getTotal() != 0 ) {
            discountFormViews.totalView.setText(""+discountLine.getTotal());
        }
        else {
            discountFormViews.totalView.setText("");
        }

        return convertView;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Passing the event on first lets the field take focus and place its cursor as usual;
            // the listener then returns true, so the field's own touch handling does not run a
            // second time.
            v.onTouchEvent(event);
            // Hiding the keyboard on every touch event, after focus has been taken, keeps the
            // system keyboard from staying open for these fields.
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            if ( v instanceof EditText) {
                EditText textView = (EditText) v;
                // The cursor goes after the last character, e.g. text "12.5" gets selection 4, so
                // further input lands at the end.
                if ( textView.getText().toString() != null )
                    textView.setSelection(textView.getText().toString().length());
            }

            return true;
        }
    };

}
