/*
 * Shows the stations delivered by Controller as pins on an embedded Google map and a sliding panel
 * with the details, services and feedback of the tapped pin. The flow runs in order: onCreateView
 * builds the views and adds the map fragment, onMapReady sets up the map and requests the
 * stations, and the callback draws one marker per station and fills two lookup maps between
 * markers and stations. Marker taps set selectedStation and open the panel, and map taps close it.
 * The email link and the feedback button both read selectedStation. Typing in the search box or
 * tapping the nearest icon moves the camera to matching pins.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanrivan.medco.API.Classes.SResponseMessage;
import com.lanrivan.medco.API.Classes.SStation;
import com.lanrivan.medco.API.Classes.SStationType;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.GenericAdaptor;
import com.lanrivan.medco.Adapters.IAdaptorDataBinder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as its own map-ready listener and as the receiver of the station list, so the map always
 * exists before any station arrives.
 */
public class LocateUsFragment extends Fragment implements OnMapReadyCallback, ICallBack<ArrayList<SStation>> {

    GoogleMap mMap;
    SupportMapFragment mMapFragment;

    /**
     * The two maps are a two-way index between drawn markers and their stations. Both are cleared
     * and refilled together on every station load so they stay in step.
     */
    HashMap<Marker , SStation> mapMarkerStation = new HashMap<>();
    HashMap<SStation , Marker> mapStationMarker = new HashMap<>();

    EditText txtSearch;
    ImageView iconNearest;
    Button btnMapType;

    TextView btnDetails , btnServices , btnFeedback;
    View secDetails , secServices , secFeedback;
    View infoSection;

    TextView txtName , txtPhone , txtEmail , txtAddress;
    GridView gvService;

    /**
     * Stays null until the station list arrives. The search watcher and the nearest icon check it
     * before use.
     */
    ArrayList<SStation> allStations;

    TextView txtComment;
    ImageView imgSend;
    RatingBar rating1 , rating2 , rating3 , rating4;

