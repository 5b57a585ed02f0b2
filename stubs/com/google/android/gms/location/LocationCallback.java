// Stand-in for the fused location provider, which the Google Play services app serves; these
// machines lack it. Updates come from android.location.LocationManager instead.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
