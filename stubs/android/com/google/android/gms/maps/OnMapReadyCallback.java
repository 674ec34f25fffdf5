// Stand-in for Google Maps in this project (not the real library): called by
// SupportMapFragment.getMapAsync once the map's view exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
