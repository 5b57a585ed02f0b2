/*
 * Plays a recorded video file from the app's save folder and, once a second while it plays, shows
 * the recording clock and the telemetry stored in a JSON file of the same name: position, address,
 * speed and g-force. When the map has loaded, each new position also moves a car marker and the
 * camera on the map. A CountDownTimer drives this by advancing a second counter, turning it into a
 * wall-clock time and indexing the JSON array with it. Seeks resync the counter, and finishing one
 * file starts the next one in the sorted folder list. The screen has buttons to share the file,
 * toggle its locked name and record the screen through MediaProjection into the cache folder, then
 * offer that capture for sharing.
 */
package com.milarel.kmcarcamcorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Pattern;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map-ready callback supplies the map instance, the CancelableCallback methods are empty, and
 * the MediaRecorder info callback stops a screen capture once its size limit is reached.
 */
public class VideoPlayback extends FragmentActivity
        implements OnMapReadyCallback, GoogleMap.CancelableCallback, MediaRecorder.OnInfoListener {

    private VideoView videoView;
    private TextView txt_clock;
    private TextView txt_latlon;
    private AutofitTextView txt_address;
    private TextView txt_speed;
    private TextView txt_g_sensor;
    private AutofitTextView txt_file_name;
    private ImageView img_share;
    private ImageView img_screen_share;
    private ImageView img_protect_file;
    private TextView txt_app_name;
    private TextView txt_map_plus;
    private TextView txt_map_minus;
    private SupportMapFragment mMapFragment;
    private TextView txt_show_hide_map;
    private LinearLayout layoutLockFile;
    private TextView txt_play_file_no;

    private SimpleDateFormat simpleDateFormat;
    private MediaController mediaController;
    /**
     * Recording start time, parsed from the first 15 characters of the file name; each tick adds
     * the elapsed seconds to it.
     */
    private Date videoDateTime;
    /**
     * Wall-clock time for the current tick, set by addTime and read by updateScreen, so addTime
     * must run first.
     */
    private Date playTime;
    /**
     * Both hold the bare file name with no folder. playFile is replaced by the renamed name after
     * a lock toggle, and playCurrentFile is the name used to find the file's place in mp4File.
     */
    private String playFile;
    private String playCurrentFile;
    private int videolength = 0;
    /**
     * Elapsed whole seconds in the current file. It is also the one-based index into the JSON
     * array, since updateScreen reads entry sec - 1.
     */
    private int sec = 0;
    /**
     * Set when playback completes and the ticker is cancelled, so that a later seek knows to
     * restart the ticker.
     */
    private boolean timestop = false;
    /**
     * jsonFile is the sidecar path and jsonStr its raw text, read in full each time a file starts.
     */
    private String jsonFile;
    private String jsonStr;
    private boolean fileJsonExist = false;
    /**
     * Parsed telemetry for the current file. Null means not parsed yet; playVideoFile resets it so
     * each file is parsed once, on its first tick.
     */
    private JSONArray jsonArray = null;
    private GoogleMap mGoogleMap;
    /**
     * Turns true only at the end of onMapReady, so updateScreen never touches the map before it
     * and its click listener are set up.
     */
    private boolean isLoadMap = false;
    /**
     * mlatLng is the latest valid position and is also used by the map-click handler. mOldLatLng
     * is the position the marker was last drawn at, used to skip redrawing when nothing moved.
     */
    private LatLng mlatLng = null, mOldLatLng = null;
    /**
     * False until the first valid fix, which moves the camera with the saved zoom level. Later
     * fixes only recenter, leaving any zoom the user chose.
     */
    private boolean isConfigZoom = false;
    /**
     * Accepts -90 to 90 with an optional sign and up to six decimals. For example "45.123456"
     * matches, while "91" and "90.5" do not, because 90 may only be followed by zeros.
     */
    protected final static String LATITUDE_PATTERN = "^(\\+|-)?(?:90(?:(?:\\.0{1,6})?)|(?:[0-9]|[1-8][0-9])(?:(?:\\.[0-9]{1,6})?))$";
    /**
     * Accepts -180 to 180 on the same rules: "179.999999" matches, "180.1" does not.
     */
    protected final static String LONGITUDE_PATTERN = "^(\\+|-)?(?:180(?:(?:\\.0{1,6})?)|(?:[0-9]|[1-9][0-9]|1[0-7][0-9])(?:(?:\\.[0-9]{1,6})?))$";
    private boolean isShowMap = true;
    /**
     * Zoom used for the first camera move. It is loaded from preferences (default 16) and saved
     * back from the camera in onDestroy.
     */
    private float mapZoomLevel = 0f;
    /**
     * The single car marker, removed before each new one is added.
     */
    Marker currentMarker = null;
    private String dateFormat;
    private String timeFormat;
    /**
     * Map side length in dp, applied to both width and height. The buttons change it in steps of
     * 10 and the minus button does not go below 100.
     */
    private float mapHeight = 200;
    private boolean sortASC = true;
    /**
     * Names in the save folder that contain "mp4", sorted case-insensitively. Their order sets the
     * next-file sequence and the "File n / total" label.
     */
    ArrayList<String> mp4File = new ArrayList<String>();
    /**
     * Count taken once when the folder is listed. Renames replace entries in place, so the count
     * stays valid.
     */
    private int mTotalVideo = 0;

    private SharedPreferences mPreference;
    private Context mContext;

    /**
     * Request codes checked by onActivityResult and onRequestPermissionsResult. The buttons
     * themselves launch through the ActivityResultLaunchers registered in onCreate.
     */
    private static final int SHARE_FILE_REQUEST = 55;
    private static final int SHARE_SCREEN_REQUEST = 56;
    private static final int SCREEN_RECORDING_REQUEST = 57;
    private static final int REQUEST_RECORD_AUDIO = 58;

    private MediaRecorder mMediaRecorder;
    /**
     * Full path of the current screen capture in the cache folder. It is set by prepareRecording
     * and shown, shared or deleted after stopping.
     */
    private String videoSaveName;
    /**
     * Screen metrics captured once in onCreate. CreateVirtualDisplay takes the virtual display
     * size and density from them.
     */
    private DisplayMetrics mDisplayMetrics;
    /**
     * True from the moment a capture is requested; it is reset when the capture is refused, fails
     * to prepare or is stopped. It decides what the screen-share button does next.
     */
    private boolean isRecording = false;

    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;

    private FileUtil fileUtil;

    /**
     * Derived from the current file name in playVideoFile. It picks the lock icon and whether the
     * lock button locks or unlocks.
     */
    private boolean isLocked = false;
    /**
     * Position in ms saved when the lock dialog opens, restored after the rename or the cancel,
     * then cleared to 0.
     */
    private int videoPosition = 0;

    /**
     * Setup order matters here. The map fragment is found before it is resized or shown, the file
     * list is filled before a file from the intent extras is played, and the result launchers are
     * registered during onCreate, as the Activity Result API requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        fileUtil = new FileUtil(mContext);

        // When the application flag is set, uncaught exceptions on any thread go to the custom
        // handler.
        if (MyApplication.isSaveError()) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler(this));
        }

        // The layout is landscape only, normal or reversed according to the app setting. The same
        // choice is reapplied after a screen share on Android 10 and later.
        if (MyApplication.getReverseLandscapeMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_video_playback);

        // Called from onCreate on the UI thread, runOnUiThread runs the action at once, so
        // mMapFragment is assigned before resizeMapFragment and setShowGoogleMap use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initialGoogleMap();
            }
        });

        // User settings for formats, map size, zoom and map visibility. Changes to the visibility
        // and size are written back with apply, which returns without waiting for the write.
        mPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        sortASC = mPreference.getBoolean("sortasc", true);
        dateFormat = mPreference.getString("dateformat", "dd/MM/yyyy");
        timeFormat = mPreference.getString("timeformat", "HH:mm:ss");
        mapHeight = mPreference.getFloat("mapheight", 200);

        resizeMapFragment(mapHeight);

        mapZoomLevel = mPreference.getFloat("mapzoomlevel", 16);
        isShowMap = mPreference.getBoolean("showmap", true);

        txt_play_file_no = findViewById(R.id.txt_play_file_no);
        txt_show_hide_map = findViewById(R.id.txt_show_hide_map);
        txt_show_hide_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and saved before the view changes, so the next launch starts
                // in the same state.
                isShowMap = !isShowMap;
                SharedPreferences.Editor prefEditor = mPreference.edit();
                prefEditor.putBoolean("showmap", isShowMap);
                prefEditor.apply();
                setShowGoogleMap(isShowMap);
            }
        });

        layoutLockFile = findViewById(R.id.layoutLockFile);

        txt_map_plus = findViewById(R.id.txt_map_plus);
        txt_map_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is set. Each tap adds 10 dp, saves it and resizes at once.
                mapHeight = mapHeight + 10;

                SharedPreferences.Editor prefEditor = mPreference.edit();
                prefEditor.putFloat("mapheight", mapHeight);
                prefEditor.apply();

                resizeMapFragment(mapHeight);
            }
        });

        txt_map_minus = findViewById(R.id.txt_map_minus);
        txt_map_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // At 100 or below the tap does nothing, not even a resize. From 110 one tap
                    // gives 100, and a further tap stops here.
                    if (mapHeight <= 100) {
                        return;
                    }
                    mapHeight = mapHeight - 10;

                    SharedPreferences.Editor prefEditor = mPreference.edit();
                    prefEditor.putFloat("mapheight", mapHeight);
                    prefEditor.apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                resizeMapFragment(mapHeight);
            }
        });

        videoView = findViewById(R.id.videoview);
        // Auto-advance. The ticker is cancelled and marked stopped, then the current name is
        // looked up in the sorted list. If the last file ended, a toast is shown; if the name is
        // not in the list, nothing happens.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                newTimer.cancel();
                timestop = true;

                // Continue with the next file in the list, if there is one
                for (int i = 0; i < mp4File.size(); i++) {
                    if (playCurrentFile.equals(mp4File.get(i))) {
                        if (i + 1 < mp4File.size()) {
                            playVideoFile(mp4File.get(i + 1));
                            return;
                        } else {
                            Toast.makeText(VideoPlayback.this, R.string.the_video_is_end, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        // The seek listener is attached to each new MediaPlayer once it is prepared. Seeks made
        // from the media controller then resync the second counter.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer mp) {

                        // The ticker is restarted only if it was stopped by the end of a file.
                        // Otherwise the running ticker keeps going, so two chains never run
                        // together.
                        if (timestop) {
                            newTimer.start();
                            timestop = false;
                        }
                        // Whole seconds are rounded down. A seek to 12,500 ms sets sec to 12, so
                        // the next tick shows second 13 and reads JSON entry 12.
                        sec = mp.getCurrentPosition() / 1000;
                    }
                });
            }
        });

        // One controller is shared by every file played in this screen, and playVideoFile shows it
        // each time a file starts.
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        txt_clock = findViewById(R.id.txt_clock);
        txt_latlon = findViewById(R.id.txt_latlon);
        txt_address = findViewById(R.id.txt_address);
        txt_speed = findViewById(R.id.txt_speed);
        txt_g_sensor = findViewById(R.id.txt_g_sensor);
        txt_file_name = findViewById(R.id.txt_file_name);

        img_share = findViewById(R.id.img_share);
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Path of the file being played in the save folder. FileProvider turns it into a
                // content URI using the authority in resources, so the receiving app can read it.
                String saveFullPath = MyApplication.getSavePath() + "/" + playCurrentFile;

                Uri uri = FileProvider.getUriForFile(mContext, getString(R.string.file_provider_authority), new File(saveFullPath));
                String fName = saveFullPath.substring(saveFullPath.lastIndexOf("/") + 1);

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, "KM Car Camcorder " + fName);
                intent.putExtra(Intent.EXTRA_TEXT, "Sharing video...");
                // A chooser wraps the send intent, and the launcher's callback shows a toast when
                // the result is RESULT_OK.
                startShareFileRequestResultLauncher.launch(Intent.createChooser(intent, "Share video"));
            }
        });

        img_screen_share = findViewById(R.id.img_screen_share);
        img_screen_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between starting and stopping a capture. Starting needs the microphone
                // permission on Android 6 and later, because the recorder also captures microphone
                // audio.
                if (!isRecording) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The request result comes back in onRequestPermissionsResult, which
                        // clicks this button again once the permission is granted.
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                            return;
                        }
                    }

                    // Disabling for 2000 ms ignores repeat taps while the capture request is being
                    // set up.
                    delayImgScreenShareClick();

                    // Warn when less than 1 GB is free in the cache directory
                    if (getCacheDir().getFreeSpace() < 1073741824) {
                        new AlertDialog.Builder(VideoPlayback.this, Constants.DIALOG_THEME)
                                .setMessage(R.string.storage_space_lower1GB)
                                .setPositiveButton(R.string.confrim_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        startRecording();
                                        // Set right after the request is launched, before the user
                                        // answers the capture prompt. A refusal resets it in the
                                        // launcher callback.
                                        isRecording = true;
                                    }
                                })
                                .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .show();
                    } else {
                        startRecording();
                        isRecording = true;
                    }

                } else {
                    // Stopping restores the camera icon. stopRecording then tears down the
                    // recorder and offers the capture for sharing.
                    img_screen_share.setImageResource(R.drawable.ic_camera_alt_blue_500_48dp);
                    stopRecording();
                    isRecording = false;
                }
            }
        });

        img_protect_file = findViewById(R.id.img_protect_file);
        img_protect_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is saved only if the view can pause. Otherwise videoPosition keeps its
                // earlier value, which is 0 after each restore.
                if (videoView.canPause()) {
                    videoView.pause();
                    videoPosition = videoView.getCurrentPosition();
                }

                String msg = "";
                if (isLocked) {
                    msg = getString(R.string.confirm_unlock);
                } else {
                    msg = getString(R.string.confirm_lock);
                }

                // Copied into a final local so the dialog callbacks use the position from the
                // moment the dialog opened.
                final int finalVideoPosition = videoPosition;
                new AlertDialog.Builder(VideoPlayback.this, Constants.DIALOG_THEME)
                        .setMessage(msg)
                        .setPositiveButton(R.string.confrim_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String tempFile = "";

                                // Playback stops before the rename, so the player no longer has
                                // the file open while its name changes.
                                videoView.stopPlayback();

                                if (isLocked) {
                                    // The extension is stripped before renaming. The returned
                                    // value is a path, and only its last segment is kept as
                                    // playFile, whose name playVideoFile reads the lock state from.
                                    tempFile = fileUtil.renameToUnProtectFile(playFile.replaceFirst("[.][^.]+$", ""));
                                } else {
                                    tempFile = fileUtil.renameToProtectFile(playFile.replaceFirst("[.][^.]+$", ""));
                                }

                                // RESULT_OK with "result" = 1 tells the calling screen that a file
                                // name changed.
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("result",1);
                                setResult(RESULT_OK,returnIntent);

                                // Keeps only the name after the last slash, matching the form
                                // stored in mp4File.
                                playFile = tempFile.substring(tempFile.lastIndexOf("/") + 1);
                                // The new name replaces the old one at the same index, so the
                                // next-file order and the "File n / total" number stay the same.
                                mp4File.set(mp4File.indexOf(playCurrentFile), playFile);
                                playVideoFile(playFile);
                                // seekTo is called right after setVideoPath/start, and the seek
                                // listener resyncs sec once the player is prepared.
                                videoView.seekTo(finalVideoPosition);
                                videoPosition = 0;
                            }
                        })
                        .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel resumes from where the dialog paused, without reloading.
                                videoView.seekTo(finalVideoPosition);
                                videoView.start();
                                videoPosition = 0;
                            }
                        })
                        .show();
            }
        });

        txt_app_name = findViewById(R.id.txt_app_name);
        txt_app_name.setVisibility(View.GONE);

        LinearLayout layoutShareFile = findViewById(R.id.layoutShareFile);
        LinearLayout layoutScreenShare = findViewById(R.id.layoutScreenShare);
        // Screen capture needs Android 5.0 (Lollipop). Below that only the file-share row is
        // shown, and from Lollipop only the screen-share row.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            layoutScreenShare.setVisibility(View.GONE);
        } else {
            layoutShareFile.setVisibility(View.GONE);
        }

        // This also runs at once on the UI thread, so mp4File and mTotalVideo are filled before
        // the intent's file is played below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                File files[];
                File pathDir = new File(MyApplication.getSavePath());
                files = pathDir.listFiles();

                // listFiles returns null if the save path is not a readable folder; the loop
                // assumes it is.
                for (int i = 0; i < files.length; i++) {
                    String fName = files[i].getName();
                    // Matches "mp4" anywhere in the name, not only as the extension.
                    if (fName.indexOf("mp4") != -1) {
                        mp4File.add(fName);
                    }
                }
                mTotalVideo = mp4File.size();

                // Case-insensitive name order. For names that begin with a date and time, such as
                // those playVideoFile parses, this is also recording order.
                Collections.sort(mp4File, new Comparator<String>() {
                    @Override
                    public int compare(String s, String t1) {
                        return s.compareToIgnoreCase(t1);
                    }
                });
            }
        });

        // The recorder and projection manager exist only from Lollipop, and every use of them is
        // gated by the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaRecorder = new MediaRecorder();
            mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        }

        // Applies the saved visibility. It needs the map fragment's view, which is there because
        // setContentView inflated the layout.
        setShowGoogleMap(isShowMap);

        // Playback starts only if the caller passed a "playfile" extra holding a bare file name
        // from the save folder.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("playfile")) {
                playVideoFile(extras.getString("playfile"));
            }
        }

        // The three launchers replace the older startActivityForResult route. Each callback
        // receives the result code and data for its own request.
        startShareFileRequestResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if(result.getResultCode() == RESULT_OK) {
                            Toast.makeText(mContext, R.string.filesharesuccessful, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        startShareScreenRequestResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if(result.getResultCode() == RESULT_OK) {
                            Toast.makeText(mContext, R.string.filesharesuccessful, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        // Handles the user's answer to the system screen-capture prompt.
        startScreenRecorderRequestResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (MyApplication.IsShowADMob()) {
                                    txt_app_name.setVisibility(View.VISIBLE);
                                }
                                // The granted result code and data become the MediaProjection that
                                // feeds the virtual display.
                                mMediaProjection = mProjectionManager.getMediaProjection(result.getResultCode(), result.getData());
                                prepareRecording();
                                // A failed prepare has closed the screen already.
                                if (isFinishing()) {
                                    return;
                                }
                                // The virtual display draws into the recorder's input surface.
                                // That surface exists only after prepare(), so this order is
                                // required.
                                mVirtualDisplay = CreateVirtualDisplay();
                                mMediaRecorder.start();

                                img_screen_share.setImageResource(R.drawable.ic_stop_red_500_48dp);

                                layoutLockFile.setVisibility(View.INVISIBLE);
                            }
                        } else {

                            // On Android 10 and later, the foreground service started for the
                            // capture request is stopped when capture is refused.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                new ServiceHelper(mContext).killServiceIfExist(MediaProjectionService.class);
                            }

                            img_screen_share.setImageResource(R.drawable.ic_camera_alt_blue_500_48dp);
                            // A refusal undoes the isRecording flag set when the capture was
                            // requested.
                            isRecording = false;
                        }
                    }
                }
        );

    }

    /**
     * Re-enables the button after 2000 ms through a Handler on the current thread's looper.
     */
    private void delayImgScreenShareClick() {
        img_screen_share.setEnabled(false);
        Handler handler = new Handler();
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                img_screen_share.setEnabled(true);
            }
        };
        handler.postDelayed(mRunnable, 2000);
    }

    /**
     * Loads one file. It sets the lock state from the name, reads the JSON sidecar into memory,
     * parses the start time from the name, starts playback and restarts the one-second ticker with
     * sec at 0.
     */
    private void playVideoFile(String fname) {
        playCurrentFile = fname;
        playFile = fname;
        // A name counts as locked if it contains "Locked" anywhere after its first character.
        if(playFile.indexOf("Locked") > 0 ) {
            isLocked = true;
        } else {
            isLocked = false;
        }
        SetLockImage(isLocked);

        String fNamePath = MyApplication.getSavePath() + "/" + fname;
        // Each "mp4" in the full path is replaced with "json", so a name ending ".mp4" gets a
        // ".json" sidecar path.
        jsonFile = fNamePath.replace("mp4", "json");
        txt_file_name.setText("file:/" + fNamePath);

        // Converts the 0-based list index to a 1-based label. The third file of ten shows "File 3
        // / 10".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mp4File.size(); i++) {
                    if (playCurrentFile.equals(mp4File.get(i))) {
                        i++;
                        txt_play_file_no.setText("File " + String.valueOf(i) + " / " + mTotalVideo);
                        break;
                    }
                }
            }
        });

        // Without a sidecar, only the clock is updated on each tick.
        File checkFile = new File(jsonFile);
        if (checkFile.exists()) {
            fileJsonExist = true;
            try (FileInputStream stream = new FileInputStream(jsonFile)) {
                FileChannel fc = stream.getChannel();
                // The whole file is memory-mapped and decoded with the platform default charset.
                // Parsing waits until the first tick.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jsonStr = Charset.defaultCharset().decode(bb).toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            fileJsonExist = false;
        }

        // File names start with the recording date and time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
        String fName = fNamePath.substring(fNamePath.lastIndexOf("/") + 1);
        try {
            // The first 15 characters are the eight-digit date, a space and the six-digit time. If
            // parsing fails, videoDateTime keeps its previous value.
            videoDateTime = sdf.parse(fName.substring(0, 15));
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoView.setVideoPath(fNamePath);
        mediaController.show();
        videoView.start();
        // Built from the user's date and time patterns, joined by a space. Each tick formats
        // playTime with it.
        simpleDateFormat = new SimpleDateFormat(dateFormat + " " + timeFormat);
        // Clearing the cached array and counter makes the next tick parse the new file's JSON and
        // start at entry 0.
        jsonArray = null;
        sec = 0;
        // One tick chain at a time: a lock restarts the file while the ticker still runs, and a
        // later seek restarts the ticker only after the file has ended.
        newTimer.cancel();
        timestop = false;
        newTimer.start();
    }

    private void resizeMapFragment(float maxSize) {
        int maxSizeDp = Util.convertDpToPixel(maxSize);
        try {
            ViewGroup.LayoutParams layoutParams = mMapFragment.getView().getLayoutParams();
            layoutParams.height = maxSizeDp;
            layoutParams.width = maxSizeDp;
            mMapFragment.getView().setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialGoogleMap() {
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.videoPlaybackGoogleMap);
        mMapFragment.getMapAsync(this);
    }

    private void addTime(int sec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(videoDateTime);
        calendar.add(Calendar.SECOND, sec);
        playTime = calendar.getTime();
    }

    /**
     * Called once per playing second. It always shows the clock, then, if telemetry exists, fills
     * the text fields from entry sec - 1 and, once the map is loaded, moves the camera and car
     * marker to a valid position.
     */
    private void updateScreen(int sec) {
        // playTime must already be set by addTime for this tick.
        txt_clock.setText(simpleDateFormat.format(playTime));
        if (!fileJsonExist)
            return;

        // Parsed lazily once per file. If parsing fails, the file's telemetry is left out and
        // only the clock is updated.
        if (jsonArray == null) {
            try {
                jsonArray = new JSONArray(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                fileJsonExist = false;
                return;
            }
        }

        try {
            // sec is at least 1 here because onTick increments it first. Past the array end the
            // JSONException is caught and the fields keep their last values.
            JSONObject jsonObj = jsonArray.getJSONObject(sec - 1);
            String latlon = jsonObj.getString("latlon");
            // The value is not used, but a missing "sec" key throws and skips the whole update.
            jsonObj.getString("sec");
            String address = jsonObj.getString("address");
            String speed = jsonObj.getString("speed");
            String gForce = jsonObj.getString("g");

            // An empty latlon string shows a "no location" message instead.
            if (!latlon.equals("")) {
                txt_latlon.setText(latlon);
            } else {
                txt_latlon.setText(getString(R.string.no_location_information));
            }

            txt_address.setText(address);
            txt_speed.setText(speed);
            txt_g_sensor.setText(gForce + "G");

            try {
                if (isLoadMap) {
                    // Latitude and longitude are taken as the third and sixth space-separated
                    // words of latlon. A shorter string throws out of bounds, which the catch
                    // below absorbs.
                    final String lat = latlon.split(" ")[2];
                    final String lng = latlon.split(" ")[5];
                    boolean isLatNum = Pattern.matches(LATITUDE_PATTERN, lat);
                    boolean isLngNum = Pattern.matches(LONGITUDE_PATTERN, lng);
                    // Both parts must pass the range patterns before anything on the map changes.
                    if (isLatNum && isLngNum) {
                        mlatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                        // The first valid fix in this screen zooms to the saved level. Later ones
                        // recenter only, keeping the user's zoom.
                        if (!isConfigZoom) {
                            isConfigZoom = true;
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mlatLng, mapZoomLevel));

                        } else {
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(mlatLng));
                        }

                        // When the position has not changed, the camera has been recentred but the
                        // marker and bearing are left as they are.
                        if (mlatLng.equals(mOldLatLng)) {
                            return;
                        }

                        // Only one marker is kept: the old one is removed before the new one is
                        // added.
                        if (currentMarker != null) {
                            currentMarker.remove();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentMarker = mGoogleMap.addMarker(new MarkerOptions()
                                        .position(mlatLng)
                                        .draggable(false)
                                        .visible(true)
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_topview))
                                        .title(address)
                                        .anchor(0.5f, 0.5f));
                                // A bearing needs an earlier point, so the first fix only stores
                                // its position.
                                if (setPreviousLocation) {
                                    Location newLocation = new Location("gps");
                                    newLocation.setLatitude(Double.parseDouble(lat));
                                    newLocation.setLongitude(Double.parseDouble(lng));

                                    // Bearing changes are limited to one per 3000 ms. The flag is
                                    // cleared here and set again by the delayed runnable.
                                    if (canUpdateBearing) {
                                        float bearing = mPreviousLocation.bearingTo(newLocation);
                                        updateCameraBearing(mGoogleMap, bearing);
                                        canUpdateBearing = false;

                                        Handler handler = new Handler();
                                        Runnable r = new Runnable() {
                                            public void run() {
                                                canUpdateBearing = true;
                                            }
                                        };
                                        handler.postDelayed(r, 3000);
                                    }
                                }

                                // The fix becomes the reference point for the next bearing.
                                mPreviousLocation.setLatitude(Double.parseDouble(lat));
                                mPreviousLocation.setLongitude(Double.parseDouble(lng));
                                setPreviousLocation = true;
                            }
                        });

                        // Recorded so an unchanged position is skipped on the next tick.
                        mOldLatLng = mlatLng;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-second ticker with a 1,000,000,000 ms span, about 11.6 days, which a single file does
     * not reach. It is created with the activity and is cancelled and restarted per file in
     * playVideoFile.
     */
    CountDownTimer newTimer = new CountDownTimer(1000000000, 1000) {
        public void onTick(long millisUntilFinished) {
            // Ticks while paused are ignored, so sec counts only seconds of actual playback.
            if (videoView.isPlaying()) {
                sec++;
                addTime(sec);
                updateScreen(sec);
            }
        }

        public void onFinish() {
        }

    };

    /**
     * Resumes from the position saved in onPause. On first start stopPosition is 0, so playback
     * begins from the start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.ActivityResumed();

        try {
            videoView.seekTo(stopPosition);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback position in ms, saved on pause or when a capture stops. onResume and the share
     * dialog's cancel seek back to it.
     */
    private int stopPosition;

    /**
     * The position is saved only if the video was playing, so a video the user paused keeps the
     * earlier value.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            stopPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.activityPaused();
    }

    /**
     * Handles results that arrive with the legacy request codes. The screen-recording branch
     * mirrors the launcher callback in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SHARE_FILE_REQUEST) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(VideoPlayback.this, R.string.filesharesuccessful, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SHARE_SCREEN_REQUEST) {
            // On Android 10 and later the locked landscape orientation is reapplied after
            // returning from the share screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (MyApplication.getReverseLandscapeMode()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            if (resultCode == RESULT_OK) {
                Toast.makeText(VideoPlayback.this, R.string.filesharesuccessful, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SCREEN_RECORDING_REQUEST) {
            if (resultCode == RESULT_OK) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (MyApplication.IsShowADMob()) {
                        txt_app_name.setVisibility(View.VISIBLE);
                    }
                    // The same setup order as the launcher callback: projection, prepare, stop if
                    // finishing, virtual display, start.
                    mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                    prepareRecording();
                    if (isFinishing()) {
                        return;
                    }
                    mVirtualDisplay = CreateVirtualDisplay();
                    mMediaRecorder.start();

                    img_screen_share.setImageResource(R.drawable.ic_stop_red_500_48dp);

                    layoutLockFile.setVisibility(View.INVISIBLE);
                }
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    new ServiceHelper(mContext).killServiceIfExist(MediaProjectionService.class);
                }

                img_screen_share.setImageResource(R.drawable.ic_camera_alt_blue_500_48dp);
                isRecording = false;
            }
        }
    }

    /**
     * Cleanup runs in order: stop the ticker, save the map zoom, end any active capture, stop the
     * projection service, then release the recorder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling first stops further ticks from touching views and the map during teardown.
        newTimer.cancel();

        try {
            if (mGoogleMap != null) {
                SharedPreferences.Editor prefEditor = mPreference.edit();
                // The current camera zoom becomes the zoom for the first fix next time.
                prefEditor.putFloat("mapzoomlevel", mGoogleMap.getCameraPosition().zoom);
                prefEditor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A capture still running is stopped here, which also releases the virtual display and the
        // projection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isRecording) {
            stopMediaRecorder();
            img_screen_share.setImageResource(R.drawable.ic_camera_alt_blue_500_48dp);
            isRecording = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new ServiceHelper(mContext).killServiceIfExist(MediaProjectionService.class);
        }
        // The recorder is released whether or not a capture ran. It is not used after this.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
        }
    }

    /**
     * Empty CancelableCallback methods; the camera calls in this screen do not pass this callback.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Stores the map and sets its controls: zoom buttons and compass on, my-location button and
     * traffic off.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.setTrafficEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(true);

        // A tap on the map offers to open the last valid position in the Google Maps app. Before
        // the first valid fix, taps do nothing.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mlatLng != null) {
                    try {
                        PackageManager packageManager = getPackageManager();
                        // If the Maps package is missing, the NameNotFoundException returns with
                        // no message. If it is present but disabled, a toast is shown.
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.google.android.apps.maps", 0);
                        if (!applicationInfo.enabled){
                            Toast.makeText(mContext, getString(R.string.googlemaps_notinstall), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }

                    new AlertDialog.Builder(VideoPlayback.this, Constants.DIALOG_THEME)
                            .setMessage(getString(R.string.opengooglemap))
                            .setPositiveButton(R.string.confrim_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // A geo URI with the latitude and longitude of the last fix,
                                    // for example "geo:45.1,7.6", sent directly to the Maps
                                    // activity.
                                    String geoUri = "geo:" + mlatLng.latitude + "," + mlatLng.longitude;
                                    Intent googleMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                                    googleMapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    startActivity(googleMapIntent);
                                }
                            })
                            .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                }
            }
        });
        // Set last, so updateScreen starts using the map only once it is fully configured.
        isLoadMap = true;
    }

    /**
     * Bearing state. mPreviousLocation holds the last drawn fix, setPreviousLocation turns true
     * after the first one, and canUpdateBearing limits rotations to one per 3 seconds.
     */
    private Location mPreviousLocation = new Location("gps");
    private boolean setPreviousLocation = false;
    private boolean canUpdateBearing = true;

    /**
     * Rotates the map to the heading between two fixes while keeping the current center, zoom and
     * tilt, and animates the change.
     */
    private void updateCameraBearing(GoogleMap googleMap, float bearing) {
        if (googleMap == null) return;
        CameraPosition camPos = CameraPosition
                .builder(googleMap.getCameraPosition())
                .bearing(bearing)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
    }

    ActivityResultLauncher<Intent> startScreenRecorderRequestResultLauncher;
    ActivityResultLauncher<Intent> startShareFileRequestResultLauncher;
    ActivityResultLauncher<Intent> startShareScreenRequestResultLauncher;

    /**
     * Requests screen capture only if no projection is active. stopMediaRecorder clears
     * mMediaProjection, so each new capture asks the user again.
     */
    private void startRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mMediaProjection == null) {

                // On Android 10 and later a MediaProjectionService is started before the capture
                // prompt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent intent = new Intent(mContext, MediaProjectionService.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(intent);
                }

                // The answer arrives in startScreenRecorderRequestResultLauncher's callback, which
                // prepares and starts the recorder.
                startScreenRecorderRequestResultLauncher.launch(mProjectionManager.createScreenCaptureIntent());
            }
        }
    }

    /**
     * Restores the lock row, hides the app-name label, finishes the capture file, pauses playback
     * and offers the capture for sharing.
     */
    private void stopRecording() {
        layoutLockFile.setVisibility(View.VISIBLE);
        txt_app_name.setVisibility(View.GONE);
        stopMediaRecorder();

        // The position is saved so that cancelling the share dialog resumes playback from here.
        if (videoView.isPlaying()) {
            stopPosition = videoView.getCurrentPosition();
            videoView.pause();
        }

        // videoSaveName was set by prepareRecording for this capture.
        showDialogShare(videoSaveName);
    }

    /**
     * The dialog shows where the capture was saved. OK shares it, and Cancel resumes playback at
     * stopPosition.
     */
    private void showDialogShare(String fileShare) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(VideoPlayback.this, Constants.DIALOG_THEME)
                        .setMessage(getString(R.string.screenrecordingsaveto) + "\n\n" + fileShare + "\n\n" + getString(R.string.shareit))
                        .setPositiveButton(R.string.confrim_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                intentShareFile(fileShare);
                            }
                        })
                        .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    videoView.seekTo(stopPosition);
                                    videoView.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Finalizes the capture. stop() writes the file and reset() returns the recorder to its
     * initial state for the next prepareRecording. The virtual display and projection are then
     * released, and mMediaProjection is cleared so the next capture asks for permission again.
     */
    private void stopMediaRecorder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mMediaRecorder != null) {
                try {
                    mMediaRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If stop() throws, the partial file is deleted, an error toast is shown and
                    // the process exits with status 1.
                    File tempFile = new File(videoSaveName);
                    if (tempFile.exists()) {
                        try {
                            tempFile.delete();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    Toast.makeText(mContext, "Sorry, Error : " + e.toString(), Toast.LENGTH_LONG).show();
                    System.exit(1);
                }
                // After reset() the recorder needs its sources, format and output set again, which
                // prepareRecording does.
                mMediaRecorder.reset();
            }
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
            // Setting the field to null makes startRecording launch a fresh capture prompt next
            // time.
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        }
    }

    /**
     * Local date and time as yyyyMMdd_HHmmss, used in capture file names.
     */
    public String getCurSysDate() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return mSimpleDateFormat.format(new Date());
    }

    /**
     * Configures the recorder for one capture: microphone audio, surface video, MPEG-4 with H.264
     * and AMR-NB, 3 Mbit/s at 30 fps, sized to the current screen and written to a new cache file.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void prepareRecording() {
        File cacheFile = getCacheDir();
        // Limit the recording to 80% of the free cache space
        long fileSize = cacheFile.getFreeSpace() * 80 / 100;

        String fileName = "capture_" + getCurSysDate() + ".mp4";
        // For example capture_ plus the timestamp plus .mp4, inside the app's cache folder.
        videoSaveName = cacheFile.toString() + File.separator + fileName;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int mScreenHeight = metrics.heightPixels;
        int mScreenWidth = metrics.widthPixels;

        // MediaRecorder requires this order: sources first, then output format, then encoders and
        // their settings, then output file, before prepare().
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setVideoEncodingBitRate(3000000);
        mMediaRecorder.setVideoFrameRate(30);
        // Width and height come from fresh metrics, matching the current landscape screen size.
        mMediaRecorder.setVideoSize(mScreenWidth, mScreenHeight);
        mMediaRecorder.setOutputFile(videoSaveName);
        // With 10 GB free the limit is 8 GB. On reaching it, onInfo stops the capture.
        mMediaRecorder.setMaxFileSize(fileSize);
        mMediaRecorder.setOnInfoListener(this);

        try {
            mMediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Error : " + e.toString(), Toast.LENGTH_LONG).show();
            // A failed prepare() ends the activity, with nothing recording for onDestroy to stop.
            isRecording = false;
            finish();
        }
    }

    /**
     * Only the max-file-size event acts. It stops the capture just as a tap on the stop button
     * would, including the share dialog.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            img_screen_share.setImageResource(R.drawable.ic_camera_alt_blue_500_48dp);
            stopRecording();
            isRecording = false;
        }
    }

    /**
     * Mirrors the screen into the recorder's input surface. It must run after prepare(), because
     * getSurface() is valid only then.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay CreateVirtualDisplay() {
        int screenDensity = mDisplayMetrics.densityDpi;
        int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
        int mScreenWidth = mDisplayMetrics.widthPixels;
        int mScreenHeight = mDisplayMetrics.heightPixels;
        // The display is named after this class and uses the onCreate metrics. No callback or
        // handler is passed.
        return mMediaProjection.createVirtualDisplay(this.getClass().getSimpleName(), mScreenWidth, mScreenHeight, screenDensity, flags, mMediaRecorder.getSurface(), null, null);
    }

    /**
     * Shares a capture from the cache folder through a FileProvider content URI, in a chooser. The
     * launcher callback shows a toast on RESULT_OK.
     */
    private void intentShareFile(String fNamePath) {

        Uri uri = FileProvider.getUriForFile(mContext, getString(R.string.file_provider_authority), new File(fNamePath));

        String fName = fNamePath.substring(fNamePath.lastIndexOf("/") + 1);

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, "KM Car Camcorder - " + fName);
        intent.putExtra(Intent.EXTRA_TEXT, "Sharing video...");
        startShareScreenRequestResultLauncher.launch(Intent.createChooser(intent, "Share video"));
    }

    /**
     * Answer to the microphone request made from the screen-share button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_RECORD_AUDIO) {
            // Clicking again re-runs the recording flow with the permission now held.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                img_screen_share.performClick();
            } else {
                new AlertDialog.Builder(this, Constants.DIALOG_THEME)
                        .setMessage(R.string.accept_record_audio_permission)
                        .setPositiveButton(R.string.confrim_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows a closed lock for a locked file and an open lock otherwise. The button therefore shows
     * the current state, not the action it will take.
     */
    private void SetLockImage(boolean isLock) {
        if (isLock) {
            img_protect_file.setImageResource(R.drawable.ic_baseline_lock_48);
        } else {
            img_protect_file.setImageResource(R.drawable.ic_baseline_lock_open_48);
        }
    }

    /**
     * A true flag hides the map and its size buttons and sets the label to the showmap text. A
     * false flag shows them with the hide_map text. requireView needs the fragment's view to
     * exist.
     */
    private void setShowGoogleMap(boolean isShow) {
        if (isShow) {
            txt_show_hide_map.setText(getString(R.string.showmap));
            txt_map_plus.setVisibility(View.GONE);
            txt_map_minus.setVisibility(View.GONE);
            mMapFragment.requireView().setVisibility(View.GONE);

        } else {
            txt_show_hide_map.setText(getString(R.string.hide_map));
            txt_map_plus.setVisibility(View.VISIBLE);
            txt_map_minus.setVisibility(View.VISIBLE);
            mMapFragment.requireView().setVisibility(View.VISIBLE);

        }
    }

}
