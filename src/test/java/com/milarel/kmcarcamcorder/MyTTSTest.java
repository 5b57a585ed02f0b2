package com.milarel.kmcarcamcorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** MyTTS (issue 7): the new address spoken while recording, the speed warning spoken. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyTTSTest.AreaGeocoder.class)
public class MyTTSTest {

    /** The host's geocoder; ShadowGeocoder's answers are per instance, and the app makes one per lookup. */
    @Implements(Geocoder.class)
    public static class AreaGeocoder {
        static String area = "Santa Clara";

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.US);
            a.setCountryCode("US");
            a.setAdminArea("California");
            a.setSubAdminArea(area);
            return Collections.singletonList(a);
        }
    }

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(MyTTS.class, "instance", null);
        AreaGeocoder.area = "Santa Clara";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.google.android.tts";
        shadowOf(Device.app().getPackageManager()).installPackage(engine);
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static ActivityController<MainActivity> startWithLocation() {
        ActivityController<MainActivity> main = Device.startMain();
        main.get().findViewById(R.id.btn_location).performClick();
        return main;
    }

    private static void drive(float metresPerSecond, double seconds) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(37.35);
        l.setLongitude(-121.95);
        l.setSpeed(metresPerSecond);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(Device.app().getSystemService(LocationManager.class)).simulateLocation(l);
        Device.idle(seconds);
    }

    private static SharedPreferences.Editor warnBySpeech() {
        return PreferenceManager.getDefaultSharedPreferences(Device.app()).edit()
                .putBoolean("speedwarning", true).putString("warningsoundtype", "tts");
    }

    private static ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void newAddressIsSpokenWhileRecording() {
        ActivityController<MainActivity> main = startWithLocation();
        main.get().findViewById(R.id.btn_capture).performClick();
        drive(10, 1);
        assertTrue(tts().getSpokenTextList().isEmpty());
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Collections.singletonList("SANTA CLARA, CALIFORNIA"), tts().getSpokenTextList());
        assertEquals(new Locale("en"), tts().getCurrentLanguage());
    }

    @Test
    public void addressIsSpokenOnlyWhenNewAndRecording() {
        ActivityController<MainActivity> main = startWithLocation();
        drive(10, 31);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        main.get().findViewById(R.id.btn_capture).performClick();
        drive(10, 31);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        AreaGeocoder.area = "San Jose";
        drive(10, 31);
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Collections.singletonList("SAN JOSE, CALIFORNIA"), tts().getSpokenTextList());
    }

    @Test
    public void speedOverLimitSpeaksWarningText() {
        ActivityController<MainActivity> main = startWithLocation();
        warnBySpeech().putString("warningtts", "Slow down").commit();
        main.pause().resume();
        drive(34, 1);
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Collections.singletonList("Slow down"), tts().getSpokenTextList());
    }

    @Test
    public void speedWarningIsSpokenAtTheLimitOncePerMinute() {
        ActivityController<MainActivity> main = startWithLocation();
        warnBySpeech().putString("unitformat", "mph").putInt("speedlimit", 60).commit();
        main.pause().resume();
        drive(26.3f, 1);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        drive(26.9f, 1);
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        drive(30, 59);
        drive(30, 1);
        String text = Device.app().getString(R.string.drivetoofast);
        assertEquals(Arrays.asList(text, text), tts().getSpokenTextList());
    }
}
