// Stand-in for the clustering of Maps SDK Utility Library (android-maps-utils; its renderer draws on the Maps SDK,
// which needs Google Play services): a point that ClusterManager groups.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
