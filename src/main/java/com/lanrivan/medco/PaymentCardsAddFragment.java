/*
 * Shows the server's add-card web page for the logged-in member inside a WebView. The member's
 * token goes into the URL, so Controller.getMemberInfo() must be set before the view is created.
 * Both the back image and the page itself return to PaymentCardsFragment: the page does this by
 * loading any resource whose URL contains "#close". The activity's progress indicator is shown
 * while the page loads and hidden when a page finishes.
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
import android.widget.ImageView;

import com.lanrivan.medco.API.Controller;

public class PaymentCardsAddFragment extends Fragment {

    ImageView imgBack;
    WebView web;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_paymentcardsadd, container, false);

        imgBack = rootView.findViewById(R.id.imgBack);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showAuthenticatedFragment(new PaymentCardsFragment(), getFragmentManager());
            }
        });

        // The token is sent as a query parameter, which is how the page knows whose card it is
        // adding.
        final String url = "https://eservices.shop.example/Pay/AddCard.aspx?token=" + Controller.getMemberInfo().MemberToken;
        web = rootView.findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // Passing false clears only the in-memory cache and keeps the files stored on disk.
        web.clearCache(false);
        web.loadUrl(url);

        ((MainActivity) getActivity()).showProgress(true);

        // This client is installed after loadUrl has started, and it hides the progress indicator
        // that was shown just above.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this WebView, so the "#close" signal on later pages is still
                // seen here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // This check runs for each loaded resource. If several resources contain "#close",
                // the card list is shown again for each of them.
                if (url.contains("#close")) {
                    MainActivity.showAuthenticatedFragment(new PaymentCardsFragment(), getFragmentManager());
                }
            }

            // This runs for every finished page, including redirects. The first one hides the
            // indicator.
            @Override
            public void onPageFinished(WebView view, String url) {
                ((MainActivity) getActivity()).showProgress(false);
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
                // Location is granted only when the requesting origin matches the add-card URL's
                // scheme, host and port, and the choice is not remembered.
                callback.invoke(origin, isSameOrigin(origin, url), false);
            }

        });

        return rootView;
    }

    /**
     * Case is ignored for scheme and host, and ports must be equal. A URL with no port gives -1
     * from Uri.getPort, so it matches only another URL with no port.
     */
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