    /**
     * Set only when a marker is tapped in showInfo, so the email link and the send button depend
     * on a pin having been tapped first.
     */
    SStation selectedStation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locateus, container, false);

        iconNearest = view.findViewById(R.id.iconNearest);
        txtSearch   = view.findViewById(R.id.txtSearch);
        btnMapType  = view.findViewById(R.id.btnMapType);


        infoSection  = view.findViewById(R.id.infoSection);
        btnDetails   = view.findViewById(R.id.btnDetails);
        btnServices  = view.findViewById(R.id.btnServices);
        btnFeedback  = view.findViewById(R.id.btnFeedback);

        secDetails   = view.findViewById(R.id.secDetails);
        secServices  = view.findViewById(R.id.secServices);
        secFeedback  = view.findViewById(R.id.secFeedback);

        txtName      = view.findViewById(R.id.txtName);
        txtPhone     = view.findViewById(R.id.txtPhone);
        txtEmail     = view.findViewById(R.id.txtEmail);
        txtAddress   = view.findViewById(R.id.txtAddress);

        gvService    = view.findViewById(R.id.gvService);

        txtComment   = view.findViewById(R.id.txtComment);
        imgSend      = view.findViewById(R.id.imgSend);
        rating1      = view.findViewById(R.id.rating1);
        rating2      = view.findViewById(R.id.rating2);
        rating3      = view.findViewById(R.id.rating3);
        rating4      = view.findViewById(R.id.rating4);

        // Index 2 of a RatingBar's layered drawable is the filled-star layer. Only the fourth bar
        // gets the yellow tint.
        LayerDrawable stars = (LayerDrawable) rating4.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#fff200"), PorterDuff.Mode.SRC_ATOP);

        // The three tab handlers follow one pattern: the chosen tab turns blue with white text,
        // the other two turn white with red text, and only its section stays visible. showInfo
        // repeats the Details state each time the panel opens.
        btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDetails.setBackgroundColor(getResources().getColor(R.color.blue));
                btnServices.setBackgroundColor(getResources().getColor(R.color.white));
                btnFeedback.setBackgroundColor(getResources().getColor(R.color.white));
                btnDetails.setTextColor(getResources().getColor(R.color.white));
                btnServices.setTextColor(getResources().getColor(R.color.red));
                btnFeedback.setTextColor(getResources().getColor(R.color.red));
                secDetails.setVisibility(View.VISIBLE);
                secServices.setVisibility(View.GONE);
                secFeedback.setVisibility(View.GONE);
            }
        });
        btnServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDetails.setBackgroundColor(getResources().getColor(R.color.white));
                btnServices.setBackgroundColor(getResources().getColor(R.color.blue));
                btnFeedback.setBackgroundColor(getResources().getColor(R.color.white));
                btnDetails.setTextColor(getResources().getColor(R.color.red));
                btnServices.setTextColor(getResources().getColor(R.color.white));
                btnFeedback.setTextColor(getResources().getColor(R.color.red));
                secDetails.setVisibility(View.GONE);
                secServices.setVisibility(View.VISIBLE);
                secFeedback.setVisibility(View.GONE);
            }
        });
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDetails.setBackgroundColor(getResources().getColor(R.color.white));
                btnServices.setBackgroundColor(getResources().getColor(R.color.white));
                btnFeedback.setBackgroundColor(getResources().getColor(R.color.blue));
                btnDetails.setTextColor(getResources().getColor(R.color.red));
                btnServices.setTextColor(getResources().getColor(R.color.red));
                btnFeedback.setTextColor(getResources().getColor(R.color.white));
                secDetails.setVisibility(View.GONE);
                secServices.setVisibility(View.GONE);
                secFeedback.setVisibility(View.VISIBLE);
            }
        });
        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipients, so the single station address is
                // wrapped in a one-element array.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { selectedStation.Email });

                getContext().startActivity(Intent.createChooser(emailIntent, ""));

            }
        });
        // Sends the four ratings and the comment for the selected station. The reply comes back
        // through the nested callback, which closes this screen and shows the server message.
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ICallBack<SResponseMessage> callback = new ICallBack<SResponseMessage>() {
                    @Override
                    public void callback(SResponseMessage object) {
                        // A reply that arrives once the user has left the screen is dropped.
                        if (!isAdded())
                            return;
                        showMessage(object.Message);
                    }
                };
                // getRating returns a float, and the cast drops any fraction, so a rating of 3.5
                // is sent as 3.
                Controller.postFeedback(selectedStation.StationId , (int) rating1.getRating() , (int) rating2.getRating() , (int) rating3.getRating() , (int) rating4.getRating() , txtComment.getText().toString() , callback);

            }
        });

        // Clearing the search box fires the text watcher with empty text, which it skips. The
        // camera then moves to the first station in the list as delivered.
        iconNearest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.setText("");
                if (mMap != null && allStations!= null && allStations.size() > 0){
                    focusOnPin(mapStationMarker.get(allStations.get(0)));
                }
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box is skipped so clearing the search leaves the camera where it is, and
                // so is any text typed before the stations arrive.
                if (allStations != null && !txtSearch.getText().toString().equals("")){
                    focusOnPin(txtSearch.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label names the type the next tap switches to: "Satellite" selects hybrid
                // and relabels to "Terrain", and the other way round. Until the map is ready a tap
                // does nothing.
                if (mMap == null)
                    return;
                if (btnMapType.getText().equals("Satellite")){
                    btnMapType.setText("Terrain");
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }else {
                    btnMapType.setText("Satellite");
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
            }
        });

        // The map fragment is created fresh here and nested through the child fragment manager, so
        // it lives inside this fragment's mapFrameLayout.
        mMapFragment = new SupportMapFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.mapFrameLayout , mMapFragment).commit();
        // onMapReady runs once the map is available. Stations are requested from there, not here,
        // so the callback never finds mMap unset.
        mMapFragment.getMapAsync(LocateUsFragment.this);

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setTrafficEnabled(true);
        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        mMap.getUiSettings().setMapToolbarEnabled(true);

        // The station request waits until the map exists because the callback draws straight onto
        // mMap.
        Controller.getStations(this);
    }

    /**
     * Rebuilds every pin from the delivered list. Old markers and both lookup maps are wiped
     * first, so a repeated load never leaves stale entries.
     */
    @Override
    public void callback(ArrayList<SStation> stations) {
        // Stations that arrive after the user left the screen are dropped.
        if (getActivity() == null)
            return;
        allStations = stations;

        mapMarkerStation.clear();
        mapStationMarker.clear();
        mMap.clear();

        Bitmap red = BitmapFactory.decodeResource(getResources(), R.drawable.mappinred);
        // Each pin image is halved with integer division, so a 97 by 128 bitmap becomes 48 by 64.
        // The false flag turns off bilinear filtering while scaling.
        Bitmap scaledRed = Bitmap.createScaledBitmap(red, red.getWidth() / 2, red.getHeight() / 2, false);

        Bitmap yellow = BitmapFactory.decodeResource(getResources(), R.drawable.mappinyellow);
        Bitmap scaledYellow = Bitmap.createScaledBitmap(yellow, yellow.getWidth() / 2, yellow.getHeight() / 2, false);

        for (int i=0 ; i<stations.size() ; i++){
            SStation station = stations.get(i);
            LatLng location = new LatLng(station.Lat, station.Lon);

            MarkerOptions marker = new MarkerOptions();
            marker.position(location);
            marker.title(station.Name);
            // Stations of type Station get the red pin, and every other type gets the yellow one.
            marker.icon(BitmapDescriptorFactory.fromBitmap(station.getStationType() == SStationType.Station? scaledRed: scaledYellow));

            Marker m = mMap.addMarker(marker);
            mapMarkerStation.put(m , station);
            mapStationMarker.put(station , m);

            // The camera jumps to each station in turn, so after the loop it rests on the last
            // one. The final focusOnPin then animates it to the first. For stations A, B and C,
            // the view snaps to C and glides to A at zoom 15.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 15);
            mMap.moveCamera(cameraUpdate);
        }

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showMapToolbar();
                showInfo(marker);
                // Returning false keeps the map's default marker-click handling, which centres the
                // marker and opens its info window, on top of the panel shown here.
                return false;
            }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideInfo();
            }
        });

        // An empty list draws nothing and leaves the camera alone. Any other list ends focused on
        // its first station.
        if (stations.size() > 0)
            focusOnPin(mapStationMarker.get(stations.get(0)));
    }

    // Moves the map toolbar to the top, below the search field
    private void showMapToolbar(){
        try
        {
            // The map's own views are found by fixed numeric ids and their layout params are moved
            // to the top of the parent, below the search field plus a 30 pixel margin. Any
            // exception, such as a missing view or other layout params, is swallowed, and the
            // toolbar then stays where it was.
            View mapView = mMapFragment.getView().findViewById(1);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)((View)mapView.getParent()).findViewById(4).getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM ,0);
            rlp.setMargins(30 , txtSearch.getHeight() + 30 , 30 , 30);
        }
        catch (Exception ex)
        { }
    }

    /**
     * Matches by case-insensitive name prefix and focuses every match in list order. Typing "nor"
     * matches both "North Gate" and "Northside", and each gets focusOnPin in turn. The caller must
     * make sure allStations is set and name is not empty.
     */
    private void focusOnPin(String name){

        for (SStation station : allStations) {

            if (station.Name.toLowerCase().startsWith(name.toLowerCase())) {
                focusOnPin(mapStationMarker.get(station));
            }
        }
    }

    /**
     * Animates to the marker at street-level zoom 15 and opens its info window. The marker must
     * come from mapStationMarker, because a null one would fail on getPosition.
     */
    private void focusOnPin(Marker marker){
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15);
        mMap.animateCamera(cameraUpdate);

        marker.showInfoWindow();
    }

    /**
     * Map taps arrive while the panel is hidden too. The early return stops the slide-out
     * animation from replaying on each of them.
     */
    private void hideInfo(){
        if (infoSection.getVisibility() == View.GONE)
            return;

        // The panel stays visible until the animation ends, and only then is it hidden and the
        // map-type button brought back. The button is never shown alongside the panel.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoSection.setVisibility(View.GONE);
                btnMapType.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        infoSection.startAnimation(animation);
    }

    /**
     * Opens the panel and fills it for the tapped marker. It always resets to the Details tab and
     * clears any comment typed for an earlier station.
     */
    private void showInfo(Marker marker){

        btnMapType.setVisibility(View.GONE);
        infoSection.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_bottom);
        infoSection.startAnimation(animation);

        // The marker comes from the click listener set in the callback, so it is one of the keys
        // stored in mapMarkerStation there.
        selectedStation = mapMarkerStation.get(marker);

        btnDetails.setBackgroundColor(getResources().getColor(R.color.blue));
        btnServices.setBackgroundColor(getResources().getColor(R.color.white));
        btnFeedback.setBackgroundColor(getResources().getColor(R.color.white));
        btnDetails.setTextColor(getResources().getColor(R.color.white));
        btnServices.setTextColor(getResources().getColor(R.color.red));
        btnFeedback.setTextColor(getResources().getColor(R.color.red));
        secDetails.setVisibility(View.VISIBLE);
        secServices.setVisibility(View.GONE);
        secFeedback.setVisibility(View.GONE);

        txtName.setText(selectedStation.Name);
        txtPhone.setText(selectedStation.Phone);
        txtEmail.setText(selectedStation.Email);
        txtAddress.setText(selectedStation.Location);
        txtComment.setText("");

        // A station with a null or empty service list hides the grid entirely, so no empty adapter
        // is set.
        if (selectedStation.Services == null || selectedStation.Services.size() == 0)
            gvService.setVisibility(View.GONE);
        else {
            GenericAdaptor adaptor = new GenericAdaptor<>(getContext(), selectedStation.Services, R.layout.item_services, new IAdaptorDataBinder<String>() {
                @Override
                public void bindData(View convertView, String string) {
                    TextView txtService = convertView.findViewById(R.id.txtService);
                    txtService.setText(string);
                }
            });
            gvService.setAdapter(adaptor);
            gvService.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs when the feedback reply arrives. It pops the back stack and removes this fragment, then
     * shows the server message in a dialog built on the activity.
     */
    private void showMessage(String message){
        getFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction().remove(LocateUsFragment.this).commit();

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Feedback");
        b.setMessage(message);
        b.setPositiveButton(R.string.ok , null);
        b.show();
    }
}
