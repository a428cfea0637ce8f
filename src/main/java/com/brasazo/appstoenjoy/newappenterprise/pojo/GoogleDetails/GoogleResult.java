/*
 * Mirrors the nested JSON so Gson can walk it: the outer object holds a Geometry, which holds a
 * Location with lat and lng.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.GoogleDetails;

/**
 * The "result" of Google's place details: result.geometry.location.lat/lng.
 */
public class GoogleResult {

    private Geometry geometry;

    public Geometry getGeometry() {
        return geometry;
    }

    public static class Geometry {

        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {

        /**
         * Boxed, so missing coordinates come back as null.
         */
        private Double lat;
        private Double lng;

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }
    }
}
