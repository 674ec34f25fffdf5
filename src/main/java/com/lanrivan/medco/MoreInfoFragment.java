/*
 * Inflates the more-info layout and fills its WebView with the HTML held in the MoreInfo field of
 * the configuration that Controller returns.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrivan.medco.API.Controller;

/**
 * Shows the MoreInfo text of the server's config, which is HTML.
 */
public class MoreInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_moreinfo, container, false);
        WebView webView = rootView.findViewById(R.id.web);
        // loadData takes the string as page content, not as a URL; getConfig's result is used
        // without a null check, so the configuration has to be loaded before this view is made.
        webView.loadData(Controller.getConfig().MoreInfo, "text/html", "utf-8");
        return rootView;
    }
}
