/*
 * Loads the news list from the server and shows one row per item with its first image, title and
 * description. onCreateView shows the activity's progress indicator and requests the news with
 * this fragment as the callback. callback hides the indicator and attaches the adaptor. Both casts
 * mean the host activity must be a MainActivity.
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

import com.lanrivan.medco.API.Classes.SNews;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.GenericAdaptor;
import com.lanrivan.medco.Adapters.IAdaptorDataBinder;
import com.lanrivan.medco.Controls.WebImageView;

import java.util.ArrayList;

public class NewsFragment extends Fragment implements ICallBack<ArrayList<SNews>> {

    private ListView listView;

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        listView = rootView.findViewById(R.id.newslist);

        ((MainActivity) getActivity()).showProgress(true);
        Controller.getNews(this);

        return rootView;
    }

    @Override
    public void callback(final ArrayList<SNews> data) {
        ((MainActivity) getActivity()).showProgress(false);

        // bindData runs for each row to fill the item_news views from that row's SNews.
        GenericAdaptor adapter = new GenericAdaptor<SNews>(getContext(), data, R.layout.item_news, new IAdaptorDataBinder<SNews>() {
            @Override
            public void bindData(View v, SNews item) {
                WebImageView imgNews = v.findViewById(R.id.imgNews);
                TextView txtTitle = v.findViewById(R.id.txtTitle);
                TextView txtDescription = v.findViewById(R.id.txtDescription);

                // Only the first media entry's PhotoUrl is loaded. An item with no media does not
                // load any image here.
                if (item.Media != null && item.Media.size() > 0) {
                    imgNews.loadImageFromUrl(item.Media.get(0).PhotoUrl);
                }
                txtTitle.setText(item.Title);
                txtDescription.setText(item.Description);
            }
        });

        listView.setAdapter(adapter);

    }
}
