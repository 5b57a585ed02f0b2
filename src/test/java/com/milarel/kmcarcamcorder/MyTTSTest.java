/*
 * Drives MainActivity through location updates under Robolectric and checks what MyTTS speaks. It
 * speaks a place name only once recording is on and the geocoded address changes. It speaks the
 * speed warning text once the speed passes the limit, and again no sooner than a minute later.
 * Before the screen starts, each test resets the MyTTS singleton, has Device.Geo answer geocoding
 * with a set place, installs a speech engine package and grants fine location; location is then
 * switched on from the screen's button.
 */
package com.milarel.kmcarcamcorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** MyTTS: the new address spoken while recording, the speed warning spoken. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Geo.class)
public class MyTTSTest {

    @Before
    public void setUp() {
        // Clears the cached MyTTS so no engine or spoken list carries over from an earlier test.
        ReflectionHelpers.setStaticField(MyTTS.class, "instance", null);
        Device.Geo.answer("US", "California", "Santa Clara");
        // AsyncTasks run inline on the calling thread, so any work they start has finished by the
        // next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With this package installed, the app finds a speech engine on the device.
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.google.android.tts";
        shadowOf(Device.app().getPackageManager()).installPackage(engine);
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static ActivityController<MainActivity> startWithLocation() {
        ActivityController<MainActivity> main = Device.startMain();
        // Location is switched on from the button, as a user would, before any position is sent.
        main.get().findViewById(R.id.btn_location).performClick();
        return main;
    }

    /** A fix in Santa Clara. */
    private static void drive(float metresPerSecond, double seconds) {
        Device.fix(37.35, -121.95, metresPerSecond, seconds);
    }

    private static SharedPreferences.Editor warnBySpeech() {
        return PreferenceManager.getDefaultSharedPreferences(Device.app()).edit()
                .putBoolean("speedwarning", true).putString("warningsoundtype", "tts");
    }

    private static ShadowTextToSpeech tts() {
        // Shadow of the app's most recent engine; the tests check getLastTextToSpeechInstance for
        // null directly while nothing should have been spoken.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void addressIsSpokenOnlyWhenNewAndRecording() {
        ActivityController<MainActivity> main = startWithLocation();
        drive(10, 31);
        // Not recording yet, so nothing has been spoken and no engine exists.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        main.get().findViewById(R.id.btn_capture).performClick();
        drive(10, 31);
        // Recording now, but the address is the one already known, so it stays silent.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        Device.Geo.answer("US", "California", "San Jose");
        drive(10, 31);
        // The engine reports ready only here, and the spoken list is read after this success; the
        // place is spoken upper-case as locality then region.
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Collections.singletonList("SAN JOSE, CALIFORNIA"), tts().getSpokenTextList());
        assertEquals(new Locale("en"), tts().getCurrentLanguage());
    }

    @Test
    public void speedWarningIsSpokenAtTheLimitOncePerMinute() {
        ActivityController<MainActivity> main = startWithLocation();
        warnBySpeech().putString("warningtts", "Slow down").putString("unitformat", "mph").putInt("speedlimit", 60).commit();
        // The screen is paused and resumed after the settings are written, so the new warning
        // settings are in place before the first position arrives.
        main.pause().resume();
        // 60 mph is about 26.82 m/s, so 26.3 m/s (about 58.8 mph) is under the limit and 26.9 m/s
        // (about 60.2 mph) is just over it.
        drive(26.3f, 1);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        drive(26.9f, 1);
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // These two updates come 59 s and then 60 s after the first warning, and the list ends
        // with exactly two warnings.
        drive(30, 59);
        drive(30, 1);
        assertEquals(Arrays.asList("Slow down", "Slow down"), tts().getSpokenTextList());
    }
}
