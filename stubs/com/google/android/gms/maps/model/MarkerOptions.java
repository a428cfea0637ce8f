// Stand-in for the Google Maps SDK's MarkerOptions (see com.google.android.gms.maps.MapView).
package com.google.android.gms.maps.model;

/**
 * Points and icons only, unlike the real class, which also takes a title and draggable.
 */
public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
