package com.milarel.kmcarcamcorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The host's part for tests and the Launcher: the phone, its user's grants, moving between screens. */
final class Device {

    private Device() {
    }

    /** The host's geocoder. ShadowGeocoder answers per instance, but the app makes one per lookup: this answers all and counts. */
    @Implements(Geocoder.class)
    public static class Geo {
        static List<Address> answer = new ArrayList<>();
        static int lookups;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            lookups++;
            return answer;
        }

        /** From now on every lookup finds this place. */
        static void answer(String countryCode, String adminArea, String subAdminArea) {
            Address address = new Address(Locale.US);
            address.setCountryCode(countryCode);
            address.setAdminArea(adminArea);
            address.setSubAdminArea(subAdminArea);
            answer = Collections.singletonList(address);
        }
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** A recorder whose encoder refuses the settings. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            throw new IllegalStateException("prepare failed");
        }
    }

    /** The GPS reports a fix at the given place and speed, then the given seconds pass. */
    static void fix(double latitude, double longitude, float metresPerSecond, double seconds) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setSpeed(metresPerSecond);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(l);
        idle(seconds);
    }

    /**
     * A back camera (id 0) and a front camera (id 1), each with 480P, 720P and 1080P, declared as
     * the camera feature; the phone's screen brightness is 128 of 255.
     */
    static void addCameras() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        int[][] sizes = {{CamcorderProfile.QUALITY_480P, 720, 480}, {CamcorderProfile.QUALITY_720P, 1280, 720},
                {CamcorderProfile.QUALITY_1080P, 1920, 1080}};
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            for (int[] size : sizes) {
                ShadowCamcorderProfile.addProfile(id, size[0], ShadowCamcorderProfile.createProfile(
                        30, size[0], 2, 2, 8000000, 30, size[1], size[2], 3, 96000, 44100, 2));
            }
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    static void idle(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /**
     * Starts the app as its launcher does (cameras present, camera permission already granted),
     * lets the splash finish and opens the screen it starts, MainActivity.
     */
    static ActivityController<MainActivity> startMain(Intent launch) {
        addCameras();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        idle(3);
        return follow(MainActivity.class);
    }

    static ActivityController<MainActivity> startMain() {
        return startMain(launcherIntent());
    }

    /** Opens the activity the app started last, which must be of the given class. */
    static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle(0.5);
        return controller;
    }
}
