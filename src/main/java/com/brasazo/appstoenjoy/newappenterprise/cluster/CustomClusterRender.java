/*
 * Draws map markers for MyItem through the clustering library's default renderer, giving each
 * single item a scaled-down POI icon. The icon is decoded and scaled once in the constructor and
 * then reused for every item marker. Nearby groups below the minimum cluster size are shown as
 * separate markers, and cluster markers keep the library's default look.
 */
package com.brasazo.appstoenjoy.newappenterprise.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.brasazo.appstoenjoy.newappenterprise.R;

public class CustomClusterRender extends DefaultClusterRenderer<MyItem> {

    Bitmap resizedBitmap;

    public CustomClusterRender(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager) {
        super(context, map, clusterManager);
        // Groups smaller than 20 items are not merged into a cluster marker and are drawn as
        // individual item markers instead.
        setMinClusterSize(20);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_poi);
        // The drawable is scaled to 30% of its size; for example, 100x120 px becomes 30x36 px.
        resizedBitmap = bitmapSizeByScall(bitmap,0.3f);
    }

    @Override
    public void setMinClusterSize(int minClusterSize) {
        super.setMinClusterSize(minClusterSize);
    }

    @Override
    protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
        // The same scaled bitmap serves every item; super then applies the item's remaining marker
        // options.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
        super.onBeforeClusterItemRendered(item, markerOptions);

    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MyItem> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);
    }

    public  Bitmap bitmapSizeByScall(Bitmap bitmapIn, float scall_zero_to_one_f) {

        // Each side is rounded to the nearest pixel, so 85 px at 0.3 is 25.5 and becomes 26. The
        // false flag turns off bilinear filtering.
        Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmapIn,
                Math.round(bitmapIn.getWidth() * scall_zero_to_one_f),
                Math.round(bitmapIn.getHeight() * scall_zero_to_one_f), false);
        return bitmapOut;
    }
}
