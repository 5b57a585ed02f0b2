/*
 * Robolectric tests that start SplashScreen with different saved preferences, device makers,
 * locales, permissions and intent extras, then check the preferences it writes, the dialogs it
 * shows and the activity it opens next. setUp puts a collecting handler in place of the JVM's
 * default uncaught-exception handler and saves Build.MANUFACTURER; tearDown restores both and
 * resets MyApplication's static crash flags, because these statics outlive each test. The crash
 * tests send an exception through whatever default handler the app has installed, then read the
 * saved error file and the scheduled alarm.
 */
package com.milarel.kmcarcamcorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** SplashScreen's start (defaults, repairs, camera permission) and the crash restart. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * Gets every throwable that reaches the JVM-level default handler; the crash tests expect
     * exactly the thrown exception here, which shows that the app's handler passes it on after
     * doing its own work.
     */
    private final List<Throwable> handedOn = new ArrayList<>();
    private Thread.UncaughtExceptionHandler jvmHandler;
    private String manufacturer;

    @Before
    public void setUp() {
        // Saved before it is replaced so that tearDown can put it back; a handed-on exception then
        // lands in handedOn instead of the real default handler.
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        // MANUFACTURER is a static field that firstStartDefaultsFollowTheDevice overwrites by
        // reflection, so its value is kept here for tearDown.
        manufacturer = Build.MANUFACTURER;
        Device.addCameras();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        // MyApplication's flags are static and stay set for later tests in the same JVM, so each
        // one goes back to a known value.
        MyApplication.SetSaveError(false);
        MyApplication.setRestartAfterCrash(true);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Device.app());
    }

    private static String internalDir() {
        // The first entry of getExternalFilesDirs(null) is the folder that the tests expect as
        // both the default and the fallback save path.
        return Device.app().getExternalFilesDirs(null)[0].toString();
    }

    private static ActivityController<SplashScreen> splash(Intent intent) {
        // setup() takes the activity through create, start and resume, so SplashScreen's start-up
        // work has already run on return.
        return Robolectric.buildActivity(SplashScreen.class, intent).setup();
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so the next call gives a later
        // start or null; the tests use null to show that nothing else was opened.
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    private static String errorFile() throws Exception {
        // Reads the whole error file as a String in the platform's default charset.
        return new String(Files.readAllBytes(new File(Device.app().getFilesDir(), CustomizedExceptionHandler.ERROR_FILE).toPath()));
    }

    @Test
    public void firstStartWritesDefaultsAsksForCameraThenOpensMain() {
        ActivityController<SplashScreen> splash = splash(Device.launcherIntent());
        SharedPreferences p = prefs();
        assertEquals(1, p.getInt("duration_int", 0));
        assertEquals("0", p.getString("lockGvalue", null));
        assertEquals("km/h", p.getString("unitformat", null));
        assertEquals(120, p.getInt("speedlimit", 0));
        assertEquals("default", p.getString("warningsoundtype", null));
        assertEquals(Device.app().getString(R.string.drivetoofast), p.getString("warningtts", null));
        assertEquals("en", p.getString("language", null));
        assertFalse(p.getBoolean("playTTS", true));
        assertEquals(internalDir(), p.getString("file_storage", null));
        assertEquals(internalDir(), MyApplication.getSavePath());
        // The first-start mark is not written yet; it appears only once the camera is granted and
        // MainActivity opens (see the last assertion).
        assertFalse(p.contains("runfirsttime"));
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the runtime permission request as a started activity with this
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // While the camera is refused, waiting does not open MainActivity.
        Device.idle(5);
        assertNull(nextStarted());

        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
        // Pausing and resuming stands in for coming back from the system permission prompt, now
        // with the camera granted.
        splash.pause().resume();
        Device.idle(3);
        Device.follow(MainActivity.class);
        assertFalse(prefs().getBoolean("runfirsttime", true));
    }

    @Test
    public void cameraRefusedAgainIsExplainedAndAskedAgain() {
        ActivityController<SplashScreen> splash = splash(Device.launcherIntent());
        ShadowActivity.PermissionsRequest first = shadowOf(splash.get()).getLastRequestedPermission();
        // The camera is still refused, so on resume the activity shows an explanation dialog and
        // does not request the permission again; the same request object is still the last one.
        splash.pause().resume();
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Device.app().getString(R.string.app_need_camera_permission), shadowOf(why).getMessage().toString());
        assertSame(first, shadowOf(splash.get()).getLastRequestedPermission());
        // Only the dialog's OK button leads to a new camera request.
        why.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle(0);
        assertNotSame(first, shadowOf(splash.get()).getLastRequestedPermission());
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void firstStartDefaultsFollowTheDevice() {
        // Each pair is a maker and the lockGvalue expected for it; the maker also serves as the
        // failure message.
        String[][] lockG = {{"samsung", "3"}, {"SPRD", "3"}, {"Xiaomi", "5"}, {"HUAWEI", "0"}};
        for (String[] c : lockG) {
            // Clearing the preferences makes every pass a first start again.
            prefs().edit().clear().commit();
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", c[0]);
            splash(Device.launcherIntent());
            assertEquals(c[0], c[1], prefs().getString("lockGvalue", null));
        }
        prefs().edit().clear().commit();
        // A Thai locale together with an installed Google TTS package gives language "th" and
        // playTTS true, against "en" and false in the first test.
        RuntimeEnvironment.setQualifiers("th");
        PackageInfo tts = new PackageInfo();
        tts.packageName = "com.google.android.tts";
        shadowOf(Device.app().getPackageManager()).installPackage(tts);
        splash(Device.launcherIntent());
        assertEquals("th", prefs().getString("language", null));
        assertTrue(prefs().getBoolean("playTTS", false));
    }

    @Test
    public void laterStartRepairsSavedSettings() {
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
        // runfirsttime false marks a later start: the string "10" under duration is expected to
        // come back as duration_int 10, "device" sound to become "default", and autostart and
        // need_location to be switched off.
        prefs().edit().putBoolean("runfirsttime", false).putString("file_storage", internalDir())
                .putString("duration", "10").putString("warningsoundtype", "device")
                .putBoolean("autostart", true).putBoolean("need_location", true).commit();
        splash(Device.launcherIntent());
        assertEquals(10, prefs().getInt("duration_int", 0));
        assertEquals("default", prefs().getString("warningsoundtype", null));
        assertFalse(prefs().getBoolean("autostart", true));
        assertFalse(prefs().getBoolean("need_location", true));
        assertEquals(internalDir(), MyApplication.getSavePath());
        // With a save folder that exists, a later start shows no dialog and starts no service.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(Device.app()).getNextStartedService());
        Device.idle(3);
        Device.follow(MainActivity.class);
    }

    /** LEGACY: there the nested Looper.loop() SplashScreen runs until the notice closes returns at once. */
    @Test
    @LooperMode(LooperMode.Mode.LEGACY)
    public void goneFolderFallsBackToInternalWithNotice() {
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
        // The saved folder does not exist, so the expected path is the internal folder, and the
        // notice shows the sdcard_remove text.
        prefs().edit().putBoolean("runfirsttime", false).putString("file_storage", "/gone/sdcard").commit();
        splash(Device.launcherIntent());
        assertEquals(internalDir(), prefs().getString("file_storage", null));
        assertEquals(internalDir(), MyApplication.getSavePath());
        assertEquals(Device.app().getString(R.string.sdcard_remove),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void uncaughtExceptionIsSavedAndRestartsSplashWithCrash() throws Exception {
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
        splash(Device.launcherIntent());
        Device.idle(3);
        MyApplication.SetSaveError(true);
        // Both flags are set before MainActivity opens.
        MyApplication.setRestartAfterCrash(true);
        Device.follow(MainActivity.class);
        IllegalStateException boom = new IllegalStateException("boom");
        // Calls the current default handler directly, so the test does not depend on a thread
        // actually dying.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

        String saved = errorFile();
        // The expected format is a timestamp line of day, month, day number, time, zone and year,
        // followed by the stack trace, whose first frame lies in this test class.
        assertTrue(saved, saved.matches("(?s)\\w{3} \\w{3} \\d{2} \\d{2}:\\d{2}:\\d{2} .+ \\d{4}\n"
                + "java.lang.IllegalStateException: boom\n\tat com.milarel.kmcarcamcorder.SplashScreenTest.+"));
        // The restart is scheduled as an alarm whose PendingIntent opens SplashScreen with
        // crash=true.
        PendingIntent restart = shadowOf(Device.app().getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().operation;
        assertTrue(shadowOf(restart).isActivityIntent());
        Intent intent = shadowOf(restart).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("crash", false));
        assertEquals(Collections.singletonList(boom), handedOn);
    }

    @Test
    public void handlerInstalledTwiceSavesOnceAndRestartsOnlyWhenAsked() throws Exception {
        MyApplication.SetSaveError(true);
        ActivityController<MainActivity> main = Device.startMain();
        // After MainActivity starts, the default handler is not itself a
        // CustomizedExceptionHandler.
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomizedExceptionHandler);
        MyApplication.SetSaveError(true);
        // Restart is switched off after start-up, so no alarm is expected after the crash.
        MyApplication.setRestartAfterCrash(false);
        main.recreate();
        // Two recreations would install the handler again; the file must still hold "boom" only
        // once.
        main.recreate();
        RuntimeException boom = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        String saved = errorFile();
        // "boom" is saved only once exactly when its first and last positions match.
        assertEquals(saved, saved.indexOf("boom"), saved.lastIndexOf("boom"));
        assertNull(shadowOf(Device.app().getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertEquals(Collections.singletonList(boom), handedOn);
    }

    @Test
    public void crashStartPromptOkOpensMainRecording() {
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
        splash(Device.launcherIntent().putExtra("crash", true));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Only the start of the message is checked against the appcrash text.
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith(Device.app().getString(R.string.appcrash)));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle(0);
        // peek leaves the intent in the queue so that follow can take it.
        assertTrue(shadowOf(Device.app()).peekNextStartedActivity().getBooleanExtra("autostart", false));
        assertTrue(Device.follow(MainActivity.class).get().recording);
        // After OK, the countdown that is still running must not open a second MainActivity.
        Device.idle(7);
        assertNull(nextStarted());
    }

    @Test
    public void crashPromptCountdownAloneOpensMainOnce() {
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
        splash(Device.launcherIntent().putExtra("crash", true));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // Left alone, the countdown closes the prompt and opens MainActivity with autostart, and
        // the null that follows shows it did so only once.
        Device.idle(7);
        assertFalse(prompt.isShowing());
        assertTrue(nextStarted().getBooleanExtra("autostart", false));
        assertNull(nextStarted());
    }
}
