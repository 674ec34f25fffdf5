/*
 * Lists redemptions waiting for approval and lets the user approve or reject each one. The same
 * callback receives the first list from GetRedeemsPendingApproval and also the replies to
 * ApproveRedeem and RejectRedeem, because this fragment is passed to all three. Each of those
 * replies therefore redraws the list, and an empty list hides the ListView.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SRedemptionHistory;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.GenericAdaptor;
import com.lanrivan.medco.Adapters.IAdaptorDataBinder;

import java.util.ArrayList;

public class PendingApprovalFragment extends Fragment implements ICallBack<ArrayList<SRedemptionHistory>> {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pendingapproval, container, false);
        listView = rootView.findViewById(R.id.pendingapprovallist);

        // No progress indicator is shown here, and the list fills only when callback runs.
        Controller.GetRedeemsPendingApproval(this);

        return rootView;
    }


    @Override
    public void callback(ArrayList<SRedemptionHistory> result) {

        // An empty result hides the list and returns before any adapter is set, so an earlier
        // adapter stays attached but hidden.
        if(result.size() == 0) {
            this.listView.setVisibility(View.GONE);
            return;
        }

        this.listView.setVisibility(View.VISIBLE);

        GenericAdaptor<SRedemptionHistory> adapter = new GenericAdaptor<SRedemptionHistory>(this.getContext(), result, R.layout.item_pendingapproval, new IAdaptorDataBinder<SRedemptionHistory>() {
            @Override
            public void bindData(View view, final SRedemptionHistory data) {
                TextView txtName = view.findViewById(R.id.txtName);
                txtName.setText(data.MemberFullName);

                TextView txtProduct = view.findViewById(R.id.txtProduct);
                // For example, an Amount of 5000 and a redeem titled "Voucher" reads "5000 LBP for
                // a Voucher".
                txtProduct.setText(data.Amount +" LBP for a " + data.Redeem.Title);

                TextView btnApprove = view.findViewById(R.id.btnApprove);
                TextView btnReject = view.findViewById(R.id.btnReject);

                btnApprove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The id is the one captured for this row by bindData, not the row's
                        // position in the list.
                        approve(data.RedemptionHistoryId);
                    }
                });

                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reject(data.RedemptionHistoryId);
                    }
                });
            }
        });
        this.listView.setAdapter(adapter);

    }

    /**
     * Both helpers pass this fragment as the callback, so the server's reply goes to callback and
     * redraws the list.
     */
    private void approve(String id){
        Controller.ApproveRedeem(id, this);
    }

    private void reject(String id){
        Controller.RejectRedeem(id, this);
    }

}
