/*
 * A form for creating or editing a community post: the user picks a profession from a spinner,
 * picks the nearest station on a map, enters a phone number and details, and accepts the terms
 * before saving. onCreateView binds the views, reads the prefill values and the mode from the
 * arguments, shows a progress dialog and requests categories. The fragment is its own category
 * callback: it closes the dialog, fills the spinner, the avatar and the name, and in Update mode
 * prefills the fields and looks up the current station. Tapping the address opens a map of
 * stations, and confirming a marker sets selectedStation, mLat and mLon. savePost then checks
 * these and sends them as an add or an update, depending on mViewMode.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanrivan.medco.API.Classes.SBCCategory;
import com.lanrivan.medco.API.Classes.SBCPost;
import com.lanrivan.medco.API.Classes.SStation;
import com.lanrivan.medco.API.Classes.SStationType;
import com.lanrivan.medco.API.Classes.eViewMode;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.Helper;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.API.PermissionUtils;
import com.lanrivan.medco.Adapters.BCProfessionAdapter;
import com.lanrivan.medco.Controls.ExtendedTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Implements the category callback itself, so Controller.bcGetCategories(this) in onCreateView
 * delivers its result to callback below.
 */
public class BCFillInFragment extends Fragment implements ICallBack<ArrayList<SBCCategory>> {

    /**
     * Set when a marker is tapped, or in Update mode by looking the station up by name. savePost
     * refuses to save while it is null and sends its StationId.
     */
    SStation selectedStation;
    ArrayList<SStation> allStations;

    Spinner spinnerProfessions;
    RelativeLayout rlSpinner;
    ImageView imgAvatar;
    ExtendedTextView etName,etAddress,etTerms;
    EditText etDetails, etPhone;
    LinearLayout llSave;

    CheckBox chkbxTerms;

    Toast mToast;

    ArrayList<SBCCategory> mData;
    /**
     * Two-way lookup between map markers and stations, rebuilt on each station load. Marker clicks
     * use the marker-to-station direction.
     */
    HashMap<Marker, SStation> mapMarkerStation = new HashMap<Marker, SStation>();
    HashMap<SStation, Marker> mapStationMarker = new HashMap<SStation, Marker>();

    ProgressDialog progressDialog = null;

    /**
     * Stays Register unless the arguments carry a view_mode string. That string must be the exact
     * name of an eViewMode constant, or valueOf throws.
     */
    eViewMode mViewMode = eViewMode.Register;

