/*
 * Lets the member scan a Havoline QR code and open the scan history. Tapping the QR image starts
 * MyCaptureActivity for a result. onQRScan sends a scanned code to Controller.scanHavoline and
 * shows the server's message. Tapping the history label opens HavolineHistoryFragment.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SResponseMessage;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.zxing.MyCaptureActivity;

public class HavolineScanFragment extends Fragment {

    ImageView imgQR;
    TextView txtHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medcohavolinescan, container,
                false);

        imgQR = view.findViewById(R.id.imgQR);
        // Each tap starts a new capture activity.
        imgQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQR();
            }
        });

        txtHistory = view.findViewById(R.id.txtHistory);
        txtHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });

        return view;
    }

    private void scanQR() {
        Intent intent = new Intent(getContext(), MyCaptureActivity.class);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        // The result comes back to this fragment's onActivityResult with request code 70, which
        // separates it from any other request the fragment starts.
        startActivityForResult(intent, 70);
    }

    /**
     * Sends the scanned text to the server and shows the returned message in a dialog, whatever
     * the outcome. The dialog uses getActivity, so a reply that arrives after the user left the
     * screen shows nothing.
     */
    public void onQRScan(String code) {
        // The code is passed on as received, with no checks here.
        Controller.scanHavoline(code, new ICallBack<SResponseMessage>() {
            @Override
            public void callback(SResponseMessage m) {
                if (getActivity() == null)
                    return;

                // The builder needs a live activity, which is why the check above returns early.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Havoline Safra");
                builder.setMessage(m.Message);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        });
    }

    public void openHistory() {
        // This uses showFragment, unlike the history screen's back image, which returns here
        // through showAuthenticatedFragment.
        MainActivity.showFragment(new HavolineHistoryFragment(), getFragmentManager());
    }
}
