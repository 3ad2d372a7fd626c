package com.dalvomex.calculator.discount.exchange.rate;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Currency picker rows. The row whose code equals selectedCode is checked, and a click records
 * that row's code as chosenCode.
 */
public class CurrencyAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResId;

    private ArrayList items = null;

    private Dialog dialog;

    /**
     * Setters store "" for null. selectedCode must be set before getView runs, because it is
     * compared there. chosenCode stays null until a row is clicked.
     */
    private String selectedCode;
    private String chosenCode;

    public CurrencyAdapter(Context context, int layoutResId, ArrayList items) {
        super(context, layoutResId, items);
        // store the items list
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = items;
    }

    private void setChosenCode(String code) {
        if ( code == null )
            code = "";

        chosenCode = code;
    }

    public String getChosenCode() {
        return chosenCode;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setSelectedCode(String code) {
        if ( code == null )
            code = "";

        selectedCode = code;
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
         
        OptionViews optionViews;
         
        // check if the view already exists 
        // if so, no need to inflate and findViewById again!
        if (convertView == null) {
 
            // Inflate the custom row layout from your XML.
            convertView = LayoutInflater.from(context).inflate(
                    layoutResId, parent, false);
 
            // create a new "Holder" with subviews
            optionViews = new OptionViews();
            optionViews.label = convertView.findViewById(R.id.textCurrency);
            optionViews.radio = convertView.findViewById(R.id.radioSelect);
 
            // hang onto this holder for future recycling
            convertView.setTag(optionViews);
        }
        else {
 
            // skip all the expensive inflation/findViewById
            // and just get the holder you already made
            optionViews = (OptionViews) convertView.getTag();
        }

        // Positions past the end of the list return the view unfilled.
        if ( position >= items.size() )
            return convertView;

        final CurrencyItem item = (CurrencyItem) items.get(position);

        // move the attributes out of the item into subviews
        optionViews.label.setText(item.getName());

        // Recycled rows keep their old checked state, so both branches set it explicitly.
        if ( selectedCode.equals(item.getCode())) {
            optionViews.radio.setChecked(true);
        }
        else {
            optionViews.radio.setChecked(false);
        }

        // The listener is replaced on every bind so a recycled radio reports this row's item.
        // Dismissing is skipped when no dialog was set.
        optionViews.radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChosenCode(item.getCode());
                if ( dialog != null )
                    dialog.dismiss();
            }
        });

        return convertView;
    }


}
