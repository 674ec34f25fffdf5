/*
 * Generic list adapter that shows an ArrayList through a single layout resource and leaves all
 * per-row filling to an IAdaptorDataBinder. getView inflates the layout only when no recycled view
 * is offered, then hands the view and the item at that position to the binder.
 */
package com.lanrivan.medco.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class GenericAdaptor<T> extends BaseAdapter {

    private IAdaptorDataBinder<T> callback;
    private ArrayList<T> data;
    private int resource;
    private Context context;

    public GenericAdaptor(Context context, ArrayList<T> data, int resource, IAdaptorDataBinder<T> callback) {
        this.context = context;
        this.data = data;
        this.resource = resource;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if( view == null ) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(resource, null);
        }

        // Runs for new and recycled views alike, so the binder must set every field it uses or old
        // row content stays visible.
        callback.bindData(view, data.get(position));
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
