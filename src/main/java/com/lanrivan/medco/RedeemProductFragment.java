/*
 * Lists redeemable products and lets the user spend points on one at a chosen station.
 * onCreateView binds views, starts fetching every station into allStations, wires the back and
 * redeem handlers, then requests the products. callback builds a GenericAdaptor whose binder gives
 * each row's image a tap handler. A tap stores the item in selected, fills the detail panel, loads
 * the spinner with stations of the same type, and flips the list out and the panel in. Redeem
 * sends the spinner's station, selected's RedeemId and the typed amount to
 * Controller.redeemPoints.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivan.medco.API.Classes.SRedeem;
import com.lanrivan.medco.API.Classes.SResponseMessage;
import com.lanrivan.medco.API.Classes.SStation;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.GenericAdaptor;
import com.lanrivan.medco.Adapters.IAdaptorDataBinder;
import com.lanrivan.medco.Controls.WebImageView;

import java.util.ArrayList;

public class RedeemProductFragment extends Fragment implements ICallBack<ArrayList<SRedeem>> {

    /**
     * Balance checked by redeem and shown in the panel; not assigned in this class, so at its
     * default of 0 every positive amount fails the check.
     */
    int totalPoints;
    ListView lstView;
    ImageView imgBack;
    LinearLayout redeemInfo;
    WebImageView imgProduct;
    TextView txtTitle;
    Spinner ddlStation;
    /**
     * Every station from Controller.getStations; null until that reply arrives, which the tap
     * handler checks.
     */
    ArrayList<SStation> allStations;
    TextView txtPoints;
    EditText txtRedeemPoints;
    TextView txtRedeem;
    /**
     * Product last tapped in the list; read by the redeem handler for its RedeemId.
     */
    SRedeem selected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_predeemproduct, container, false);
        imgBack = view.findViewById(R.id.imgBack);
        lstView = view.findViewById(R.id.lstView);
        redeemInfo = view.findViewById(R.id.redeemInfo);
        imgProduct = view.findViewById(R.id.imgProduct);
        txtTitle = view.findViewById(R.id.txtTitle);
        ddlStation = view.findViewById(R.id.ddlStation);
        txtPoints = view.findViewById(R.id.txtPoints);
        txtRedeemPoints = view.findViewById(R.id.txtRedeemPoints);
        txtRedeem = view.findViewById(R.id.txtRedeem);

        // Stations are fetched once and kept in allStations. The product tap handler filters this
        // list; a tap before this callback has arrived finds no station.
        Controller.getStations(new ICallBack<ArrayList<SStation>>() {
            @Override
            public void callback(ArrayList<SStation> obj) {
                allStations = obj;
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the panel hidden, back leaves for the points screen; with it shown, the
                // flips reverse the ones a tap starts and the panel is hidden.
                if (redeemInfo.getVisibility() == View.GONE) {
                    MainActivity.showAuthenticatedFragment(new MyPointsFragment(), getFragmentManager());
                } else {
                    AnimatorSet listFlip = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_left_in);
                    listFlip.setTarget(lstView);
                    listFlip.start();

                    AnimatorSet infoFlip = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_right_out);
                    infoFlip.setTarget(redeemInfo);
                    infoFlip.start();
                    redeemInfo.setVisibility(View.GONE);
                }
            }
        });
        txtRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txtRedeemPoints.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Fill the number of points to redeem", Toast.LENGTH_LONG).show();
                    return;
                }

                int redeemPoints;
                try {
                    redeemPoints = Integer.parseInt(txtRedeemPoints.getText().toString());
                } catch (NumberFormatException ex) {
                    // A number too large for an int is as invalid as 0.
                    redeemPoints = 0;
                }

                // Example with totalPoints 300: "0" or "x" ends here with a toast, "450" opens the
                // not-enough-points dialog, and "150" continues to the station check.
                if (redeemPoints <= 0) {
                    Toast.makeText(getActivity(), "Invalid redeem points", Toast.LENGTH_LONG).show();
                    return;
                } else if (redeemPoints > totalPoints) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Redeem");
                    alert.setMessage("You do no have enough points");
                    alert.setPositiveButton(R.string.ok, null);
                    alert.show();
                    return;
                }

                // The spinner holds only stations whose type matches the selected product. Its
                // adapter is reset on each product tap, and it is empty when no station matches.
                if (ddlStation.getSelectedItem() == null) {
                    Toast.makeText(getActivity(), "No station offers this product", Toast.LENGTH_LONG).show();
                    return;
                }
                // The cast to SStation holds because the adapter set on tap is built from SStation
                // objects only.
                Controller.redeemPoints(((SStation) ddlStation.getSelectedItem()).StationId, selected.RedeemId, redeemPoints, new ICallBack<SResponseMessage>() {
                    @Override
                    public void callback(SResponseMessage obj) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("Redeem");
                        alert.setMessage(obj.Message);
                        alert.setPositiveButton(R.string.ok, null);
                        alert.show();
                        // After showing the server's message, the fragment is replaced by the
                        // points screen, whatever the message says.
                        MainActivity.showAuthenticatedFragment(new MyPointsFragment(), getFragmentManager());
                    }
                });
            }
        });

        // Products arrive later in callback, which installs the list adapter.
        Controller.getRedeemProducts(this);
        return view;
    }

    @Override
    public void callback(ArrayList<SRedeem> obj) {
        // bindData receives a row view and its item; item is final so the anonymous click listener
        // can capture it directly instead of using a view tag.
        GenericAdaptor adaptor = new GenericAdaptor<SRedeem>(getContext(), obj, R.layout.item_redeemproduct, new IAdaptorDataBinder<SRedeem>() {
            @Override
            public void bindData(View row, final SRedeem item) {
                WebImageView imgRedeem = row.findViewById(R.id.imgRedeem);
                imgRedeem.loadImageFromUrl(item.PhotoUrl);
                imgRedeem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selected = item;

                        AnimatorSet listFlip = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_right_out);
                        listFlip.setTarget(lstView);
                        listFlip.start();

                        // The panel shows SecondaryPhotoUrl, not the list's PhotoUrl.
                        imgProduct.loadImageFromUrl(selected.SecondaryPhotoUrl);
                        txtTitle.setText(selected.Title);
                        txtPoints.setText("Total LBP: " + totalPoints);

                        ArrayList<SStation> stations = new ArrayList<SStation>();
                        // Only stations of the product's type are kept. If none match, or the
                        // stations have not arrived, the spinner is left empty.
                        if (allStations != null) {
                            for (SStation station : allStations) {
                                // Types are compared with ==; for example, with three stations of
                                // which two share the product's type, the spinner lists those two
                                // in their original order.
                                if (station.getStationType() == selected.getStationType()) {
                                    stations.add(station);
                                }
                            }
                        }

                        // A new adapter per tap drops the stations of any product opened before;
                        // ArrayAdapter shows each station through its toString in the item_spinner
                        // layout.
                        ArrayAdapter<SStation> arrayAdapter = new ArrayAdapter<SStation>(getContext(), R.layout.item_spinner, stations);

                        ddlStation.setAdapter(arrayAdapter);

                        AnimatorSet infoFlip = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_left_in);
                        infoFlip.setTarget(redeemInfo);
                        infoFlip.start();
                        // As in back, visibility is set straight after start, and the back handler
                        // reads it to choose between flipping and leaving.
                        redeemInfo.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // Replaces any earlier adapter, so a repeated reply rebuilds the whole list.
        lstView.setAdapter(adaptor);
    }
}
