/*
 * Builds the home screen. It inflates the layout, fills a background flipper with the bitmaps that
 * Controller holds, and wires each tile to open a fragment, an activity or another app. A caller
 * can ask for a one-time entrance animation by setting doAnimation before the view is created;
 * onCreateView runs it once and clears the flag. Two seconds after the view is built, a deals
 * request decides whether the hot-deals button is shown. The community tile checks the login state
 * first and, if needed, goes through the login screen before starting its activity.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanrivan.medco.API.Classes.SDeals;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;

import java.util.ArrayList;

/**
 * The view fields are bound only in onCreateView, so animateButtons and the click handlers depend
 * on onCreateView having run first.
 */
public class HomeFragment extends Fragment {
    TextView homeBtn1, homeBtn2, homeBtn3, homeBtn4, homeBtn5, homeBtn6,homeBtn7;
    ImageView btnMedcoPlay,orderNowBtn, btnHotDeals;
    ImageView instashopBtn;
    /**
     * Read only by animateButtons. When false, btnMedcoPlay stays GONE after the entrance
     * animation, because animateButtons hides it and then skips revealing it.
     */
    boolean showMedcoPlay = true;
    FuelView ctrlFuel;
    ViewFlipper bgFlipper;
    /**
     * Set from outside before the view is created. onCreateView resets it after animating, so a
     * later onCreateView for the same instance, for example when returning to it, shows the
     * buttons without the entrance animation.
     */
    public boolean doAnimation = false;



    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Binds the views, builds the background slides, and attaches one click listener per tile. It
     * then queues the delayed deals lookup, so the view returned here starts with whatever
     * visibility the layout gives btnHotDeals.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_home, container, false);

        ctrlFuel = view.findViewById(R.id.ctrlFuel);
        bgFlipper = view.findViewById(R.id.bgFlipper);
        homeBtn1 = view.findViewById(R.id.homeBtn1);
        homeBtn2 = view.findViewById(R.id.homeBtn2);
        homeBtn3 = view.findViewById(R.id.homeBtn3);
        homeBtn4 = view.findViewById(R.id.homeBtn4);
        homeBtn5 = view.findViewById(R.id.homeBtn5);
        homeBtn6 = view.findViewById(R.id.homeBtn6);
        homeBtn7 = view.findViewById(R.id.homeBtn7);
        btnMedcoPlay = view.findViewById(R.id.btnMedcoPlay);
        orderNowBtn = view.findViewById(R.id.orderBtn);
        instashopBtn = view.findViewById(R.id.instashopBtn);
        btnHotDeals = view.findViewById(R.id.btnHotDeals);

        // Each bitmap becomes one flipper child, in list order. An empty list leaves the flipper
        // with no children.
        ArrayList<Bitmap> bgs = Controller.getbgImages();
        for (int i = 0; i < bgs.size(); i++) {
            View viewFlipper = inflater.inflate(R.layout.item_bgimage,null);

            ImageView imageView = viewFlipper.findViewById(R.id.imgBg);
            imageView.setImageBitmap(bgs.get(i));

            bgFlipper.addView(viewFlipper);
        }

        // Flipping only makes sense with two or more slides. For example, three bitmaps rotate
        // every 6000 ms, while one bitmap stays static because flipping is never started.
        if(bgs.size() > 1)
        {
            bgFlipper.setFlipInterval(6000);
            bgFlipper.setAutoStart(true);
            bgFlipper.startFlipping();
        }

        // animateButtons must come after the findViewById calls above, since it sets visibility on
        // every bound view.
        if(doAnimation) {
            animateButtons();
            doAnimation = false;
        }

        homeBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showFragment(new NewsFragment(),getFragmentManager());
            }
        });

        // The points, pay and groups tiles and the order button go through
        // showAuthenticatedFragment. The news, contact, locate, scan and deals tiles use
        // showFragment.
        homeBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showAuthenticatedFragment(new MyPointsFragment(),getFragmentManager());
            }
        });

        homeBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showFragment(new ContactUsFragment(),getFragmentManager());
            }
        });

        homeBtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showFragment(new LocateUsFragment(),getFragmentManager());
            }
        });

        homeBtn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlueCommunity();
            }
        });

        homeBtn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showAuthenticatedFragment(new PayFragment(),getFragmentManager());
            }
        });

        homeBtn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showAuthenticatedFragment(new GroupsFragment(),getFragmentManager());
            }
        });

        btnMedcoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showFragment(new MedcoPlayScanFragment(),getFragmentManager());
            }
        });

        orderNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target URL is set on the fragment before it is shown, so OrderFragment has
                // it before it is displayed.
                OrderFragment orderFragment = new OrderFragment();
                orderFragment.setUrl("https://eservicesmobile.loyalty.example");
                MainActivity.showAuthenticatedFragment(orderFragment, getFragmentManager());
            }
        });

        instashopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when no installed app matches the package
                // name.
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage
                        ("com.stedor.instashop");
                // When the app is not installed, the same destination opens through an ACTION_VIEW
                // intent on a web address, which the system hands to a browser or another handler.
                if (launchIntent == null) {
                    String url = "https://instashop.ae/store/";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } else {
                    startActivity(launchIntent);//null pointer check in case package name was not found
                }
            }
        });

        btnHotDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showFragment(new DealsFragment(),getFragmentManager());
            }
        });

        // Deals are requested 2000 ms after the view is built. The callback changes btnHotDeals
        // and loads an animation from getContext(), so it does nothing once this fragment has
        // left its activity.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Controller.getDeals(new ICallBack<ArrayList<SDeals>>() {
                    @Override
                    public void callback(ArrayList<SDeals> data) {
                        if(getContext() == null)
                            return;
                        // A non-empty list makes the button visible and slides it in with
                        // scroll_down. An empty list removes it from the layout with GONE, so it
                        // takes no space.
                        if(data.size() >0 ) {
                            btnHotDeals.setVisibility(View.VISIBLE);

                            Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.scroll_down);
                            btnHotDeals.startAnimation(ani);
                        }
                        else
                            btnHotDeals.setVisibility(View.GONE);
                    }
                });

            }
        }, 2000);

        return  view;
    }


    /**
     * When the user is logged in, the activity starts at once. Otherwise the login fragment is
     * shown, and its callback starts the same activity; the String passed to that callback is not
     * used.
     */
    private void showBlueCommunity(){
        if(Controller.isLoggedIn()){
            startBlueCommunityActivity();
        }else{

            // The callback keeps a reference to this fragment, and startActivity inside it needs
            // the fragment to still be attached when login completes.
            LoginFragment login = new LoginFragment();
            login.setLoginCallBack(new ICallBack<String>() {
                @Override
                public void callback(String data) {
                    startBlueCommunityActivity();
                }
            });

            MainActivity.showFragment(login,getFragmentManager());
        }
    }

    private void startBlueCommunityActivity(){
        // The intent is built with the application context, but it is launched through this
        // fragment's startActivity.
        Context context = MyApplication.getAppContext();
        Intent blueCommunityIntent = new Intent(context, BlueCommunityActivity.class);
        startActivity(blueCommunityIntent);
    }

    /**
     * Plays the entrance sequence in two steps: first it hides every tile at once, then 1000 ms
     * later it reveals each one with a slide-in. btnHotDeals is not touched here; its visibility
     * belongs to the deals callback in onCreateView.
     */
    public void animateButtons() {

        // Hiding everything first means the later slide-in starts from an empty screen instead of
        // animating views that were already visible.
        ctrlFuel.setVisibility(View.GONE);
        homeBtn1.setVisibility(View.GONE);
        homeBtn2.setVisibility(View.GONE);
        homeBtn3.setVisibility(View.GONE);
        homeBtn4.setVisibility(View.GONE);
        homeBtn5.setVisibility(View.GONE);
        homeBtn6.setVisibility(View.GONE);
        homeBtn7.setVisibility(View.GONE);
        btnMedcoPlay.setVisibility(View.GONE);
        orderNowBtn.setVisibility(View.GONE);
        instashopBtn.setVisibility(View.GONE);

        // All reveals share the single 1000 ms delay, so the views animate together rather than
        // one after another.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing to reveal once this fragment has left its activity.
                if (getContext() == null)
                    return;
                // ctrlFuel and the tiles all use in_from_left, and each view loads its own
                // Animation instance.
                ctrlFuel.setVisibility(View.VISIBLE);
                Animation ctrlFuelAnim = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_left);
                ctrlFuel.startAnimation(ctrlFuelAnim);

                homeBtn1.setVisibility(View.VISIBLE);
                Animation homeBtn1Anim = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_left);
                homeBtn1.startAnimation(homeBtn1Anim);

                homeBtn2.setVisibility(View.VISIBLE);
                Animation homeBtn2Anim = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_left);
                homeBtn2.startAnimation(homeBtn2Anim);

                homeBtn3.setVisibility(View.VISIBLE);
                Animation homeBtn3Anim = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_left);
                homeBtn3.startAnimation(homeBtn3Anim);

                homeBtn4.setVisibility(View.VISIBLE);
                Animation homeBtn4Anim = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_left);
                homeBtn4.startAnimation(homeBtn4Anim);

                homeBtn5.setVisibility(View.VISIBLE);
                Animation homeBtn5Anim = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_left);
                homeBtn5.startAnimation(homeBtn5Anim);

                homeBtn6.setVisibility(View.VISIBLE);
                Animation homeBtn6Anim = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_left);
                homeBtn6.startAnimation(homeBtn6Anim);

                homeBtn7.setVisibility(View.VISIBLE);
                Animation homeBtn7Anim = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_left);
                homeBtn7.startAnimation(homeBtn7Anim);

                // btnMedcoPlay is revealed only when showMedcoPlay is true.
                if(showMedcoPlay) {
                    btnMedcoPlay.setVisibility(View.VISIBLE);
                    Animation btnMedcoPlayAnim = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_left);
                    btnMedcoPlay.startAnimation(btnMedcoPlayAnim);
                }

                instashopBtn.setVisibility(View.VISIBLE);
                Animation instashopBtnAnim = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_left);
                instashopBtn.startAnimation(instashopBtnAnim);

                // orderNowBtn is the only view that enters with in_from_right instead of
                // in_from_left.
                orderNowBtn.setVisibility(View.VISIBLE);
                Animation orderNowBtnAnim = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_right);
                orderNowBtn.startAnimation(orderNowBtnAnim);

            }
        }, 1000);
    }
}
