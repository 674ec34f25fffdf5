/*
 * Shows the deals list. Creating the view turns on the activity's progress indicator and asks
 * Controller for deals, with this fragment as the callback. callback then turns the indicator off
 * and binds each deal into an item_deals row through a GenericAdaptor. listView is the only state
 * the two steps share, so callback relies on onCreateView having run first.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SDeals;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.GenericAdaptor;
import com.lanrivan.medco.Adapters.IAdaptorDataBinder;
import com.lanrivan.medco.Controls.WebImageView;

import java.util.ArrayList;

public class DealsFragment extends Fragment implements ICallBack<ArrayList<SDeals>> {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_deals, container,
                false);

        listView = view.findViewById(R.id.newslist);

        ((MainActivity)getActivity()).showProgress(true);

        Controller.getDeals(this);

        return view;
    }

    @Override
    public void callback(ArrayList<SDeals> result) {
        // A reply that arrives after the user left the screen finds no activity and is dropped.
        if (getActivity() == null)
            return;
        ((MainActivity)getActivity()).showProgress(false);

        GenericAdaptor<SDeals> adaptor = new GenericAdaptor<SDeals>(getContext(), result, R.layout.item_deals, new IAdaptorDataBinder<SDeals>() {
            @Override
            public void bindData(View row, SDeals obj) {

                WebImageView imgNews = row.findViewById(R.id.imgNews);
                TextView txtTitle = row.findViewById(R.id.txtTitle);
                TextView txtDescription = row.findViewById(R.id.txtDescription);

                // Deals with no media keep the row's default image, and only the first media item
                // is ever shown.
                if(obj.Media != null && obj.Media.size() > 0) {
                    imgNews.loadImageFromUrl(obj.Media.get(0).PhotoUrl);
                }

                txtTitle.setText(obj.Title);
                txtDescription.setText(obj.Description);
            }
        });

        // Each reply sets a new adapter, which replaces any list shown before.
        listView.setAdapter(adaptor);
    }
}
