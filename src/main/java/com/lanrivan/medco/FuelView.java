/*
 * Custom layout that shows fuel prices one at a time in a ViewFlipper that moves on every four
 * seconds. Every constructor inflates view_fuel into this view. onFinishInflate then fills the
 * flipper with one item_fuel page for each entry from Controller.getFuel() and formats each price.
 * The flipper field is set only in onFinishInflate.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanrivan.medco.API.Classes.SFuel;
import com.lanrivan.medco.API.Controller;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FuelView  extends RelativeLayout {

    ViewFlipper fuelFlipper;


    public FuelView(Context context) {
        super(context);
        initializeViews(context);
    }

    public FuelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public FuelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_fuel, this);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        fuelFlipper  = findViewById(R.id.fuelFlipper);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The list is read directly rather than through a callback, and with null the flipper
        // stays empty and never starts flipping.
        ArrayList<SFuel> fuel = Controller.getFuel();
        if(fuel == null) {
            return;
        }

        for(int i=0; i<fuel.size(); i++) {
            SFuel f = fuel.get(i);
            // The page is inflated without a parent because addView below attaches it to the
            // flipper.
            View view = inflater.inflate(R.layout.item_fuel, null);

            TextView txtPrice = view.findViewById(R.id.txtFuelPrice);
            TextView txtName = view.findViewById(R.id.txtFuelName);

            // This uses US format with the grouping separator replaced by '.', while the decimal
            // point stays '.' and this default instance keeps at most three decimals. For example,
            // 2.5 prints as 2.5 and 1234 prints as 1.234.
            DecimalFormat df =(DecimalFormat)NumberFormat.getInstance(Locale.US);
            DecimalFormatSymbols decimalFormatSymbol = df.getDecimalFormatSymbols();
            decimalFormatSymbol.setGroupingSeparator('.');
            df.setDecimalFormatSymbols(decimalFormatSymbol);

            txtPrice.setText(df.format(f.Price));
            txtName.setText(f.Name);

            fuelFlipper.addView(view);
        }

        // Pages change every 4000 ms, and auto start makes the flipper start flipping again
        // whenever the view is attached to a window.
        fuelFlipper.setFlipInterval(4000);
        fuelFlipper.setAutoStart(true);
        fuelFlipper.startFlipping();
    }
}
