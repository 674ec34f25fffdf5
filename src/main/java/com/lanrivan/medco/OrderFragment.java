/*
 * Shows the web page set through setUrl inside a WebView and adds the member's token when someone
 * is logged in. The back key steps through the page's own history first. setUrl must be called
 * before the view is created, because onCreateView reads pageUrl.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.net.Uri;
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

import com.lanrivan.medco.API.Controller;

public class OrderFragment extends Fragment {

    WebView web;
    private String pageUrl;

    /**
     * This must run before onCreateView, since that is where the URL is read and loaded.
     */
    public void setUrl(String url) {
        this.pageUrl = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order, container, false);
        web = rootView.findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // Passing true also clears the cache's disk files, so each opening fetches the pages from
        // the network again.
        web.clearCache(true);

        String url = pageUrl;
        if (Controller.isLoggedIn()) {
            url = pageUrl + "?token=" + Controller.getMemberInfo().MemberToken;
        }

        web.loadUrl(url);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });


        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Location is granted only to the origin that matches pageUrl. Passing false for
                // retain means the choice is not remembered, so the next request asks again.
                callback.invoke(origin, isSameOrigin(origin, pageUrl), false);
            }

        });

        return rootView;
    }

    private static boolean isSameOrigin(String origin, String pageUrl) {
        if (origin == null || pageUrl == null) {
            return false;
        }
        Uri a = Uri.parse(origin);
        Uri b = Uri.parse(pageUrl);
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }

    /**
     * Returns true when the WebView had a page to go back to. It returns false when there is no
     * history, leaving the back press unhandled here.
     */
    public boolean onBackPressed() {
        if (web.canGoBack()) {
            web.goBack();
            return true;
        }

        return false;
    }
}
