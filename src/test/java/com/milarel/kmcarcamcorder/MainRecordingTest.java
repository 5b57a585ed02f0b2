/*
 * Robolectric tests for MainActivity's recording side: camera preview, starting and stopping clips
 * with their per-second JSON log, clip rotation, locking by button or g-force, storage checks and
 * cleanup, camera switching, and power-driven start and stop. Each test goes through start(),
 * which installs cameras, camera permission and an accelerometer, runs SplashScreen, writes the
 * given settings, and follows the launch to MainActivity. State inside the activity is read
 * through reflection on fields such as "mediaRecorder" and "mCamera", and files are checked
 * through helpers that derive a clip's .json or _Locked siblings from its .mp4 name. Storage tests
 * build sparse files of chosen sizes so that size rules can be checked without using real disk
 * space.
 */
package com.milarel.kmcarcamcorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

/** Main screen: preview, recording with its per-second json, clip rotation, locking, storage, camera switch, power. */
@RunWith(RobolectricTestRunner.class)
public class MainRecordingTest {

    /**
     * One gibibyte (2^30 bytes), for sizing test files against the "storagesize" setting.
     */
    private static final long GIB = 1L << 30;

    @Test
    public void previewRunsOnMainScreen() {
        MainActivity main = start(Device.launcherIntent());
        ViewGroup frame = main.findViewById(R.id.camera_preview);
        // The preview is expected to be the first child of the camera_preview frame, attached as
        // the opened camera's preview display; camera id 0 is the one opened first.
        CameraPreview preview = (CameraPreview) frame.getChildAt(0);
        Camera camera = ReflectionHelpers.getField(preview, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(preview.getHolder(), shadowOf(camera).getPreviewDisplay());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void captureRecordsClipAndStopWritesOneJsonEntryPerSecond() throws Exception {
        MainActivity main = start(Device.launcherIntent());
        main.findViewById(R.id.btn_capture).performClick();
        ShadowMediaRecorder rec = shadowOf(recorder(main));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        File clip = new File(rec.getOutputPath());
        assertEquals(save(), clip.getParent());
        // Clip names are eight digits, a space, six digits and ".mp4", and go to the folder saved
        // under "file_storage".
        assertTrue(clip.getName(), clip.getName().matches("\\d{8} \\d{6}\\.mp4"));
        accel(main, 0, 0, 9.8f);
        // Three seconds of scheduler time give three log entries, with "sec" running 1, 2, 3.
        Device.idle(3);
        main.findViewById(R.id.btn_capture).performClick();
        assertNull(recorder(main));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        JSONArray log = json(clip, "");
        assertEquals(3, log.length());
        for (int i = 0; i < 3; i++) {
            JSONObject o = log.getJSONObject(i);
            assertEquals("" + (i + 1), o.getString("sec"));
            // No fix was sent, so latlon, address and speed are all empty, checked at once by
            // joining them; g is "1.0" from the 9.8 m/s² reading.
            assertEquals("", o.getString("latlon") + o.getString("address") + o.getString("speed"));
            assertEquals("1.0", o.getString("g"));
        }
    }

    @Test
    @Config(shadows = Device.FailingRecorder.class)
    public void recorderThatFailsToPrepareLeavesTheScreenIdle() {
        MainActivity main = start(Device.launcherIntent());
        main.findViewById(R.id.btn_capture).performClick();
        // With Device.FailingRecorder, a capture tap must leave nothing recording: no recorder, no
        // recording marker, and the background buttons visible.
        assertFalse(main.recording);
        assertNull(recorder(main));
        assertEquals(View.GONE, main.findViewById(R.id.img_recording).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_background_button).getVisibility());
    }

    @Test
    @Config(shadows = Device.BusyCamera.class)
    public void busyCameraShowsItsNoticeAndATapRecordsNothing() {
        // "runfirsttime" false keeps the first-run dialog away, so the latest dialog is the camera
        // notice from Device.BusyCamera.
        MainActivity main = start(Device.launcherIntent(), "runfirsttime", false);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.fail_connect_camera), shadowOf(notice).getMessage().toString());
        main.findViewById(R.id.btn_capture).performClick();
        assertFalse(main.recording);
        assertNull(recorder(main));
        assertEquals(View.GONE, main.findViewById(R.id.img_recording).getVisibility());
    }

    @Test
    public void clipRotatesAfterDurationWithNewName() throws Exception {
        MainActivity main = start(Device.launcherIntent(), "duration_int", 2);
        main.findViewById(R.id.btn_capture).performClick();
        MediaRecorder first = recorder(main);
        // "duration_int" is in minutes: 2 gives a max duration of 2 × 60 × 1000 = 120000 ms.
        assertEquals(2 * 60 * 1000, shadowOf(first).getMaxDuration());
        File clip = new File(shadowOf(first).getOutputPath());
        Device.idle(2);
        // The real sleep makes the wall clock move on, so the next clip's second-resolution name
        // differs from the first.
        Thread.sleep(1100);
        // The shadow recorder never reaches its limit itself, so the max-duration event is fired
        // by hand; the first clip's log then has its two seconds.
        shadowOf(first).getInfoListener().onInfo(first, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(2, json(clip, "").length());
        // The new recorder is expected only after a short idle.
        Device.idle(0.5);
        MediaRecorder next = recorder(main);
        assertNotSame(first, next);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(next).getState());
        File clip2 = new File(shadowOf(next).getOutputPath());
        assertEquals(save(), clip2.getParent());
        assertNotEquals(clip.getName(), clip2.getName());
    }

    @Test
    public void lockButtonRenamesFinishedClipToLocked() throws Exception {
        MainActivity main = start(Device.launcherIntent());
        main.findViewById(R.id.btn_capture).performClick();
        File clip = new File(shadowOf(recorder(main)).getOutputPath());
        // The shadow recorder writes no file, so one is created for the lock rename to act on.
        assertTrue(clip.createNewFile()); // the recorder's output
        main.findViewById(R.id.button_lock_file).performClick();
        assertEquals(main.getString(R.string.lock_video), ShadowToast.getTextOfLatestToast());
        Device.idle(2);
        main.findViewById(R.id.btn_capture).performClick();
        assertFalse(clip.exists());
        assertFalse(sibling(clip, ".json").exists());
        assertTrue(sibling(clip, "_Locked.mp4").exists());
        // After stopping, the clip and its log are both renamed with "_Locked", and the log keeps
        // the two seconds recorded.
        assertEquals(2, json(clip, "_Locked").length());
    }

    @Test
    public void gForceAtLockValueLocksClip() throws Exception {
        MainActivity main = start(Device.launcherIntent(), "lockGvalue", "3");
        main.findViewById(R.id.btn_capture).performClick();
        File clip = new File(shadowOf(recorder(main)).getOutputPath());
        // 19.6 m/s² is 2.0 G, below the lock value of 3, so the latest toast is still the
        // start-recording one; 29.4 m/s² is 3.0 G and locks the clip.
        accel(main, 19.6f, 0, 0);
        assertEquals(main.getString(R.string.startrecording), ShadowToast.getTextOfLatestToast());
        accel(main, 0, 29.4f, 0);
        assertEquals(main.getString(R.string.lock_video), ShadowToast.getTextOfLatestToast());
        assertEquals("3.0G", ((TextView) main.findViewById(R.id.maxg)).getText().toString());
        accel(main, 0, 0, 40f); // already locked: stays locked
        Device.idle(2);
        main.findViewById(R.id.btn_capture).performClick();
        assertTrue(sibling(clip, "_Locked.json").exists());
        assertFalse(sibling(clip, ".json").exists());
    }

    @Test
    public void notEnoughStorageShowsToastAndStorageDialogAndDoesNotRecord() throws Exception {
        File dir = Device.app().getExternalFilesDir(null);
        // 335544320 bytes is 320 MiB; a duration of free space ÷ 320 MiB plus 1000 minutes needs
        // more room than the disk has, for the 2160P back profile.
        int minutes = (int) (dir.getFreeSpace() / 335544320L) + 1000; // 2160P: 320 MiB a minute
        File old = file(dir, "20200101 000000.mp4", 10), oldJson = file(dir, "20200101 000000.json", 10);
        File locked = file(dir, "20200101 000001_Locked.mp4", 10);
        MainActivity main = start(Device.launcherIntent(), "duration_int", minutes, "cambackprofile", "2160P");
        AlertDialog firstRun = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.btn_capture).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.not_enough_storage_space) + " "));
        AlertDialog storage = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(firstRun, storage);
        assertTrue(storage.isShowing());
        assertNull(recorder(main));
        assertFalse(main.recording);
        // The failed start still deletes the old unlocked clip and its log, but keeps the locked
        // clip, and opens a storage dialog beyond the first-run one.
        assertFalse(old.exists() || oldJson.exists());
        assertTrue(locked.exists());
    }

    @Test
    public void saveFolderGoneAsksForStorageInsteadOfRecording() {
        File card = new File(Device.app().getFilesDir(), "card");
        assertTrue(card.mkdir());
        MainActivity main = start(Device.launcherIntent(), "runfirsttime", false, "file_storage", card.getPath());
        // Removing the save folder after start makes the next capture take the not-enough-storage
        // path.
        assertTrue(card.delete()); // the card is taken out
        main.findViewById(R.id.btn_capture).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.not_enough_storage_space) + " "));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(recorder(main));
    }

    @Test
    public void limitStorageDeletesOldestUnlockedClipsOverStorageSize() throws Exception {
        File dir = Device.app().getExternalFilesDir(null);
        File locked = file(dir, "20200101 000001_Locked.mp4", GIB * 3 / 10);
        File old = file(dir, "20200101 000002.mp4", GIB * 3 / 10), oldJson = file(dir, "20200101 000002.json", 10);
        File mid = file(dir, "20200101 000003.mp4", GIB * 3 / 10), last = file(dir, "20200101 000004.mp4", GIB * 3 / 10);
        // The four clips take 4 × 0.3 = 1.2 GiB against a 1 GiB limit; deleting the oldest
        // unlocked clip and its log leaves 0.9 GiB, and the older locked clip is kept.
        MainActivity main = start(Device.launcherIntent(), "limitstorage", true, "storagesize", 1);
        main.findViewById(R.id.btn_capture).performClick();
        assertNotNull(recorder(main));
        assertFalse(old.exists() || oldJson.exists());
        assertTrue(locked.exists() && mid.exists() && last.exists());
    }

    @Test
    public void controlStorageRules() throws Exception {
        File dir = Device.app().getExternalFilesDir(null);
        File l1 = file(dir, "20200101 000001_Locked.mp4", GIB / 4), l1j = file(dir, "20200101 000001_Locked.json", 10);
        File l2 = file(dir, "20200101 000002_Locked.mp4", GIB / 4);
        File u3 = file(dir, "20200101 000003.mp4", GIB / 2), u4 = file(dir, "20200101 000004.mp4", GIB / 4);
        // Files total 0.25 + 0.25 + 0.5 + 0.25 = 1.25 GiB against 1 GiB, with at most one locked
        // clip allowed.
        prefs().edit().putInt("storagesize", 1).putInt("limitprotectfile", 1).commit();
        FileUtil fileUtil = new FileUtil(Device.app());
        // With "limitstorage" unset, neither controlStorage nor prepareStorageForNewFile deletes
        // anything.
        fileUtil.controlStorage(); // limitstorage off
        assertTrue(l1.exists() && l2.exists() && u3.exists() && u4.exists());
        assertTrue(fileUtil.prepareStorageForNewFile(1, 1));
        assertTrue(l1.exists() && l2.exists() && u3.exists() && u4.exists());
        prefs().edit().putBoolean("limitstorage", true).commit();
        new FileUtil(Device.app()).controlStorage();
        // 2 locked > limit 1: the oldest locked goes; then 1 locked is kept; at exactly 1 GiB deletion goes on
        assertFalse(l1.exists() || l1j.exists());
        assertTrue(l2.exists());
        assertFalse(u3.exists());
        // Removing l1 and its log leaves exactly 1.0 GiB; deletion goes on at that size, taking
        // the oldest unlocked u3 and leaving 0.5 GiB with u4.
        assertTrue(u4.exists());
    }

    @Test
    public void switchCameraTogglesSavesAndNextRecordingUsesThatCamerasProfile() {
        MainActivity main = start(Device.launcherIntent(), "camfrontprofile", "480P", "cambackprofile", "1080P");
        View capture = main.findViewById(R.id.btn_capture), sw = main.findViewById(R.id.btn_switch_camera);
        sw.performClick();
        assertEquals(1, prefs().getInt("selectcamera", -1));
        Camera front = ReflectionHelpers.getField(main, "mCamera");
        assertTrue(shadowOf(front).isPreviewing());
        capture.performClick();
        ShadowMediaRecorder rec = shadowOf(recorder(main));
        assertSame(front, rec.getCamera());
        // The front camera's "480P" profile records 720 × 480.
        assertEquals(720, rec.getVideoWidth());
        assertEquals(480, rec.getVideoHeight());
        // While recording, a switch tap changes neither the saved camera nor the camera in use.
        sw.performClick(); // ignored while recording
        assertEquals(1, prefs().getInt("selectcamera", -1));
        Device.idle(2);
        capture.performClick();
        sw.performClick();
        assertEquals(0, prefs().getInt("selectcamera", -1));
        // Switching back to the back camera releases the front one; the next clip uses the back
        // "1080P" profile, 1920 wide.
        assertTrue(shadowOf(front).isReleased());
        Device.idle(2);
        capture.performClick();
        assertEquals(1920, shadowOf(recorder(main)).getVideoWidth());
    }

    @Test
    public void switchedCameraPreviewIsTurnedInReverseLandscape() {
        prefs().edit().putBoolean("reverselandscape", true).commit();
        MainActivity main = start(Device.launcherIntent());
        main.findViewById(R.id.btn_switch_camera).performClick();
        // In reverse landscape, the switched-to camera is expected to use display orientation 180.
        assertEquals(180, shadowOf((Camera) ReflectionHelpers.getField(main, "mCamera")).getDisplayOrientation());
    }

    @Test
    public void powerConnectedStartsRecordingAndDisconnectWithAutostopStopsAndCloses() throws Exception {
        MainActivity main = start(Device.launcherIntent());
        power(Intent.ACTION_POWER_CONNECTED);
        MediaRecorder rec = recorder(main);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec).getState());
        File clip = new File(shadowOf(rec).getOutputPath());
        power(Intent.ACTION_POWER_DISCONNECTED);
        // After disconnect the activity is still open at 4.5 s and finishing by 5.5 s; recording
        // has stopped and the clip's log was written.
        Device.idle(4.5);
        assertFalse(main.isFinishing());
        Device.idle(1);
        assertTrue(main.isFinishing());
        assertNull(recorder(main));
        assertTrue(sibling(clip, ".json").exists());
    }

    @Test
    public void powerBlipAndRepeatedConnectKeepRecording() {
        MainActivity main = start(Device.launcherIntent());
        power(Intent.ACTION_POWER_CONNECTED);
        MediaRecorder rec = recorder(main);
        Device.idle(2);
        // A second connect while recording is ignored; a reconnect 3 s after a disconnect keeps
        // the same recorder running well past the time the close came in the test above.
        power(Intent.ACTION_POWER_CONNECTED);
        power(Intent.ACTION_POWER_DISCONNECTED);
        Device.idle(3);
        power(Intent.ACTION_POWER_CONNECTED);
        Device.idle(5);
        assertSame(rec, recorder(main));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec).getState());
        assertFalse(main.isFinishing());
    }

    @Test
    public void autostartExtraStartsRecordingInForeground() {
        // The "autostart" extra on the launch intent starts recording with no tap.
        MainActivity main = start(Device.launcherIntent().putExtra("autostart", true));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder(main)).getState());
    }

    /** Device.startMain with an accelerometer, and settings the user changed before MainActivity opens. */
    private MainActivity start(Intent launch, Object... settings) {
        Device.addCameras();
        // Permissions, cameras and the accelerometer must be in place before SplashScreen runs, as
        // the launch goes straight on to MainActivity.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf((SensorManager) Device.app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        // Settings come as key/value pairs: an Integer value is stored as int, a Boolean as
        // boolean, and anything else is cast to String; an odd count runs past the end of the
        // array.
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < settings.length; i += 2) {
            Object v = settings[i + 1];
            if (v instanceof Integer) {
                editor.putInt((String) settings[i], (Integer) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean((String) settings[i], (Boolean) v);
            } else {
                editor.putString((String) settings[i], (String) v);
            }
        }
        editor.commit();
        // Three seconds of scheduler time let SplashScreen hand over to MainActivity, which is
        // then taken from Device.follow.
        Device.idle(3);
        return Device.follow(MainActivity.class).get();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Device.app());
    }

    private static String save() {
        return prefs().getString("file_storage", null);
    }

    private static MediaRecorder recorder(MainActivity main) {
        // Null when no recording is under way, as the tests that stop or fail recording check.
        return ReflectionHelpers.getField(main, "mediaRecorder");
    }

    private static void accel(MainActivity main, float x, float y, float z) {
        SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // The event goes to the default accelerometer that start() installed.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z}).build());
    }

    private static void power(String action) {
        Device.app().sendBroadcast(new Intent(action));
        Device.idle(0.1);
    }

    private static File sibling(File clip, String end) {
        // Every ".mp4" in the name is replaced, so "x.mp4" with "_Locked.json" gives
        // "x_Locked.json".
        return new File(clip.getParent(), clip.getName().replace(".mp4", end));
    }

    private static JSONArray json(File clip, String suffix) throws Exception {
        // With suffix "" this reads the clip's own log, and with "_Locked" it reads the renamed
        // log.
        return new JSONArray(new String(java.nio.file.Files.readAllBytes(sibling(clip, suffix + ".json").toPath())));
    }

    /** A file of the given length; a large one is sparse, so it takes no disk space. */
    private static File file(File dir, String name, long length) throws Exception {
        File f = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(length);
        }
        return f;
    }
}
