/*
 * Drives the recordings list, the row popup menu, playback with its map, and screen recording end
 * to end on Robolectric, starting each test from MainActivity opened as the launcher opens it.
 * Tests write clips straight into the app's save folder with clip(), open the list through the
 * playback button, then act through rows, menus, alert dialogs and activity results. They check
 * the folder's sorted file names, row and screen texts, and the intents and services the shadows
 * recorded. The helpers share main, app, list and dir: start() sets all but list, which only
 * openList sets, so row, rows, menu and pick need openList first.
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
import android.app.AlertDialog;
import android.compat.Compatibility;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Recordings list, row menu, playback with telemetry and map, screen recording. */
@RunWith(RobolectricTestRunner.class)
public class ListPlaybackTest {
    /**
     * These are clip stems as the list reads them; B carries the _Locked suffix, which the list
     * shows as a visible lock icon. With no sort chosen, rows come in A, B, C order, as the first
     * test checks.
     */
    private static final String A = "20240105 083000", B = "20240105 084000_Locked", C = "20240106 090000";
    /**
     * Latlon texts in the form playback shows them; the map target and the geo: URI are parsed
     * from these numbers, so P2 lies north and east of P1.
     */
    private static final String P1 = "Lat : 13.75630 Lon : 100.50180", P2 = "Lat : 13.75800 Lon : 100.50300";
    private MainActivity main;
    private ShadowApplication app;
    /**
     * Set by openList and replaced by each later call; every row, menu and result helper works on
     * the latest list.
     */
    private ListVideoRecycle list;
    /**
     * The app's save folder: clip() writes here, and files() lists what the app left here after
     * renames and deletes.
     */
    private String dir;

    @Before
    public void start() throws Exception {
        // FileProvider caches its roots in a static map; each test has its own folders.
        ((Map<?, ?>) field(FileProvider.class, null, "sCache")).clear();
        // startMain adds the cameras, grants the camera permission and lets the splash finish, so
        // every test begins on a live MainActivity.
        main = Device.startMain().get();
        app = shadowOf(Device.app());
        dir = MyApplication.getSavePath();
    }

    /** A clip as MainActivity leaves it: the .mp4 and a .json entry per second, each "latlon|address|speed|g". */
    private void clip(String stem, int bytes, String... secs) throws Exception {
        // Only the length matters: the list shows the size from it, so 1536 bytes reads as 1.5 KB
        // and 2048 as 2 KB.
        Files.write(Paths.get(dir, stem + ".mp4"), new byte[bytes]);
        JSONArray log = new JSONArray();
        for (int i = 0; i < secs.length; i++) {
            // The -1 limit keeps trailing empty fields, so a second written with three bars always
            // splits into four parts, even when g is empty.
            String[] s = secs[i].split("\\|", -1);
            // sec counts from 1 and is stored as a string, so the first entry is second "1", which
            // the playback clock adds to the stem's time.
            log.put(new JSONObject().put("sec", "" + (i + 1)).put("latlon", s[0]).put("address", s[1])
                    .put("speed", s[2]).put("g", s[3]));
        }
        // Passing no seconds writes no .json at all, which lets a test write its own broken
        // telemetry file beside the .mp4.
        if (secs.length > 0) {
            Files.write(Paths.get(dir, stem + ".json"), log.toString().getBytes());
        }
    }

    private void openList() {
        // The playback button starts ListVideoRecycle; follow checks that class, sets it up and
        // idles half a second. A second call opens a fresh list that reloads the folder and the
        // saved sort.
        main.findViewById(R.id.btn_playback).performClick();
        list = Device.follow(ListVideoRecycle.class).get();
    }

    private VideoPlayback play(int row) {
        // A plain tap on a row opens VideoPlayback for that row's clip.
        row(row).performClick();
        return Device.follow(VideoPlayback.class).get();
    }

