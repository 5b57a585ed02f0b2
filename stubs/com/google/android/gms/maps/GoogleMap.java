// Stand-in for Google Maps, which the Google Play services app serves; these machines lack it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state: camera, markers, traffic layer and UI settings. Nothing is drawn. The camera
 * starts over (0, 0) at zoom 0, the whole world.
 */
public final class GoogleMap {
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0f, 0f);
    private boolean mTrafficEnabled = false;
    private OnMapClickListener mOnMapClickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.mTrafficEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mOnMapClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.applyTo(mCameraPosition);
    }

    /**
     * With nothing drawn there is nothing to animate: the camera moves at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    void tap() {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(mCameraPosition.target);
        }
    }
}
