/*
 * Lists the member's saved payment cards in a horizontal strip and lets the user add or delete
 * cards. onCreateView shows the activity's progress indicator and asks Controller for the cards,
 * and callback hides it and builds one row per card. Deleting a card first asks for confirmation,
 * then passes this fragment as the callback again, so the reply to the delete comes back through
 * the same rebuild path. Adding a card switches to PaymentCardsAddFragment.
 */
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

public class PaymentCardsFragment extends Fragment implements ICallBack<ArrayList<SMemberCard>> {
    HorizontalScrollView lstView;
    LinearLayout lstViewContainer;
    TextView txtAddCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_paymentcards, container, false);
        lstView = rootView.findViewById(R.id.lstView);
        lstViewContainer = rootView.findViewById(R.id.lstViewContainer);
        txtAddCard = rootView.findViewById(R.id.txtAddCard);

        // Tapping "add card" replaces this screen with the add form through
        // MainActivity.showFragment, using this fragment's manager.
        txtAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity.showFragment(new PaymentCardsAddFragment(), getFragmentManager());

            }
        });

        ((MainActivity)getActivity()).showProgress(true);
        // The progress indicator shown just above stays up until callback runs and hides it.
        Controller.getMemberCards(this);

        return rootView;
    }

    @Override
    public void callback(ArrayList<SMemberCard> result) {
        ((MainActivity)getActivity()).showProgress(false);

        // Clearing first keeps rows from piling up, since callback can be reached more than once:
        // from the first load and from each delete.
        lstViewContainer.removeAllViews();
        LayoutInflater vi = LayoutInflater.from(this.getContext());
        for (final SMemberCard card: result){
            // Inflated with a null parent, so the item's own root layout attributes are not
            // applied; addView gives the row the container's default layout parameters.
            View cardView   = vi.inflate(R.layout.item_paymentcard, null);
            lstViewContainer.addView(cardView);

            // Each card is stored as the tag of its delete icon, and the confirm handler reads it
            // back from the clicked view rather than from the loop variable.
            final ImageView imgDelete = cardView.findViewById(R.id.imgDelete);
            imgDelete.setTag(card);
            WebImageView imgCard = cardView.findViewById(R.id.imgCard);
            imgCard.setTag(card);
            // Only these three exact names pick a logo; any other CardType leaves the image the
            // layout gives imgCard.
            if(card.CardType.equals("MasterCard"))
                imgCard.setImageResource(R.drawable.mastercard);
            else if(card.CardType.equals("Visa"))
                imgCard.setImageResource(R.drawable.visa);
            else if(card.CardType.equals("AmericanExpress"))
                imgCard.setImageResource(R.drawable.americanexpress);
            TextView txtCardNumber = cardView.findViewById(R.id.txtCardNumber);
            txtCardNumber.setText(card.CardNumberDisplay);
            TextView txtExpiryData = cardView.findViewById(R.id.txtExpiryData);
            txtExpiryData.setText("Expires on: " + card.ExpiryDate);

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

                                    // The card id comes from the tag set on imgDelete, and this
                                    // fragment is the callback, so the delete's reply goes to
                                    // callback and redraws the strip.
                                    Controller.deleteMemberCards(((SMemberCard)view.getTag()).MemberCardId, PaymentCardsFragment.this );
                                }
                            })
                            .setNegativeButton(R.string.no, null).show();
                }
            });

        }
    }
}
