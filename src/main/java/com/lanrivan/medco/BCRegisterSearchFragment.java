/*
 * Shows the Blue Community entry choices and hides the ones that do not apply, based on the mode
 * in the "mode" argument. With no arguments the mode stays Register, which leaves only the
 * register choice visible. Search mode hides only the register choice. Each visible choice
 * replaces the current screen through BlueCommunityActivity.showFragment: my posts opens the posts
 * list, register opens the category picker in Register mode, and search opens it in Choose mode.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrivan.medco.API.Classes.eViewMode;
import com.lanrivan.medco.Controls.ExtendedTextView;

public class BCRegisterSearchFragment extends Fragment {

    ExtendedTextView tvMyPosts, tvRegister, tvSearch;
    /**
     * Default used when the fragment is created without arguments.
     */
    eViewMode mMode = eViewMode.Register;

    public BCRegisterSearchFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_bc_register_search, container, false);

        tvMyPosts = rootView.findViewById(R.id.tvBCRegisterSearch_my_posts);
        tvRegister = rootView.findViewById(R.id.tvBCRegisterSearch_register);
        tvSearch = rootView.findViewById(R.id.tvBCRegisterSearch_search);


        Bundle bundle = this.getArguments();
        // The "mode" string must exactly match an eViewMode constant name, or valueOf throws. A
        // bundle without "mode" passes null, which also throws.
        if (bundle != null)
            mMode = eViewMode.valueOf(bundle.getString("mode"));


            // Runs whether or not arguments were given, so the default Register mode still hides
            // search and my posts. Modes other than Register and Search hide nothing.
            switch (mMode)
            {
                case Register:
                    tvSearch.setVisibility(View.GONE);
                    tvMyPosts.setVisibility(View.GONE);
                    break;
                case Search:
                    tvRegister.setVisibility(View.GONE);
                    break;
            }

        tvMyPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlueCommunityActivity.showFragment(new BCMyPostsFragment(), getFragmentManager());
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BCWhatDoIDoFragment whatDoIDoFragment = new BCWhatDoIDoFragment();
                Bundle bundle = new Bundle();
                // The picker reads "view_mode" with eViewMode.valueOf, so this string has to be an
                // exact constant name there.
                bundle.putString("view_mode",eViewMode.Register.getString());
                whatDoIDoFragment.setArguments(bundle);
                BlueCommunityActivity.showFragment(whatDoIDoFragment, getFragmentManager());
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BCWhatDoIDoFragment whatDoIDoFragment = new BCWhatDoIDoFragment();
                Bundle bundle = new Bundle();
                // Search opens the picker in Choose mode, whose taps lead on to the region
                // locator.
                bundle.putString("view_mode",eViewMode.Choose.getString());
                whatDoIDoFragment.setArguments(bundle);
                BlueCommunityActivity.showFragment(whatDoIDoFragment, getFragmentManager());
            }
        });

        return rootView;
    }

}
