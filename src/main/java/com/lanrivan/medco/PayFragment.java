/*
 * Scans an invoice QR code, asks the server for the invoice details and then lets the member pay.
 * onCreateView binds the views, sets the click handlers and starts loading the member's saved
 * cards in the background. onQRScan stores the code and requests the invoice info with this
 * fragment as the callback, which shows the invoice section or hides it. The Pay button opens the
 * card picker when saved cards exist, or goes straight to checkout when there are none.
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
import android.widget.Toast;

import com.lanrivan.medco.API.Classes.SMemberCard;
import com.lanrivan.medco.API.Classes.SResponseMessage;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.zxing.MyCaptureActivity;

import java.util.ArrayList;

public class PayFragment extends Fragment implements ICallBack<SResponseMessage> {

    ImageView imgQR;
    TextView sepLine;
    TextView invoiceInfoTitle;
    TextView invoiceInfo;
    TextView txtPay;
    TextView txtHistory;

    /**
     * The last scanned code, set by onQRScan before the invoice request is sent.
     */
    String qrCode;
    /**
     * This is null until the card request answers. After that it holds the member's saved cards,
     * which may be an empty list.
     */
    ArrayList<SMemberCard> cards;
    /**
     * The invoice message from the last valid reply. It is passed on so that the card picker can
     * show it.
     */
    String msg;

    public PayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pay, container, false);

        imgQR = rootView.findViewById(R.id.imgQR);
        sepLine = rootView.findViewById(R.id.sepLine);
        invoiceInfoTitle = rootView.findViewById(R.id.invoiceInfoTitle);
        invoiceInfo = rootView.findViewById(R.id.invoiceInfo);
        txtPay = rootView.findViewById(R.id.txtPay);
        txtHistory = rootView.findViewById(R.id.txtHistory);

        txtPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null list means the card reply has not arrived yet, so the member is asked to
                // try again instead of being sent on.
                if (cards == null) {
                    Toast.makeText(MyApplication.getAppContext(), "Your cards are not retrieved yet. Please try again later.", Toast.LENGTH_LONG).show();
                } else if (cards.size() > 0) {
                    PaySelectCardFragment f = new PaySelectCardFragment(qrCode, msg, cards);
                    MainActivity.showAuthenticatedFragment(f, getFragmentManager());
                } else {
                    // With no saved cards there is nothing to choose from, so checkout opens with
                    // only the invoice code and no card.
                    PayCheckoutFragment f = new PayCheckoutFragment(qrCode);
                    MainActivity.showAuthenticatedFragment(f, getFragmentManager());
                }
            }
        });

        txtHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showAuthenticatedFragment(new PaymentHistoryFragment(), getFragmentManager());
            }
        });

        imgQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQR();
            }
        });

        Controller.getMemberCards(new ICallBack<ArrayList<SMemberCard>>() {
            @Override
            public void callback(ArrayList<SMemberCard> data) {
                // If the server answers with null, cards stays null and Pay keeps showing the "not
                // retrieved yet" message.
                cards = data;
            }
        });

        return rootView;
    }

    //////////////////// QR Scan ////////////////
    private void scanQR() {
        Intent intent = new Intent(getContext(), MyCaptureActivity.class);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(intent, 70);
    }

    public void onQRScan(String code) {
        // The code is stored before the request, so Pay uses whichever code was scanned last.
        this.qrCode = code;
        Controller.getInvoiceInfo(code, this);
    }

    @Override
    public void callback(SResponseMessage data) {
        // A missing or invalid reply shows an alert and hides the whole invoice section, including
        // Pay. The text is cleared so that details from an earlier scan do not remain.
        if (data == null || !data.IsValid) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Invoice Scan");
            builder.setMessage("QR Code is not valid.");
            builder.setPositiveButton(R.string.ok, null);
            builder.show();

            sepLine.setVisibility(View.GONE);
            invoiceInfoTitle.setVisibility(View.GONE);
            invoiceInfo.setVisibility(View.GONE);
            invoiceInfo.setText("");
            txtPay.setVisibility(View.GONE);
        } else {
            // The Pay button is made visible only on this branch, which means it appears only
            // after a valid invoice reply.
            msg = data.Message;

            sepLine.setVisibility(View.VISIBLE);
            invoiceInfoTitle.setVisibility(View.VISIBLE);
            invoiceInfo.setText(data.Message);
            invoiceInfo.setVisibility(View.VISIBLE);

            txtPay.setVisibility(View.VISIBLE);

        }
    }
}
