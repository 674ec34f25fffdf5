/*
 * Builds the home screen of this section and routes each of its four links to another screen
 * through BlueCommunityActivity.showFragment, passing this fragment's own fragment manager.
 * Register and search both open BCWhatDoIDoFragment and differ only in the "view_mode" argument,
 * Register or Locate. My Posts opens BCRegisterSearchFragment with a "mode" argument of Search,
 * and the terms link opens BCTermsConditionsFragment with no arguments.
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

/**
 * Entry screen of this section, with links to register, search, my posts and the terms and
 * conditions.
 */
public class BCHomeFragment extends Fragment {

    ExtendedTextView tvRegister;
    ExtendedTextView tvSearch;
    ExtendedTextView tvTermsConditions;
    ExtendedTextView tvMyPosts;

    public BCHomeFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root =  inflater.inflate(R.layout.fragment_bc_home, container, false);
        // The views are looked up in the freshly inflated root, not in the activity, so they must
        // be assigned here before any listener below is attached.
        tvRegister = root.findViewById(R.id.tvBCHome_register);
        tvSearch = root.findViewById(R.id.tvBCHome_search);
        tvTermsConditions = root.findViewById(R.id.tvBCHome_terms_conditions);
        tvMyPosts = root.findViewById(R.id.tvBCHome_my_posts);

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Register and search share one helper; only the mode passed on tells the next
                // screen which flow to run.
                startRegisterSearch(eViewMode.Register);
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRegisterSearch(eViewMode.Locate);
            }
        });

        tvTermsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTermsConditions();
            }
        });

        tvMyPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMyPosts();
            }
        });

        return root;
    }

    /**
     * Search mode shows My Posts and Search, the only way to a member's own posts and to the
     * region search.
     */
    private void showMyPosts()
    {
        BCRegisterSearchFragment fragment = new BCRegisterSearchFragment();
        Bundle bundle = new Bundle();
        // The key is "mode" here, while startRegisterSearch uses "view_mode", because the two
        // target fragments read different keys.
        bundle.putString("mode", eViewMode.Search.getString());
        fragment.setArguments(bundle);
        BlueCommunityActivity.showFragment(fragment, getFragmentManager());
    }

    private void showTermsConditions()
    {
        BlueCommunityActivity.showFragment(new BCTermsConditionsFragment(), getFragmentManager());
    }

    private void startRegisterSearch(eViewMode mode){
        BCWhatDoIDoFragment fragment = new BCWhatDoIDoFragment();
        Bundle bundle = new Bundle();
        // The mode travels as its string form, so the receiving fragment has to read the same key
        // and turn the string back into a mode.
        bundle.putString("view_mode", mode.getString());
        fragment.setArguments(bundle);
        BlueCommunityActivity.showFragment(fragment, getFragmentManager());
    }

}
