/*
 * Map cluster item holding a fixed position, marker title and snippet, and for places an id, place
 * name and notified flag. The place constructor leaves the title and snippet null. The title
 * constructor leaves id at 0, placeName null and notified false through Java defaults. Everything
 * except the position can be read, and the title, snippet and notified flag can be changed later.
 */
package com.brasazo.appstoenjoy.newappenterprise.cluster;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyItem implements ClusterItem {
        /**
         * Set once per constructor; the clustering library reads it through getPosition to place
         * and group the marker.
         */
        private final LatLng mPosition;
        private String mTitle;
        private String mSnippet;
        private int id;
        /**
         * Starts false in both constructors and changes only through setNotified.
         */
        private boolean notified;
        private String placeName;

        public MyItem(double lat, double lng, int id, String placeName) {
            mPosition = new LatLng(lat, lng);
            mTitle = null;
            mSnippet = null;
            this.id = id;
            notified = false;
            this.placeName = placeName;
        }

        /**
         * Title and snippet item; id stays 0 and placeName stays null, so getPlaceName returns
         * null for items built here.
         */
        public MyItem(double lat, double lng, String title, String snippet) {
            mPosition = new LatLng(lat, lng);
            mTitle = title;
            mSnippet = snippet;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getSnippet() {
            return mSnippet;
        }

        public int getId() {
            return id;
        }

        public String getPlaceName() {
            return placeName;
        }

        /**
         * Set the title of the marker
         */
        public void setTitle(String title) {
            mTitle = title;
        }

        /**
         * Set the description of the marker
         */
        public void setSnippet(String snippet) {
            mSnippet = snippet;
        }

        public boolean isNotified() {
            return notified;
        }

        public void setNotified(boolean notified) {
            this.notified = notified;
        }
    }
