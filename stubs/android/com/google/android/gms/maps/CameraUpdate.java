// Stand-in for Google Maps in this project (not the real library): where the camera should
// point and how far it is zoomed in; GoogleMap keeps the last one as its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
