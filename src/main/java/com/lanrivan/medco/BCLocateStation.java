/*
 * Shows stations on a map so the user can pick the one nearest to them, then opens
 * BCContactsFragment with that station's name added to this fragment's own arguments. A
 * SupportMapFragment is placed in the layout's frame, and once the map is ready the station list
 * is fetched and each station becomes a pin. Two hash maps link pins and stations in both
 * directions, so marker clicks and the location button can go from one to the other. A marker
 * click stores selectedStation, which showResults reads once the user confirms. The location layer
 * is turned on only if fine location permission is already granted; otherwise a permission request
 * is made instead.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanrivan.medco.API.Classes.SStation;
import com.lanrivan.medco.API.Classes.SStationType;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.API.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BCLocateStation extends Fragment {

    /**
     * The last list delivered by Controller.getStations; the location button focuses on its first
     * entry.
     */
    private ArrayList<SStation> allStations;
    /**
     * Set by a marker click and read by showResults after the user answers Yes.
     */
    private SStation selectedStation;
    /**
     * Marker to station, used by the marker click listener to find which station was tapped.
     */
    private HashMap<Marker, SStation> mapMarkerStation = new HashMap<>();
    /**
     * Station to marker, used by the location button to find the pin of the first station.
     */
    private HashMap<SStation, Marker> mapStationMarker = new HashMap<>();

    public BCLocateStation() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bc_locate_station, container, false);
        // The map fragment is created fresh for each view and added through the child fragment
        // manager, so it lives inside this fragment.
        SupportMapFragment mapFragment = new SupportMapFragment();
        android.support.v4.app.FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.BCLocateStation_frame, mapFragment).commit();
        // All map setup waits for this callback, because the GoogleMap instance only exists once
        // the map is ready.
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
                    public void callback(ArrayList<SStation> stations) {
                        // Stations that arrive after the user left the screen are dropped.
                        if (getActivity() == null)
                            return;
                        allStations = stations;
                        // Both lookups and the map's markers are cleared before refilling, so a
                        // repeated delivery does not leave stale pins or entries.
                        mapMarkerStation.clear();
                        mapStationMarker.clear();
                        googleMap.clear();
                        /* Show all pins on map */
                        Bitmap red = BitmapFactory.decodeResource(getResources(), R.drawable.mappinred);
                        // Each pin bitmap is decoded once and halved with integer division, e.g.
                        // 81 by 120 pixels becomes 40 by 60, then shared by every marker.
                        Bitmap smallMarkerRed = Bitmap.createScaledBitmap(red, red.getWidth() / 2, red.getHeight() / 2, false);
                        Bitmap yellow = BitmapFactory.decodeResource(getResources(), R.drawable.mappinyellow);
                        Bitmap smallMarkerYellow = Bitmap.createScaledBitmap(yellow, yellow.getWidth() / 2, yellow.getHeight() / 2, false);
                        for (int i = 0; i < stations.size(); i++) {
                            SStation station = stations.get(i);
                            LatLng latLng = new LatLng(station.Lat, station.Lon);
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latLng);
                            markerOptions.title(station.Name);
                            // Red pins mark stations of type Station and yellow pins mark every
                            // other type.
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(station.getStationType() == SStationType.Station ? smallMarkerRed : smallMarkerYellow));
                            Marker marker = googleMap.addMarker(markerOptions);
                            mapMarkerStation.put(marker, station);
                            mapStationMarker.put(station, marker);
                            // The camera jumps to each pin in turn, but each jump is replaced by
                            // the next, and the move after the loop decides the view the user
                            // sees.
                            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                            googleMap.moveCamera(location);
                        }
                        // Runs after the pins exist; without permission this call only asks for it
                        // and leaves the location layer off for now.
                        enableMyLocation(googleMap);

                        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                            @Override
                            public boolean onMyLocationButtonClick() {
                                // With GPS off, a dialog offers the system location settings, and
                                // returning true stops the map's own move to the user's position.
                                if (!Controller.isGPSEnabled()) {
                                    new AlertDialog.Builder(getContext(), R.style.AppDialogAlertTheme)
                                            .setTitle("GPS must be enabled")
                                            .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent gpsOptionsIntent = new Intent(
                                                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                    startActivity(gpsOptionsIntent);
                                                }
                                            })
                                            .setNegativeButton("Cancel", null)
                                            .show();
                                    return true;
                                }

                                // With GPS on, the button pans to the pin of the first station in
                                // the list, not to the user; an empty or missing list leaves the
                                // camera where it is.
                                if (googleMap != null && allStations != null && allStations.size() > 0)
                                    focusOnPin(googleMap, mapStationMarker.get(allStations.get(0)));

                                return true;
                            }
                        });

                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // The dialog asks about the tapped station; returning false also
                                // lets the map do its default marker behaviour.
                                selectedStation = mapMarkerStation.get(marker);
                                new AlertDialog.Builder(BCLocateStation.this.getContext(), R.style.AppDialogAlertTheme)
                                        .setTitle("Is " + selectedStation.Name + " the nearest station to you?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showResults();
                                            }
                                        })
                                        .setNegativeButton("No", null)
                                        .show();
                                return false;

                            }
                        });
                        // The final view is this fixed coordinate at zoom 8, whatever the
                        // positions of the pins.
                        LatLng marBehrouth = new LatLng(33.834284, 35.991075);
                        CameraUpdate location = CameraUpdateFactory.newLatLngZoom(marBehrouth, 8);
                        googleMap.moveCamera(location);
                    }
                });
            }
        });
        return view;
    }

    private void focusOnPin(GoogleMap googleMap, Marker marker) {
        // Animates to the pin at zoom 15 and opens its info window, which shows the station name
        // set as the marker title.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15);
        googleMap.animateCamera(cameraUpdate);
        marker.showInfoWindow();

    }

   private void showResults() {
        // The received arguments are reused and extended, so this fragment must have been given
        // arguments, and everything in them passes on with the new "location" key.
        Bundle bundle = getArguments();
        bundle.putString("location", selectedStation.Name);
        BCContactsFragment fragment = new BCContactsFragment();
        fragment.setArguments(bundle);
        BlueCommunityActivity.showFragment(fragment, getFragmentManager());
    }

    private void enableMyLocation(GoogleMap googleMap) {
        // The permission request uses request code 1; the location layer is enabled only in the
        // branch where permission is already granted.
        if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            PermissionUtils.requestPermission((AppCompatActivity) getActivity(), 1,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (googleMap != null) {
            // Access to the location has been granted to the app.
            googleMap.setMyLocationEnabled(true);
        }
    }


}
