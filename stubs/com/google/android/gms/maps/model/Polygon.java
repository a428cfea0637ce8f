// Stand-in for the Google Maps SDK's Polygon (see com.google.android.gms.maps.MapView): made by
// GoogleMap.addPolygon, and remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {

    private final Collection<Polygon> shownOn;
    private final List<LatLng> points;
    private float strokeWidth = 10;
    private int strokeColor = 0xFF000000;
    private int fillColor;

    public Polygon(PolygonOptions options, Collection<Polygon> shownOn) {
        this.shownOn = shownOn;
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
