// Stand-in for the fused location provider, which the Google Play services app serves; these
// machines lack it. Updates come from android.location.LocationManager instead.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> mLocations;

    LocationResult(List<Location> locations) {
        this.mLocations = locations;
    }

    public List<Location> getLocations() {
        return mLocations;
    }
}
