// Stand-in for the Google Maps SDK's GroundOverlay (see com.google.android.gms.maps.MapView): an image laid on the
// map that can be hidden and shown. The app only switches the visibility of overlays it keeps.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
