/*
 * Shows the member's Havoline ticket history. onCreateView turns on the progress indicator and
 * asks Controller.havolineHistory for tickets, with this fragment as the callback. callback binds
 * each ticket's number and station name into an item_havoline row. The back image returns to
 * HavolineScanFragment through showAuthenticatedFragment rather than by popping the back stack.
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

import com.lanrivan.medco.API.Classes.SHavolineTicket;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.GenericAdaptor;
import com.lanrivan.medco.Adapters.IAdaptorDataBinder;

import java.util.ArrayList;

public class HavolineHistoryFragment extends Fragment implements ICallBack<ArrayList<SHavolineTicket>> {

    ListView lstAll;
    ImageView imgBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_havolinehistory, container,
                false);

        imgBack = view.findViewById(R.id.imgBack);
        lstAll = view.findViewById(R.id.lstAll);

        ((MainActivity)getActivity()).showProgress(true);

        Controller.havolineHistory(this);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens a new scan fragment.
                MainActivity.showAuthenticatedFragment(new HavolineScanFragment(), getFragmentManager());
            }
        });

        return view;
    }

    @Override
    public void callback(ArrayList<SHavolineTicket> result) {
        // A reply that arrives after the user left the screen finds no activity and is dropped.
        if (getActivity() == null)
            return;
        ((MainActivity)getActivity()).showProgress(false);

        // Progress is turned off before this check, so the indicator stops even when no tickets
        // come back. With null or an empty list no adapter is set, and the list keeps whatever
        // visibility its layout gives it.
        if(result == null || result.size() <= 0) {
            return;
        }

        GenericAdaptor<SHavolineTicket> adaptor = new GenericAdaptor<SHavolineTicket>(getContext(), result, R.layout.item_havoline, new IAdaptorDataBinder<SHavolineTicket>() {
            @Override
            public void bindData(View row, SHavolineTicket obj) {

                TextView txtCode = row.findViewById(R.id.txtCode);
                TextView txtStation = row.findViewById(R.id.txtStation);

                txtCode.setText(obj.TicketNumber);
                txtStation.setText(obj.StationName);

            }
        });

        lstAll.setAdapter(adaptor);
        // The list is made visible only once it has rows to show.
        lstAll.setVisibility(View.VISIBLE);

    }
}
