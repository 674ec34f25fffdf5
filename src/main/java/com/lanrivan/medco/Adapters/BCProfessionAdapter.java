/*
 * Turns a list of category records into spinner rows by giving GenericAdaptor the item_spinner
 * layout and a binder that writes each record's Name into its row.
 */
package com.lanrivan.medco.Adapters;

import air.com.hicmobile.medcoloyalty.R;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SBCCategory;

import java.util.ArrayList;

/**
 * Spinner rows showing category names. Positions index the given list directly.
 */
public class BCProfessionAdapter extends GenericAdaptor<SBCCategory> {

    public BCProfessionAdapter(Context context, ArrayList<SBCCategory> categories) {
        // The binder casts the row view straight to TextView, so the root of item_spinner has to
        // be a TextView or binding throws.
        super(context, categories, R.layout.item_spinner, new IAdaptorDataBinder<SBCCategory>() {
            @Override
            public void bindData(View view, SBCCategory data) {
                ((TextView) view).setText(data.Name);
            }
        });
    }
}
