// Stand-in for Google Maps, which the Google Play services app serves; these machines lack it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition applyTo(CameraPosition current) {
                return cameraPosition;
            }
        };
    }

    /**
     * Moves the target only; zoom and bearing stay.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition applyTo(CameraPosition current) {
                return new CameraPosition(latLng, current.zoom, current.bearing);
            }
        };
    }

    /**
     * Moves the target and sets the zoom; the bearing stays.
     */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition applyTo(CameraPosition current) {
                return new CameraPosition(latLng, zoom, current.bearing);
            }
        };
    }
}
