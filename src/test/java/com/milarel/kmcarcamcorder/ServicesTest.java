/*
 * Exercises the app's background pieces under Robolectric. One path runs from MainActivity's
 * background button through AfterInterstitialAd to the BackgroundVideoRecorder service and its
 * overlay window. Others cover the power-waiting foreground service with its receiver, the
 * StopAutoStart service its notification starts, the reaction to a power-connected broadcast, and
 * MediaLibraryHelper.scanFile against a local media provider. Robolectric does not run started
 * services, so each test reads the intent an activity or notification started, builds the service
 * from it, and moves time on with Device.idle. setUp puts MyApplication back into a paused state
 * with the selected camera at -1 and allows overlays; one test withdraws that.
 */
package com.milarel.kmcarcamcorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Background recording, the power monitor, StopAutoStart, PowerConnect and MediaLibraryHelper. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Shadow of the application; it records the activities and services started and the receivers
     * registered.
     */
    private final ShadowApplication app = shadowOf(Device.app());

    @Before
    public void setUp() {
        // Static app state may be left over from earlier tests, so the activity is marked paused
        // and the selected camera is set back to -1.
        MyApplication.activityPaused();
        MyApplication.setSelectCamera(-1);
        // Background recording needs the overlay permission; it is granted unless a test revokes
        // it.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void backgroundButtonRecordsBehindOverlayUntilIconTapped() {
        ActivityController<MainActivity> main = Device.startMain();
        main.get().findViewById(R.id.btn_background_record).performClick();
        // The main screen closes itself to leave recording in the background.
        assertTrue(main.get().isFinishing());
        // RECORD_AUDIO is not granted in this test, so the ad screen reports the microphone off.
        ServiceController<BackgroundVideoRecorder> service = followToRecorder("Microphone off");
        MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "mediaRecorder");
        // Without the microphone the recorder gets the DEFAULT audio source; the autostart test
        // with sound expects CAMCORDER.
        assertEquals(MediaRecorder.AudioSource.DEFAULT, shadowOf(recorder).getAudioSource());

        View overlay = overlay();
        ((ViewGroup) overlay).getChildAt(0).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(overlay());
        // Stopping brings the main screen back; started from a service context, it must carry
        // FLAG_ACTIVITY_NEW_TASK.
        Intent next = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        service.destroy();
    }

    @Test
    public void backgroundButtonWithOverlayRefusedAsksThenRecordsNothing() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> main = Device.startMain();
        main.get().findViewById(R.id.btn_background_record).performClick();
        // With overlays refused, the button asks for the overlay settings screen for a result
        // instead of recording.
        Intent ask = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        shadowOf(main.get()).receiveResult(ask, Activity.RESULT_CANCELED, null);
        // A cancelled answer only shows a toast.
        assertEquals(Device.app().getString(R.string.allowpermissionoverlay), ShadowToast.getTextOfLatestToast());
        // The application log holds the settings request itself and nothing after it: no ad screen
        // or recorder was started, and the main screen stays open.
        assertEquals(ask, app.getNextStartedActivity());
        assertNull(app.getNextStartedActivity());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void autostartExtraInBackgroundModeRecordsWithSound() {
        // These preferences skip the first-run storage question, fix the language to English, and
        // choose background mode with sound for autostart.
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putBoolean("runfirsttime", false)
                .putString("file_storage", Device.app().getExternalFilesDirs(null)[0].toString()).putString("language", "en")
                .putString("autostartmode", "background").putBoolean("recording_sound", true).commit();
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Started with the autostart extra, the main screen moves to background recording on its
        // own after a short delay, which idling 1.2 s covers.
        Device.startMain(Device.launcherIntent().putExtra("autostart", true));
        Device.idle(1.2);
        ServiceController<BackgroundVideoRecorder> service = followToRecorder("Microphone on");
        MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "mediaRecorder");
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, shadowOf(recorder).getAudioSource());
        service.destroy();
        // Destroying the service releases the recorder and removes the overlay.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(overlay());
    }

    /** AfterInterstitialAd shows the microphone state, then starts the recorder, which records a clip. */
    private ServiceController<BackgroundVideoRecorder> followToRecorder(String microphone) {
        // Follows the activity the previous step started and expects the ad screen with the given
        // microphone text.
        AfterInterstitialAd ad = Device.follow(AfterInterstitialAd.class).get();
        assertEquals(microphone, ((TextView) ad.findViewById(R.id.txt_microphone)).getText().toString());
        // No service starts while the ad screen waits; after 1.6 s of idling it has finished and
        // started the recorder service.
        assertNull(app.getNextStartedService());
        Device.idle(1.6);
        assertTrue(ad.isFinishing());
        Intent start = app.getNextStartedService();
        assertEquals(BackgroundVideoRecorder.class.getName(), start.getComponent().getClassName());
        // The service is built from the recorded intent and given one start command.
        ServiceController<BackgroundVideoRecorder> service =
                Robolectric.buildService(BackgroundVideoRecorder.class, start).create().startCommand(0, 1);
        // It runs in the foreground with a notification titled Background recording.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Background recording", notification.extras.getString(Notification.EXTRA_TITLE));
        // A short idle lets the recorder reach the recording state after the service starts.
        Device.idle(0.1);
        MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "mediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        String path = shadowOf(recorder).getOutputPath();
        // Clips are written straight into MyApplication's save folder as .mp4 files.
        assertEquals(new File(MyApplication.getSavePath()), new File(path).getParentFile());
        assertTrue(path.endsWith(".mp4"));
        assertTrue(overlay() != null);
        return service;
    }

    private static View overlay() {
        // Scans every window the app added and returns the first one of overlay type, or null when
        // there is none; this both finds the icon and checks that it is gone.
        ShadowWindowManagerImpl windows = Shadow.extract(Device.app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void powerMonitorOpensAppOnPowerAndStopsFromItsNotification() throws Exception {
        // Started directly, the monitor posts a low-importance foreground notification and
        // registers a receiver.
        ServiceController<ForegroundServiceCheckPower> monitor =
                Robolectric.buildService(ForegroundServiceCheckPower.class).create().startCommand(0, 1);
        Notification notification = shadowOf(monitor.get()).getLastForegroundNotification();
        assertEquals("Waiting for power to be connected", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NotificationManager.IMPORTANCE_LOW, Device.app().getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()).getImportance()); // shown, not blocked
        // The monitor's receiver is an inner class of ForegroundServiceCheckPower, so it is found
        // by its enclosing class, with the last match winning, and then called directly.
        BroadcastReceiver receiver = null;
        for (ShadowApplication.Wrapper wrapper : app.getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver().getClass().getEnclosingClass() == ForegroundServiceCheckPower.class) {
                receiver = wrapper.getBroadcastReceiver();
            }
        }
        Intent power = new Intent(Intent.ACTION_POWER_CONNECTED);

        // The autostart preference has not been set yet, so power alone opens nothing.
        receiver.onReceive(Device.app(), power);
        assertNull(app.getNextStartedActivity());
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putBoolean("autostart", true).commit();
        shadowOf(Device.app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // With autostart on but the keyguard locked, still nothing opens; only once unlocked does
        // SplashScreen start with the autostart extra.
        receiver.onReceive(Device.app(), power);
        assertNull(app.getNextStartedActivity());
        shadowOf(Device.app().getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        receiver.onReceive(Device.app(), power);
        Intent splash = app.getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("autostart", false));

        // StopAutoStart is expected to stop the monitor, so the activity manager lists the monitor
        // as running first.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(Device.app(), ForegroundServiceCheckPower.class);
        shadowOf(Device.app().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // Tapping the notification starts StopAutoStart; creating that service stops the monitor
        // and then stops itself.
        notification.contentIntent.send();
        Intent stop = app.getNextStartedService();
        ServiceController<StopAutoStart> stopper = Robolectric.buildService(StopAutoStart.class, stop).create();
        assertEquals(ForegroundServiceCheckPower.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(stopper.get()).isStoppedBySelf());
        monitor.destroy();
        // Once the monitor is destroyed, its receiver is no longer registered.
        for (ShadowApplication.Wrapper wrapper : app.getRegisteredReceivers()) {
            assertTrue(wrapper.getBroadcastReceiver() != receiver);
        }
    }

    @Test
    public void powerConnectOpensSplashOnlyWhenNoScreenShows() {
        // A SplashScreen is in the foreground; whatever it started on the way up is cleared so
        // that only reactions to the broadcast are seen.
        ActivityController<SplashScreen> shown = Robolectric.buildActivity(SplashScreen.class, Device.launcherIntent()).setup();
        app.clearNextStartedActivities();
        // Power connecting while a screen is showing starts nothing; idling lets the broadcast be
        // delivered before the check.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Device.idle(0.1);
        assertNull(app.getNextStartedActivity());
        // Once the screen is paused, the same broadcast opens SplashScreen with the autostart
        // extra.
        shown.pause();
        Device.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Device.idle(0.1);
        Intent splash = app.getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("autostart", false));
    }

    @Test
    public void scanFileReportsUriOrError() throws Exception {
        // Registers MediaStoreOfDevice under the media authority, so the helper's scan request
        // reaches it.
        Robolectric.setupContentProvider(MediaStoreOfDevice.class, "media");
        File clip = new File(Device.app().getFilesDir(), "clip.mp4");
        // A one-byte clip makes the file exist as a regular file.
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(1);
        }
        MediaLibraryHelper helper = new MediaLibraryHelper(Device.app());
        final Uri[] result = new Uri[1];
        // The success callback may come on another thread, so the test waits up to 5 s on a latch.
        final CountDownLatch done = new CountDownLatch(1);
        helper.scanFile(clip, new MediaLibraryHelper.OnMediaScanListener() {
            @Override
            public void onSuccess(Uri uri) {
                result[0] = uri;
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The Uri is the one MediaStoreOfDevice returns for an existing file.
        assertEquals(Uri.parse("content://media/external/video/media/7"), result[0]);

        final int[] errors = new int[1];
        MediaLibraryHelper.OnMediaScanListener failing = new MediaLibraryHelper.OnMediaScanListener() {
            @Override
            public void onSuccess(Uri uri) {
                throw new AssertionError(uri);
            }

            @Override
            public void onError() {
                errors[0]++;
            }
        };
        // A missing file and a directory both fail, each reporting onError once; both are counted
        // by the time the second call returns, with no waiting.
        helper.scanFile(new File(Device.app().getFilesDir(), "gone.mp4"), failing);
        helper.scanFile(Device.app().getFilesDir(), failing);
        assertEquals(2, errors[0]);
    }

    /** The device's media provider: answers a scan of an existing file with its content Uri. */
    public static class MediaStoreOfDevice extends ContentProvider {
        /**
         * Answers only the scan_file method, and only when the argument names an existing regular
         * file; any other call gets an empty Bundle with no EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if ("scan_file".equals(method) && new File(arg).isFile()) {
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/7"));
            }
            return out;
        }

        /**
         * The remaining provider methods do nothing: nothing is queried, typed or stored.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }
}
