package com.lanrivan.medco.Adapters;

import air.com.hicmobile.medcoloyalty.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SBCCategory;

import java.util.ArrayList;

/**
 * Spinner rows showing category names. Positions index the given list directly.
 */
public class BCProfessionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SBCCategory> categories;

    public BCProfessionAdapter(Context context, ArrayList<SBCCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_spinner, parent, false));
        row.setText(categories.get(position).Name);
        return row;
    }
}
