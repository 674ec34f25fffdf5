/*
 * Lets the user type or pick a location and then opens BCContactsFragment for that location within
 * a category passed in by the caller. The category id and name come from this fragment's
 * arguments, and the location is whatever text the search box holds when the link is tapped.
 * Location suggestions load asynchronously from Controller.bcGetLocations and fill the box's
 * autocomplete list and an example hint. Pressing the keyboard's search key runs the same click
 * handler as the link.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.API.InstantAutoComplete;
import com.lanrivan.medco.Controls.ExtendedTextView;

import java.util.Random;

public class BCLocateRegionFragment extends Fragment {

    ExtendedTextView tvLocateRegion;
    InstantAutoComplete etSearch;

    /**
     * Both start empty and keep that value only when no arguments were given at all.
     */
    String mCategoryId = "";
    String mCategoryName = "";

    public BCLocateRegionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_bc_locate_region, container, false);

        tvLocateRegion = root.findViewById(R.id.BCLocateRegion_tvLocateRegion);
        etSearch = root.findViewById(R.id.BCLocateRegion_etSearch);

        Bundle args = getArguments();
        if (args != null) {
            // If the bundle exists but lacks a key, getString returns null and replaces the empty
            // default.
            mCategoryId = args.getString("category_id");
            mCategoryName = args.getString("category_name");
        }

        tvLocateRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so it does not stay open over the next screen.
                clearWindowFocus();
                BCContactsFragment fragment = new BCContactsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("category_id", mCategoryId);
                bundle.putString("category_name", mCategoryName);
                // The location is the raw typed text, so it can be empty or differ from every
                // suggestion, and "criteria" is always sent empty from here.
                bundle.putString("location", etSearch.getText().toString());
                bundle.putString("criteria", "");
                fragment.setArguments(bundle);
                BlueCommunityActivity.showFragment(fragment, getFragmentManager());
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key forwards to the link's click handler; both branches return false,
                // so the action is never reported as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    tvLocateRegion.performClick();
                    return false;
                }
                return false;
            }
        });

        Controller.bcGetLocations(new ICallBack<String[]>() {
            @Override
            public void callback(String[] stations) {
                // Locations that arrive after the user left the screen are dropped.
                if (getContext() == null)
                    return;
                etSearch.setAdapter(null);
                ArrayAdapter adapter = new ArrayAdapter<>(getContext(), R.layout.item_auto_complete_list_item, stations);
                etSearch.setAdapter(adapter);
                // The guard is needed because nextInt(0) throws, so an empty list leaves the hint
                // as it was.
                if (stations.length > 0) {
                    Random random = new Random();
                    // The hint is a random entry with "MEDCO" removed, e.g. an entry "MEDCO North"
                    // gives "e.g.  North", keeping the leftover space.
                    etSearch.setHint("e.g. " + stations[random.nextInt(stations.length)].replace("MEDCO", ""));
                }
            }
        });


        return root;
    }

    private void clearWindowFocus() {
        // Closes the keyboard only when some view holds focus; it needs the fragment to be
        // attached, which holds while its link can be clicked.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
