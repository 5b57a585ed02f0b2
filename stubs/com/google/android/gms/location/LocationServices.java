// Stand-in for the fused location provider, which the Google Play services app serves; these
// machines lack it. Updates come from android.location.LocationManager instead.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
