/*
 * Hosts the Blue Community screens in one placeholder and sets up a custom action bar whose home
 * icon closes the activity. Screens switch by replacing the placeholder's fragment without a back
 * stack. The activity therefore tracks the last attached fragment and handles the back button
 * itself: on home it finishes the activity, on a contacts screen with an empty category name it
 * returns to the region locator with the same arguments, and on anything else it goes back to
 * home.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

public class BlueCommunityActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Set on every attach, and read by onBackPressed to decide where back goes.
     */
    private Fragment topFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_community);

        mDrawerLayout = findViewById(R.id.drawerMain);
        mDrawerList = findViewById(R.id.lstMenuItem);

        ActionBar actionBar =getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.custom_actionbar);


        ImageView imgHome = findViewById(R.id.homeIcon);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView burgerIcon = findViewById(R.id.burgerIcon);

        // The burger and pending approval icons in the shared action bar layout are hidden on
        // these screens.
        burgerIcon.setVisibility(View.GONE);

        ImageView imgPendingApproval = findViewById(R.id.pendingApproval);
        imgPendingApproval.setVisibility(View.GONE);

        // The home screen is the first one shown.
        showFragment(new BCHomeFragment(), getSupportFragmentManager());
    }


    /**
     * Replaces whatever is in fragment_placeholder. Nothing is added to the back stack, so the
     * replaced screen is not kept for back navigation. The commit is asynchronous, so the new
     * fragment attaches later.
     */
    public static void showFragment(Fragment fragment, FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Records the newest attached fragment, so onBackPressed can tell which screen is on top.
        topFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        if (topFragment instanceof BCHomeFragment) {
            finish();
        }
        else if (topFragment instanceof BCContactsFragment) {
            Bundle bundle = topFragment.getArguments();
            // Only an empty "category_name" leads to the region locator. A missing key gives null,
            // which is not equal to "", so it goes home.
            boolean showLocateRegion = bundle != null ? "".equals(bundle.getString("category_name")) : false;

            if (showLocateRegion) {
                BCLocateRegionFragment  fragment = new BCLocateRegionFragment();
                // Hands the contacts screen's own bundle to the region locator.
                fragment.setArguments(bundle);
                showFragment(fragment, getSupportFragmentManager());

            } else {
                showFragment( new BCHomeFragment(), getSupportFragmentManager());
            }
        }
        else
            showFragment( new BCHomeFragment(), getSupportFragmentManager());
    }
}
