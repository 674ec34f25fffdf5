/*
 * Shows contact details, call buttons, social links, a feedback form and a map pin for the
 * company's location. Loading happens in order: the view inflates, a map fragment is added as a
 * child, and once the map is ready the contact data is requested. The returned data fills the
 * views, binds every click listener and places the marker. Phone numbers open the dialer, the
 * email opens a send chooser, and the Facebook and Instagram links try their apps before falling
 * back to the browser. Sending feedback posts four star ratings and a comment, then leaves this
 * screen and shows the server's message in a dialog.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanrivan.medco.API.Classes.SContactUs;
import com.lanrivan.medco.API.Classes.SResponseMessage;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;

public class ContactUsFragment extends Fragment implements OnMapReadyCallback, ICallBack<SContactUs> {

    /**
     * Set in onMapReady. callback uses it to place the marker, so contact data must not be
     * requested before the map is ready.
     */
    GoogleMap mMap;
    /**
     * Kept so callback can look up views after onCreateView has returned.
     */
    View rootview;

    public ContactUsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_contactus, container, false);


        SupportMapFragment supportMapFragment = new SupportMapFragment();
        // The map fragment goes into this fragment's frame through this fragment's own child
        // manager, so it leaves together with this screen.
        getChildFragmentManager().beginTransaction().replace(R.id.mapFrameLayout, supportMapFragment).commit();

        // onMapReady is called with the map once it is ready.
        supportMapFragment.getMapAsync(this);



        return rootview;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap=googleMap;
        // Requesting contact data only here guarantees that mMap is set when callback adds the
        // marker.
        Controller.getContactUs(this);
    }

    /**
     * Every view and listener is bound here, so the screen stays inert until contact data arrives.
     * Data that arrives after the user left the screen is dropped.
     */
    @Override
    public void callback(final SContactUs contact) {
        if (getActivity() == null)
            return;

        TextView txtPhone = rootview.findViewById(R.id.txtPhone);
        TextView txtEmail = rootview.findViewById(R.id.txtEmail);
        TextView txtAddress = rootview.findViewById(R.id.txtAddress);
        TextView txtFacebook = rootview.findViewById(R.id.txtFacebook);
        TextView txtInsta = rootview.findViewById(R.id.txtInsta);
        final TextView txtComment = rootview.findViewById(R.id.txtComment);
        ImageView imgSend = rootview.findViewById(R.id.imgSend);
        final RatingBar star1 = rootview.findViewById(R.id.rating1);
        final RatingBar star2 = rootview.findViewById(R.id.rating2);
        final RatingBar star3 = rootview.findViewById(R.id.rating3);
        final RatingBar star4 = rootview.findViewById(R.id.rating4);
        ImageView imgCall4Wash = rootview.findViewById(R.id.imgCall4Wash);
        ImageView imgCall4Oil = rootview.findViewById(R.id.imgCall4Oil);
        ImageView imgCall4Diesel = rootview.findViewById(R.id.imgCall4Diesel);
        final ImageView imgCall4Tankeh = rootview.findViewById(R.id.imgCall4Tankeh);
        final ImageView imgCall4Ice = rootview.findViewById(R.id.imgCall4Ice);

        // Only the fourth rating bar is recolored; layer 2 of a rating bar's drawable holds its
        // filled stars.
        LayerDrawable stars = (LayerDrawable) star4.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#fff200"), PorterDuff.Mode.SRC_ATOP);

        txtPhone.setText(contact.Phone);
        txtEmail.setText(contact.Email);
        txtAddress.setText(contact.Address);
        // The page names come from the app config, not from the contact data.
        final String facebookPageName = Controller.getConfig().FacebookUrl;
        final String instagramPageName = Controller.getConfig().InstagramUrl;
        txtFacebook.setText(facebookPageName);
        txtInsta.setText(instagramPageName);

        imgCall4Wash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall( contact.Call4Wash);
            }
        });

        imgCall4Oil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall( contact.Call4Oil);            }
        });

        imgCall4Diesel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall( contact.Call4Diesel);            }
        });

        imgCall4Tankeh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall( contact.Call4Tankeh);            }
        });

        imgCall4Ice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall( contact.Call4Ice);            }
        });


        txtPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall(contact.Phone);
            }
        });

        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_SEND);
                // A plain text type with the address in EXTRA_EMAIL lets mail apps fill in the
                // recipient. The chooser below is given an empty title.
                it.setType("text/plain");
                it.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.Email});
                getContext().startActivity(Intent.createChooser(it, ""));

            }
        });

        txtFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // open in the Facebook app if installed, otherwise fall back to the browser
                    getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // getPackageInfo throws when the Facebook app is not installed, which lands in
                    // the catch and opens the web page instead. When the app is installed, the
                    // page URL is wrapped in its facewebmodal link.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/" + facebookPageName));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebookPageName));
                    getContext().startActivity(intent);
                }
            }
        });

        txtInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://instagram.com/_u/" + instagramPageName);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Limiting the intent to the Instagram app makes startActivity throw
                // ActivityNotFoundException when the app is missing. The catch then opens the
                // plain profile URL, without the _u/ segment.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/" + instagramPageName)));
                }
            }
        });

        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ratings are cast to int, so a half star is dropped; for example, 3.5 is sent
                // as 3. The first argument is always an empty string.
                Controller.postFeedback("", (int)star1.getRating(), (int)star2.getRating(), (int)star3.getRating(), (int)star4.getRating(), txtComment.getText().toString(), new ICallBack<SResponseMessage>() {
                    @Override
                    public void callback(SResponseMessage response) {
                        // The reply is shown after this screen has been popped and removed. A reply
                        // that arrives once the user has left the screen is dropped.
                        if (!isAdded())
                            return;
                        showMessage(response.Message);
                    }
                });
            }
        });

        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.mappinred);
        // Halves the pin image in each direction without filtering; for example, a 96 x 128 bitmap
        // becomes 48 x 64.
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, b.getWidth()/2, b.getHeight()/2, false);

        LatLng latlng = new LatLng(contact.Lat, contact.Lon);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latlng);
        markerOptions.title("PETROLCO");
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
        mMap.addMarker(markerOptions);

        // Centers the map on the pin at zoom level 15. moveCamera jumps there without animation.
        CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latlng, 15);
        mMap.moveCamera(location);

    }

    private void showMessage(String msg) {

        // Leaves this screen before showing the dialog. It pops the back stack of the manager that
        // holds this fragment and also removes the fragment through the activity's manager.
        getFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Feedback");
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();

    }

    private void makeCall(String phoneNumber){
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        try{
            startActivity(intent);
        }
        catch(ActivityNotFoundException ae){
            // Shown when no app on the device handles the dial intent.
            Toast.makeText(getActivity(), "Activity not found", Toast.LENGTH_SHORT).show();
        }
    }
}
