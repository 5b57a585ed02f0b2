package com.milarel.kmcarcamcorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import timber.log.Timber;

/**
 * Location updates tied to a lifecycle. They start on resume and stop on pause, but only while
 * needLocation is true.
 */
public class KMLocation implements LifecycleObserver {
    private Context mContext;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private boolean needLocation = false;
    private int mInterval;
    private int mFastInterval;

    interface LocationChangeCallback {
        void onLocationChanged(Location result);
    }

    /**
     * Both intervals are in milliseconds. The observer is added last because addObserver can
     * dispatch ON_RESUME at once, and that needs the client and request from initiate.
     */
    public KMLocation(Context context, Lifecycle lifecycle, int MilliSecondsInterval, int MilliSecondsFastestInterval, LocationChangeCallback locationChangeCallback) {
        this.mContext = context;
        this.mInterval = MilliSecondsInterval;
        this.mFastInterval = MilliSecondsFastestInterval;
        initiate(locationChangeCallback);
        lifecycle.addObserver(this);
    }
    /**
     * Takes effect right away, whatever the lifecycle state. It is also the flag that later
     * ON_RESUME events check.
     */
    public void setNeedLocation(boolean needLocation){
        this.needLocation = needLocation;
        if(needLocation){
            startLocationUpdates();
        } else {
            stopLocationUpdates();
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void stopLocationUpdates() {
        Timber.i("stopLocationUpdates");
        // Safe to call when no updates were requested. It also runs on every pause, even when
        // needLocation is false.
        mFusedLocationClient.removeLocationUpdates(locationCallback);
    }
    @SuppressLint("MissingPermission")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void startLocationUpdates() {
        // Either fine or coarse permission is enough to continue. The log line names only fine.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.i("ACCESS_FINE_LOCATION not granted");
            return;
        }
        if(this.needLocation == true){
            // A null looper delivers callbacks on the calling thread's looper, which is the main
            // thread for lifecycle events.
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null /* Looper */);
            Timber.i("startLocationUpdates");
        }
    }
    private void initiate(final LocationChangeCallback locationChangeCallback){

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

        locationRequest = LocationRequest.create();
        // Sets the desired interval for active location updates. This interval is inexact. You may not receive updates at all if
        // no location sources are available, or you may receive them slower than requested. You may also receive updates
        // faster than requested if other applications are requesting location at a faster interval.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(mInterval);
        // Sets the fastest rate for active location updates. This interval is exact, and your application will never
        // receive updates faster than this value.
        locationRequest.setFastestInterval(mFastInterval);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null) {
                    // only the first location of the result is reported
                    for (Location location : locationResult.getLocations()) {
                        locationChangeCallback.onLocationChanged(location);
                        break;
                    }
                }
            }
        };
    }
}
