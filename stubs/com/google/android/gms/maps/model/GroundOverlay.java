// Stand-in for the Google Maps SDK's GroundOverlay (see com.google.android.gms.maps.MapView): an image laid on the
// map between two corners, made by GoogleMap.addGroundOverlay; it can be hidden and shown, and remove() takes it off
// that map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay {

    private final Collection<GroundOverlay> shownOn;
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;
    private boolean visible = true;

    public GroundOverlay(GroundOverlayOptions options, Collection<GroundOverlay> shownOn) {
        this.shownOn = shownOn;
        image = options.getImage();
        bounds = options.getBounds();
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