    private VideoPlayback playClip() throws Exception {
        // One clip with one second at P1, so the map has a place to show and to open.
        clip(A, 10, P1 + "|||1.0");
        openList();
        return play(0);
    }

    private View row(int i) {
        RecyclerView view = list.findViewById(R.id.recyclerView);
        // Scrolling and then idling lets the RecyclerView lay out and bind the row;
        // findViewHolderForAdapterPosition returns null for a position that has no bound holder.
        view.scrollToPosition(i);
        Device.idle(0.1);
        return view.findViewHolderForAdapterPosition(i).itemView;
    }

    private int rows() {
        // Idling first lets work that the app posted to the main looper, such as reloading after a
        // delete, reach the adapter before the count is read.
        Device.idle(0.1);
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private void menu(int id) {
        // Fires the options menu item through the shadow without opening the menu.
        shadowOf(list).clickMenuItem(id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String pick(int row, int id) {
        // A long click opens the row's popup; the item is then chosen through its listener rather
        // than by touch.
        row(row).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        // Returns the popup's second title, which the tests read as the protect or unprotect label
        // the row had when it was long-clicked.
        return popup.getMenu().getItem(1).getTitle().toString();
    }

    private static String ok(int... message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button of the latest alert dialog, then idles so the work it posts
        // runs before the checks that follow.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(0.1);
        // The message is read after the click; the dialog object still holds it, and the optional
        // id checks it against a string resource.
        String text = shadowOf(d).getMessage().toString();
        if (message.length > 0) {
            assertEquals(str(message[0]), text);
        }
        return text;
    }

    private static void lowSpace(Activity a) {
        // The app warns when its cache folder has under 1 GiB free. The host's disk decides that,
        // so the warning is dismissed only when it would appear.
        if (a.getCacheDir().getFreeSpace() < 1073741824L) {
            ok(R.string.storage_space_lower1GB);
        }
    }

    private static String str(int id) {
        return Device.app().getString(id);
    }

    private static String pair(String stem) {
        // This is the order files() yields for one clip, since .json sorts before .mp4.
        return stem + ".json," + stem + ".mp4";
    }

    private String files() {
        String[] names = new File(dir).list();
        // Sorting makes the joined string independent of the file system's order; an empty folder
        // joins to "".
        Arrays.sort(names);
        return String.join(",", names);
    }

    private static Object field(Class<?> type, Object o, String name) throws Exception {
        // Reads a private field through reflection; a null object reads a static field, as sCache
        // does.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int markers(GoogleMap map) throws Exception {
        // Counts the markers on the map; the playback tests expect one marker after every second.
        return ((List<?>) field(GoogleMap.class, map, "mMarkers")).size();
    }

    private static ShadowMediaRecorder recorder(VideoPlayback p) throws Exception {
        // The MediaRecorder VideoPlayback keeps for screen recording; its shadow reports the state
        // and the output path.
        return shadowOf((MediaRecorder) field(VideoPlayback.class, p, "mMediaRecorder"));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Device.app());
    }

    /** ACTION_SEND with a Uri of the manifest's FileProvider that resolves to the file. */
    private static void shared(Intent chooser, File file) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Context c = Device.app();
        // The Uri must use the authority of the first content provider in the app's package info.
        assertEquals(c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_PROVIDERS).providers[0].authority,
                uri.getAuthority());
        // A null projection returns FileProvider's default columns, so column 0 is the name and
        // column 1 is the length.
        try (Cursor row = c.getContentResolver().query(uri, null, null, null, null)) {
            row.moveToFirst();
            assertEquals(file.getName(), row.getString(0)); // the default columns: display name, size
            assertEquals(file.length(), row.getLong(1));
        }
    }

