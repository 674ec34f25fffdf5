/*
 * Lists the member's loyalty history. onCreateView shows MainActivity's progress overlay and asks
 * Controller.getAllLoyalty for the status, with this fragment as callback. callback hides the
 * overlay and binds each history entry into the list. The back icon opens the points screen
 * through the login check. The host activity must be MainActivity, since both paths cast to it.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SHistoryItem;
import com.lanrivan.medco.API.Classes.SLoyaltyStatus;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.GenericAdaptor;
import com.lanrivan.medco.Adapters.IAdaptorDataBinder;

public class MyHistoryFragment extends Fragment implements ICallBack<SLoyaltyStatus>{
    ImageView imgBack;
    ListView lstAll;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myhistory, container, false);

        imgBack=rootView.findViewById(R.id.imgBack);
        lstAll=rootView.findViewById(R.id.lstAll);

        ((MainActivity)getActivity()).showProgress(true);
        // The reply arrives through callback below.
        Controller.getAllLoyalty(this);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new points screen with its own back-stack entry instead of popping back
                // to an earlier one.
                MainActivity.showAuthenticatedFragment(new MyPointsFragment(),getFragmentManager());
            }
        });
        return rootView;
    }

    @Override
    public void callback(SLoyaltyStatus data) {
        // A reply that arrives after the user left the screen finds no activity and is dropped.
        if (getActivity() == null)
            return;
        ((MainActivity)getActivity()).showProgress(false);
        // A null or empty history leaves the list as the layout defines it; the progress overlay
        // is still hidden.
        if(data.History!= null && data.History.size()>0) {
            GenericAdaptor<SHistoryItem> dataAdaptor = new GenericAdaptor<SHistoryItem>(getContext(), data.History, R.layout.item_pending, new IAdaptorDataBinder<SHistoryItem>() {
                @Override
                public void bindData(View view, SHistoryItem data) {
                    // Status 1, 2 and 3 map to Pending, Approved and Rejected, and any other value
                    // adds no tag. Title "Fuel" with status 2 and 50 points shows "Fuel
                    // [Approved]" and "50 Points".
                    String status=data.Status==1?"[Pending]":data.Status==2?"[Approved]":data.Status==3?"[Rejected]":"";
                    TextView txtItem = view.findViewById(R.id.txtItem);
                    TextView txtPoints = view.findViewById(R.id.txtItemPoints);
                    txtItem.setText(data.Title+" "+status);
                    txtPoints.setText(data.Points+" Points");
                }
            });
            lstAll.setAdapter(dataAdaptor);
            lstAll.setVisibility(View.VISIBLE);
        }

    }
}
