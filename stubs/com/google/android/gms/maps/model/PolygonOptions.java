// Stand-in for the Google Maps SDK's PolygonOptions (see com.google.android.gms.maps.MapView).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Points only, unlike the real class's stroke and fill settings.
 */
public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolygonOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng latLng : latLngs) points.add(latLng);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
