/*
 * Confirmation screen for a post: each time its view is created it shows a toast that the post
 * will be available in 24 hours and loads the bc_nawwarit drawable into the image with Glide. A
 * tap anywhere on the container returns to the section home by showing a new BCHomeFragment.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

public class BCNawwaritFragment extends Fragment {

    RelativeLayout rlContainer;
    ImageView imgNawwarit;

    public BCNawwaritFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.fragment_bc_nawwarit, container, false);
        // The toast appears each time the view is created, not only the first time.
        Toast.makeText(getContext(), "Your post will be available in 24 hours", Toast.LENGTH_LONG).show();
        rlContainer = root.findViewById(R.id.BCNawwarit_rlContainer);
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlueCommunityActivity.showFragment(new BCHomeFragment(), getFragmentManager());
            }
        });
        imgNawwarit = root.findViewById(R.id.BCNawwarit_imgNawwarit);
        // Glide loads the drawable asynchronously, so the image may appear shortly after the
        // layout.
        Glide.with(getContext()).load(R.drawable.bc_nawwarit).into(imgNawwarit);
        return root;
    }

    /**
     * Reads the default display's size into a Point and returns its width in pixels; the cast
     * requires the context to be an Activity.
     */
    private int getScreenWidth() {
        Point size = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

}
