// Stand-in for SphericalUtil of Maps SDK Utility Library (android-maps-utils): lengths and areas on a sphere of
// the Earth's mean radius, 6,371,009 m.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class SphericalUtil {

    private static final double EARTH_RADIUS = 6371009;

    private SphericalUtil() {
    }

    /** Metres along the path: the sum of the great-circle distances between consecutive points. */
    public static double computeLength(List<LatLng> path) {
        double angle = 0;
        for (int i = 1; i < path.size(); i++) {
            LatLng a = path.get(i - 1), b = path.get(i);
            double sinLat = Math.sin(Math.toRadians(b.latitude - a.latitude) / 2);
            double sinLng = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
            angle += 2 * Math.asin(Math.sqrt(sinLat * sinLat
                    + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * sinLng * sinLng));
        }
        return angle * EARTH_RADIUS;
    }

    /**
     * Square metres inside the closed path (last point joined to the first); 0 for fewer than three points.
     * Sums, edge by edge, the signed spherical excess of the triangle the edge makes with the north pole.
     */
    public static double computeArea(List<LatLng> path) {
        double excess = 0;
        for (int i = 0; i < path.size(); i++) {
            LatLng a = path.get(i), b = path.get((i + 1) % path.size());
            double ta = Math.tan((Math.PI / 2 - Math.toRadians(a.latitude)) / 2);
            double tb = Math.tan((Math.PI / 2 - Math.toRadians(b.latitude)) / 2);
            double dLng = Math.toRadians(b.longitude - a.longitude);
            excess += 2 * Math.atan2(ta * tb * Math.sin(dLng), 1 + ta * tb * Math.cos(dLng));
        }
        return Math.abs(excess) * EARTH_RADIUS * EARTH_RADIUS;
    }
}
