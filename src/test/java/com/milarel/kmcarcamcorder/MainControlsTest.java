/*
 * Robolectric tests that drive MainActivity through one ActivityController per test and check its
 * on-screen controls: clock, battery, g-sensor, brightness, location with speed and address, speed
 * warnings, microphone, spoken announcements and exit. Device supplies the application, scheduler
 * idling and location fixes, and Device.Geo is installed as a shadow whose static answer list and
 * lookups counter the tests set and read. Settings are written to the default SharedPreferences,
 * and the activity is then paused and resumed before the tests assert on the new behaviour. The
 * helpers click, press, battery and grant each idle the scheduler briefly after acting, so work
 * the activity posts has run before the next assertion.
 */
package com.milarel.kmcarcamcorder;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToneGenerator.getPlayedTones;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;



import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** MainActivity's controls: clock, sensors, brightness, location, speed warning, microphone, speech, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Geo.class)
public class MainControlsTest {
    /**
     * Kept as a controller rather than a bare activity so tests can drive pause, resume, stop and
     * destroy; set by start(), so every test must call start() before any view helper.
     */
    private ActivityController<MainActivity> main;

    /**
     * Device.Geo's fields are static and outlive a test, so the canned geocoder answer and the
     * lookup count are cleared before each test.
     */
    @Before
    public void setUp() {
        Device.Geo.answer = new ArrayList<>();
        Device.Geo.lookups = 0;
        // Makes AsyncTask work run inline on the calling thread, so results are on screen as soon
        // as the triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void mainScreenShowsClockBatteryAndGSensor() throws Exception {
        SensorManager sm = Device.app().getSystemService(SensorManager.class);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        start();
        prefs().edit().putString("dateformat", "yyyy-MM-dd").putString("timeformat", "HH:mm").commit();
        // The new date and time formats are expected to apply only after a pause/resume cycle.
        main.pause().resume();
        Device.idle(1);
        Date shown = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text(R.id.txt_clock));
        // The format has minute resolution, and the clock may tick between update and read, so a
        // two-minute tolerance is allowed.
        assertTrue(Math.abs(System.currentTimeMillis() - shown.getTime()) < 120_000);

