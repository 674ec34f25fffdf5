/*
 * Shows the member's card payment history as a list and opens a detail screen for a tapped entry.
 * onCreateView shows the progress indicator and asks Controller for the payments. callback hides
 * the indicator and, when there are payments, binds them into lstAll through GenericAdaptor with
 * item_pending rows. Tapping a row starts PaymentHistoryActivity with that payment as the "data"
 * extra, and the back icon returns to PayFragment.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SCardPayment;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.GenericAdaptor;
import com.lanrivan.medco.Adapters.IAdaptorDataBinder;

import java.util.ArrayList;

public class PaymentHistoryFragment extends Fragment  implements ICallBack<ArrayList<SCardPayment>> {
    ImageView imgBack;
    ListView lstAll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_paymenthistory, container, false);
        imgBack = rootView.findViewById(R.id.imgBack);
        lstAll = rootView.findViewById(R.id.lstAll);

        ((MainActivity)getActivity()).showProgress(true);
        Controller.getPaymentHistory(this);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Going back uses showAuthenticatedFragment rather than showFragment.
                MainActivity.showAuthenticatedFragment(new PayFragment(), getFragmentManager());
            }
        });

        return rootView;
    }

    @Override
    public void callback(ArrayList<SCardPayment> result) {
        ((MainActivity)getActivity()).showProgress(false);

        // A null or empty result only hides the progress indicator, and lstAll keeps the adapter
        // and visibility it already had.
        if (result != null && result.size() > 0) {
            GenericAdaptor<SCardPayment> adapter = new GenericAdaptor<SCardPayment>(getContext(), result, R.layout.item_pending,
                    new IAdaptorDataBinder<SCardPayment>() {
                        @Override
                        public void bindData(View view, final SCardPayment data) {
                            TextView txtItem = view.findViewById(R.id.txtItem);
                            TextView txtItemPoints = view.findViewById(R.id.txtItemPoints);

                            // The left text of a row is the payment date, and the right text is
                            // the amount.
                            txtItem.setText(data.CreatedOn);
                            txtItemPoints.setText(data.Amount);
                            view.setTag(data);

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The payment captured by bindData is put into the intent, and
                                    // PaymentHistoryActivity reads it back with
                                    // getSerializableExtra("data").
                                    Intent intent = new Intent(getActivity(), PaymentHistoryActivity.class);
                                    intent.putExtra("data", data);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
            );
            lstAll.setAdapter(adapter);
            // The list is made visible only once it has data to show.
            lstAll.setVisibility(View.VISIBLE);
        }
    }

}
