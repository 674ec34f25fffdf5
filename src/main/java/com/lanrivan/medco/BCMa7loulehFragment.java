/*
 * Shows a full-screen layout whose whole container acts as one button: a tap anywhere on it
 * returns to the section home by showing a new BCHomeFragment.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class BCMa7loulehFragment extends Fragment {

    RelativeLayout rlContainer;

    public BCMa7loulehFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.fragment_bc_ma7louleh, container, false);
        // The container is found under the same id that BCNawwaritFragment uses, inside this
        // fragment's own layout.
        rlContainer = root.findViewById(R.id.BCNawwarit_rlContainer);
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new home fragment rather than returning to an earlier one.
                BlueCommunityActivity.showFragment(new BCHomeFragment(), getFragmentManager());
            }
        });
        return root;
    }

}
