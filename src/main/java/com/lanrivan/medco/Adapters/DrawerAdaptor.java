/*
 * List adapter for a navigation drawer. Each NavDrawerItem becomes a row showing its title and an
 * icon found by drawable name. Tapping a row's title sends that title string to the ICallBack
 * given at construction, so the receiver tells rows apart by title alone.
 */
package com.lanrivan.medco.Adapters;

import air.com.hicmobile.medcoloyalty.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.NavDrawerItem;
import com.lanrivan.medco.API.ICallBack;

import java.util.List;

public class DrawerAdaptor extends BaseAdapter {

    private Context context;
    private List<NavDrawerItem> rowItems;
    private ICallBack<String> onClick;

    public DrawerAdaptor(Context context, List<NavDrawerItem> rowItems, ICallBack<String> onClick) {
        this.context = context;
        this.rowItems = rowItems;
        this.onClick = onClick;
       }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The inflater is fetched on every call. The row layout is inflated with no parent, and
        // only when no recycled view is offered.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_drawer, null);

            holder = new ViewHolder();

            holder.menuitem = convertView.findViewById(R.id.txtTitle);
            holder.menuicon= convertView.findViewById(R.id.imgIcon);
            convertView.setTag(holder);


        } else
            holder = (ViewHolder) convertView.getTag();

        final NavDrawerItem rowItem = (NavDrawerItem) getItem(position);

        holder.menuitem.setText(rowItem.getTitle());

        // icons are looked up by their drawable resource name
        int iconDrawableId= context.getResources().getIdentifier(rowItem.getIcon(), "drawable",context.getPackageName());
        holder.menuicon.setImageResource(iconDrawableId);
        // The listener sits on the title text, not the whole row. It is replaced on each bind, so
        // a recycled view reports its current item.
        holder.menuitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.callback(rowItem.getTitle());
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return rowItems.size();

    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index that indexOf finds for this item. This equals position unless an equal
        // item appears earlier in the list.
        return rowItems.indexOf(getItem(position));
    }

    private class ViewHolder {
        TextView menuitem;
        ImageView menuicon;

    }
}
