// Stand-in for the Google Maps SDK's OnMapReadyCallback (see MapView): told when a MapView's GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