    /**
     * Defaults used when there are no arguments. When arguments exist, each field is overwritten
     * by getString, which gives null for any absent key.
     */
    String mPostId = "", mCategoryId = "", mPhone = "", mDetails = "", mStationName = "", mLat = "0", mLon = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_bc_fill_in, container, false);

        // One toast object is reused for every hint below: its text is changed and it is shown
        // again.
        mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);

        // This dialog stays up until the categories callback closes it. Cancelling it first sends
        // the user to the home fragment.
        initializeProgressDialog();

        imgAvatar = rootView.findViewById(R.id.BCFillIn_imgAvatar);
        spinnerProfessions = rootView.findViewById(R.id.BCFillIn_spinner);
        etDetails = rootView.findViewById(R.id.BCFillIn_etDetails);
        etName = rootView.findViewById(R.id.BCFillIn_etName);
        etAddress = rootView.findViewById(R.id.BCFillIn_etAddress);
        etPhone = rootView.findViewById(R.id.BCFillIn_etPhone);
        llSave = rootView.findViewById(R.id.BCFillIn_Save);

        rlSpinner = rootView.findViewById(R.id.BCFillIn_spinner_container);
        chkbxTerms = rootView.findViewById(R.id.BCFillIn_ckbxTerms);
        etTerms = rootView.findViewById(R.id.BCFillIn_etTerms);

        Bundle bundle = getArguments();
        if(bundle != null)
        {
            mCategoryId = bundle.getString("category_id");
            mPostId = bundle.getString("post_id");
            mStationName = bundle.getString("station_name");
            mPhone = bundle.getString("phone");
            mDetails = bundle.getString("details");
            mLat = bundle.getString("lat");
            mLon = bundle.getString("lon");
            String viewMode = bundle.getString("view_mode");

            if(viewMode != null)
                mViewMode = eViewMode.valueOf(viewMode);
        }

        // Placeholder that savePost reads as "no address chosen". In Update mode the categories
        // callback replaces it with the station name.
        etAddress.setText("(open map)");

        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToast.setText("Picture can be changed from profile page");
                mToast.setDuration(Toast.LENGTH_LONG);
                mToast.show();
            }
        });

        etName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToast.setText("Name can be changed from profile page");
                mToast.setDuration(Toast.LENGTH_LONG);
                mToast.show();
            }
        });

        // Hides the form, shows the map container, then loads stations onto a new map. In this
        // code the form only comes back when a station is confirmed with Yes.
        etAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearWindowFocus();
                rootView.findViewById(R.id.BCFillIn_rlMapContainer).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.BCFillIn_scrollView).setVisibility(View.GONE);

                mToast.setText("Choose the nearest station to you");
                mToast.setDuration(Toast.LENGTH_LONG);
                mToast.show();

                SupportMapFragment mapFragment = new SupportMapFragment();

                // A new SupportMapFragment is created on every tap and replaces the previous one
                // in the same container, in this fragment's own child manager.
                getChildFragmentManager().beginTransaction().replace(R.id.BCFillIn_mapFrameLayout, mapFragment).commit();

                // Map setup and station loading wait until the map is ready, and the stations are
                // fetched again each time the map is opened.
                mapFragment.getMapAsync(new OnMapReadyCallback() {


                    @Override
                    public void onMapReady(final GoogleMap googleMap) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        googleMap.getUiSettings().setRotateGesturesEnabled(false);
                        googleMap.getUiSettings().setTiltGesturesEnabled(false);
                        googleMap.getUiSettings().setCompassEnabled(false);
                        googleMap.setTrafficEnabled(true);



                        Controller.getStations(new ICallBack<ArrayList<SStation>>() {
                            @Override
                            public void callback(ArrayList<SStation> data) {
                                // Stations that arrive after the user left the form are dropped.
                                if (getActivity() == null)
                                    return;
                                allStations = data;

                                // Clearing both lookups and the map before adding markers keeps
                                // all three matching the newest station list.
                                mapMarkerStation.clear();
                                mapStationMarker.clear();
                                googleMap.clear();

                                // Both pins are decoded once per load and scaled to half size, so
                                // a 100x160 bitmap becomes 50x80. Red is used for
                                // SStationType.Station and yellow for every other type.
                                Bitmap redPin = BitmapFactory.decodeResource(getResources(), R.drawable.mappinred);
                                Bitmap icon_station = Bitmap.createScaledBitmap(redPin, redPin.getWidth()/2, redPin.getHeight()/2, false);

                                Bitmap yellowPin = BitmapFactory.decodeResource(getResources(), R.drawable.mappinyellow);
                                Bitmap icon_partner = Bitmap.createScaledBitmap(yellowPin, yellowPin.getWidth()/2, yellowPin.getHeight()/2, false);


                                for(int i=0; i<data.size(); i++)
                                {
                                    SStation station = data.get(i);

                                    LatLng loc = new LatLng(station.Lat, station.Lon);
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.position(loc);
                                    markerOptions.title(station.Name);
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(station.getStationType() == SStationType.Station ? icon_station : icon_partner));

                                    // adding marker
                                    Marker marker = googleMap.addMarker(markerOptions);
                                    mapMarkerStation.put(marker, station);
                                    mapStationMarker.put(station, marker);

                                    // Each marker moves the camera to itself at zoom 15. The move
                                    // to the fixed center at zoom 8 after the loop is the view the
                                    // user ends up seeing.
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(loc,15); // zoom
                                    googleMap.moveCamera(cameraUpdate);
                                }

                                // Requests location permission if it is missing; otherwise turns
                                // on the my-location layer, whose button the listener below
                                // handles.
                                enableMyLocation(googleMap);

                                googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                                    @Override
                                    public boolean onMyLocationButtonClick() {
                                        final AlertDialog.Builder builder;

                                        // Returning true consumes the click and shows the GPS
                                        // dialog instead. Returning false lets the map apply its
                                        // default move to the user's location.
                                        if(Controller.isGPSEnabled() == false)
                                        {
                                            builder = new AlertDialog.Builder(getContext(), R.style.AppDialogAlertTheme)
                                                    .setTitle("GPS must be enabled")
                                                    .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent viewIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                                                            startActivity(viewIntent);
                                                        }
                                                    })
                                                    .setNegativeButton("Cancel",null);

                                            builder.show();
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                    @Override
                                    public void onMapClick(LatLng latLng) {
                                    }
                                });

                                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                    @Override
                                    public boolean onMarkerClick(final Marker marker) {

                                        // The station is stored as soon as the marker is tapped.
                                        // Yes then copies the marker position into mLat and mLon
                                        // as decimal strings, shows the name and restores the
                                        // form.
                                        selectedStation = mapMarkerStation.get(marker);

                                        new AlertDialog.Builder(getContext(), R.style.AppDialogAlertTheme)
                                                .setTitle("Is " + selectedStation.Name + " the nearest station to you?")
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        mLat = "" + marker.getPosition().latitude;
                                                        mLon = "" + marker.getPosition().longitude;
                                                        etAddress.setText(selectedStation.Name);

                                                        rootView.findViewById(R.id.BCFillIn_rlMapContainer).setVisibility(View.GONE);
                                                        rootView.findViewById(R.id.BCFillIn_scrollView).setVisibility(View.VISIBLE);
                                                    }
                                                })
                                                .setNegativeButton("No",null).show();
                                        // Returning false keeps the map's default marker handling,
                                        // centering and showing the info window, alongside the
                                        // dialog.
                                        return false;
                                    }
                                });


                                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                                    @Override
                                    public void onMyLocationChange(Location location) {
                                    }
                                });
                                // This fixed center at zoom 8 is applied after all markers, so it
                                // sets where the map opens.
                                LatLng center = new LatLng(33.834284, 35.991075);

                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(center,8); // zoom
                                googleMap.moveCamera(cameraUpdate);

                            }
                        });




                    }
                });





            }
        });

        etTerms.setPaintFlags(etTerms.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
        etTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBCTermsConditions();
            }
        });

        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePost();
            }
        });

        rlSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerProfessions.performClick();
            }
        });




        Controller.bcGetCategories(this);


        return rootView;
    }
    /**
     * When permission is missing, the request uses code 1 through the activity, and the layer is
     * not enabled on this pass.
     */
    private void enableMyLocation(GoogleMap googleMap)
    {
        if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Permission to access the location is missing.
            PermissionUtils.requestPermission((AppCompatActivity)getActivity(), 1, Manifest.permission.ACCESS_FINE_LOCATION, true);
        }
        else if (googleMap != null)
        {
            // Access to the location has been granted to the app.
            googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void callback(ArrayList<SBCCategory> data) {
        // Categories that arrive after the user left the form are dropped.
        if (getActivity() == null)
            return;

        // Closes the dialog opened in onCreateView. Dismissing does not trigger its cancel listener.
        hideProgressDialog();

        mData = data;

        // An extra category with a name from resources and the all-zero id string is appended, so
        // it becomes the last spinner entry.
        SBCCategory category = new SBCCategory();
        category.Name = getString(R.string.BCWhatDoIDo_chi_tene);
        category.CategoryId = "00000000-0000-0000-0000-000000000000";

        // mData is the same list object the controller passed in, so the entry is added to that
        // object.
        this.mData.add(category);

        String profilePictureUrl = Controller.getMemberInfo().ProfileImageUrl;


        // The avatar loads only if the URL has data. The random rt value makes each load a
        // different URL, so a cache keyed by URL is not reused.
        if(Helper.urlDataExists(getString(R.string.server_url) + profilePictureUrl)){
            Random generator = new Random();
            int randomNumber = generator.nextInt();

            Picasso.with(getContext()).load(getString(R.string.server_url) + profilePictureUrl + "&rt=" + randomNumber).into(imgAvatar);
        }

        BCProfessionAdapter adapter = new BCProfessionAdapter(getContext(), this.mData);
        spinnerProfessions.setAdapter(adapter);

        // Preselects the category whose id matches the argument. With no match, or a null
        // mCategoryId, the spinner keeps its default first position.
        for(SBCCategory cat : mData)
        {
            if(cat.CategoryId.equals(mCategoryId))
            {
                spinnerProfessions.setSelection(mData.indexOf(cat));
                break;
            }
        }

        // Built from the member info as first and last name joined by a space. Tapping it only
        // shows a hint.
        String name = Controller.getMemberInfo().FirstName + " " + Controller.getMemberInfo().LastName;
        etName.setText(name);

        if(mViewMode == eViewMode.Update)
        {
            etDetails.setText(mDetails);
            etPhone.setText(mPhone);
            etAddress.setText(mStationName);
            // The post keeps the station it shows unless another is picked on the map.
            Controller.getStations(new ICallBack<ArrayList<SStation>>() {
                @Override
                public void callback(ArrayList<SStation> stations) {
                    // Stations are matched by name. With several equal names the last one wins,
                    // and with no match selectedStation stays as it was.
                    for (SStation station : stations)
                        if (station.Name.equals(mStationName))
                            selectedStation = station;
                }
            });
        }
    }

    private void savePost()
    {

        // The spinner position indexes straight into mData, and the order matches because the
        // adapter was built from that same list.
        int professionIndex = spinnerProfessions.getSelectedItemPosition();
        mCategoryId = mData.get(professionIndex).CategoryId;

        String address = etAddress.getText().toString();
        String phone = etPhone.getText().toString();
        String details = etDetails.getText().toString();

        clearWindowFocus();

        // "(open map)" is the placeholder set in onCreateView. "Unknown" is rejected in the same
        // way, and so is a form whose station is not known yet.
        if("(open map)".equals(address) || "Unknown".equals(address) || selectedStation == null)
        {
            mToast.setText("Please choose an address");
            mToast.show();
            return;
        }

        // Only an empty phone is rejected here. Details may be left empty.
        if("".equals(phone))
        {
            mToast.setText("Please enter a phone number");
            mToast.show();
            return;
        }

        // The terms check comes last, after the address and phone checks. Each failed check shows
        // one hint and stops the save.
        if(chkbxTerms.isChecked() == false)
        {
            mToast.setText("Please agree to Terms & Conditions");
            mToast.show();
            return;
        }

        // A new dialog replaces the stored reference. Cancelling it while the request runs still
        // navigates home.
        initializeProgressDialog();

        // Register adds a new post and opens BCNawwaritFragment. Update sends mPostId and opens
        // BCMyPostsFragment. mLat and mLon come from the arguments or from the last confirmed
        // marker.
        if(mViewMode == eViewMode.Register)
        {
            Controller.bcAddPost(mCategoryId, phone, details, mLat, mLon, selectedStation.StationId, new ICallBack<SBCPost>() {
                @Override
                public void callback(SBCPost data) {
                    if (getActivity() == null)
                        return;
                    hideProgressDialog();

                    // A null reply counts as failure. The form keeps what was typed so the user
                    // can retry.
                    if(data != null)
                    {
                        showBCNawwarit();
                    }
                    else
                    {
                        Toast.makeText(getContext(), "Could not save, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else if(mViewMode == eViewMode.Update)
        {

            Controller.bcUpdatePost(mPostId, mCategoryId, phone, details, mLat, mLon, selectedStation.StationId, new ICallBack<SBCPost>() {
                @Override
                public void callback(SBCPost data) {
                    if (getActivity() == null)
                        return;
                    hideProgressDialog();

                    if(data != null)
                    {
                        showBCMyPosts();
                        Toast.makeText(getContext(), "Post Updated", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getContext(), "Could not update, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /**
     * Used by both the first category load and saving. Each call builds and shows a new cancelable
     * dialog whose cancel goes home.
     */
    private void initializeProgressDialog(){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                BlueCommunityActivity.showFragment(new BCHomeFragment(), getFragmentManager());
            }
        });

        progressDialog.show();
    }

    /**
     * dismiss() leaves the cancel listener unfired, so a normal finish does not send the user home.
     * Only a user cancel does that.
     */
    private void hideProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    private void showBCNawwarit()
    {
        BlueCommunityActivity.showFragment(new BCNawwaritFragment(), getFragmentManager());
    }

    private void showBCMyPosts()
    {
        BlueCommunityActivity.showFragment(new BCMyPostsFragment(), getFragmentManager());
    }

    private void showBCTermsConditions()
    {
        BlueCommunityActivity.showFragment(new BCTermsConditionsFragment(), getFragmentManager());
    }

    /**
     * Hides the soft keyboard from whichever view has focus. The fragment must be attached,
     * because getActivity is used directly.
     */
    private void clearWindowFocus() {
        View view = getActivity().getCurrentFocus();	//must be called from fragment
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
