// Stand-in for Google Maps in this project (not the real library): the real map needs Google
// Play services on the device, so this one shows its markers as rows of a plain list (icon and
// title, the marker whose info window is shown in bold). Camera, map type, traffic, my-location
// and UI settings are kept as state.
package com.google.android.gms.maps;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {

    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        /** Returns true to skip the default behaviour (info window and camera to the marker). */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final UiSettings uiSettings = new UiSettings();
    /** Each marker's row, in the order the markers were added. */
    private final Map<Marker, TextView> rows = new LinkedHashMap<Marker, TextView>();
    private LinearLayout list;
    private Marker shownMarker;
    /** The last camera move; (0, 0) at zoom 0 until the app moves it. */
    private CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 0);
    /** 0 until a type is set. */
    private int mapType;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap() {
    }

    /** Shows the markers in the given (new) view of SupportMapFragment. */
    void attach(LinearLayout newList) {
        list = newList;
        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(camera.target);
                }
            }
        });
        for (TextView row : rows.values()) {
            ((ViewGroup) row.getParent()).removeView(row);
            list.addView(row);
        }
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    /** The list has nothing to animate, so this moves the camera at once. */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        TextView row = new TextView(list.getContext());
        row.setText(options.getTitle());
        if (options.getIcon() != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(
                    new BitmapDrawable(row.getResources(), options.getIcon().getBitmap()), null, null, null);
        }
        int padding = (int) (8 * row.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    camera = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom);
                }
            }
        });
        rows.put(marker, row);
        list.addView(row);
        return marker;
    }

    public void clear() {
        for (TextView row : rows.values()) {
            ((ViewGroup) row.getParent()).removeView(row);
        }
        rows.clear();
        shownMarker = null;
    }

    /** Called by Marker.showInfoWindow: marks the marker's row in bold and un-marks the previous one. */
    public void showInfoWindow(Marker marker) {
        if (!rows.containsKey(marker)) {
            return;
        }
        if (shownMarker != null) {
            rows.get(shownMarker).setTypeface(Typeface.DEFAULT);
        }
        shownMarker = marker;
        rows.get(marker).setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** Called by Marker.isInfoWindowShown. */
    public boolean isInfoWindowShown(Marker marker) {
        return marker == shownMarker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Never called back: the list has no my-location button. */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    /** Never called back: the stand-in has no location source. */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }
}