        // Charging and full both give the charging icon, and discharging gives the standard one;
        // the percent text is the level plus "%".
        battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("57%", text(R.id.txt_battery_percent));
        assertEquals(R.drawable.ic_battery_charging_full_white_24dp, icon(R.id.img_battery));
        battery(56, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(R.drawable.ic_battery_std_white_24dp, icon(R.id.img_battery));
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(R.drawable.ic_battery_charging_full_white_24dp, icon(R.id.img_battery));

        // Magnitudes are 9.8, 19.6 and 4.9 m/s², that is 1.0, 2.0 and 0.5 G: the live reading
        // shows the last one (0.5G) while maxg keeps the peak (2.0G).
        float[][] readings = {{0, 0, 9.8f}, {0, 19.6f, 0}, {4.9f, 0, 0}};
        for (float[] values : readings) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, values).build());
        }
        assertEquals("0.5G", text(R.id.gsensor));
        assertEquals("2.0G", text(R.id.maxg));
    }

    @Test
    public void leftMainScreenStopsItsClock() throws Exception {
        start();
        // After destroy the clock must stop updating, so its text is sampled once here and
        // compared after real and scheduled time has both passed.
        main.pause().stop().destroy();
        String clock = text(R.id.txt_clock);
        Thread.sleep(1100); // the clock shows the phone's time
        Device.idle(1.1);
        assertEquals(clock, text(R.id.txt_clock));
    }

    @Test
    public void brightnessSliderSetsWindowAndIsSaved() {
        // 128/255 ≈ 0.502, which the slider shows as progress 50 and the window as brightness 0.5.
        start(); // the phone's system brightness is 128 of 255
        SeekBar bar = v(R.id.seekbar_brightness);
        assertEquals(50, bar.getProgress());
        assertEquals(0.5f, main.get().getWindow().getAttributes().screenBrightness, 0.001f);

        // x lies 70% of the way along the track between the paddings, so a tap there should land
        // near progress 70; the check allows 65 to 75.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.7f;
        touch(bar, MotionEvent.ACTION_DOWN, x);
        touch(bar, MotionEvent.ACTION_UP, x);
        int dragged = bar.getProgress();
        assertTrue(dragged >= 65 && dragged <= 75);
        // The dragged value is saved under "app_brightness" and applied to the window as
        // progress/100.
        assertEquals(dragged, prefs().getInt("app_brightness", -1));
        assertEquals(dragged / 100f, main.get().getWindow().getAttributes().screenBrightness, 0.001f);

        // Set in code only, not saved, so after resume the saved dragged value must come back.
        bar.setProgress(10);
        main.pause().resume();
        assertEquals(dragged, bar.getProgress());
    }

    @Test
    public void exitAsksFirstAndOkFinishesAlsoOnBack() {
        start();
        click(R.id.btn_exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.get().getString(R.string.message_exit_program), shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.get().isFinishing());

        // A full down/up Back sequence must open a new exit dialog rather than closing the
        // activity directly.
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, back);
        press(back, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void imageButtonsShadeWhilePressed() {
        start();
        ImageView exit = v(R.id.btn_exit);
        touch(exit, MotionEvent.ACTION_DOWN, 1);
        // Pressed image buttons get a translucent black tint, but the capture button gets a solid
        // red one; both are removed on up or cancel.
        assertEquals(new PorterDuffColorFilter(Color.argb(120, 0, 0, 0), PorterDuff.Mode.SRC_ATOP), exit.getColorFilter());
        touch(exit, MotionEvent.ACTION_UP, 1);
        assertNull(exit.getColorFilter());

        ImageView capture = v(R.id.btn_capture);
        touch(capture, MotionEvent.ACTION_DOWN, 1);
        assertEquals(new PorterDuffColorFilter(Color.rgb(213, 0, 0), PorterDuff.Mode.SRC_ATOP), capture.getColorFilter());
        touch(capture, MotionEvent.ACTION_CANCEL, 1);
        assertNull(capture.getColorFilter());
    }

    @Test
    public void locationOnAsksPermissionThenShowsFixSpeedAndAddress() {
        start();
        click(R.id.btn_location);
        // Clicking location first requests ACCESS_FINE_LOCATION and leaves "need_location" false
        // until the grant arrives.
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        assertFalse(prefs().getBoolean("need_location", true));
        grant(asked);
        assertTrue(prefs().getBoolean("need_location", false));
        assertEquals(R.drawable.ic_location_on_48, icon(R.id.btn_location));

        network(true);
        Device.Geo.answer("TH", "Bangkok", "Pathum Wan");
        fix(25f);
        // Coordinates print with five decimals; speed 25 m/s × 3.6 = 90 km/h; the address is the
        // upper-cased sub-admin and admin areas.
        assertEquals("Lat : 13.75630 Lon : 100.50180", text(R.id.txt_latlon));
        assertEquals("90", text(R.id.txtspeed));
        assertEquals("PATHUM WAN, BANGKOK", text(R.id.txt_address));
        assertEquals(View.VISIBLE, v(R.id.txt_address).getVisibility());

        click(R.id.btn_location);
        assertFalse(prefs().getBoolean("need_location", true));
        assertEquals(R.drawable.ic_location_off_48, icon(R.id.btn_location));
        // With location off, a new fix of 5 m/s (18 km/h) must not replace the shown 90.
        fix(5f);
        assertEquals("90", text(R.id.txtspeed));
    }

    @Test
    public void fixNearZeroOnAGermanPhoneKeepsLeadingZeroAndIsLookedUp() {
        Locale phone = Locale.getDefault();
        // The German locale uses a comma decimal separator, so the expected dotted text proves the
        // lat/lon formatting does not follow the default locale; the default is restored in
        // finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            start();
            locationOn();
            network(true);
            Device.fix(51.5074, -0.1278, 10f, 1.1);
            // -0.1278 must print as "-0.12780" with its leading zero, and the fix must still cause
            // one geocoder lookup.
            assertEquals("Lat : 51.50740 Lon : -0.12780", text(R.id.txt_latlon));
            assertEquals(1, Device.Geo.lookups);
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void locationTurnedOffInSettingsStopsUpdates() {
        start();
        locationOn();
        fix(25f);
        // Location is switched off through the setting instead of the button; after resume the
        // address line shows the off message and fixes no longer change the speed.
        prefs().edit().putBoolean("need_location", false).commit();
        main.pause().resume();
        assertEquals(main.get().getString(R.string.location_update_off), text(R.id.txt_address));
        fix(5f);
        assertEquals("90", text(R.id.txtspeed));
    }

    @Test
    public void recordedClipLogsTheFixAddressAndSpeed() throws Exception {
        SensorManager sm = Device.app().getSystemService(SensorManager.class);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        start();
        locationOn();
        network(true);
        Device.Geo.answer("TH", "Bangkok", "Pathum Wan");
        // A 1 G reading is sent so the log entry has a g value.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {0, 0, 9.8f}).build());
        fix(25f);
        click(R.id.btn_capture);
        // A fix during recording, so the clip's per-second log has an entry carrying it.
        fix(25f);
        // The recorder's output path is read through the private "mediaRecorder" field; it must be
        // taken before the second capture click stops recording.
        String clip = shadowOf((MediaRecorder) ReflectionHelpers.getField(main.get(), "mediaRecorder")).getOutputPath();
        click(R.id.btn_capture);
        // The log sits beside the clip with ".mp4" replaced by ".json", and its last entry must
        // hold the latest fix's text, with " km/h" after the speed.
        JSONArray log = new JSONArray(new String(Files.readAllBytes(Paths.get(clip.replace(".mp4", ".json")))));
        JSONObject second = log.getJSONObject(log.length() - 1);
        assertEquals("Lat : 13.75630 Lon : 100.50180", second.getString("latlon"));
        assertEquals("PATHUM WAN, BANGKOK", second.getString("address"));
        assertEquals("90 km/h", second.getString("speed"));
    }

    @Test
    public void speedInChosenUnitAndCarIconAboveHundredTwenty() {
        start();
        locationOn();
        // 33.4 × 3.6 = 120.24 km/h shows "120" with the car icon; 33.7 × 3.6 = 121.32 shows "121"
        // and switches to the airplane icon.
        fix(33.4f);
        assertEquals("120", text(R.id.txtspeed));
        assertEquals(R.drawable.ic_directions_car_white_24dp, icon(R.id.image_car));
        fix(33.7f);
        assertEquals("121", text(R.id.txtspeed));
        assertEquals(R.drawable.ic_airplanemode_active_white_24dp, icon(R.id.image_car));

        // In mph, 120.24 km/h ÷ 1.609 ≈ 74.7, shown rounded as "75".
        prefs().edit().putString("unitformat", "mph").commit();
        main.pause().resume();
        assertEquals("mph", text(R.id.unit));
        fix(33.4f);
        assertEquals("75", text(R.id.txtspeed));
    }

    @Test
    public void speedBoxShowsAgainWhenRecordSpeedIsTurnedBackOn() {
        start();
        // Turning "recording_speed" off hides the speed box as INVISIBLE, keeping its space;
        // turning it back on must show it again.
        prefs().edit().putBoolean("recording_speed", false).commit();
        main.pause().resume();
        assertEquals(View.INVISIBLE, v(R.id.layout_speed).getVisibility());
        prefs().edit().putBoolean("recording_speed", true).commit();
        main.pause().resume();
        assertEquals(View.VISIBLE, v(R.id.layout_speed).getVisibility());
    }

    @Test
    public void shortAddressLineOfAThaiPlaceGivesItsAdminArea() {
        Address place = new Address(Locale.US);
        place.setCountryCode("TH");
        place.setAdminArea("Bangkok");
        place.setAddressLine(0, "Siam, Bangkok");
        // GetGeoCoder is called directly here, with Device.Geo returning this one address; "Siam,
        // Bangkok" is a short address line.
        Device.Geo.answer = Collections.singletonList(place);
        Location at = new Location("gps");
        Locale app = MyApplication.getLocale();
        try {
            MyApplication.setLocale(new Locale("th"));
            // In Thai the admin area is returned as written; in English it is upper-cased, and the
            // second element is "th" both times.
            assertArrayEquals(new String[] {"Bangkok", "th"}, new GetGeoCoder(Device.app(), at).getGeocoderAddress());
            MyApplication.setLocale(Locale.ENGLISH);
            assertArrayEquals(new String[] {"BANGKOK", "th"}, new GetGeoCoder(Device.app(), at).getGeocoderAddress());
        } finally {
            MyApplication.setLocale(app);
        }
    }

    @Test
    public void addressLookedUpOnlyOnlineAndAtMostEveryThirtySeconds() {
        start();
        locationOn();
        network(false);
        // Offline, a fix must not call the geocoder: lat/lon stays visible and the address line is
        // GONE; a null network info counts as offline too.
        fix(10f);
        assertEquals(0, Device.Geo.lookups);
        assertEquals(View.VISIBLE, v(R.id.txt_latlon).getVisibility());
        assertEquals(View.GONE, v(R.id.txt_address).getVisibility());
        shadowOf(Device.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fix(10f);
        assertEquals(0, Device.Geo.lookups);

        network(true);
        // Two fixes back-to-back online give one lookup; only after 30 seconds of scheduler time
        // does the next fix look up again.
        fix(10f);
        fix(10f);
        assertEquals(1, Device.Geo.lookups);
        Device.idle(30);
        fix(10f);
        assertEquals(2, Device.Geo.lookups);
    }

    @Test
    public void speedWarningBeepsAtTheLimitOncePerMinute() {
        start();
        locationOn();
        // With "speedwarning" off, even 120 km/h plays no tone.
        fix(33.4f);
        assertTrue(getPlayedTones().isEmpty());

        prefs().edit().putBoolean("speedwarning", true).commit();
        main.pause().resume();
        TextView speed = v(R.id.txtspeed);
        // 33.1 m/s = 119.16 km/h, below the limit: no beep.
        fix(33.1f);
        assertEquals("119", speed.getText().toString());
        assertTrue(getPlayedTones().isEmpty());
        // 120 km/h beeps once with TONE_PROP_BEEP and starts an animation on the speed text.
        fix(33.4f);
        assertEquals(1, getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, getPlayedTones().get(0).type());
        assertNotNull(speed.getAnimation());
        // 144 km/h within the same minute does not beep again; 20 m/s = 72 km/h, below the limit,
        // clears the animation.
        fix(40f);
        assertEquals(1, getPlayedTones().size());
        fix(20f);
        assertNull(speed.getAnimation());
        // After 60 seconds of scheduler time, reaching 120 km/h beeps a second time.
        Device.idle(60);
        fix(33.4f);
        assertEquals(2, getPlayedTones().size());
    }

    @Test
    public void deviceWarningSoundIsCutAndReleasedAfterFourSecondsShortOrLong() {
        // Robolectric's MediaPlayer shadow needs media info registered for a data source, so the
        // default alarm URI is wrapped as a DataSource and given info in the loop.
        DataSource alarm = DataSource.toDataSource(Device.app(), Settings.System.DEFAULT_ALARM_ALERT_URI);
        ShadowMediaPlayer.setCreateListener((p, player) -> player.setInvalidStateBehavior(
                ShadowMediaPlayer.InvalidStateBehavior.EMULATE)); // as on a phone, a call in a wrong state throws
        Device.app().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        start();
        prefs().edit().putBoolean("speedwarning", true).putString("warningsoundtype", "device").commit();
        main.pause().resume();
        locationOn();
        // One alarm sound shorter than four seconds (2000 ms) and one longer (10000 ms); in both
        // the player must have reached END, that is released, after the idle.
        for (int length : new int[] {2000, 10000}) {
            ShadowMediaPlayer.addMediaInfo(alarm, new ShadowMediaPlayer.MediaInfo(length, 0));
            fix(33.4f);
            MediaPlayer player = ReflectionHelpers.getField(main.get(), "mMediaPlayer");
            Device.idle(3);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
            // Moves past the once-per-minute warning window so the next loop pass warns again.
            Device.idle(60);
        }
    }

    @Test
    public void microphoneAsksPermissionThenToggles() {
        start();
        // The mic starts off; the first click asks for RECORD_AUDIO and only the grant turns
        // "recording_sound" on, with a toast.
        assertEquals(R.drawable.ic_mic_off_white_48dp, icon(R.id.btn_microphone));
        click(R.id.btn_microphone);
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        assertArrayEquals(new String[] {RECORD_AUDIO}, asked.requestedPermissions);
        assertFalse(prefs().getBoolean("recording_sound", true));
        grant(asked);
        assertTrue(prefs().getBoolean("recording_sound", false));
        assertEquals(R.drawable.ic_mic_white_48dp, icon(R.id.btn_microphone));
        assertEquals(main.get().getString(R.string.record_audio), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_microphone);
        assertFalse(prefs().getBoolean("recording_sound", true));
        assertEquals(R.drawable.ic_mic_off_white_48dp, icon(R.id.btn_microphone));
    }

    @Test
    public void spokenAnnouncementsNeedTheTtsPackage() {
        start();
        click(R.id.button_sound);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Without the TTS package, clicking the sound button offers an install and leaves
        // "playTTS" false.
        assertEquals(main.get().getString(R.string.need_to_install_program), shadowOf(offer).getMessage().toString());
        assertFalse(prefs().getBoolean("playTTS", true));
        press(offer, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The first offer opens the Play Store app link for the TTS package.
        assertEquals("market://details?id=com.google.android.tts", store.getDataString());
        // From here an intent no activity resolves is not started, and only the web Play Store
        // link has a resolver, so the second offer must fall back to that web link.
        shadowOf(Device.app()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"));
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(web, browser);
        click(R.id.button_sound);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(web.getData(), shadowOf(Device.app()).getNextStartedActivity().getData());

        PackageInfo tts = new PackageInfo();
        tts.packageName = "com.google.android.tts";
        // Once the TTS package is installed the button toggles "playTTS" directly, without the
        // dialog.
        shadowOf(Device.app().getPackageManager()).installPackage(tts);
        click(R.id.button_sound);
        assertTrue(prefs().getBoolean("playTTS", false));
        assertEquals(R.drawable.ic_volume_up_white_48dp, icon(R.id.button_sound));
        assertEquals(main.get().getString(R.string.say), ShadowToast.getTextOfLatestToast());
        click(R.id.button_sound);
        assertFalse(prefs().getBoolean("playTTS", true));
        assertEquals(R.drawable.ic_volume_off_white_48dp, icon(R.id.button_sound));
    }

    private void start() {
        main = Device.startMain();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Device.app());
    }

    private <T extends View> T v(int id) {
        return main.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        v(id).performClick();
        // A short idle after each click lets work posted by the click handler run.
        Device.idle(0.1);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Device.idle(0.1);
    }

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Touch at x, halfway down the view; down and event time are both now.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0));
    }

    private void grant(ShadowActivity.PermissionsRequest asked) {
        // Grants in the shadow app, then delivers the result to the activity by hand, as if the
        // user had accepted.
        shadowOf(Device.app()).grantPermissions(asked.requestedPermissions);
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Device.idle(0.1);
    }

    private static void battery(int level, int status) {
        // Sent as an ordinary broadcast with level and status extras, as the battery receiver
        // expects.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
        Device.idle(0.1);
    }

    private void locationOn() {
        // Granting beforehand makes the location click turn location on without a permission
        // request.
        shadowOf(Device.app()).grantPermissions(ACCESS_FINE_LOCATION);
        click(R.id.btn_location);
    }

    private static void network(boolean on) {
        // Wi-Fi info whose connected state and connected flag follow on; it is always marked
        // available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on);
        shadowOf(Device.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** A fix in Bangkok. */
    private static void fix(float metresPerSecond) {
        // Bangkok coordinates that format as "Lat : 13.75630 Lon : 100.50180"; only the speed in
        // m/s varies per call.
        Device.fix(13.7563, 100.5018, metresPerSecond, 1.1);
    }
}
