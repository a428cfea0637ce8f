// Stand-in for the Google Maps SDK's CameraPosition (see com.google.android.gms.maps.MapView): where the camera
// looks and its zoom level.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
