/*
 * Launch screen for the recorder. onCreate sets lock-screen and wake flags and the saved landscape
 * orientation, and stops earlier recorder services. It then either writes first-run defaults into
 * the default SharedPreferences or repairs stored values such as duration, warning sound,
 * autostart, location and storage path. If the stored folder is gone, it shows a notice and blocks
 * in a nested Looper.loop until the handler throws to end it. onResume fades in the logo, checks
 * camera permission and posts a 3 s delayed start of MainActivity, which onPause cancels. A
 * "crash" extra instead leads to a countdown prompt that restarts MainActivity with autostart.
 */
package com.milarel.kmcarcamcorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SplashScreen extends Activity implements BillingHelper.BillingInterface {
    private static final String TAG = SplashScreen.class.getSimpleName();
    private boolean isRunFirstTime;
    private Util util;
    private FirebaseAuth firebaseAuth;
    /**
     * Set by checkAcceptPermission, which only assigns it on API 23 and later; until then it keeps
     * the default false.
     */
    private boolean pass;
    /**
     * Holds the text of the denied-permission message built by checkAcceptPermission; with only
     * the camera checked, it is either empty or that one message.
     */
    private String denied;
    private String manufacturer;
    private StorageHelper storageHelper;

    /* Splash screen handlers*/
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message mesg) {
            // Any message sent to this handler throws here. The catch around the nested
            // Looper.loop in onCreate takes that exception, and this is how the storage notice
            // hands control back to onCreate. Runnables posted with postDelayed (wait3Sec) run
            // through their own callback and never reach this method.
            throw new RuntimeException();
        }
    };

    private TextView txt_app_name, txt_app_ver;
    private ImageView img_logo;

    private Context mContext;
    private Locale myLocale;
    private SharedPreferences mPreference;
    /**
     * Copied from the launching intent's "autostart" extra in onCreate and passed on to
     * MainActivity by openActivityMain.
     */
    private boolean autoStart = false;
    private BillingHelper billingHelper;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Lets classes in secondary dex files load on platforms without native multidex (before
        // Android 5.0). It must run before any such class is used, which is why it sits in
        // attachBaseContext rather than onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // firebaseAuth is assigned in onCreate, which always runs before onStart, so it is
        // non-null here; the returned user is not kept.
        firebaseAuth.getCurrentUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        mContext = this;
        // Initialize the Mobile Ads SDK.
        initializeAdMob();
        Window window = SplashScreen.this.getWindow();
        // Together with the next line, lets the splash appear over the lock screen, turns the
        // display on and keeps it on while this screen is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CameraHelper cameraHelper = new CameraHelper(mContext);
        storageHelper = new StorageHelper(mContext);

        mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The stored "reverselandscape" flag (default false) is copied into MyApplication first,
        // and the orientation below is read back from there.
        MyApplication.SetReverseLandscapeMode(mPreference.getBoolean("reverselandscape", false));

        if (MyApplication.getReverseLandscapeMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        MyApplication.setDebugMode(false);
        Timber.d("Debug Mode = " + MyApplication.getIsDebugMode());

        MyApplication.SetSaveError(false);
        MyApplication.setRestartAfterCrash(false);
        if (MyApplication.isSaveError()) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler(this));
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        txt_app_name = findViewById(R.id.txt_app_name);
        txt_app_ver = findViewById(R.id.txt_app_ver);
        //	get app version name
        String versionName = "";
        try {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, versionName stays empty and the label reads just "Ver ".
        txt_app_ver.setText("Ver " + versionName);
        img_logo = findViewById(R.id.img_logo);
        manufacturer = Build.MANUFACTURER;

        ServiceHelper serviceHelper = new ServiceHelper(mContext);
        //kill old backgroundrecorder
        serviceHelper.killServiceIfExist(BackgroundVideoRecorder.class);
        // MediaProjectionService is only stopped on Android 10 (API 29) and later;
        // BackgroundVideoRecorder is stopped on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //kill old MediaProjectionService if any
            serviceHelper.killServiceIfExist(MediaProjectionService.class);
        }
        checkTemperatureSensor();
        //get firebase auth instance
        firebaseAuth = FirebaseAuth.getInstance();
        util = new Util();
        // Ads start enabled and are switched off only when the "buyads" purchase flag was saved
        // earlier by itemPurchased.
        MyApplication.setShowAdMob(true);
        if (mPreference.getBoolean("buyads", false)) {
            MyApplication.setShowAdMob(false);
            if (MyApplication.getIsDebugMode()) {
                MyApplication.setShowAdMob(true);
            }
        }
        ImageView logo = findViewById(R.id.img_logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.getIsDebugMode()) {
                    MyApplication.setShowAdMob(true);
                }
            }
        });
        //Setup Default Preference for first time running
        isRunFirstTime = mPreference.getBoolean("runfirsttime", true);
        String lang = "en";
        if (isRunFirstTime) {

            SharedPreferences.Editor editor = mPreference.edit();
            editor.putBoolean("autostart", false);
            editor.putString("autostartmode", "foreground");
            editor.putBoolean("autostop", true);

            editor.putBoolean("autofocus", true);
            editor.putString("duration", "1");
            editor.putInt("duration_int", 1);

            editor.putBoolean("recording_speed", true);

            // Matches the maker name case-insensitively as a substring, e.g. "Xiaomi" gives "5",
            // "samsung" gives "3", and any maker not listed gives "0".
            if (manufacturer.toLowerCase().contains("samsung")) {
                editor.putString("lockGvalue", "3");
            } else if (manufacturer.toLowerCase().contains("sprd")) {
                editor.putString("lockGvalue", "3");
            } else if (manufacturer.toLowerCase().contains("xiaomi")) {
                editor.putString("lockGvalue", "5");
            } else if (manufacturer.toLowerCase().contains("huawei")) {
                editor.putString("lockGvalue", "0");
            } else {
                editor.putString("lockGvalue", "0");
            }
            editor.putBoolean("recording_sound", false);
            // Text-to-speech playback defaults on only when the Google TTS package is installed.
            if (util.isPackageInstalled("com.google.android.tts", getApplicationContext().getPackageManager())) {
                editor.putBoolean("playTTS", true);
            } else {
                editor.putBoolean("playTTS", false);
            }
            // The default video folder is the app folder on the first external volume; it is also
            // made the current save path right away.
            editor.putString("file_storage", storageHelper.getInternalStorageDir());
            MyApplication.setSavePath(storageHelper.getInternalStorageDir());
            Locale defaultLocale = getResources().getConfiguration().locale;
            // Only Nougat and over :)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList llist = getResources().getConfiguration().getLocales();
                defaultLocale = llist.get(0);
            }
            Locale selectedLocale;
            // Thai is chosen when the locale string starts with "th", e.g. "th_TH"; every other
            // locale gets English, and lang keeps its initial "en".
            if (defaultLocale.toString().substring(0, 2).equals("th")) {
                selectedLocale = new Locale("th");
                editor.putString("language", "th");
                lang = "th";

            } else {

                selectedLocale = new Locale("en");
                editor.putString("language", "en");
            }
            MyApplication.updateLanguage(getApplicationContext(), lang);

            //Hud
            editor.putString("unitformat", "km/h");
            editor.putString("dateformat", "dd/MM/yyyy");
            editor.putString("timeformat", "HH:mm:ss");
            //speed limit
            editor.putBoolean("speedwarning", false);
            editor.putInt("speedlimit", 120);
            editor.putString("warningsoundtype", "default");
            editor.putString("warningsound", Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
            editor.putString("warningtts", getString(R.string.drivetoofast));

            //limit storage
            editor.putBoolean("limitstorage", false);
            editor.putInt("storagesize", 16);
            editor.putInt("limitprotectfile", 3);
            // The camera choice and the back profile both use the back-facing camera ID; the front
            // profile uses the front-facing ID.
            editor.putInt("selectcamera", cameraHelper.getBackFacingCameraID());
            editor.putString("cambackprofile", cameraHelper.getDefaultProfile(cameraHelper.getBackFacingCameraID()));
            editor.putString("camfrontprofile", cameraHelper.getDefaultProfile(cameraHelper.getFrontFacingCameraID()));
            editor.putBoolean("need_location", false);
            MyApplication.setNeedLocation(false);
            MyApplication.setLocale(selectedLocale);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();

        } else {
            // Returning runs: loads the saved language and then corrects stored values one by one,
            // each with its own editor and apply.
            mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
            lang = mPreference.getString("language", "en");
            MyApplication.updateLanguage(getApplicationContext(), lang);
            //Check for string duration value
            if (mPreference.getInt("duration_int", 0) == 0) {
                int int_duration = Integer.parseInt(mPreference.getString("duration", "5"));
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putInt("duration_int", int_duration);
                editor.apply();
            }

            //Check for warningsoundtype
            if (mPreference.getString("warningsoundtype", "default").equals("device")) {
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putString("warningsoundtype", "default");
                editor.apply();
            }
            //Check for backgroud mode
            if (mPreference.getBoolean("autostart", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putBoolean("autostart", false);
                editor.apply();
            }

            //autostart on Oreo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mPreference.getBoolean("autostart", false)) {
                // Starts the power-check foreground service only if it is not already running, so
                // repeated launches do not start a second one.
                if (!serviceHelper.isMyServiceRunning(ForegroundServiceCheckPower.class)) {
                    Intent serviceIntentPowerSensor = new Intent(mContext, ForegroundServiceCheckPower.class);
                    serviceIntentPowerSensor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startForegroundService(serviceIntentPowerSensor);

                }

            }
            // use location for timestamp
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPreference.getBoolean("need_location", false)) {
                // If are doing an explicit permission check
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    SharedPreferences.Editor editor = mPreference.edit();
                    editor.putBoolean("need_location", false);
                    editor.apply();
                    MyApplication.setNeedLocation(false);
                }
            }
            //getsavepath
            MyApplication.setSavePath(mPreference.getString("file_storage", storageHelper.getInternalStorageDir()));
            // The stored folder path is checked to see whether it still exists as a directory,
            // e.g. a folder on a removed SD card.
            String selectedPath = mPreference.getString("file_storage", "");
            //check save path
            File file = new File(selectedPath);
            if (!file.exists() || !file.isDirectory()) {
                // Falls back to the internal folder before showing the notice, so the rest of
                // startup already uses a valid path.
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putString("file_storage", storageHelper.getInternalStorageDir());
                editor.apply();
                MyApplication.setSavePath(mPreference.getString("file_storage", storageHelper.getInternalStorageDir()));
                AlertDialog.Builder alertBox = new AlertDialog.Builder(SplashScreen.this, Constants.DIALOG_THEME)
                        .setMessage(getString(R.string.sdcard_remove));

                alertBox.setPositiveButton(R.string.confrim_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                handler.sendMessage(handler.obtainMessage());
                            }
                        });
                // Back or a tap outside closes the notice too, and goes on as OK does.
                alertBox.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        handler.sendMessage(handler.obtainMessage());
                    }
                });
                final AlertDialog alert = alertBox.create();
                alert.show();
                // Closes the notice after 5 s if the user has not. OK or a cancel dismisses the
                // dialog first, so only one of the paths posts the message.
                new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (alert.isShowing()) {
                            alert.dismiss();
                            handler.sendMessage(handler.obtainMessage());
                        }
                    }
                }.start();
                // the thread to wait for user input
                try {
                    // Runs a nested message loop on the main thread, so the dialog and timer keep
                    // working while onCreate waits. It only returns when handleMessage throws.
                    // Without it, onCreate would carry on before the notice is answered.
                    Looper.loop();
                } // catches the resume() exception when dialog is clicked
                catch (RuntimeException e2) {
                }
            }

        }
        //destroy any cache file if any
        storageHelper.killCacheVideoFile();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A "crash" extra skips the billing setup and goes straight to the restart prompt; the
            // autostart extra is only read when that key is absent.
            if (extras.containsKey("crash")) {
                confirmContinue();
                return;
            } else {
                autoStart = extras.getBoolean("autostart", false);
            }
        }
        // Passes this activity as the billing callback, so itemPurchased and the other methods
        // below receive its results.
        billingHelper = new BillingHelper(mContext, SplashScreen.this);
    }

    /**
     * Records in MyApplication whether the device has an ambient temperature sensor; a null from
     * getDefaultSensor means it has none.
     */
    private void checkTemperatureSensor() {
        //check temperature
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor tempSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        if (tempSensor != null) {
            MyApplication.SetHasTemperatureSensor(true);
        } else {
            MyApplication.SetHasTemperatureSensor(false);
        }
    }

    private void confirmContinue() {
        // The language defaults to "th" here, not "en" as in onCreate; only "th" and "en" set
        // myLocale.
        String lang = mPreference.getString("language", "th");
        // load language
        if (lang.equals("th")) {
            myLocale = new Locale("th");
        } else if (lang.equals("en")) {
            myLocale = new Locale("en");
        }
        MyApplication.setLocale(myLocale);

        AlertDialog.Builder alertBox = new AlertDialog.Builder(SplashScreen.this, Constants.DIALOG_THEME)
                .setMessage(R.string.appcrash);

        alertBox.setPositiveButton(R.string.confrim_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK restarts MainActivity with autostart, and Cancel ends the whole
                        // process.
                        openActivityMainAfterCrash();
                    }
                });
        alertBox.setNegativeButton(R.string.confirm_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        System.exit(0);
                    }
                });

        final AlertDialog alert = alertBox.create();
        alert.show();
        // Counts down 6 s and appends the whole seconds left to the message through integer
        // division, e.g. 4300 ms left shows "4". If the dialog is still open at the end,
        // MainActivity opens as if OK had been pressed.
        new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                alert.setMessage(getString(R.string.appcrash) + "  " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                if (alert.isShowing()) {
                    openActivityMainAfterCrash();
                    alert.dismiss();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // not created when the crash dialog path returns early from onCreate
        if (billingHelper != null) {
            billingHelper.Destroy();
        }
    }

    private void wait3Sec() {
        // After a crash only the prompt (confirmContinue) opens MainActivity.
        if (getIntent().hasExtra("crash")) {
            return;
        }
        // Posted on the screen's handler, which onPause clears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 3 s delay matches the fade-in duration set in onResume.
                openActivityMain();
            }
        }, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityPaused();
        // onResume posts the launch of MainActivity again.
        handler.removeCallbacksAndMessages(null);
    }

    private void openActivityMain() {

        Intent mainActivity = new Intent(this, MainActivity.class);
        if (autoStart) {
            mainActivity.putExtra("autostart", true);
        }
        // finish() takes the splash off the back stack, so Back from MainActivity does not return
        // to it.
        startActivity(mainActivity);
        finish();
    }

    private void openActivityMainAfterCrash() {

        // After a crash MainActivity always gets autostart true, whatever the original intent
        // held.
        Intent mainActivity = new Intent(getBaseContext(), MainActivity.class);
        mainActivity.putExtra("autostart", true);
        startActivity(mainActivity);
        finish();
    }


    /**
     * Makes the first denial open the system permission request at once; later denials show an
     * explanation dialog first. The system request pauses this activity, so onResume runs again
     * when it closes and checks once more.
     */
    private boolean firstTimeCheckPermission = true;

    /**
     * Request code passed to requestPermissions.
     */
    int PERMISSION_ALL = 1;

    String[] permissions = {
            Manifest.permission.CAMERA
    };

    private void allowPermission() {
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(SplashScreen.this, permissions, PERMISSION_ALL);
        }


    }

    /**
     * Returns true below API 23, or when context or permissions is null. Otherwise it returns
     * false at the first permission not granted.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only the camera permission is checked; on denial, pass becomes false and denied gets the
     * message.
     */
    private boolean checkAcceptPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pass = true;
            denied = "";
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                pass = false;
                if (denied.equals("")) {
                    denied = getString(R.string.not_allow_record_video);
                } else {
                    denied = denied + "\n" + getString(R.string.not_allow_record_video);
                }
            }

            return pass;

        } else {
            return pass;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.ActivityResumed();
        /* Load animation */
        try {
            // A single fade from transparent to opaque over 3 s is shared by the three views.
            // setFillAfter keeps them opaque when it ends.
            Animation logoAni = new AlphaAnimation(0.0f, 1.0f);
            txt_app_name.setAnimation(logoAni);
            txt_app_ver.setAnimation(logoAni);
            img_logo.setAnimation(logoAni);
            logoAni.setDuration(3000);
            logoAni.setFillAfter(true);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // MainActivity is only scheduled once the camera permission is granted; below API 23
        // permissions are granted at install, so it is scheduled directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkAcceptPermission()) {
                if (firstTimeCheckPermission) {
                    firstTimeCheckPermission = false;
                    allowPermission();
                } else {
                    AlertDialog.Builder alertBox = new AlertDialog.Builder(SplashScreen.this, Constants.DIALOG_THEME)
                            .setMessage(getString(R.string.app_need_camera_permission));

                    alertBox.setPositiveButton(R.string.confrim_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    allowPermission();
                                }
                            });
                    alertBox.setNegativeButton(R.string.confirm_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Declining ends the process instead of continuing without the
                                    // camera.
                                    System.exit(0);
                                }
                            });

                    final AlertDialog alert = alertBox.create();
                    alert.show();
                }
            } else {
                wait3Sec();
            }

        } else {
            wait3Sec();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Registers the test device IDs from Constants before initializing the Mobile Ads SDK.
     * Initialization finishes asynchronously, and the callback only logs its status.
     */
    private void initializeAdMob() {
        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add("YOUR_TEST_DEVICE_ID");
        for (String device : Constants.TEST_DEVICES) {
            testDeviceIds.add(device);
        }
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds);
        RequestConfiguration configuration = builder.build();
        MobileAds.setRequestConfiguration(configuration);

        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Timber.d("initializationStatus=" + initializationStatus.toString());
            }
        });
    }

    @Override
    public void itemPurchaseSuccess() {

    }

    @Override
    public void itemNotPurchase() {

    }

    /**
     * Saves the "buyads" flag so later launches hide ads through the check in onCreate, and hides
     * them for the current run as well.
     */
    @Override
    public void itemPurchased() {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putBoolean("buyads", true);
        editor.apply();
        MyApplication.setShowAdMob(false);
        if (MyApplication.getIsDebugMode()) {
            MyApplication.setShowAdMob(true);
        }
    }

    @Override
    public void userCancel() {

    }

    @Override
    public void error(String errorMessage) {

    }
}
