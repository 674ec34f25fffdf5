/*
 * Lists the member's saved cards in a horizontal strip under the invoice message. Tapping a card
 * image opens checkout for that invoice with the chosen card's id. PayFragment supplies the code,
 * message and cards through the three-argument constructor. The no-argument constructor starts
 * with an empty list, so a fragment created that way shows no cards.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SMemberCard;
import com.lanrivan.medco.Controls.WebImageView;

import java.util.ArrayList;

public class PaySelectCardFragment extends Fragment {

    HorizontalScrollView lstView;
    LinearLayout lstViewContainer;
    TextView txtDescription;

    String qrCode;
    String msg;
    ArrayList<SMemberCard> cards;


    public PaySelectCardFragment() {
        this.qrCode = "";
        this.msg = "";
        this.cards = new ArrayList<SMemberCard>();
    }

    public PaySelectCardFragment(String qrCode, String msg, ArrayList<SMemberCard> cards) {
        this.qrCode = qrCode;
        this.msg = msg;
        this.cards = cards;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payselectcard, container, false);
        txtDescription = rootView.findViewById(R.id.txtDescription);
        txtDescription.setText(msg);

        lstView = rootView.findViewById(R.id.lstView);
        lstViewContainer = rootView.findViewById(R.id.lstViewContainer);

        bindGrid(cards);
        return rootView;
    }

    /**
     * The container is emptied first, so calling this again replaces the strip instead of adding
     * duplicate cards.
     */
    public void bindGrid(final ArrayList<SMemberCard> data) {
        lstViewContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final SMemberCard card : data) {
            // Inflating with a null parent means the root's layout_ attributes in
            // item_paymentcardnodelete are not applied when the view is added.
            View cardView = inflater.inflate(R.layout.item_paymentcardnodelete, null);
            lstViewContainer.addView(cardView);

            WebImageView imgCard = cardView.findViewById(R.id.imgCard);
            // The card is kept in the view's tag, so the click handler reads the card back from
            // the view that was tapped.
            imgCard.setTag(card);

            // Brand matching is exact and case-sensitive. Any other CardType keeps whatever image
            // the item layout defines.
            if (card.CardType.equals("MasterCard")) {
                imgCard.setImageResource(R.drawable.mastercard);
            } else if (card.CardType.equals("Visa")) {
                imgCard.setImageResource(R.drawable.visa);
            } else if (card.CardType.equals("AmericanExpress")) {
                imgCard.setImageResource(R.drawable.americanexpress);
            }

            TextView txtCardNumber = cardView.findViewById(R.id.txtCardNumber);
            txtCardNumber.setText(card.CardNumberDisplay);

            TextView txtExpiryData = cardView.findViewById(R.id.txtExpiryData);
            txtExpiryData.setText("Expires on: " + card.ExpiryDate);

            imgCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SMemberCard cardSelected = (SMemberCard) view.getTag();
                    // Checkout receives the invoice code from PayFragment together with the
                    // selected card's MemberCardId.
                    PayCheckoutFragment f = new PayCheckoutFragment(qrCode, cardSelected.MemberCardId);
                    MainActivity.showAuthenticatedFragment(f, getFragmentManager());
                }
            });


        }
    }

}
