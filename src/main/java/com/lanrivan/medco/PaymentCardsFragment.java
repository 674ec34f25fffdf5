package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SMemberCard;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Controls.WebImageView;

import java.util.ArrayList;

/**
 * Lists the member's saved cards in a horizontal strip. It also receives the delete response, so
 * every reply to either request rebuilds the strip.
 */
public class PaymentCardsFragment extends Fragment implements ICallBack<ArrayList<SMemberCard>> {
    HorizontalScrollView lstView;
    LinearLayout lstViewContainer;
    TextView txtAddCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_paymentcards, container, false);
        lstView = mRootView.findViewById(R.id.lstView);
        lstViewContainer = mRootView.findViewById(R.id.lstViewContainer);
        txtAddCard = mRootView.findViewById(R.id.txtAddCard);

        txtAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity.showFragment(new PaymentCardsAddFragment(), getFragmentManager());

            }
        });

        ((MainActivity)getActivity()).showProgress(true);
        // The reply arrives in callback, which hides the progress indicator shown just above.
        Controller.getMemberCards(this);

        return mRootView;
    }

    @Override
    public void callback(ArrayList<SMemberCard> result) {
        ((MainActivity)getActivity()).showProgress(false);

        // Clearing first stops a second callback, such as one after a delete, from appending
        // duplicate rows.
        lstViewContainer.removeAllViews();
        LayoutInflater vi = LayoutInflater.from(this.getContext());
        for (final SMemberCard block: result){
            View item   = vi.inflate(R.layout.item_paymentcard, null);
            lstViewContainer.addView(item);

            final ImageView imgDelete = item.findViewById(R.id.imgDelete);
            // Each card rides on its view's tag so the click handlers read it from the clicked
            // view.
            imgDelete.setTag(block);
            WebImageView imgCard = item.findViewById(R.id.imgCard);
            imgCard.setTag(block);
            // CardType must be non-null. Types other than these three keep the layout's default
            // image.
            if(block.CardType.equals("MasterCard"))
                imgCard.setImageResource(R.drawable.mastercard);
            else if(block.CardType.equals("Visa"))
                imgCard.setImageResource(R.drawable.visa);
            else if(block.CardType.equals("AmericanExpress"))
                imgCard.setImageResource(R.drawable.americanexpress);
            TextView txtCardNumber = item.findViewById(R.id.txtCardNumber);
            txtCardNumber.setText(block.CardNumberDisplay);
            TextView txtExpiryData = item.findViewById(R.id.txtExpiryData);
            txtExpiryData.setText("Expires on: " + block.ExpiryDate);

            imgCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Confirm")
                            .setMessage("Are you sure you want to delete this card?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // This fragment is the callback, so the delete reply arrives
                                    // as a card list and redraws the strip.
                                    Controller.deleteMemberCards(((SMemberCard)view.getTag()).MemberCardId, PaymentCardsFragment.this );
                                }
                            })
                            .setNegativeButton(R.string.no, null).show();
                }
            });

        }
    }
}
