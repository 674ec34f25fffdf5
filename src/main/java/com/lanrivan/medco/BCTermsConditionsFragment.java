/*
 * Shows the terms and conditions, fetched from the server as HTML, inside a WebView. A cancellable
 * progress dialog is shown before the request starts and is dismissed in the request callback,
 * which then loads the returned HTML into the view. Cancelling the wait sends the user back to the
 * home screen instead.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;

public class BCTermsConditionsFragment extends Fragment {

    WebView webView;

    /**
     * Created and shown in initializeProgressDialog, then dismissed by hideProgressDialog when the
     * HTML arrives.
     */
    ProgressDialog progressDialog;

    public BCTermsConditionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_bc_terms_conditions, container, false);

        webView = rootView.findViewById(R.id.BCTermsConditions_webView);

        // Transparent, so the white text set in the callback shows over the layout's own
        // background.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // The dialog must exist and be showing before the request is sent, so the callback has
        // something to dismiss.
        initializeProgressDialog();

        Controller.bcGetTermsConditions(new ICallBack<String>() {
            @Override
            public void callback(String html) {
                hideProgressDialog();
                // Wraps the server HTML so that text without its own color inherits white.
                html = "<div style='color:white'>" + html + "</div>";
                // The string is handed over as inline text/html data in UTF-8 rather than fetched
                // from a URL.
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        });

        return rootView;
    }

    private void initializeProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(true);
        // A cancel, by back press or outside tap, replaces this screen with the home fragment.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BlueCommunityActivity.showFragment(new BCHomeFragment(), getFragmentManager());
            }
        });
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // The null check covers a callback that runs before the dialog was created.
        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismissing does not fire the cancel listener, so a finished load stays on this
            // screen.
            progressDialog.dismiss();
        }
    }
}
