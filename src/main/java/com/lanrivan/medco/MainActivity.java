/*
 * Hosts the app's single fragment placeholder together with a right-edge navigation drawer and a
 * custom action bar whose icons open home, toggle the drawer or open the pending-approval screen.
 * Drawer items report their title to callback(String), which maps it to a fragment, and
 * showAuthenticatedFragment puts a login screen first when nobody is logged in. Every screen
 * change goes through showFragment, which replaces the placeholder and adds a back-stack entry.
 * Two login-change listeners registered in onCreate keep the approval icon and the menu in step,
 * and onDestroy unregisters them. Scan results return through onActivityResult and go to whichever
 * fragment is on top.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.lanrivan.medco.API.Classes.NavDrawerItem;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.DrawerAdaptor;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ICallBack<String> {
    public static int ACTIVITY_RESULT_LOAD_IMAGE = 4848;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;

    /**
     * Content area that showProgress dims while a request runs; mProgressView is the indicator it
     * shows over it.
     */
    private View fragmentView;
    private View mProgressView;

    /**
     * The fragment shown in the placeholder. onActivityResult and onBackPressed look it up there
     * each time, since Back brings back an earlier fragment without attaching it, and route by its
     * type.
     */
    private Fragment topFragment;

    /**
     * The login listeners this activity registers, unregistered when it is destroyed.
     */
    private ICallBack<Controller> pendingApprovalListener, navigationMenuListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FacebookSdk.sdkInitialize(this);

        mDrawerLayout =findViewById(R.id.drawerMain);
        mDrawerList = findViewById(R.id.lstMenuItem);
        mProgressView = findViewById(R.id.progress);
        fragmentView=findViewById(R.id.content);

        // The activity theme must supply an action bar, since the result is used without a null
        // check.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The custom view must be set before the lookups below, because homeIcon, burgerIcon and
        // pendingApproval live in this layout and findViewById finds them only once it is
        // attached.
        actionBar.setCustomView(R.layout.custom_actionbar);

        ImageView homeIcon=findViewById(R.id.homeIcon);
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showFragment(new HomeFragment(),getSupportFragmentManager());
            }
        });

        ImageView burgerIcon= findViewById(R.id.burgerIcon);
        burgerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The drawer is anchored on the right edge, so opening and closing both use
                 // Gravity.RIGHT.
                 if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT))mDrawerLayout.closeDrawer(Gravity.RIGHT);
                else mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });


        final ImageView pendingApproval = findViewById(R.id.pendingApproval);
        // Sets the icon for the current login state now; the listener below only updates it when
        // that state changes.
        setPendingApprovalVisibility(pendingApproval);
        // The listener is kept in a field so onDestroy can unregister this exact instance.
        Controller.registerForLoginChanged(pendingApprovalListener = new ICallBack<Controller>() {
            @Override
            public void callback(Controller data) {
                setPendingApprovalVisibility(pendingApproval);
            }
        });

        pendingApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new PendingApprovalFragment(),getSupportFragmentManager());
            }
        });

        // Builds the menu for the current login state; the listener below rebuilds it after each
        // login change.
        bindNavigationMenu();

        Controller.registerForLoginChanged(navigationMenuListener = new ICallBack<Controller>() {
            @Override
            public void callback(Controller data) {
                bindNavigationMenu();
            }
        });


        HomeFragment homeFragment = new HomeFragment();
        // Only this first home screen animates; the home icon creates one without the flag.
        homeFragment.doAnimation=true;
        showFragment(homeFragment,getSupportFragmentManager());
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops the static Controller from calling back into views of a
        // destroyed activity.
        Controller.unRegisterForLoginChanged(pendingApprovalListener);
        Controller.unRegisterForLoginChanged(navigationMenuListener);
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        topFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        // Each scan fragment gets the SCAN_RESULT string only on RESULT_OK and regardless of
        // requestCode. A cancelled scan falls through every branch and is dropped. LoginFragment
        // receives any result code, along with the request code, and handles it itself.
        if(resultCode  == Activity.RESULT_OK && topFragment instanceof MyPointsFragment){
            String result=intent.getStringExtra("SCAN_RESULT");
            ((MyPointsFragment)topFragment).onQRScan(result);
        } else if (resultCode == Activity.RESULT_OK && topFragment instanceof MedcoPlayScanFragment) {
            String result=intent.getStringExtra("SCAN_RESULT");
            ((MedcoPlayScanFragment)topFragment).onQRScan(result);
        } else if (resultCode == Activity.RESULT_OK && topFragment instanceof HavolineScanFragment) {
            String result=intent.getStringExtra("SCAN_RESULT");
            ((HavolineScanFragment)topFragment).onQRScan(result);
        } else if (resultCode == Activity.RESULT_OK && topFragment instanceof PayFragment) {
            String result=intent.getStringExtra("SCAN_RESULT");
            ((PayFragment)topFragment).onQRScan(result);
        }else   if(topFragment instanceof LoginFragment) {
            ((LoginFragment) topFragment).onFragmentResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        topFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        // OrderFragment may consume Back itself; when it returns false, the default handling pops
        // the back stack.
        if (topFragment != null && topFragment instanceof OrderFragment) {
            if (!((OrderFragment) topFragment).onBackPressed()) {
                super.onBackPressed();
            }
        } else if (this.topFragment instanceof HomeFragment) {
               this.finish();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * When logged out, the login screen is shown first and the target is shown from its callback
     * once login succeeds. Both screens then sit in the back stack, login below the target.
     */
    public static void showAuthenticatedFragment(final Fragment toLoad,final FragmentManager fragmentManager){
        if(Controller.isLoggedIn())
        {
            showFragment(toLoad,fragmentManager);
        } else {
            LoginFragment loginFragment=new LoginFragment();
            loginFragment.setLoginCallBack(new ICallBack<String>() {
                @Override
                public void callback(String data) {
                    showFragment(toLoad,fragmentManager);
                }
            });
            showFragment(loginFragment,fragmentManager);
        }
    }

    /**
     * Every screen change is committed with a back-stack entry, so Back returns to the previous
     * fragment. commit() runs asynchronously and throws IllegalStateException if called after the
     * activity has saved its state.
     */
    public static void showFragment(Fragment fragment,FragmentManager fragmentManager) {
        // Insert the fragment by replacing any existing fragment
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_placeholder, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Receives the tapped drawer title and closes the drawer first. The title is lowercased, so
     * "My Cards" matches "my cards", and a title with no branch only closes the drawer. Login and
     * more info open without the login check; the other screens go through
     * showAuthenticatedFragment.
     */
    @Override
    public void callback(String data) {
        mDrawerLayout.closeDrawers();
        data=data.toLowerCase();
        if(data.equals("login"))
        {
            LoginFragment loginFragment=new LoginFragment();
            showFragment(loginFragment,getSupportFragmentManager());
        } else if(data.equals("my cards")) {
            PaymentCardsFragment paymentCardsFragment=new PaymentCardsFragment();
            showAuthenticatedFragment(paymentCardsFragment,getSupportFragmentManager());
        } else if(data.equals("my group")){
            GroupsFragment groupsFragment=new GroupsFragment();
            showAuthenticatedFragment(groupsFragment,getSupportFragmentManager());
        } else if(data.equals("profile")) {
            ProfileFragment profileFragment=new ProfileFragment();
            showAuthenticatedFragment(profileFragment   ,getSupportFragmentManager());
        } else if(data.equals("settings")){
            SettingsFragment settingsFragment=new SettingsFragment();
            showAuthenticatedFragment(settingsFragment,getSupportFragmentManager());
        } else if(data.equals("more info")) {
            MoreInfoFragment moreInfoFragment=new MoreInfoFragment();
            showFragment(moreInfoFragment,getSupportFragmentManager());
        } else if(data.equals("havoline")) {
            showAuthenticatedFragment(new HavolineScanFragment(),getSupportFragmentManager());
        }
    }

    /**
     * Called on every login change. Each call builds a new adapter, with this activity as both
     * context and item callback, and a new toggle that replaces the previous drawer listener.
     */
    public void bindNavigationMenu() {
        List<NavDrawerItem> data = getData();
        DrawerAdaptor adapter = new DrawerAdaptor(this, data, this);
        mDrawerList.setAdapter(adapter);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.mipmap.ic_launcher, R.string.drawer_open, R.string.drawer_close);
        // A transparent scrim leaves the content undimmed while the drawer is open.
        mDrawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * To get a list of items for a ListView
     *
     * @return List of navigation drawer items
     */
    public static List<NavDrawerItem> getData() {
        String[] titles = null;
        String[] icons = null;

        if (Controller.isLoggedIn()) {
            titles = MyApplication.getAppContext().getResources().getStringArray(R.array.nav_item_labels_loggedin);
            icons = MyApplication.getAppContext().getResources().getStringArray(R.array.nav_item_icons_loggedin);
        } else {
            titles = MyApplication.getAppContext().getResources().getStringArray(R.array.nav_item_labels_notloggedin);
            icons = MyApplication.getAppContext().getResources().getStringArray(R.array.nav_item_icons_notloggedin);
        }

        List<NavDrawerItem> data = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {
            NavDrawerItem current = new NavDrawerItem();
            current.setTitle(titles[i]);
            current.setIcon(icons[i]);
            data.add(current);
        }
        return data;
    }

    private static void setPendingApprovalVisibility(ImageView pendingApproval) {
        // The icon is visible only to a logged-in member flagged as station manager.
        if(Controller.isLoggedIn() && Controller.getMemberInfo().IsStationManager) {
            pendingApproval.setVisibility(View.VISIBLE);
        } else {
            pendingApproval.setVisibility(View.GONE);
        }
    }

    /**
     * On API 13 and later, show=true fades the content to 0.2 alpha and the indicator to 1.0.
     * show=false fades the content back to 1.0 and the indicator toward 0.2. The indicator's
     * visibility is set before the fade and again when it ends.
     */
    public void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            fragmentView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0.2F : 1.0F).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1.0F : 0.2F).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Older versions skip the fades and only toggle the indicator.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
