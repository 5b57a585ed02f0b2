// Stand-in for Google Maps, which the Google Play services app serves; these machines lack it.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        this.mResourceId = resourceId;
    }
}
