// Stand-in for Google Maps, which the Google Play services app serves; these machines lack it.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    boolean mDraggable = false;
    boolean mVisible = true;
    BitmapDescriptor mIcon;
    String mTitle;
    float mAnchorU = 0.5f;
    float mAnchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.mPosition = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.mDraggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.mVisible = visible;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.mIcon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.mTitle = title;
        return this;
    }

    /**
     * The point of the icon, as fractions of its width and height, that sits on the position.
     */
    public MarkerOptions anchor(float u, float v) {
        this.mAnchorU = u;
        this.mAnchorV = v;
        return this;
    }
}
