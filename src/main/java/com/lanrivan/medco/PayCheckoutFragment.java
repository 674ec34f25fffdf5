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
import android.widget.ImageView;

import com.lanrivan.medco.API.Controller;

import java.net.URLEncoder;

/**
 * Shows the checkout page for a scanned invoice QR code, optionally paying with a chosen saved
 * card.
 */
public class PayCheckoutFragment extends Fragment {

    WebView web;
    String qrCode;
    String cardId;
    ImageView imgBack;

    /**
     * Every constructor leaves qrCode and cardId non-null, so the URL below never contains the
     * text "null".
     */
    public PayCheckoutFragment() {
        this.qrCode = "";
        this.cardId = "";
    }

    public PayCheckoutFragment(String qrCode) {
        this.qrCode = qrCode;
        this.cardId = "";
    }

    public PayCheckoutFragment(String qrCode, String cardId) {
        this.qrCode = qrCode;
        this.cardId = cardId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_paycheckout, container, false);
        // A fragment that Android recreates, after a rotation or a restart, gets its invoice code
        // and card back from the state that onSaveInstanceState kept.
        if (savedInstanceState != null) {
            qrCode = savedInstanceState.getString("qrCode");
            cardId = savedInstanceState.getString("cardId");
        }
        imgBack = rootView.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showAuthenticatedFragment(new PayFragment(), getFragmentManager());
            }
        });

        String encodedQR = "";
        // Encodes the code as UTF-8 form data, so "A B&C" becomes "A+B%26C". If encoding throws,
        // the raw code is sent as is.
        try {
            encodedQR = URLEncoder.encode(qrCode, "utf-8");
        } catch (Exception e) {
            encodedQR = qrCode;
        }

        // This needs Controller.getMemberInfo() to be set, so the screen is opened only through
        // showAuthenticatedFragment.
        final String url = "https://eservices.shop.example/Pay/checkout.aspx?token=" + Controller.getMemberInfo().MemberToken + "&qr=" + encodedQR + "&cardId=" + this.cardId;
        web = rootView.findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // Passing false clears only the in-memory cache and keeps disk files, unlike
        // OrderFragment.
        web.clearCache(false);
        web.loadUrl(url);

        ((MainActivity) getActivity()).showProgress(true);

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // The page signals it is done by loading any resource whose URL contains "#close".
                // The app then returns to HomeFragment, and this can fire once per such resource.
                // Once the user has left this screen, the page has nothing to close.
                if (url.contains("#close") && getActivity() != null) {
                    MainActivity.showAuthenticatedFragment(new HomeFragment(), getFragmentManager());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including redirects, and hides the progress shown
                // in onCreateView, while this screen is still in its activity.
                super.onPageFinished(view, url);
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showProgress(false);
            }

        });


        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Location is granted only to the checkout address's own origin, and the decision
                // is not remembered.
                callback.invoke(origin, isSameOrigin(origin, url), false);
            }

        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("qrCode", qrCode);
        outState.putString("cardId", cardId);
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

}
