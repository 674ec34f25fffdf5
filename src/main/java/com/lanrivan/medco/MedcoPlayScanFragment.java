/*
 * Game entry screen with three actions: scan a QR code to start a game, try a one-time demo, or
 * play turns the server already holds. A scan goes out from scanQR, comes back through
 * MainActivity.onActivityResult into onQRScan, and reaches Controller.startGame. getAllGames fills
 * games and shows the play button with the turn count. loadGame either opens MedcoPlayFragment
 * with live parameters or shows the server's message.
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
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SGameReply;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.Helper;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.zxing.MyCaptureActivity;

import java.util.ArrayList;

public class MedcoPlayScanFragment extends Fragment {
    TextView btnScan;
    TextView btnTryIt;
    TextView btnPlay;
    /**
     * Holds the list from the latest getGames reply; the play button loads its first entry.
     */
    ArrayList<SGameReply> games;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_medcoplayscan, container, false);

        btnScan = rootView.findViewById(R.id.btnScan);
        btnTryIt = rootView.findViewById(R.id.btnTryIt);
        btnPlay = rootView.findViewById(R.id.btnPlay);

        // Once the "TriedMedcoPlay" flag reads "Yes", the demo button stays hidden on every later
        // visit.
        String value = Helper.getFromStore("TriedMedcoPlay");
        if (value != null && value.equals("Yes")) {
            btnTryIt.setVisibility(View.GONE);
        }

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQR();
            }
        });

        btnTryIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before navigating, so the demo is offered only once even if
                // the user comes back right away.
                btnTryIt.setVisibility(View.GONE);
                Helper.storeInfo("TriedMedcoPlay", "Yes");
                MedcoPlayFragment f = new MedcoPlayFragment();
                f.urlParams="?mode=demo";
                MainActivity.showAuthenticatedFragment(f, getFragmentManager());
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button, starts the first game, then refreshes; the refresh shows the
                // button again with the new count if turns remain.
                btnPlay.setVisibility(View.GONE);
                loadGame(games.get(0));
                getAllGames();
            }
        });

        getAllGames();

        return rootView;
    }

    private void getAllGames() {
        Controller.getGames(new ICallBack<ArrayList<SGameReply>>() {
            @Override
            public void callback(ArrayList<SGameReply> data) {
                games = data;
                // An empty reply changes nothing; any pending turn hides the demo button. Three
                // games label the button "Play (3 turns)".
                if (games.size() > 0) {
                    btnTryIt.setVisibility(View.GONE);
                    if (data.size() == 1) {
                        btnPlay.setText("Play (1 turn)");
                    } else {
                        btnPlay.setText("Play (" + data.size() + " turns)");
                    }
                    btnPlay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void scanQR() {
        Intent intent = new Intent(getContext(), MyCaptureActivity.class);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        // MainActivity routes the result by the fragment on top, not by this request code.
        startActivityForResult(intent, 70);
    }

    /**
     * Called by MainActivity with the scanned text on RESULT_OK.
     */
    public void onQRScan(String qrcode) {
        Controller.startGame(qrcode, new ICallBack<SGameReply>() {
            @Override
            public void callback(SGameReply data) {
                loadGame(data);
            }
        });
    }

    private void loadGame(SGameReply data) {
        // A reply with GameCode X, GameId 7 and SiteType 2 yields
        // "?mode=live&gamecode=X&gameid=7&sitetype=2". The values are concatenated as they arrive.
        if (data.ShouldStartGame) {
            MedcoPlayFragment f = new MedcoPlayFragment();
            f.urlParams="?mode=live&gamecode="+data.GameCode+"&gameid="+data.GameId+"&sitetype="+data.SiteType;
            MainActivity.showAuthenticatedFragment(f, getFragmentManager());
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Game Scan");
            builder.setMessage(data.Message);
            // A null listener means OK only dismisses the dialog.
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }
}
