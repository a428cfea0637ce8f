// Stand-in for the Google Maps SDK (its MapView needs Google Play services, which this machine lacks): there is
// no map renderer to load, so initialising does nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
