/*
 * Shows the member's loyalty points and pending items, and handles invoice QR scans that can lead
 * to a game. onCreateView binds the views, makes the QR image open the scanner, and asks
 * Controller for the loyalty status with this fragment as the callback. callback then fills in the
 * points, wires the redeem, NGO and history links, and lists any pending history items. onQRScan
 * sends a scanned code to the server and then asks whether a game should start, so the two
 * requests always run in that order.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SGameReply;
import com.lanrivan.medco.API.Classes.SHistoryItem;
import com.lanrivan.medco.API.Classes.SLoyaltyStatus;
import com.lanrivan.medco.API.Classes.SResponseMessage;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.GenericAdaptor;
import com.lanrivan.medco.Adapters.IAdaptorDataBinder;
import com.lanrivan.medco.zxing.MyCaptureActivity;

public class MyPointsFragment extends Fragment implements ICallBack<SLoyaltyStatus> {

    TextView txtPoints;
    ImageView imgQR;
    TextView txtPending;
    ListView lstPending;
    TextView txtRedeem;
    TextView txtNgo;
    TextView txtHistory;

    public MyPointsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mypoints, container, false);
        txtPoints = rootView.findViewById(R.id.txtPoints);
        imgQR = rootView.findViewById(R.id.imgQR);
        txtPending = rootView.findViewById(R.id.txtPending);
        lstPending = rootView.findViewById(R.id.lstPending);
        txtRedeem = rootView.findViewById(R.id.txtRedeem);
        txtNgo = rootView.findViewById(R.id.txtNgo);
        txtHistory = rootView.findViewById(R.id.txtHistory);

        imgQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQR();
            }
        });

        // The reply arrives in callback. Until then the redeem, NGO and history links have no
        // click handlers here, so tapping them does nothing.
        Controller.getPendingLoyalty(this);
        return rootView;
    }

    @Override
    public void callback(final SLoyaltyStatus data) {
        // Concatenation turns the points into a String, so the TextView receives text rather than
        // a numeric argument.
        txtPoints.setText(data.TotalPoints + "");

        // Each handler captures this reply's TotalPoints, so the redeem screens get the balance
        // shown at the moment of the last status reply.
        txtRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedeemProductFragment f = new RedeemProductFragment();
                f.totalPoints = data.TotalPoints;
                MainActivity.showAuthenticatedFragment(f, getFragmentManager());
            }
        });
        txtNgo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedeemNgoFragment f = new RedeemNgoFragment();
                f.totalPoints = data.TotalPoints;
                MainActivity.showAuthenticatedFragment(f, getFragmentManager());
            }
        });
        txtHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHistoryFragment f = new MyHistoryFragment();
                MainActivity.showAuthenticatedFragment(f, getFragmentManager());
            }
        });

        // A null or empty History leaves txtPending and lstPending at the visibility the layout
        // gives them. The header and list are made visible only when there is at least one item.
        if (data.History != null && data.History.size() > 0) {
            txtPending.setVisibility(View.VISIBLE);

            // The adaptor inflates item_pending for each row and calls bindData with that row's
            // item. For example, Title "Invoice" with Points 120 shows "Invoice" and "120 Points".
            GenericAdaptor adapter = new GenericAdaptor<SHistoryItem>(getContext(), data.History, R.layout.item_pending, new IAdaptorDataBinder<SHistoryItem>() {
                @Override
                public void bindData(View v, SHistoryItem item) {
                    TextView txtItem = v.findViewById(R.id.txtItem);
                    TextView txtItemPoints = v.findViewById(R.id.txtItemPoints);

                    txtItem.setText(item.Title);
                    txtItemPoints.setText(item.Points + " Points");

                }
            });

            lstPending.setAdapter(adapter);
            lstPending.setVisibility(View.VISIBLE);
        }
    }

    //////////////////// QR Scan ////////////////
    private void scanQR() {
        // The scan starts for a result under request code 70. onQRScan is the entry point that
        // takes the decoded text.
        Intent intent = new Intent(getContext(), MyCaptureActivity.class);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(intent, 70);
    }

    public void onQRScan(final String code) {
        // The scan reply's Message is kept in data so that it can be shown later. startGame is
        // requested only inside this callback, with the same code.
        Controller.scanQR(code, new ICallBack<SResponseMessage>() {
            @Override
            public void callback(final SResponseMessage data) {
                Controller.startGame(code, new ICallBack<SGameReply>() {
                    @Override
                    public void callback(final SGameReply gameData) {
                        // When a game is offered, both server messages appear in one dialog,
                        // separated by a blank line.
                        if (gameData.ShouldStartGame) {
                            String msg = data.Message + "\n\n" + gameData.Message;
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Invoice Scan");
                            builder.setMessage(msg);
                            builder.setPositiveButton("Start the game", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MedcoPlayFragment f = new MedcoPlayFragment();
                                    // The game parameters go into a query string. For example,
                                    // GameCode A1, GameId 5 and SiteType 2 give
                                    // "?mode=live&gamecode=A1&gameid=5&sitetype=2".
                                    f.urlParams = "?mode=live&gamecode=" + gameData.GameCode + "&gameid=" + gameData.GameId + "&sitetype=" + gameData.SiteType;
                                    MainActivity.showFragment(f, getFragmentManager());
                                }
                            });

                            builder.setNegativeButton("Play later", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A fresh MyPointsFragment requests the loyalty status again
                                    // in its onCreateView, so the points reflect the scan.
                                    MainActivity.showFragment(new MyPointsFragment(), getFragmentManager());
                                }
                            });

                            builder.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Invoice Scan");
                            builder.setMessage(data.Message);
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show();
                            // The points screen is replaced right away, without waiting for OK, so
                            // the status reloads while the dialog is still open.
                            MainActivity.showFragment(new MyPointsFragment(), getFragmentManager());
                        }
                    }
                });


            }
        });
    }

}
