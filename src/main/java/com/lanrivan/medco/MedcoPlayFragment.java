/*
 * Plays a game page bundled in the app's assets inside a WebView, with JavaScript enabled. The
 * caller sets urlParams before the fragment is shown, and onCreateView appends it to the asset
 * URL. Links are kept inside the WebView, and location access is granted only to local file pages.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MedcoPlayFragment extends Fragment {
    WebView web;
    /**
     * Must start with "?" and be set before onCreateView runs, for example "?mode=demo". When left
     * empty, the page loads without a query.
     */
    public String urlParams="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_medcoplay, container, false);

         web  = rootView.findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        // Drops the WebView's cached resources, disk files included, so each visit loads the
        // assets fresh.
        web.clearCache(true);

        web.loadUrl("file:///android_asset/medcoplay/game.html"+urlParams);

        web.setWebViewClient(new WebViewClient()

        {
            // Loading every link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;

            }
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        }



        );

        web.setWebChromeClient(new  WebChromeClient()
        {

            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {

                // Alerts get the WebView's default handling.
                return super.onJsAlert(view, url, message, result);
            }
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location only to the game's own local page, without retaining it, so the
                // page asks again on later requests. Sites reached through links get none.
                callback.invoke(origin, origin != null && origin.startsWith("file://"), false);
            }
        }

        );
        return rootView;
    }

}
