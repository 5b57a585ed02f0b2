// Stand-in for the fused location provider, which the Google Play services app serves; these
// machines lack it. Updates come from android.location.LocationManager instead.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int mPriority = PRIORITY_HIGH_ACCURACY;
    long mInterval;
    long mFastestInterval;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    /**
     * In milliseconds.
     */
    public void setInterval(long millis) {
        this.mInterval = millis;
    }

    /**
     * In milliseconds. LocationManager has no such limit, so this is only kept.
     */
    public void setFastestInterval(long millis) {
        this.mFastestInterval = millis;
    }
}
