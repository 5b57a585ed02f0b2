/*
 * Records driving video from the camera in fixed-length clips and overlays the clock, GPS speed
 * and address, g-force, temperature and battery state on the screen. The capture button toggles
 * recording: a start checks storage, prepares a MediaRecorder on the open camera and starts it,
 * and onInfo stops and restarts a clip whenever the maximum duration is reached. A handler that
 * ticks each second adds one JSON entry (location, address, speed, g) while recording, and
 * stopVideoRecording writes these entries beside the .mp4 under the same base name. onResume opens
 * the camera, registers the sensors and the power receiver and reloads preferences. onPause stops
 * any recording, releases the recorder and the camera, and remembers to offer continuing. The
 * recording flag, mCamera, mediaRecorder, MyArrJson and sec are shared by the button handlers, the
 * tick, the sensor and location callbacks and the lifecycle methods.
 */
package com.milarel.kmcarcamcorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Registering itself as the recorder's OnInfoListener routes the max-duration event to onInfo,
 * which chains the clips. The SurfaceHolder callbacks at the end of the class are empty.
 */
public class MainActivity extends AppCompatActivity implements
		MediaRecorder.OnInfoListener, SurfaceHolder.Callback {

	/**
	 * Non-null only between prepareMediaRecorder and releaseMediaRecorder. While it exists the
	 * camera is unlocked for it, and releaseMediaRecorder locks the camera again.
	 */
	private MediaRecorder mediaRecorder;
	/**
	 * Opened by prepareCamera or chooseCamera and set back to null by releaseCamera.
	 * setRotateDisplay and prepareMediaRecorder test it for null before use.
	 */
	private Camera mCamera;
	private CameraPreview mPreview;
	/**
	 * Decides which way chooseCamera toggles: when true the next switch opens the back camera,
	 * otherwise the front one.
	 */
	private boolean cameraFront = false;
	private int curCameraId;
	private Context mContext;
	private ImageButton btn_background_record, btn_capture, btn_lock_file,
			btn_exit, btn_setting, btn_microphone, btn_location,
			btn_switch_camera, btn_tts, btn_playback, img_rotation_screen;
	private LinearLayout layout_stop_capture, layout_capturing,
			layout_background_button, adLayout, cameraPreview, layoutAddress,
			layoutClock;
	private View layoutSpeed;
	private String dateFormat, timeFormat;

	/**
	 * Set true just before mediaRecorder.start() and false again in stopVideoRecording. The
	 * per-second tick, the g-sensor auto-lock, the banner and spoken addresses all read it.
	 */
	public boolean recording = false;
	/**
	 * fileSaveName is the base name shared by videoFile and jsonFile, so each clip gets a matching
	 * .mp4 and .json. currentGSensor holds the last formatted g value, which every log entry
	 * copies.
	 */
	private String fileSaveName, videoFile, currentGSensor, jsonFile;
	private SharedPreferences mPreference;
	private AutofitTextView txt_latlon, txt_address;
	private TextView txt_clock, txt_address_old, txt_speed, txt_unit,
			txt_brightness, txt_maxg, gsensor, txt_temperature,
			txt_background_recording;
	private String lat, lon;
	private boolean playTTS = false;
	private SensorManager sensorManager;
	private Sensor sensor, sensorTemp;
	private Util util;
	private boolean needLocation = false;
	private String unitFormat;
	private CameraHelper cameraHelper;
	private KMLocation mKML;
	/**
	 * Clip length in milliseconds, for example 5 minutes × 60 × 1000 = 300000. The storage
	 * estimates turn it back into whole minutes with duration / 60000.
	 */
	private int duration;
	private FileUtil fileUtil;
	private boolean recharge;
	private Locale myLocale;
	private int mPreviewHeight, mPreviewWidth;
	private int screen_height, screen_width;
	/**
	 * Highest g magnitude seen since the activity was created; nothing in this class resets it.
	 */
	private float maxg = 0;
	private ImageView img_battery, img_brightness, img_car, img_recording;
	private TextView txt_battery_percent;
	private String warningSound, autostartmode, savePath, oldGeoAddress = "";
	/**
	 * Threshold in g for automatic locking of the running clip; 0 turns automatic locking off.
	 */
	private int lockGvalue = 3;
	private int speedLimit;
	private boolean speedWarning;
	private String languageCode = "th";
	private Window window;
	private boolean autostop, captureWithSpeed;
	private boolean captureWithSound = true;
	private SeekBar seekbar_brightness = null;
	/**
	 * Speed as a whole-number string in the current unit, copied into each per-second log entry.
	 */
	private String curspeed = "0";
	/**
	 * Formatted latitude/longitude text, shown on screen and logged each second.
	 */
	private String locDisplay = "";
	/**
	 * Result of the latest geocoder lookup. Index 0 is the address that is shown and logged; index
	 * 1 is kept as mCountry.
	 */
	private String[] geoAddress = new String[] { "", "" };
	/**
	 * Seconds elapsed in the current clip. The tick increments it and writeJson resets it to 0.
	 */
	private int sec = 0;
	private boolean isOnline = false;
	private InterstitialAd mInterstitialAd;
	private static final String TAG = "MainActivity";
	/**
	 * Per-second entries of the current clip. The first tick while recording creates the list, and
	 * writeJson clears it to null after writing.
	 */
	private ArrayList<JSONObject> MyArrJson = null;
	private StorageHelper storageHelper;
	private AdView adView;
	/**
	 * Lets a geocoder lookup run at most once every 30 s; onResume re-opens it.
	 */
	private boolean canCheckGeo = true;
	/**
	 * Limits audible speed alerts to one per minute; the visual pulse is not limited.
	 */
	private boolean canSpeedAlert = true;
	private MediaPlayer mMediaPlayer;
	/**
	 * True when a pause interrupted a recording, or when a start failed because the screen was not
	 * visible; onResume then offers to continue.
	 */
	private boolean isRecordingBeforePause = false;
	private String mCountry;
	/**
	 * Stays true for 2 s after an address is spoken, which keeps announcements from overlapping.
	 */
	private boolean isSpeak = false;
	/**
	 * Set only on the background autostart path, so showInterstitial then skips the full-screen
	 * ad.
	 */
	private boolean isAutoLoadBackgroud = false;
	private boolean hasTemperatureSensor = false;
	private boolean isReverseLandscape = false;
	/**
	 * Only the first empty geocoder result switches the display to raw coordinates; later empty
	 * results leave the display as it is.
	 */
	private boolean isFirstTimeGetGPSSignal = true;
	/**
	 * Set by the lock button or by the g threshold. The protective rename happens only when the
	 * clip stops, and the flag is cleared there.
	 */
	private boolean lockThisFile = false;
	/**
	 * A banner that finishes loading during a recording waits on this flag until recording stops;
	 * isAdLoaded then keeps later loads from changing its visibility.
	 */
	private boolean mustShowBanner = false;
	private boolean isAdLoaded = false;
	/**
	 * Byte size of the last finished clip. 0 means no clip has been measured yet, so the estimates
	 * fall back to the camcorder profile.
	 */
	private long actualVideoSize = 0;

	/**
	 * Uses five decimals and US symbols so the decimal separator is always a dot, which
	 * Double.parseDouble in LoadGeoCoder needs when it reads these strings back.
	 */
	private DecimalFormat df;

	/**
	 * Request codes that onRequestPermissionsResult matches to decide which button to click again.
	 */
	private int REQUEST_RECORD_AUDIO_PERMISSION = 15;
	private int REQUEST_ACCESS_FINE_LOCATION = 16;

	/**
	 * Receives the result of the overlay-permission settings screen, and the callback checks the
	 * permission again on return.
	 */
	ActivityResultLauncher<Intent> overlayResultLauncher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate prepares helpers, views, preferences and timers in an order that matters:
		// bindWidgets looks up the views the later steps write to.
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			Timber.i("kmapp savedInstanceState!=null");
		}

		// The custom uncaught-exception handler is installed only when MyApplication.isSaveError()
		// reports true.
		if (MyApplication.isSaveError()) {
			Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler(
					MainActivity.this));
		}

		// The stored landscape mode is applied here and again in onConfigurationChanged, in
		// onResume and by the rotation button, so the screen stays in one landscape direction.
		if (MyApplication.getReverseLandscapeMode()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Must come before bindWidgets, since every findViewById there searches this layout.
		setContentView(R.layout.activity_main);

		mContext = this;
		// Helper class
		cameraHelper = new CameraHelper(this);

		// Keep screen on while recording
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		fileUtil = new FileUtil(this);
		util = new Util();
		locDisplay = getApplicationContext().getResources().getString(
				R.string.waiting_satellite_signal);
		isRecordingBeforePause = false;

		// Location fixes arrive through this callback in locationChangeHandle. bindPreference and
		// the location button switch the updates on and off with setNeedLocation.
		mKML = new KMLocation(
				mContext,
				getLifecycle(),
				1000,
				800,
				new KMLocation.LocationChangeCallback() {
					@Override
					public void onLocationChanged(Location location) {
						locationChangeHandle(location);
					}
				});

		// Runs before bindWidgets because bindWidgets reads screen_width to shrink the clock text
		// on screens 800 px wide or less.
		getScreenSize();

		// View lookup and listeners come first, because bindPreference and setBrightness write to
		// these widgets.
		bindWidgets();

		// Sets autostartmode, which the autostart branch further down reads, and the time format
		// used by the clock tick.
		bindPreference();

		// Needs mPreference from bindPreference for the stored brightness.
		setBrightness();

		checkNetwork();
		// Show Ads

		if (MyApplication.IsShowADMob()) {
			// Loads one interstitial and adds the banner; an exception here is only logged, so the
			// camera screen still comes up without ads.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						initializeInterstitialAd();
						showBanner();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		isReverseLandscape = MyApplication.getReverseLandscapeMode();

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the battery text is filled right after
		// registering. This receiver is unregistered only in onDestroy.
		registerReceiver(mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// Applies myLocale, chosen in bindPreference from the language preference, to this
		// activity's resources.
		Configuration configuration = new Configuration();
		configuration.locale = myLocale;
		getResources().updateConfiguration(configuration, null);

		df = new DecimalFormat("##0.00000", new DecimalFormatSymbols(Locale.US));

		// This is process every 1 second.
		final Handler jsonHandler = new Handler(getMainLooper());
		// The first tick runs after 10 ms and each tick reposts itself 1000 ms later, so the clock
		// and the log update once a second on the main thread.
		jsonHandler.postDelayed(new Runnable() {
			public void run() {

				// The loop ends with the activity.
				if (isDestroyed()) {
					return;
				}

				// Convert long date time to readble format
				SimpleDateFormat sdf = new SimpleDateFormat(timeFormat,
						java.util.Locale.US);
				Date resultdate = new Date();
				String dateString = sdf.format(resultdate);

				// While recording, write a record to the arraylist
				if (recording) {

					// The counter is incremented before the entry is built, so the first entry of
					// a clip carries sec "1".
					sec++;
					if (MyArrJson == null) {
						MyArrJson = new ArrayList<>();
					}

					try {
						JSONObject jo = new JSONObject();
						jo.put("sec", "" + sec);
						// With location off the fields are still written as empty strings, so each
						// entry has the same keys.
						if (needLocation) {
							jo.put("latlon", locDisplay);
							jo.put("address", geoAddress[0]);
							if (captureWithSpeed) {
								jo.put("speed", curspeed + " " + unitFormat);
							} else {
								jo.put("speed", "");
							}
						} else {
							jo.put("latlon", "");
							jo.put("address", "");
							jo.put("speed", "");
						}

						jo.put("g", currentGSensor);
						MyArrJson.add(jo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The clock is refreshed whether or not a clip is recording.
				txt_clock.setText(dateString);
				// Reschedules itself until the activity is destroyed.
				jsonHandler.postDelayed(this, 1000);

			}

		}, 10);

		// Auto resume if power is on vice versa
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Plugging in power starts recording through the capture button unless a clip is
				// already running, and sets recharge for the delayed check below.
				if (intent.getAction().equals(
						Intent.ACTION_POWER_CONNECTED)) {
					recharge = true;
					if (!recording) {
						btn_capture.performClick();
					}
				}

				if (intent.getAction().equals(
						Intent.ACTION_POWER_DISCONNECTED)) {

					recharge = false;

					// if user selected auto stop, stop 5 sec after power is
					// disconnected unless it is connected again
					if (autostop) {
						// 5000 ms after unplugging, if power has not been reconnected, a running
						// clip is stopped through the capture button, which writes its JSON, and
						// the activity finishes.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!recharge) {
									if (recording) {
										btn_capture.performClick();
										MyApplication.activityPaused();
									}
									finish();
								}
							}
						}, 5000);
					}
				}

			}
		};

		// An "autostart" extra set to true starts recording at launch. "foreground" clicks capture
		// once the button has been laid out; any other mode waits 1200 ms and takes the background
		// path with the interstitial suppressed.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("autostart")) {
				if (bundle.getBoolean("autostart", false) == true) {
					if (autostartmode.equals("foreground")) {

						btn_capture.post(new Runnable() {
							@Override
							public void run() {
								btn_capture.performClick();
							}
						});

					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								isAutoLoadBackgroud = true;
								btn_background_record.performClick();
							}
						}, 1200);
					}
				}
			}
		}

		// registerForActivityResult has to be called before the activity is started, which is why
		// the launcher is created here and not in the button handler.
		overlayResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						if (Settings.canDrawOverlays(mContext)) {
							// Permission granted, start background recording
							runBackgroundVideoRecoder();
						} else {
							// Permission denied, show a toast message
							Toast.makeText(mContext,
									getString(R.string.allowpermissionoverlay),
									Toast.LENGTH_LONG).show();
						}
					}
				});

		// Created last; onResume and isAvailableStorage use it to show the storage choice.
		storageHelper = new StorageHelper(mContext);
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Timber.i("kmapp onConfigurationChanged");

		try {
			// Runs after a configuration change so the stored landscape direction stays in force.
			if (MyApplication.getReverseLandscapeMode()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void bindPreference() {

		// Runs from onCreate and from each onResume, so changes made in SettingsActivity take
		// effect when the user returns.
		mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Only "th" and "en" select a locale; the default is "th".
		languageCode = mPreference.getString("language", "th");
		if (languageCode.equals("th")) {
			myLocale = new Locale("th");
		} else if (languageCode.equals("en")) {
			myLocale = new Locale("en");
		}

		MyApplication.updateLanguage(getApplicationContext(), languageCode);

		// Get camera we selected
		int selectCamera = mPreference.getInt("selectcamera", -1);
		MyApplication.setSelectCamera(selectCamera);

		// Get default speed unit and date format
		unitFormat = mPreference.getString("unitformat", "km/h");
		// The clock pattern is the date and time patterns joined by a space, for example
		// "dd/MM/yyyy HH:mm:ss".
		dateFormat = mPreference.getString("dateformat", "dd/MM/yyyy");
		timeFormat = dateFormat + " "
				+ mPreference.getString("timeformat", "HH:mm:ss");
		txt_unit.setText(unitFormat);
		autostartmode = mPreference.getString("autostartmode", "foreground");
		autostop = mPreference.getBoolean("autostop", false);

		captureWithSound = mPreference.getBoolean("recording_sound", true);
		if (captureWithSound) {
			// If RECORD_AUDIO is not granted, the sound preference is turned off and saved, so
			// setRecorderProfile is never asked for audio without permission.
			if (!isGrantPermissionRecordAudio()) {
				captureWithSound = false;
				SharedPreferences.Editor editor = mPreference.edit();
				editor.putBoolean("recording_sound", false);
				editor.apply();
			}
		}

		// Speed is hidden with INVISIBLE rather than GONE, so the rest of the layout keeps its
		// place.
		captureWithSpeed = mPreference.getBoolean("recording_speed", true);
		if (!captureWithSpeed) {
			layoutSpeed.setVisibility(View.INVISIBLE);
		} else {
			layoutSpeed.setVisibility(View.VISIBLE);
		}

		setImageMicrophone(captureWithSound);

		playTTS = mPreference.getBoolean("playTTS", false);

		setImageTTS(playTTS);

		// Set Default language

		MyApplication.setLocale(myLocale);

		// Get default duration in minutes
		duration = mPreference.getInt("duration_int", 5) * 60 * 1000;

		// Check if g sensor was set if g sensor value exceeded it will
		// automatically protect this file
		lockGvalue = Integer
				.parseInt(mPreference.getString("lockGvalue", "0"));

		// The first app-specific external files directory is the default storage when
		// "file_storage" has never been set; the same path goes to MyApplication and to savePath.
		File[] storage = ContextCompat.getExternalFilesDirs(getBaseContext(),
				null);
		MyApplication.setSavePath(mPreference.getString("file_storage",
				storage[0].toString()));
		savePath = mPreference.getString("file_storage", storage[0].toString());
		// Speed alert
		speedWarning = mPreference.getBoolean("speedwarning", false);
		// The limit is in the unit currently chosen, because it is compared with curspeed, which
		// is converted to that unit.
		speedLimit = mPreference.getInt("speedlimit", 120);
		warningSound = mPreference.getString("warningsound",
				Settings.System.DEFAULT_ALARM_ALERT_URI.toString());

		needLocation = mPreference.getBoolean("need_location", false);

		MyApplication.setNeedLocation(needLocation);

		// Location updates start only when fine location is granted; without the grant the text
		// still shows that the app is waiting for satellites.
		if (needLocation) {

			txt_address.setText(R.string.waiting_satellite);
			btn_location.setImageResource(R.drawable.ic_location_on_48);
			if (ActivityCompat.checkSelfPermission(mContext,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				mKML.setNeedLocation(true);
			}

		} else {
			txt_address.setText(R.string.location_update_off);

			btn_location.setImageResource(R.drawable.ic_location_off_48);
			mKML.setNeedLocation(false);
		}
	}

	private void bindWidgets() {

		layoutAddress = findViewById(R.id.top_side);
		layoutClock = findViewById(R.id.layout_clock);
		layoutSpeed = findViewById(R.id.layout_speed);

		txt_background_recording = findViewById(R.id.txt_background_recording);
		txt_brightness = findViewById(R.id.txt_brightness);
		txt_brightness.setVisibility(View.GONE);
		img_rotation_screen = findViewById(R.id.img_rotation_screen);
		img_rotation_screen.setVisibility(View.INVISIBLE);
		// Flips between landscape and reverse landscape, saves the choice, updates the app-wide
		// flag, and turns the preview to match.
		img_rotation_screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isReverseLandscape = !isReverseLandscape;

				SharedPreferences.Editor editor = mPreference.edit();
				editor.putBoolean("reverselandscape", isReverseLandscape);
				editor.apply();

				MyApplication.SetReverseLandscapeMode(isReverseLandscape);

				if (MyApplication.getReverseLandscapeMode()) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

				setRotateDisplay();
			}
		});

		img_brightness = findViewById(R.id.img_brightness);
		img_brightness.setVisibility(View.GONE);
		layout_background_button = findViewById(R.id.layout_background_button);

		btn_background_record = findViewById(R.id.btn_background_record);
		btn_background_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Background recording needs the same storage check as a foreground start.
				if (!isAvailableStorage()) {
					return;
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					// On API 23 and later, background recording needs the overlay permission.
					// Without it the settings screen opens, and overlayResultLauncher continues
					// when it returns.
					if (!Settings.canDrawOverlays(MainActivity.this)) {

						Intent intent = new Intent(
								Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
								Uri.parse("package:" + getPackageName()));
						overlayResultLauncher.launch(intent);

					} else {
						runBackgroundVideoRecoder();
					}

				} else {
					runBackgroundVideoRecoder();
				}

			}
		});

		// This and the other touch listeners return false, so the event goes on to the button's
		// click listener after the tint is applied.
		btn_background_record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.imageButtionColorFilter(v, event, 0);
				return false;
			}
		});

		img_battery = findViewById(R.id.img_battery);
		txt_battery_percent = findViewById(R.id.txt_battery_percent);
		img_car = findViewById(R.id.image_car);
		seekbar_brightness = findViewById(R.id.seekbar_brightness);
		layout_capturing = findViewById(R.id.layout_capturing);
		layout_capturing.setVisibility(View.INVISIBLE);
		layout_stop_capture = findViewById(R.id.layout_stop_capture);
		layout_stop_capture.setVisibility(View.VISIBLE);

		txt_unit = findViewById(R.id.unit);
		txt_temperature = findViewById(R.id.txt_temperature);
		txt_clock = findViewById(R.id.txt_clock);
		txt_maxg = findViewById(R.id.maxg);
		txt_maxg.setText("0");
		gsensor = findViewById(R.id.gsensor);
		cameraPreview = findViewById(R.id.camera_preview);

		// mCamera is still null here. prepareCamera later passes the opened camera to the preview
		// through refreshCamera.
		mPreview = new CameraPreview(mContext, mCamera);

		cameraPreview.addView(mPreview);

		btn_playback = findViewById(R.id.btn_playback);
		btn_playback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback shows the loaded interstitial first, and the video list opens when it
				// is dismissed, or at once when no ad is shown.
				showInterstitial();
			}
		});

		btn_capture = findViewById(R.id.btn_capture);
		btn_capture.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Util.imageButtionColorFilter(view, event, Color.rgb(213, 0, 0));
				return false;
			}
		});

		// A click is ignored for 2 s, so quick double taps cannot start and stop the recorder on
		// top of each other.
		btn_capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/*
				 * Set delay capture button click 2000ms
				 */
				setDelayCaptureButtonClick(2000);

				// Stop path: stopVideoRecording writes the JSON and applies the lock, then the
				// idle controls and any waiting banner come back.
				if (recording) {

					stopVideoRecording();
					layout_background_button.setVisibility(View.VISIBLE);
					new MyToast(mContext).showToast(R.string.stopvideorecording,
							Toast.LENGTH_LONG);
					recording = false;
					showIdleControls();

					if (mustShowBanner == true) {
						adView.setVisibility(View.VISIBLE);
						mustShowBanner = false;
						isAdLoaded = true;
					}

				} else {

					// Check available space, return if there is not enough
					// space
					if (!isAvailableStorage()) {
						return;
					}

					// Reset video size
					actualVideoSize = 0;

					// actualVideoSize was reset just above, so a manual start estimates its space
					// from the camcorder profile, while automatic restarts in onInfo use the
					// measured size of the previous clip.
					btn_capture
							.setImageResource(R.drawable.button_stop_record_image);
					layout_background_button.setVisibility(View.GONE);
					new MyToast(mContext).showToast(R.string.startrecording);

					if (needLocation) {
						// The capturing overlay appears only when location is on.
						layout_capturing.setVisibility(View.VISIBLE);
					}
					layout_stop_capture.setVisibility(View.INVISIBLE);
					img_recording.setVisibility(View.VISIBLE);
					btn_lock_file.setVisibility(View.VISIBLE);
					btn_location.setVisibility(View.GONE);

					AnimationUtil.setAnimationRecording(img_recording);

					// Runs after the UI is switched to the recording state. If preparing fails,
					// startVideoRecording switches it back.
					startVideoRecording();

				}

			}
		});

		btn_location = findViewById(R.id.btn_location);
		btn_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Turning location on without the permission requests it and returns. On a grant,
				// onRequestPermissionsResult clicks this button again, and the toggle then goes
				// ahead.
				if (!needLocation) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(mContext,
								Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
							requestPermissions(
									new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
									REQUEST_ACCESS_FINE_LOCATION);
							return;
						}
					}
				}

				// The new state is applied to MyApplication, the preference and KMLocation, so the
				// tick, the recorder screen and the next launch agree.
				needLocation = !needLocation;
				MyApplication.setNeedLocation(needLocation);

				SharedPreferences.Editor editor = mPreference.edit();
				if (needLocation) {

					btn_location
							.setImageResource(R.drawable.ic_location_on_48);
					txt_address.setText(getString(R.string.location_update_on));
					editor.putBoolean("need_location", true);
					new MyToast(mContext).showToast(getString(R.string.location_update_on));
					mKML.setNeedLocation(true);

				} else {

					btn_location
							.setImageResource(R.drawable.ic_location_off_48);
					txt_address.setText(R.string.location_update_off);

					// Fix for location return 0
					txt_address.setVisibility(View.VISIBLE);
					// With location off the coordinates are hidden and the address line shows the
					// off message.
					txt_latlon.setVisibility(View.GONE);

					editor.putBoolean("need_location", false);
					new MyToast(mContext)
							.showToast(getString(R.string.location_update_off));
					mKML.setNeedLocation(false);
				}

				editor.apply();

			}
		});

		btn_location.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.imageButtionColorFilter(v, event, 0);
				return false;
			}
		});

		btn_switch_camera = findViewById(R.id.btn_switch_camera);

		// Switching is disabled when the helper finds no front-facing camera.
		if (!cameraHelper.hasFrontFacingCamera()) {
			btn_switch_camera.setEnabled(false);
		}

		btn_switch_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Ignored while recording, because the recorder holds the open camera.
				if (recording) {
					return;
				}

				int numberOfCameras = Camera.getNumberOfCameras();

				// chooseCamera opens the other camera, so the current one is released first.
				if (numberOfCameras > 1) {
					// Camera is open
					releaseCamera();
					// Swap the id of the camera to be used
					chooseCamera();
				} else {
					Toast.makeText(mContext,
							"Sorry, your phone has only one camera!",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		btn_switch_camera.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.imageButtionColorFilter(v, event, 0);
				return false;
			}
		});

		img_recording = findViewById(R.id.img_recording);
		img_recording.setVisibility(View.INVISIBLE);

		btn_setting = findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, SettingsActivity.class);
				startActivity(intent);

			}
		});

		btn_setting.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.imageButtionColorFilter(v, event, 0);
				return false;
			}
		});

		btn_exit = findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Confirming exit stops a running clip through the capture button, which writes
				// its JSON and applies any lock, before the activity finishes.
				new AlertDialog.Builder(MainActivity.this, Constants.DIALOG_THEME)
						.setMessage(R.string.message_exit_program)
						.setPositiveButton(R.string.confrim_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (recording) {
											btn_capture.performClick();
										}
										finish();
									}
								})
						.setNegativeButton(R.string.confirm_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

			}
		});

		btn_exit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.imageButtionColorFilter(v, event, 0);
				return false;
			}
		});

		txt_latlon = findViewById(R.id.txt_latlon);
		txt_address_old = findViewById(R.id.txt_address_old);
		txt_address = findViewById(R.id.txt_address);

		if (MyApplication.isNeedLocation()) {
			txt_address.setText(R.string.waiting_satellite);
		} else {
			txt_address.setText(R.string.location_update_off);
		}

		// Smaller clock text on narrow screens, so the full date and time fit.
		if (screen_width <= 800) {
			txt_clock.setTextSize(18);
		}

		txt_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only in debug mode, tapping the address speaks it.
				if (MyApplication.getIsDebugMode()) {
					new PlayTts().execute(new String[] {
							txt_address.getText().toString(), mCountry });
				}

			}
		});

		txt_speed = findViewById(R.id.txtspeed);
		txt_speed.setText("0");
		txt_speed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the speed runs the alert, which returns at once unless the speed warning
				// is enabled.
				speedAlert();
			}
		});

		btn_lock_file = findViewById(R.id.button_lock_file);
		btn_lock_file.setVisibility(View.GONE);
		btn_lock_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only toggles the flag and the icon; stopVideoRecording does the protective
				// rename.
				if (lockThisFile) {

					new MyToast(mContext).showToast(R.string.unlock_file);
					lockThisFile = false;
					btn_lock_file
							.setImageResource(R.drawable.button_unprotect_image);

				} else {

					new MyToast(mContext).showToast(R.string.lock_video);
					lockThisFile = true;
					btn_lock_file
							.setImageResource(R.drawable.button_protect_image);

				}
			}
		});

		btn_lock_file.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The pressed tint is the opposite of the current lock state.
				if (lockThisFile) {
					Util.imageButtionColorFilter(v, event, 0);
				} else {
					Util.imageButtionColorFilter(v, event,
							Color.rgb(213, 0, 0));
				}

				return false;
			}
		});

		// Setup g-sensor

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// The accelerometer and temperature sensors are looked up once here; their listeners are
		// registered in onResume and removed in onStop.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// get temperature sensor
		sensorTemp = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

		// Check if the phone has a temperature sensor

		if (sensorTemp == null) {
			hasTemperatureSensor = false;
			txt_temperature.setVisibility(View.GONE);			
		} else {
			hasTemperatureSensor = true;
		}
		
		btn_microphone = findViewById(R.id.btn_microphone);

		btn_microphone.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.imageButtionColorFilter(v, event, 0);
				return false;
			}
		});

		btn_microphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Turning sound on without the permission asks for it. On a grant,
				// onRequestPermissionsResult clicks again so the toggle goes ahead; turning sound
				// off never needs the permission.
				if (!captureWithSound && !isGrantPermissionRecordAudio()) {
					requestPermissionRecordAudio();
				} else {

					// Set Default
					captureWithSound = !captureWithSound;

					if (captureWithSound) {
						setImageMicrophone(true);
						SharedPreferences.Editor editor = mPreference.edit();
						editor.putBoolean("recording_sound", true);
						editor.apply();

						if (recording) {
							new MyToast(mContext)
									.showToast(R.string.record_audio_recording);
						} else {
							new MyToast(mContext)
									.showToast(R.string.record_audio);
						}

					} else {
						setImageMicrophone(false);
						SharedPreferences.Editor editor = mPreference.edit();
						editor.putBoolean("recording_sound", false);
						editor.apply();

						if (recording) {
							new MyToast(mContext)
									.showToast(R.string.notrecordaudio_recoding);
						} else {
							new MyToast(mContext)
									.showToast(R.string.notrecordaudio);
						}
					}

				}

			}
		});

		btn_tts = findViewById(R.id.button_sound);

		btn_tts.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.imageButtionColorFilter(v, event, 0);
				return false;
			}
		});

		btn_tts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The toggle happens first. If the text-to-speech package is missing, an install
				// dialog is shown and the check below turns the toggle back off without saving it.
				playTTS = !playTTS;

				// Google text to speech installation doesn't complete
				if (playTTS) {
					if (!util.isPackageInstalled("com.google.android.tts",
							getApplicationContext().getPackageManager())) {

						new AlertDialog.Builder(mContext, Constants.DIALOG_THEME)
								.setIcon(R.drawable.ic_info_outline_white_36dp)
								.setMessage(R.string.need_to_install_program)
								.setPositiveButton(R.string.confrim_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												util.InstallTTSPackage(mContext);
											}
										})
								.setNegativeButton(
										R.string.confirm_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}

				}

				// Check again
				if (playTTS) {
					// Checked again because the dialog above does not block. With the package
					// still missing, the preference and the icon stay unchanged.
					if (!util
							.isPackageInstalled("com.google.android.tts",
									getApplicationContext().getPackageManager())) {
						playTTS = false;
						return;
					}
				}

				if (playTTS) {
					new MyToast(mContext).showToast(R.string.say);
				} else {
					new MyToast(mContext).showToast(R.string.notsay);
				}

				SharedPreferences.Editor editor = mPreference.edit();
				editor.putBoolean("playTTS", playTTS);
				editor.apply();

				setImageTTS(playTTS);

			}
		});
	}

	/**
	 * 180° in reverse landscape keeps the preview upright. Nothing is turned while no camera is
	 * open.
	 */
	private void setRotateDisplay() {
		if (mCamera == null) {
			return;
		}
		if (MyApplication.getReverseLandscapeMode()) {
			mCamera.setDisplayOrientation(180);
		} else {
			mCamera.setDisplayOrientation(0);
		}
	}

	/**
	 * The recorder and the camera are freed before AfterInterstitialAd starts, then this activity
	 * finishes.
	 */
	private void runBackgroundVideoRecoder() {

		// Stop foreground video recording
		releaseMediaRecorder();
		releaseCamera();

		Intent intent = new Intent(mContext, AfterInterstitialAd.class);
		startActivity(intent);
		finish();
	}

	// Show microphone icon on main
	private void setImageMicrophone(boolean onOff) {
		if (onOff) {
			btn_microphone.setImageResource(R.drawable.ic_mic_white_48dp);
		} else {
			btn_microphone.setImageResource(R.drawable.ic_mic_off_white_48dp);
		}
	}

	private void setImageTTS(boolean onOff) {
		if (onOff) {
			btn_tts.setImageResource(R.drawable.ic_volume_up_white_48dp);
		} else {
			btn_tts.setImageResource(R.drawable.ic_volume_off_white_48dp);
		}
	}

	/* Check over speed and give warning */
	private void speedAlert() {

		// Reads the preference directly rather than speedWarning, so a tap on the speed also obeys
		// the setting.
		if (!mPreference.getBoolean("speedwarning", false)) {
			return;
		}

		// The pulse starts on every call, even while the sound is held back by the one-minute
		// limit.
		setAnimationTxtSpeed();

		if (!canSpeedAlert) {
			return;
		}

		// The sound type selects one of three outputs: "default" is a beep, "device" plays the
		// chosen sound URI, and "tts" speaks the configured warning text.
		String warningSoundType = mPreference.getString("warningsoundtype",
				"default");

		if (warningSoundType.equals("default")) {
			Util.playBeepSound();
		}

		if (warningSoundType.equals("device")) {
			Uri uri = Uri.parse(warningSound);
			playSound(mContext, uri);
		}

		if (warningSoundType.equals("tts")) {
			String warningTts = mPreference.getString("warningtts",
					getString(R.string.drivetoofast));
			new PlaySpeedAlertTTS().execute(new String[] { warningTts });
		}

		/*
		 * Delay speed alert can display one per 1 minutes
		 */
		canSpeedAlert = false;
		// canSpeedAlert opens again after 60 s, so a driver who stays above the limit hears at
		// most one alert per minute.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				canSpeedAlert = true;
			}
		}, 60 * 1000);

	}

	/**
	 * Create a pulsing animation to draw attention to speedometer
	 */
	private void setAnimationTxtSpeed() {
		final Animation animation = new AlphaAnimation(0.0f, 1.0f); // 0.0 to 1.0

		animation.setDuration(500); // 1/2 second

		// Each fade starts after 20 ms and reverses forever; locationChangeHandle stops it with
		// clearAnimation once the speed falls below the limit.
		animation.setStartOffset(20);

		animation.setRepeatMode(Animation.REVERSE);

		// Set number of repetitions to infinite
		animation.setRepeatCount(Animation.INFINITE);

		txt_speed.startAnimation(animation);

	}

	/**
	 * Using toggle to choose camera
	 */
	public void chooseCamera() {

		// Opens the camera opposite to cameraFront and saves its id both in the preferences and in
		// MyApplication, where prepareCamera and the recorder profile read it.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = settings.edit();

		if (cameraFront) {
			int cameraId = cameraHelper.getBackFacingCameraID();
			// A negative id means the helper found no such camera; then nothing is opened and the
			// stored choice stays as it was.
			if (cameraId >= 0) {
				mCamera = Camera.open(cameraId);
				mPreview.refreshCamera(mCamera);
				setRotateDisplay();
				curCameraId = cameraId;
				cameraFront = false;
				editor.putInt("selectcamera", cameraId);
				MyApplication.setSelectCamera(cameraId);
			}

		} else {

			int cameraId = cameraHelper.getFrontFacingCameraID();
			if (cameraId >= 0) {
				mCamera = Camera.open(cameraId);
				mPreview.refreshCamera(mCamera);
				setRotateDisplay();
				curCameraId = cameraId;
				cameraFront = true;
				editor.putInt("selectcamera", cameraId);
				MyApplication.setSelectCamera(cameraId);
			}

		}

		editor.apply();

	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onStop() {

		// Only the sensor listeners stop here; recording and the camera were already handled in
		// onPause.
		super.onStop();

		// accelListener and tempListener are registered again in onResume.
		sensorManager.unregisterListener(accelListener);
		sensorManager.unregisterListener(tempListener);

	}

	@Override
	protected void onPause() {

		// Marked paused first, so a start attempted while the screen is away sees the activity as
		// not visible.
		MyApplication.activityPaused();

		if (null != adView) {
			adView.pause();
		}

		// The click runs the stop branch at once, which writes the JSON before the camera is
		// released below.
		if (recording) {
			btn_capture.performClick();
			isRecordingBeforePause = true;
		} else {
			isRecordingBeforePause = false;
		}

		// The recorder goes before the camera, because releaseMediaRecorder locks the camera and
		// needs it still open.
		releaseMediaRecorder();
		releaseCamera();

		// Balances the two registrations made in onResume.
		unregisterReceiver(mBroadcastReceiver);

		super.onPause();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {

		super.onResume();

		// Marks the activity visible before the camera is prepared and any recording restarts.
		MyApplication.ActivityResumed();

		// Makesure orientation is landscape
		if (MyApplication.getReverseLandscapeMode()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		canCheckGeo = true;

		try {

			// One receiver serves both power actions, with a separate registration for each.
			registerReceiver(mBroadcastReceiver, new IntentFilter(
					Intent.ACTION_POWER_CONNECTED));
			registerReceiver(mBroadcastReceiver, new IntentFilter(
					Intent.ACTION_POWER_DISCONNECTED));

			sensorManager.registerListener(accelListener, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);

			// The temperature listener is registered only when a sensor was found in bindWidgets.
			if (hasTemperatureSensor) {
				sensorManager.registerListener(tempListener, sensorTemp,
						SensorManager.SENSOR_DELAY_NORMAL);
			}

			// Without any camera feature the dialog finishes the activity; the steps below are
			// still attempted.
			if (!hasCamera(mContext)) {
				new AlertDialog.Builder(MainActivity.this, Constants.DIALOG_THEME)
						.setMessage(R.string.no_camera)
						.setPositiveButton(R.string.confrim_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			}

			// Opening the camera must come before setRotateDisplay, which does nothing while
			// mCamera is null.
			prepareCamera();
			setRotateDisplay();

			// Reloads settings that SettingsActivity may have changed while this screen was away.
			bindPreference();

			MyApplication.updateLanguage(getApplicationContext(), languageCode);

			// After a pause that interrupted a clip, a dialog offers to continue. OK starts
			// recording; Cancel only closes it.
			if (!recording && isRecordingBeforePause) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this, Constants.DIALOG_THEME)
						.setMessage(R.string.continue_recording);

				builder.setPositiveButton(R.string.confrim_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								btn_capture.performClick();
							}
						});

				builder.setNegativeButton(R.string.confirm_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				final AlertDialog alert = builder.create();
				alert.show();

				// 12000 / 2 = 6000 ms in 1000 ms ticks; each tick adds the seconds left to the
				// message, and if the dialog is still open at the end it closes and recording
				// starts.
				new CountDownTimer(12000 / 2, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						alert.setMessage(getString(R.string.continue_recording)
								+ "  " + millisUntilFinished / 1000);
					}

					@Override
					public void onFinish() {
						// A dialog that was already answered is left alone and starts nothing.
						if (alert.isShowing()) {
							alert.dismiss();
							btn_capture.performClick();
						}
					}
				}.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != adView) {
			adView.resume();
		}
		setCurrentSeekbarBrightness();

		// On the first run only, the storage choice is shown and the flag is saved so it does not
		// appear again.
		if (mPreference.getBoolean("runfirsttime", true)) {
			storageHelper.showSelectStorageDialog();

			SharedPreferences.Editor editor = mPreference.edit();
			editor.putBoolean("runfirsttime", false);
			editor.apply();
		}
	}

	private void setCurrentSeekbarBrightness() {
		// Set brightness of seekbar
		try {
			// System brightness runs from 0 to 255 and is scaled to a percentage with integer
			// division, for example 128 × 100 / 255 = 50. That value is the default when no app
			// brightness was saved.
			int sysBrightness = getCurrentBrightness() * 100 / 255;
			int appBrightness = mPreference.getInt("app_brightness",
					sysBrightness);
			seekbar_brightness.setProgress(appBrightness);
			setAppScreenBrightness(appBrightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAppScreenBrightness(int value) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The percentage becomes a window brightness from 0.0 to 1.0, for example 50 → 0.5; it
		// changes only this window, not the system setting.
		lp.screenBrightness = value / 100.0f;
		getWindow().setAttributes(lp);
	}

	/**
	 * Open and configure the camera
	 */
	private void prepareCamera() {
		// Nothing is done while a camera is held, so onResume and prepareMediaRecorder can both
		// call this and reuse the same open camera.
		if (mCamera == null) {
			try {

				// if the front facing camera does not exist
				if (cameraHelper.getFrontFacingCameraID() < 0) {
					btn_switch_camera.setEnabled(false);
				}

				int selectCamera = MyApplication.getSelectCamera();
				// -1 means no camera was ever chosen, so the back-facing camera opens.
				if (selectCamera == -1) {
					mCamera = Camera.open(cameraHelper
							.getBackFacingCameraID());
					cameraFront = false;
				} else {
					mCamera = Camera.open(selectCamera);
					if (cameraHelper.isFrontFacingCamera(selectCamera)) {
						cameraFront = true;
					}
				}

				// Focus is switched to continuous video only when the setting is on and the camera
				// lists that mode.
				Camera.Parameters parameters = mCamera.getParameters();

				mPreference = PreferenceManager
						.getDefaultSharedPreferences(mContext);

				// Is auto focus set ?
				boolean isAutoFocus = mPreference.getBoolean("autofocus", true);

				if (isAutoFocus) {
					if (parameters.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						parameters
								.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					}
				}

				// A parameter failure is only logged, and the camera stays open with its own
				// settings.
				try {
					mCamera.setParameters(parameters);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {

				e.printStackTrace();

				// On an open failure a dialog offers to retry (OK calls prepareCamera again) or to
				// quit (Cancel kills the process).
				AlertDialog.Builder builder = new AlertDialog.Builder(this,
						Constants.DIALOG_THEME).setMessage(R.string.fail_connect_camera);

				builder.setPositiveButton(R.string.confrim_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								prepareCamera();
							}
						});

				builder.setNegativeButton(R.string.confirm_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								android.os.Process.killProcess(android.os.Process
										.myPid());
								System.exit(1);

							}
						});

				final AlertDialog alert = builder.create();
				alert.show();

				// autoclose dialog and try again
				new CountDownTimer(5000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {

						try {

							// After 5 s an unanswered dialog closes by itself and the open is
							// tried again.
							if (alert.isShowing()) {
								alert.dismiss();
								prepareCamera();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}.start();

			}

			mPreview.refreshCamera(mCamera);
		}

		// The preview size is read from whichever camera is now held, if one opened.
		if (mCamera != null) {
			mPreviewHeight = mCamera.getParameters().getPreviewSize().height;
			mPreviewWidth = mCamera.getParameters().getPreviewSize().width;
		}

	}

	@Override
	public void onDestroy() {

		if (null != adView) {
			adView.destroy();
		}

		try {
			// Wrapped in try because unregisterReceiver throws when the receiver is not
			// registered.
			unregisterReceiver(mBatInfoReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	private boolean hasCamera(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Release the MediaRecorder and lock the camera again so it can be used
	 * outside of the media recorder
	 */
	private void releaseMediaRecorder() {
		try {

			// reset and release free the recorder, then lock gives the camera back to this
			// activity after the unlock in prepareMediaRecorder. Any exception here finishes the
			// activity.
			if (mediaRecorder != null) {
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
				mCamera.lock();
			}

		} catch (Exception e) {
			e.printStackTrace();
			finish();

		}
	}

	/**
	 * Prepare MediaRecorder for video Capturing
	 */
	private boolean prepareMediaRecorder() {
		try {
			// A failure to create the recorder finishes the activity.
			mediaRecorder = new MediaRecorder();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		// Ensures a camera is open. When none opens, the code below releases the new recorder and
		// returns false, so nothing is recorded.
		prepareCamera();

		if (mCamera != null) {
			mCamera.unlock();
		} else {
			// No camera opened: prepareCamera has shown its notice, and nothing records.
			mediaRecorder.release();
			mediaRecorder = null;
			return false;
		}

		mPreview.refreshCamera(mCamera);

		// The camera was unlocked above; setCamera hands it to the recorder, and the orientation
		// hint and profile follow.
		mediaRecorder.setCamera(mCamera);

		if (MyApplication.getReverseLandscapeMode()) {
			mediaRecorder.setOrientationHint(180);
		}

		// Output file, max duration and prepare follow the profile here, because MediaRecorder
		// accepts these setters only after its sources and format are set.
		cameraHelper.setRecorderProfile(mediaRecorder, MyApplication.getSelectCamera(), captureWithSound);

		// Get saved file name
		fileSaveName = fileUtil.getFileSaveName();

		// Get directory from shared reference
		savePath = MyApplication.getSavePath();

		/*
		 * Get json file path
		 */
		jsonFile = savePath + "/" + fileSaveName + ".json";

		/*
		 * Get video file path
		 */
		videoFile = savePath + "/" + fileSaveName + ".mp4";

		/*
		 * Set output file
		 */

		mediaRecorder.setOutputFile(videoFile);

		/*
		 * Set maximum duration
		 */
		mediaRecorder.setMaxDuration(duration);
		// When the duration is reached the recorder stops by itself and onInfo starts the next
		// clip.
		mediaRecorder.setOnInfoListener(this);

		try {

			// If prepare fails, the recorder is released and false is returned, so
			// startVideoRecording restores the idle controls.
			mediaRecorder.prepare();

		} catch (IllegalStateException e) {
			e.printStackTrace();
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			releaseMediaRecorder();
			return false;
		}

		/**
		 * Control storage it prevent reach max free space
		 */
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Storage control runs on the UI thread after a successful prepare.
				fileUtil.controlStorage();
			}
		});

		return true;

	}

	private void startVideoRecording() {

		long estimateSize = 0;
		// With no measured clip yet, the space estimate comes from the camcorder profile of the
		// selected camera.
		if (actualVideoSize == 0) {
			// If actualVideoSize not available use estimate size from camcorder
			// profile
			estimateSize = fileUtil.getEstimateSizeFromProfile(MyApplication
					.getSelectCamera());
		} else {
			// Calculate estimated space from 1 minute size
			// Then multiply duration by estimated 1 minute size

			double oneMinuteSize = actualVideoSize / (duration / (60 * 1000));
			// Per-minute size is the last clip's bytes divided by whole minutes, plus 20% margin.
			// For example, 150,000,000 bytes over 300000 / 60000 = 5 minutes gives 30,000,000 per
			// minute, and × 1.2 gives 36,000,000.
			estimateSize = Math.round(oneMinuteSize * 1.2); // buffer space
		}

		// Make room for the new file
		fileUtil.prepareStorageForNewFile(duration / (60 * 1000), estimateSize);

		// recording becomes true only after prepare succeeded, so the per-second log and the stop
		// logic never see a recorder that failed to prepare. A paused screen, whose camera
		// onPause released, starts no clip: onResume then offers to go on.
		if (MyApplication.isActivityVisible() && prepareMediaRecorder()) {
			// The recorder starts only while the screen is visible and after prepare succeeded.
			recording = true;
			mediaRecorder.start();
		} else {
			// A failure while the screen is away sets the flag, so onResume offers to continue; a
			// failure while visible just goes back to idle.
			isRecordingBeforePause = !MyApplication.isActivityVisible();
			layout_background_button.setVisibility(View.VISIBLE);
			showIdleControls();
		}

	}

	/**
	 * The capture controls as they stand when no clip is recording.
	 */
	private void showIdleControls() {
		btn_capture.setImageResource(R.drawable.button_record_image);
		layout_capturing.setVisibility(View.INVISIBLE);
		layout_stop_capture.setVisibility(View.VISIBLE);
		img_recording.setVisibility(View.GONE);
		img_recording.clearAnimation();
		btn_lock_file.setVisibility(View.GONE);
		btn_location.setVisibility(View.VISIBLE);
	}

	/**
	 * Stop video capturing
	 */
	private void stopVideoRecording() {

		// stop recording and release camera
		if (recording) {
			// The recorder is stopped and released before the JSON is written and the file
			// measured, so the measured size is the finished clip's size.
			mediaRecorder.stop(); // stop the recording
			releaseMediaRecorder(); // release the MediaRecorder object

			// Write json file
			writeJson();

			// Check actual file size
			File file = new File(videoFile);
			// This size drives the estimates for the next clip and for the next storage check.
			actualVideoSize = file.length();

			// If file was locked just rename file to protect file
			if (lockThisFile) {
				// The rename uses the base name of the clip that just stopped; afterwards the lock
				// button returns to its unlocked look for the next clip.
				fileUtil.renameToProtectFile(fileSaveName);
				lockThisFile = false;
				btn_lock_file
						.setImageResource(R.drawable.button_unprotect_image);
				btn_lock_file.setColorFilter(Color.rgb(68, 138, 255));
			}

			recording = false;

			if (mustShowBanner == true) {
				adView.setVisibility(View.VISIBLE);
				mustShowBanner = false;
				isAdLoaded = true;
			}

		}
	}

	/**
	 * Release camera
	 */
	private void releaseCamera() {

		// stop and release camera
		try {
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Mediarecorder callback
	@Override
	public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {

		// Only the max-duration event is handled, and it chains the clips: stop this clip, then
		// start the next after a short delay.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {

			/*
			 * Set capture button click delay 2.3 sec if show ad delay 3 sec
			 */
			long delay = 300;
			if (mustShowBanner == true) {
				delay = 1000;
			}

			// The capture button stays disabled a little longer than the restart delay: 2000 + 300
			// = 2300 ms normally, or 2000 + 1000 = 3000 ms when a banner is waiting, so a tap
			// cannot land between the stop and the restart.
			setDelayCaptureButtonClick(2000 + delay);

			stopVideoRecording();

			// startVideoRecording estimates from actualVideoSize, which stopVideoRecording has
			// just measured.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startVideoRecording();
				}
			}, delay);

		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same exit confirmation as the exit button.
		btn_exit.performClick();
	}

	/* Set brightness of seekbar */
	private void setBrightness() {

		// Set seekbar maximum to 100%
		seekbar_brightness.setMax(100);
		// The bar runs from 0 to 100 percent, the range setAppScreenBrightness expects.
		setCurrentSeekbarBrightness();

		seekbar_brightness
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					int progress = 0;

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progresValue, boolean fromUser) {
						progress = progresValue;
						txt_brightness.setText(getString(R.string.brightness)
								+ " " + progresValue + "%");
						// Brightness follows the thumb while it moves.
						setAppScreenBrightness(progress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						txt_brightness.setVisibility(View.VISIBLE);
						img_brightness.setVisibility(View.VISIBLE);
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						txt_brightness.setVisibility(View.GONE);
						img_brightness.setVisibility(View.GONE);

						// The value is saved only when the touch ends, and
						// setCurrentSeekbarBrightness restores it on the next resume.
						SharedPreferences.Editor editor = mPreference.edit();
						editor.putInt("app_brightness", seekBar.getProgress());
						editor.apply();

					}
				});
	}

	private int getCurrentBrightness() throws Settings.SettingNotFoundException {
		// Throws SettingNotFoundException when the setting is missing; setCurrentSeekbarBrightness
		// catches it and leaves the bar unchanged.
		return android.provider.Settings.System.getInt(getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS);
	}

	/**
	 * Get screen size and store to screen_width and screen_height
	 */
	private void getScreenSize() {

		// Get screen size
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// The size is in pixels; bindWidgets compares the width with 800.
		screen_width = size.x;
		screen_height = size.y;
	}

	/**
	 * Write Json after recording stopped
	 */
	private void writeJson() {

		// The array is written as one JSON list of per-second entries. The list and the second
		// counter are reset even when writing fails, so the next clip logs only its own seconds.
		JSONArray resultSet = new JSONArray(MyArrJson);

		// Write json
		try (FileWriter file = new FileWriter(jsonFile)) {
			// FileWriter opened without the append flag creates or truncates the file, so append
			// writes the whole array from the start, and try-with-resources closes it.
			file.append(resultSet.toString());
			file.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Release temp data
		MyArrJson = null;

		// reset timer
		sec = 0;

	}

	private void checkNetwork() {
		// Connectivity is checked once, at creation; location lookups check the network again each
		// time.
		isOnline = Network.isInternetAvailable(mContext);
	}

	/*
	 * This Code is For AdMob ad
	 */

	private void initializeInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		String adUnitId;

		// Debug mode selects the test ad unit; otherwise the production unit is used.
		if (MyApplication.getIsDebugMode()) {
			// use test id for interstitial
			adUnitId = "ca-app-pub-3940256099942544/1033173712";

		} else {
			// use real id for interstitial
			adUnitId = "ca-app-pub-0000000000000000/0000000000";

		}

		// Loading is asynchronous; mInterstitialAd stays null until onAdLoaded, and
		// showInterstitial goes straight to the list meanwhile.
		InterstitialAd.load(mContext, adUnitId, adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						super.onAdLoaded(interstitialAd);

						mInterstitialAd = interstitialAd;
						Timber.d("InterstitialAd Loaded");

						mInterstitialAd
								.setFullScreenContentCallback(new FullScreenContentCallback() {
									@Override
									public void onAdShowedFullScreenContent() {
										super.onAdShowedFullScreenContent();
										Timber.d("onAdShowedFullScreenContent");

										// The ad is used once: after it has been shown, later
										// playback taps open the list directly, since this class
										// loads an interstitial only from onCreate.
										mInterstitialAd = null;

									}

									@Override
									public void onAdFailedToShowFullScreenContent(
											@NonNull AdError adError) {
										super.onAdFailedToShowFullScreenContent(adError);
										Timber.d("onAdFailedToShowFullScreenContent");
									}

									@Override
									public void onAdDismissedFullScreenContent() {
										super.onAdDismissedFullScreenContent();
										Timber.d("onAdDismissedFullScreenContent");
										// The video list opens once the ad is closed.
										runListVideoRecycle();
									}

									@Override
									public void onAdImpression() {
										super.onAdImpression();
										Timber.d("onAdImpression");
									}
								});
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						super.onAdFailedToLoad(loadAdError);
						mInterstitialAd = null;
					}
				});

	}

	private void showInterstitial() {

		if (MyApplication.IsShowADMob()) {

			// The ad is shown only when one is loaded, the launch was not the background
			// autostart, and the screen is visible; otherwise the list opens at once.
			if (mInterstitialAd != null && !isAutoLoadBackgroud
					&& MyApplication.isActivityVisible()) {
				mInterstitialAd.show((Activity) mContext);
			} else {
				runListVideoRecycle();
			}

		} else {
			runListVideoRecycle();
		}

	}

	private void showBanner() {

		adLayout = findViewById(R.id.ad_layout);

		adView = new AdView(mContext);

		// The banner is as wide as the screen in dp (see getAdWidth) and 48 dp high, and starts
		// hidden until onAdLoaded decides when to show it.
		AdSize adSize = new AdSize(getAdWidth(), 48);
		adView.setAdSize(adSize);
		adView.setVisibility(View.GONE);

		adLayout.addView(adView);

		if (MyApplication.getIsDebugMode()) {
			// use test id for banner
			adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");

		} else {
			// use real id for banner
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		}

		AdRequest.Builder adRequest = new AdRequest.Builder();

		adView.loadAd(adRequest.build());

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				Timber.d( "onAdFailedToLoad=" + loadAdError.toString());
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				/*
				 * If Ad was loaded once don't display were loaded again
				 */
				if (isAdLoaded) {
					// A banner that has been shown once is not touched by later reloads.
					return;
				}

				/*
				 * If is recording show banner latter
				 */
				if (recording) {
					// During a recording the banner stays hidden; the stop paths show it once the
					// clip ends.
					mustShowBanner = true;
				} else {
					adView.setVisibility(View.VISIBLE);
					isAdLoaded = true;
				}

			}

		});
	}

	private void runListVideoRecycle() {
		Intent intent = new Intent(mContext, ListVideoRecycle.class);
		startActivity(intent);
	}

	private void playSound(Context context, Uri alert) {

		// Each call creates a new player and replaces the field.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer
				.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						// Stops the player when a seek completes.
						mMediaPlayer.stop();
					}
				});

		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mMediaPlayer.release();
					}
				});

		try {
			mMediaPlayer.setDataSource(context, alert);
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			// Plays only when the alarm stream volume is not zero. Playback is cut off after 4 s
			// and the player released; releasing a completed, released player again is allowed.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.prepare();
				mMediaPlayer.setLooping(false);
				mMediaPlayer.start();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mMediaPlayer.release();
					}
				}, 4000);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	

	/*
	 * Calls when location changed
	 */
	private void locationChangeHandle(Location location) {

		// A null fix resets the speed to 0 and leaves the coordinates and address as they were.
		if (location == null) {
			curspeed = "0";
			txt_speed.setText("0");
			return;
		}

		try {
			// Uses the dot-decimal format from df, for example 13.7563 → "13.75630".
			lat = df.format(location.getLatitude());
			lon = df.format(location.getLongitude());
			locDisplay = "Lat : " + lat + " Lon : " + lon;
			txt_latlon.setText(locDisplay);

			// Speed is in m/s and × 3.6 gives km/h, whatever unit is shown, so above 120 km/h the
			// icon changes; for example 35 m/s → 126 km/h.
			if (Math.round(location.getSpeed() * 3.6) > 120) {
				img_car.setImageResource(R.drawable.ic_airplanemode_active_white_24dp);
			} else {
				img_car.setImageResource(R.drawable.ic_directions_car_white_24dp);
			}

			// km/h uses × 3.6; any other unit uses × 2.2369, which gives mph. For example, 20 m/s
			// → 72 km/h or round(44.738) = 45 mph.
			if (unitFormat.equals("km/h")) {
				curspeed = Math.round(location.getSpeed() * 3.6) + "";
			} else {
				curspeed = Math.round(location.getSpeed() * 2.2369) + "";
			}

			// The rounded speed string is parsed back and compared with the limit in the same
			// unit; below the limit any pulse stops.
			if (speedWarning && Integer.parseInt(curspeed) >= speedLimit) {
				speedAlert();
			} else {
				txt_speed.clearAnimation();
			}

			txt_speed.setText(curspeed);

			/*
			 * Limit geocoder updates to once every 30 seconds
			 */

			if (canCheckGeo) {
				// A lookup runs only when online; offline, the raw coordinates are shown in place
				// of the address.
				if (Network.isInternetAvailable(mContext)) {
					// The lookup runs on a background thread with the formatted strings, and
					// canCheckGeo blocks the next one for 30 s.
					new LoadGeoCoder().execute(new String[] { lat, lon });
					canCheckGeo = false;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							canCheckGeo = true;
						}
					}, 30 * 1000);

				} else {
					// With no network the coordinate line replaces the address line.
					txt_latlon.setVisibility(View.VISIBLE);
					txt_address.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Calculate ad width from the screen width in dp
	 * 
	 * @return Integer of ad size
	 */
	private int getAdWidth() {

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Pixels divided by density gives dp, for example 1920 / 3.0 = 640 dp.
		return (int) (widthPixels / density);

	}

	/*
	 * This async work on background and play Text to speech
	 */
	private class PlayTts extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... param) {

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			// The background speech tasks fall back to "en" when no language is stored, while
			// bindPreference falls back to "th".
			String curLang = prefs.getString("language", "en");
			String toSpeak = param[0];

			MyTTS mt = MyTTS.getInstance(getApplicationContext());
			mt.setEngine("com.google.android.tts").setLocale(new Locale(curLang))
					.speak(toSpeak);

			// Set after speech has been requested; LoadGeoCoder clears it 2 s later.
			isSpeak = true;

			return null;
		}

	}

	/*
	 * This call Google text to speech on background thread
	 */
	private class PlaySpeedAlertTTS extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... param) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			String curLang = prefs.getString("language", "en");
			String toSpeak = param[0];

			MyTTS mt = MyTTS.getInstance(getApplicationContext());
			mt.setEngine("com.google.android.tts").setLocale(new Locale(curLang))
					.speak(toSpeak);

			return null;
		}
	}

	/*
	 * This call to get geo object on background thread
	 */
	private class LoadGeoCoder extends AsyncTask<String, Void, String[]> {

		String[] result;

		@Override
		protected String[] doInBackground(String... param) {
			try {

				Location loc = new Location(LocationManager.GPS_PROVIDER);
				// The strings come from df with dot decimals, so parseDouble reads them back.
				loc.setLatitude(Double.parseDouble(param[0]));
				loc.setLongitude(Double.parseDouble(param[1]));
				GetGeoCoder g = new GetGeoCoder(getApplication(), loc);
				// Writes the shared geoAddress field from this background thread, and the
				// per-second tick logs index 0 from it.
				geoAddress = g.getGeocoderAddress();

				result = geoAddress;

			} catch (Exception e) {
				// Any failure of the lookup gives two empty strings, which onPostExecute treats as
				// "no address".
				result = new String[] { "", "" };
			}
			return result;
		}

		@Override
		protected void onPostExecute(String[] results) {

			// Runs on the UI thread. An empty address switches to coordinates only on the first
			// empty result.
			if (results[0].equals("")) {

				if (isFirstTimeGetGPSSignal) {
					txt_address.setVisibility(View.GONE);
					txt_latlon.setVisibility(View.VISIBLE);
					isFirstTimeGetGPSSignal = false;
				}

			} else {
				txt_address.setVisibility(View.VISIBLE);
				txt_latlon.setVisibility(View.GONE);
				txt_address.setText(results[0]);
				mCountry = results[1];
				txt_latlon.setVisibility(View.GONE);

				// An address is spoken only when it differs from the previous one, speech is on, a
				// clip is recording, and nothing was spoken in the last 2 s.
				if (!isSpeak && !oldGeoAddress.equals(results[0]) && playTTS
						&& recording) {
					new PlayTts().execute(new String[] { results[0], results[1] });
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isSpeak = false;
						}
					}, 2000);

				}

				// Remembered so the same address is not announced again on the next lookup.
				oldGeoAddress = results[0];

			}

		}

	}

	/**
	 * Delay capture button click for 2 seconds to prevent click too many times
	 * capture button click more than 1 time is crash video recording so must be
	 * safe
	 * 
	 * @param delayTime
	 *            in msecond
	 **/

	private void setDelayCaptureButtonClick(long delayTime) {

		// Re-enabled by a delayed post on the main thread, so every click path inside the window
		// is ignored.
		btn_capture.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				btn_capture.setEnabled(true);
			}
		}, delayTime);

	}

	/**
	 * Check if available space enough for a new file
	 * 
	 * @return true if available space enough
	 */
	private boolean isAvailableStorage() {

		/*
		 * Check available space, return if there is not enough space
		 */
		long estimateSize = 0;
		// Uses the same estimate as startVideoRecording, which depends on whether a clip has been
		// measured yet.
		if (actualVideoSize == 0) {
			estimateSize = fileUtil.getEstimateSizeFromProfile(MyApplication
					.getSelectCamera());
		} else {
			// Calculate estimated space from 1 minute size
			// Then multiply duration by estimated 1 minute size

			double oneMinuteSize = actualVideoSize / (duration / (60 * 1000));
			estimateSize = Math.round(oneMinuteSize * 1.2); // buffer space
		}

		// Check avaialbe space
		boolean isAvailable = fileUtil.prepareStorageForNewFile(duration
				/ (60 * 1000), estimateSize);

		if (!isAvailable) {

			// Show toast

			long fileSize = estimateSize * (duration / (60 * 1000));
			// The toast shows the space a full clip needs: per-minute estimate × minutes, for
			// example 36,000,000 × 5 = 180,000,000 bytes.
			String readbleSize = fileUtil.getReadableSize(fileSize);

			Toast.makeText(
					mContext,
					getString(R.string.not_enough_storage_space) + " "
							+ readbleSize, Toast.LENGTH_LONG).show();

			// Then show select storage dialog
			storageHelper.showSelectStorageDialog();

			// Return false
			return false;

		} else {
			return true;
		}

	}

	/**
	 * This function calls when permission result has been determined
	 * 
	 */

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
			// On a grant the microphone button is clicked again, and now that permission exists
			// sound is switched on.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission is granted
				btn_microphone.performClick();
			}
		}

		if (requestCode == REQUEST_ACCESS_FINE_LOCATION) {
			// On a grant the location button is clicked again, and location is switched on.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission is granted
				btn_location.performClick();
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Check grant permission for RECORD_AUDIO
	 * 
	 * @return true if we have permission
	 */
	private boolean isGrantPermissionRecordAudio() {
		return ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Check grant permission for ACCESS_FINE_LOCATION
	 * 
	 * @return true if we have permission
	 */
	private boolean isGrantPermissionLocation() {
		return ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Request permission for RECORD_AUDIO
	 */
	private void requestPermissionRecordAudio() {
		// The result arrives in onRequestPermissionsResult under REQUEST_RECORD_AUDIO_PERMISSION.
		ActivityCompat.requestPermissions((Activity) mContext, new String[] {
				Manifest.permission.RECORD_AUDIO,
		},
				REQUEST_RECORD_AUDIO_PERMISSION);
	}

	private void showLayoutAddress(boolean show) {
		if (show) {
			layoutAddress.setVisibility(View.VISIBLE);
		} else {
			layoutAddress.setVisibility(View.GONE);
		}
	}

	SensorEventListener tempListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// Ambient temperature arrives in °C in values[0] and is shown with one decimal, for
			// example 23.46 → "23.5 °C".
			DecimalFormat curDec = new DecimalFormat("##0.0");
			float temp = event.values[0];
			txt_temperature.setText(curDec.format(temp) + " " + "\u00B0C");

		}

		public void onAccuracyChanged(Sensor sensor, int acc) {

		}
	};

	/*
	 * G sensor listener
	 */

	SensorEventListener accelListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent event) {

			DecimalFormat curDec = new DecimalFormat("##0.0");

			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

				float gx = event.values[0];
				float gy = event.values[1];
				float gz = event.values[2];

				// convert acceleration to units of g

				gx /= 9.8f;
				gy /= 9.8f;
				gz /= 9.8f;

				// Magnitude of the three axes in g, gravity included, so a device at rest reads
				// about 1.0; for example (0, 0, 9.8) → 1.0.
				float g = (float) Math.sqrt((gx * gx + gy * gy + gz * gz));

				// Updates the peak display only when a new maximum appears.
				if (g > maxg) {

					maxg = g;
					txt_maxg.setText(curDec.format(maxg) + "G");

				}

				// if g value exceeded then automatically lock this file as
				// protect file.
				if (lockGvalue != 0) {
					// Auto-lock fires at most once per clip, because the click sets lockThisFile;
					// for example, with a threshold of 3, a reading of 3.2 g locks the running
					// clip.
					if (recording && !lockThisFile) {
						if (g >= lockGvalue) {
							btn_lock_file.performClick();
						}
					}
				}

				// Stored for the per-second log and shown live with one decimal.
				currentGSensor = curDec.format(g);
				gsensor.setText(currentGSensor + "G");

			}

		}

		public void onAccuracyChanged(Sensor sensor, int acc) {
		}
	};

	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The "level" extra is shown directly as a percentage, with 0 when it is absent.
			int level = intent.getIntExtra("level", 0);
			txt_battery_percent.setText(level + "%");

			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// Both charging and full count as charging for the icon.
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL;

			if (isCharging) {
				img_battery.setImageResource(R.drawable.ic_battery_charging_full_white_24dp);
			} else {
				img_battery.setImageResource(R.drawable.ic_battery_std_white_24dp);
			}
		}
	};

	/**
	 * Created in onCreate, registered in onResume for power connect and disconnect, and
	 * unregistered in onPause.
	 */
	private BroadcastReceiver mBroadcastReceiver;

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

	}
}
