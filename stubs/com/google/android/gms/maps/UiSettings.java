// Stand-in for Google Maps, which the Google Play services app serves; these machines lack it.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mZoomControlsEnabled;
    private boolean mMyLocationButtonEnabled;
    private boolean mCompassEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.mZoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.mMyLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        this.mCompassEnabled = enabled;
    }
}
