/*
 * Shows the member's current group, or a notice that there is none, after logging in again with
 * the stored password. All text, visibility and both button listeners are set inside the login
 * callback, so the buttons do nothing until that reply arrives. Leaving calls
 * Controller.leaveGroup and closes this screen. Joining closes this screen and opens
 * GroupsJoinFragment.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Controls.WebImageView;

public class GroupsFragment extends Fragment {

    TextView txtTitle;
    TextView txtSub;
    TextView txtBenefits;
    WebImageView imgGroup;
    TextView btnLeaveGroups;
    TextView btnJoinGroups;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container,
                false);

        txtSub = view.findViewById(R.id.txtSub);
        txtTitle = view.findViewById(R.id.txtTitle);
        txtBenefits = view.findViewById(R.id.txtBenefits);
        imgGroup = view.findViewById(R.id.imgGroup);
        btnLeaveGroups = view.findViewById(R.id.btnLeaveGroups);
        btnJoinGroups = view.findViewById(R.id.btnJoinGroups);

        // The Boolean result is not checked, so the screen is filled from getMemberInfo whether or
        // not the login succeeded.
        Controller.tryPerformLogin(Controller.getPassword(), new ICallBack<Boolean>() {
            @Override
            public void callback(Boolean result) {

                // A null group and the default group are both shown as no membership, and the
                // leave button is hidden for both.
                if(Controller.getMemberInfo().Group == null || Controller.getMemberInfo().Group.IsDefault) {
                    txtSub.setText("You not are currently part of any group.");
                    txtTitle.setText("");
                    txtBenefits.setText("");
                    imgGroup.setVisibility(View.GONE);
                    btnLeaveGroups.setVisibility(View.GONE);

                } else {
                    txtSub.setText("");
                    txtTitle.setText(Controller.getMemberInfo().Group.Description);
                    txtBenefits.setText(Controller.getMemberInfo().Group.Benefits);
                    imgGroup.loadImageFromUrl(Controller.getMemberInfo().Group.PhotoUrl);
                    btnLeaveGroups.setVisibility(View.VISIBLE);
                }

                // Leave does not wait for a server reply: after calling leaveGroup it pops the
                // back stack and removes this fragment.
                btnLeaveGroups.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Controller.leaveGroup();
                        getFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .remove(GroupsFragment.this)
                                .commit();
                    }
                });

                btnJoinGroups.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The removal is committed first. commit only schedules the transaction,
                        // so getFragmentManager still returns the manager when GroupsJoinFragment
                        // is shown on the next line.
                        getFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .remove(GroupsFragment.this)
                                .commit();

                        MainActivity.showAuthenticatedFragment(new GroupsJoinFragment(), getFragmentManager());
                    }
                });
            }
        });



        return view;
    }
}