    @Test
    public void listOpensDirectlyWithRowsFromTheJson() throws Exception {
        clip(A, 1536, P1 + "|Sukhumvit Rd|45 km/h|1.0");
        clip(B, 2048, P2 + "||30 km/h|1.1");
        // C's only second has no latlon, address or speed, so its row falls back to the
        // no-location text.
        clip(C, 10, "|||1.0");
        openList();
        View a = row(0), b = row(1);
        assertEquals("05/01/2024 08:30:00 Size 1.5 KB", text(a, R.id.item_listview_display));
        assertEquals("Sukhumvit Rd - 45 km/h", text(a, R.id.item_listview_address));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.item_listview_protectfile).getVisibility());
        assertEquals("05/01/2024 08:40:00 Size 2 KB", text(b, R.id.item_listview_display));
        // With an empty address the row shows the latlon before the speed instead.
        assertEquals(P2 + " - 30 km/h", text(b, R.id.item_listview_address));
        assertEquals(View.VISIBLE, b.findViewById(R.id.item_listview_protectfile).getVisibility());
        assertEquals(str(R.string.no_location_information), text(row(2), R.id.item_listview_address));
    }

    @Test
    public void sortIsSavedAndSelectedClipsAreDeleted() throws Exception {
        clip(A, 10, P1 + "|||1.0");
        clip(B, 10, P1 + "|||1.0");
        clip(C, 10, P1 + "|||1.0");
        openList();
        // With nothing selected, delete only shows the warning, so all records the whole folder
        // before anything is removed.
        menu(R.id.menu_delete);
        ok(R.string.novideofileselected);
        String all = files();

        // Sorting flips the order so C comes first; reopening the list at 464 shows that the
        // choice is saved.
        menu(R.id.menu_sort);
        assertEquals(C + ".mp4", text(row(0), R.id.item_listview_filename));
        openList();
        assertEquals(C + ".mp4", text(row(0), R.id.item_listview_filename));

        row(0).findViewById(R.id.item_listview_selectfile).performClick();
        menu(R.id.menu_delete);
        // The message ends with the count of clips removed; both of C's files go and two rows
        // stay.
        assertTrue(ok().endsWith(" 1 " + str(R.string.deletevideo_file)));
        assertEquals(all.replace("," + pair(C), ""), files());
        assertEquals(2, rows());

        // Select all marks the two clips left, and deleting them empties both the folder and the
        // list.
        menu(R.id.menu_selectall);
        menu(R.id.menu_delete);
        assertTrue(ok().endsWith(" 2 " + str(R.string.deletevideo_file)));
        assertEquals("", files());
        assertEquals(0, rows());
    }

    @Test
    public void rowMenuProtectsPlaysSharesAndDeletes() throws Exception {
        clip(A, 10, P1 + "|||1.0");
        clip(C, 700, P1 + "|||1.0");
        openList();
        // An unlocked row offers protect; confirming renames both of A's files with the _Locked
        // suffix, and the row then offers unprotect.
        assertEquals(str(R.string.mnu_protect_file), pick(0, R.id.protect_unprotect));
        ok(R.string.confirm_lock);
        assertEquals(pair(A + "_Locked") + "," + pair(C), files());
        assertEquals(str(R.string.mnu_unprotect_file), pick(0, R.id.protect_unprotect));
        ok(R.string.confirm_unlock);
        assertEquals(pair(A) + "," + pair(C), files());

        // Play from the popup passes the file name in the playfile extra; only the intent is
        // checked, so no playback opens.
        pick(1, R.id.Play);
        Intent play = app.getNextStartedActivity();
        assertEquals(VideoPlayback.class.getName(), play.getComponent().getClassName());
        assertEquals(C + ".mp4", play.getStringExtra("playfile"));
        pick(1, R.id.Share);
        Intent chooser = app.getNextStartedActivity();
        shared(chooser, new File(dir, C + ".mp4"));
        // The list is in portrait while the chooser is open and returns to landscape once the
        // chooser's result comes back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, list.getRequestedOrientation());
        shadowOf(list).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, list.getRequestedOrientation());

        pick(0, R.id.Delete);
        ok(R.string.confirm_delete_file);
        assertEquals(pair(C), files());
        assertEquals(1, rows());
    }

    @Test
    public void playbackShowsEachSecondMapAndNextClip() throws Exception {
        clip(A, 10, P1 + "|Sukhumvit Rd|45 km/h|1.0", P2 + "|Rama IV Rd|50 km/h|1.2");
        clip(C, 10, "|||0.9");
        openList();
        VideoPlayback playback = play(0);
        View screen = playback.getWindow().getDecorView();
        assertEquals("File 1 / 2", text(screen, R.id.txt_play_file_no));
        // The clock is the stem's time plus the entry's sec, which is 1 for the first second.
        assertEquals("05/01/2024 08:30:01", text(screen, R.id.txt_clock));
        assertEquals(P1, text(screen, R.id.txt_latlon));
        assertEquals("Sukhumvit Rd", text(screen, R.id.txt_address));
        assertEquals("45 km/h", text(screen, R.id.txt_speed));
        assertEquals("1.0G", text(screen, R.id.txt_g_sensor));
        GoogleMap map = (GoogleMap) field(VideoPlayback.class, playback, "mGoogleMap");
        // The target is parsed from P1's text, and the zoom starts at 16.
        assertEquals(new LatLng(13.7563, 100.5018), map.getCameraPosition().target);
        assertEquals(16f, map.getCameraPosition().zoom, 0);
        assertEquals(1, markers(map));

        Device.idle(1);
        assertEquals("50 km/h", text(screen, R.id.txt_speed));
        CameraPosition camera = map.getCameraPosition();
        assertEquals(new LatLng(13.758, 100.503), camera.target);
        // After one second the camera moves to P2 and turns toward it; P2 lies north-east of P1,
        // so the bearing falls between 0 and 90.
        assertTrue(camera.bearing > 0 && camera.bearing < 90);
        assertEquals(1, markers(map));

        VideoView video = playback.findViewById(R.id.videoview);
        // Completion moves on to the next clip in list order, C. C has no location, so at 540 the
        // map keeps its last target.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Device.idle(1);
        assertEquals("File 2 / 2", text(screen, R.id.txt_play_file_no));
        assertEquals(str(R.string.no_location_information), text(screen, R.id.txt_latlon));
        assertEquals("0.9G", text(screen, R.id.txt_g_sensor));
        assertEquals(camera.target, map.getCameraPosition().target);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Completing the last clip shows the end toast rather than wrapping to the first.
        assertEquals(str(R.string.the_video_is_end), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void truncatedTelemetryPlaysWithTheClockOnlyAndLeavingStopsTheTicker() throws Exception {
        clip(A, 10);
        // The .json stops mid-entry, so it cannot be parsed as JSON; playback must still run its
        // clock.
        Files.write(Paths.get(dir, A + ".json"), "[{\"sec\":\"1\",\"latlon\"".getBytes()); // recording cut off
        openList();
        row(0).performClick();
        ActivityController<VideoPlayback> playback = Device.follow(VideoPlayback.class);
        Device.idle(2);
        // After two idle seconds the clock shows the third second, so the ticker counts on from
        // the stem's time without telemetry.
        assertEquals("05/01/2024 08:30:03", text(playback.get().getWindow().getDecorView(), R.id.txt_clock));
        playback.pause().stop().destroy();
        // The CountDownTimer's private flag shows that leaving the screen cancelled the ticker.
        assertTrue((Boolean) field(CountDownTimer.class, field(VideoPlayback.class, playback.get(), "newTimer"), "mCancelled"));
    }

    @Test
    public void lockInPlaybackRenamesGoesOnAndListReloads() throws Exception {
        clip(A, 10, P1 + "|||1.0");
        clip(C, 10, P1 + "|||1.0");
        openList();
        VideoPlayback playback = play(0);
        View screen = playback.getWindow().getDecorView();
        View lock = playback.findViewById(R.id.img_protect_file);
        lock.performClick();
        ok(R.string.confirm_lock);
        assertEquals(pair(A + "_Locked") + "," + pair(C), files());
        Device.idle(3); // the renamed clip plays from its start, one second of telemetry per second
        // The clock shows the fourth second: the clip restarts at second 1, plus the three idle
        // seconds.
        assertEquals("05/01/2024 08:30:04", text(screen, R.id.txt_clock));

        shadowOf((VideoView) playback.findViewById(R.id.videoview)).getOnCompletionListener().onCompletion(null);
        assertEquals("File 2 / 2", text(screen, R.id.txt_play_file_no));
        // C is locked and then unlocked from the same button, and the file names follow each
        // confirm.
        lock.performClick();
        ok(R.string.confirm_lock);
        assertEquals(pair(A + "_Locked") + "," + pair(C + "_Locked"), files());
        lock.performClick();
        ok(R.string.confirm_unlock);
        assertEquals(pair(A + "_Locked") + "," + pair(C), files());
        // A rename sets RESULT_OK, and passing that result back to the list makes it finish and
        // start a fresh copy of itself.
        assertEquals(Activity.RESULT_OK, shadowOf(playback).getResultCode());

        shadowOf(list).receiveResult(playback.getIntent(), Activity.RESULT_OK, shadowOf(playback).getResultIntent());
        assertTrue(list.isFinishing());
        assertEquals(ListVideoRecycle.class.getName(),
                app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapShowHideAndSizeAreSaved() throws Exception {
        VideoPlayback playback = playClip();
        View map = playback.findViewById(R.id.videoPlaybackGoogleMap);
        // The map starts hidden; the toggle shows it and writes the showmap preference as checked
        // here.
        assertEquals(View.GONE, map.getVisibility());
        playback.findViewById(R.id.txt_show_hide_map).performClick();
        assertFalse(prefs().getBoolean("showmap", true));
        assertEquals(View.VISIBLE, map.getVisibility());
        playback.findViewById(R.id.txt_map_plus).performClick();
        // One plus press makes the saved height 210 dp, and the map's layout height is that height
        // converted to pixels.
        assertEquals(210f, prefs().getFloat("mapheight", 0), 0);
        assertEquals(Util.convertDpToPixel(210), map.getLayoutParams().height);
        // Fifteen minus presses pass the lower bound, so the height stops at 100 dp instead of
        // going lower.
        for (int i = 0; i < 15; i++) {
            playback.findViewById(R.id.txt_map_minus).performClick();
        }
        assertEquals(100f, prefs().getFloat("mapheight", 0), 0);

        // Playback opened again from the list reads both saved preferences: the map is visible and
        // 100 dp wide.
        map = play(0).findViewById(R.id.videoPlaybackGoogleMap);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(Util.convertDpToPixel(100), map.getLayoutParams().width);
    }

    @Test
    public void mapTapOpensTheMapsAppAtTheClipsPlaceOnlyWhenItIsThere() throws Exception {
        VideoPlayback playback = playClip();
        playback.findViewById(R.id.txt_show_hide_map).performClick();
        View map = playback.findViewById(R.id.videoPlaybackGoogleMap);
        map.performClick();
        // With no maps app installed, a tap starts nothing.
        assertNull(app.getNextStartedActivity());
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Installing a package under that name makes the tap ask first; after OK, a geo: URI with
        // P1's coordinates is started.
        shadowOf(playback.getPackageManager()).installPackage(maps);
        map.performClick();
        ok(R.string.opengooglemap);
        assertEquals("geo:13.7563,100.5018", app.getNextStartedActivity().getDataString());
    }

    /** The consent screen's result: the system's IMediaProjection binder in an Intent. */
    private static Intent consent() {
        Binder binder = new Binder();
        // The proxy answers only asBinder and returns null for every other method. Attaching it to
        // the binder lets an in-process lookup of the interface return the proxy.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, args) -> m.getName().equals("asBinder") ? binder : null);
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The result carries the binder under the platform's media projection extra, where the
        // system reads the projection from the consent result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /** The consent screen answers OK while the phone keeps Android 14's projection check off for target 29. */
    private static void consentGiven(VideoPlayback playback) {
        // Robolectric turns every compat change on; a device keeps this one (Android 14) off for target 29.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
        try {
            shadowOf(playback).receiveResult(shadowOf(playback).getNextStartedActivityForResult().intent, Activity.RESULT_OK, consent());
        } finally {
            // Clearing in finally keeps the override from leaking into later tests, even if
            // receiving the result throws.
            Compatibility.clearOverrides();
        }
    }

    @Test
    @Config(shadows = Device.FailingRecorder.class)
    public void screenRecordingThatFailsToPrepareClosesThePlayback() throws Exception {
        VideoPlayback playback = playClip();
        // Granting the microphone first skips the permission request, so the click goes straight
        // to the space check and the consent request.
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);
        playback.findViewById(R.id.img_screen_share).performClick();
        lowSpace(playback);
        consentGiven(playback);
        // A failing prepare shows a toast starting with "Error : " and closes the playback.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : "));
        assertTrue(playback.isFinishing());
    }

    @Test
    public void screenRecordingAsksThenRecordsIntoCacheAndShares() throws Exception {
        VideoPlayback playback = playClip();
        View button = playback.findViewById(R.id.img_screen_share);
        button.performClick();
        // Without the microphone permission, the first click asks for RECORD_AUDIO only.
        String[] mic = shadowOf(playback).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, mic[0]);
        // A denied answer shows the dialog asking the user to accept it; granting and answering
        // again moves on to starting the service.
        playback.onRequestPermissionsResult(58, mic, new int[]{PackageManager.PERMISSION_DENIED});
        ok(R.string.accept_record_audio_permission);
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);
        playback.onRequestPermissionsResult(58, mic, new int[]{PackageManager.PERMISSION_GRANTED});
        lowSpace(playback);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = app.getNextStartedService().getComponent();
        assertEquals(MediaProjectionService.class.getName(), info.service.getClassName());
        // Registering the started service as running lets the app find it; cancelling consent at
        // 677 then stops that same service.
        shadowOf(playback.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        Intent ask = shadowOf(playback).getNextStartedActivityForResult().intent;
        assertEquals(playback.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent(),
                ask.getComponent());
        shadowOf(playback).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(info.service, app.getNextStoppedService().getComponent());

        Device.idle(2);
        button.performClick();
        lowSpace(playback);
        // The service is built from the intent the app started; on create it goes to the
        // foreground with the media projection type.
        ServiceController<MediaProjectionService> controller =
                Robolectric.buildService(MediaProjectionService.class, app.getNextStartedService()).create();
        MediaProjectionService running = controller.get();
        assertTrue(shadowOf(running).isLastForegroundNotificationAttached());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, running.getForegroundServiceType());
        consentGiven(playback);
        // After consent the recorder is recording into a capture_*.mp4 file in the cache folder.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(playback).getState());
        File out = new File(recorder(playback).getOutputPath());
        assertEquals(playback.getCacheDir(), out.getParentFile());
        assertTrue(out.getName().startsWith("capture_") && out.getName().endsWith(".mp4"));

        Device.idle(2);
        // A third click stops the recording; the dialog names the file, and OK shares it.
        button.performClick();
        assertTrue(ok().contains(out.getPath()));
        // The file gets five bytes so the share query's size column has a length to match.
        Files.write(out.toPath(), new byte[5]);
        shared(app.getNextStartedActivity(), out);
        controller.destroy();
        // Destroying the service takes it out of the foreground.
        assertTrue(shadowOf(running).isForegroundStopped());
    }
}
