// Stand-in for Google Maps, which the Google Play services app serves; these machines lack it.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final BitmapDescriptor mIcon;
    private final List<Marker> mMapMarkers;

    /**
     * Made by GoogleMap.addMarker; mapMarkers is the map's list of markers, which remove leaves.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        this.mPosition = options.mPosition;
        this.mTitle = options.mTitle;
        this.mIcon = options.mIcon;
        this.mMapMarkers = mapMarkers;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
