/*
 * Shows NGO redeem options as a horizontal strip of images and lets the user give points to one.
 * onCreateView binds the views, wires the handlers, then asks Controller.getRedeemNGOs for the
 * list. callback fills the strip, and tapping an image stores its item in selected and flips from
 * the strip to the detail panel. The redeem and favorite handlers act on selected, so they depend
 * on an image having been tapped first. Whether the detail panel is shown decides what back does:
 * flip back to the strip, or leave for the points screen.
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
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivan.medco.API.Classes.SRedeem;
import com.lanrivan.medco.API.Classes.SResponseMessage;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Controls.WebImageView;

import java.util.ArrayList;

public class RedeemNgoFragment extends Fragment implements ICallBack<ArrayList<SRedeem>> {
    /**
     * Balance that the redeem handler checks against and the detail panel displays. It is not
     * assigned in this class; left at its default of 0, every positive amount fails the balance
     * check.
     */
    public int totalPoints;
    HorizontalScrollView lstView;
    LinearLayout lstViewContainer;
    ImageView imgBack;
    LinearLayout redeemInfo;
    WebImageView imgProduct;
    ImageView imgFav;
    ImageView imgUnfav;
    TextView txtTitle;
    TextView txtMission;
    TextView txtPoints;
    EditText txtRedeemPoints;
    TextView txtRedeem;
    ImageView img1;
    ImageView img2;
    /**
     * Item whose image was last tapped; set in callback's click handler and read by the redeem and
     * favorite handlers.
     */
    SRedeem selected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_predeemngo, container, false);
        imgBack = view.findViewById(R.id.imgBack);
        lstView = view.findViewById(R.id.lstView);
        lstViewContainer = view.findViewById(R.id.lstViewContainer);
        redeemInfo = view.findViewById(R.id.redeemInfo);
        imgProduct = view.findViewById(R.id.imgProduct);
        imgFav = view.findViewById(R.id.imgFav);
        imgUnfav = view.findViewById(R.id.imgUnfav);
        txtTitle = view.findViewById(R.id.txtTitle);
        txtMission = view.findViewById(R.id.txtMission);
        txtPoints = view.findViewById(R.id.txtPoints);
        txtRedeemPoints = view.findViewById(R.id.txtRedeemPoints);
        txtRedeem = view.findViewById(R.id.txtRedeem);
        img1 = view.findViewById(R.id.img1);
        img2 = view.findViewById(R.id.img2);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GONE means the strip is showing, so back leaves the screen; otherwise the two
                // flips run opposite to the ones a tap starts, and img1 and img2, hidden on tap,
                // are shown again.
                if (redeemInfo.getVisibility() == View.GONE) {
                    MainActivity.showAuthenticatedFragment(new MyPointsFragment(), getFragmentManager());
                } else {
                    AnimatorSet listFlip = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_left_in);
                    listFlip.setTarget(lstView);
                    listFlip.start();

                    AnimatorSet infoFlip = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_right_out);
                    infoFlip.setTarget(redeemInfo);
                    infoFlip.start();
                    // Visibility is set right after start rather than when the animation ends, so
                    // the next back press already sees GONE and navigates away.
                    redeemInfo.setVisibility(View.GONE);
                    img1.setVisibility(View.VISIBLE);
                    img2.setVisibility(View.VISIBLE);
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

                // Worked cases with totalPoints 500: "abc" becomes 0 and "-20" parses to -20, both
                // rejected here; "600" reaches the balance dialog; "200" goes on to the server
                // request.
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

                // The request names the tapped item by RedeemId and passes a fixed string as its
                // first argument, where the product screen passes a station id. On reply the
                // server's message is shown and the app returns to the points screen.
                Controller.redeemPoints("fak", selected.RedeemId, redeemPoints, new ICallBack<SResponseMessage>() {
                    @Override
                    public void callback(SResponseMessage obj) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("NGO");
                        alert.setMessage(obj.Message);
                        alert.setPositiveButton(R.string.ok, null);
                        alert.show();
                        // The dialog is built on the activity, not this fragment, and is created
                        // before the fragment is replaced.
                        MainActivity.showAuthenticatedFragment(new MyPointsFragment(), getFragmentManager());
                    }
                });
            }
        });

        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local flag and icons change at once, without waiting for the server; the
                // flag decides which icon shows when this item is opened again.
                selected.IsFavorite = false;
                imgFav.setVisibility(View.GONE);
                imgUnfav.setVisibility(View.VISIBLE);
                Controller.makeUnfavorite(selected.RedeemId);
            }
        });

        imgUnfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the handler above: mark as favorite locally, swap the icons, then tell
                // the server.
                selected.IsFavorite = true;
                imgFav.setVisibility(View.VISIBLE);
                imgUnfav.setVisibility(View.GONE);
                Controller.makeFavorite(selected.RedeemId);
            }
        });


        // The list loads asynchronously; callback below receives it and fills the strip.
        Controller.getRedeemNGOs(this);
        return view;
    }

    @Override
    public void callback(ArrayList<SRedeem> obj) {
        // Clearing first means a repeated callback replaces the strip rather than appending
        // duplicate rows.
        lstViewContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (SRedeem item : obj) {
            View row = inflater.inflate(R.layout.item_redeemproduct, null);
            lstViewContainer.addView(row);

            WebImageView imgRedeem = row.findViewById(R.id.imgRedeem);
            // The item rides on the view's tag, so the listener finds which item was tapped from
            // the view it receives.
            imgRedeem.setTag(item);
            imgRedeem.loadImageFromUrl(item.PhotoUrl);
            imgRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected = (SRedeem) view.getTag();

                    img1.setVisibility(View.GONE);
                    img2.setVisibility(View.GONE);

                    AnimatorSet listFlip = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_right_out);
                    listFlip.setTarget(lstView);
                    listFlip.start();

                    // The detail image reuses the strip image's URL with "&h=200" appended as an
                    // extra query parameter.
                    imgProduct.loadImageFromUrl(selected.PhotoUrl + "&h=200");
                    imgFav.setVisibility(selected.IsFavorite ? View.VISIBLE : View.GONE);
                    imgUnfav.setVisibility(selected.IsFavorite ? View.GONE : View.VISIBLE);
                    txtTitle.setText(selected.Title);
                    txtMission.setText(selected.Mission);
                    // The same totalPoints that the redeem check compares against.
                    txtPoints.setText("Total LBP: " + totalPoints);

                    AnimatorSet infoFlip = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_left_in);
                    infoFlip.setTarget(redeemInfo);
                    infoFlip.start();
                    redeemInfo.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
