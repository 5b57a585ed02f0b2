/*
 * Hosts the app's settings screen. The activity fixes the screen to landscape or reverse landscape
 * and places a preference fragment in its layout. The fragment fills lists from storage and camera
 * helpers, holds some switches back until a runtime permission or an installed speech engine is
 * present, and passes changes to MyApplication. Each change first goes to that preference's
 * listener, which can veto it by returning false; only an accepted value is saved, and while the
 * fragment is resumed the save reaches onSharedPreferenceChanged. For language, unit format and
 * reverse landscape, that callback restarts the activity with its own intent, so onCreate runs
 * again and reads the new values.
 */
package com.milarel.kmcarcamcorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import java.util.List;

/**
 * Activity that holds the settings fragment in R.id.settings and shows an action bar up arrow that
 * acts as the back key.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Preference keys used by this screen and the wider app. Keys passed to findPreference here
     * must match keys declared in root_preferences, or the lookup finds no preference.
     */
    public static final String KEY_RUNFIRSTTIME = "runfirsttime";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_DURATION_INT = "duration_int";
    public static final String KEY_CAM_BACK_PROFILE = "cambackprofile";
    public static final String KEY_CAM_FRONT_PROFILE = "camfrontprofile";
    public static final String KEY_SELECT_CAMERA = "selectcamera";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_STORAGE_SIZE = "storagesize";
    public static final String KEY_VIDEO_SIZE_PER_MINUTE = "videosizeperminute";
    public static final String KEY_SPEED_LIMIT = "speedlimit";
    public static final String KEY_WARNING_SOUND = "warningsound";
    public static final String KEY_SPEED_WARNING = "speedwarning";
    public static final String KEY_RECORDING_SPEED = "recording_speed";
    public static final String KEY_UNIT_FORMAT = "unitformat";

    public static final String KEY_TTS_LOCALE = "ttslocale";
    public static final String KEY_WARNING_TTS = "warningtts";
    public static final String KEY_PLAY_TTS = "playTTS";
    public static final String KEY_WARNINGSOUND_TYPE = "warningsoundtype";
    public static final String KEY_NEED_LOCATION = "need_location";
    public static final String KEY_BUYADS = "buyads";
    public static final String KEY_ICONBACKGROUD_PARAMX = "iconbackgroudrec_paramx";
    public static final String KEY_ICONBACKGROUD_PARAMY = "iconbackgroudrec_paramy";
    public static final String KEY_AUTOFOCUS = "autofocus";
    public static final String KEY_LOCK_G = "lockGvalue";
    public static final String KEY_DATE_FORMAT = "dateformat";
    public static final String KEY_TIME_FORMAT = "timeformat";
    public static final String KEY_AUTO_START = "autostart";
    public static final String KEY_RECORDING_SOUND = "recording_sound";
    public static final String KEY_REVERSE_LANDSCAPE = "reverselandscape";
    public static final String KEY_FILE_STORAGE = "file_storage";
    public static final String KEY_AUTOSTART_MODE = "autostartmode";
    public static final String KEY_LIMIT_PROTECT_FILE = "limitprotectfile";
    public static final String KEY_AUTOSTOP = "autostop";
    public static final String KEY_PRODUCT_HIDE_ADS = "hide_ads.";
    public static final String KEY_LIMIT_STORAGE = "limitstorage";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is chosen before setContentView from the MyApplication flag that the
        // reverse-landscape switch sets. A restart after a toggle therefore opens on the new side.
        if(MyApplication.getReverseLandscapeMode()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.settings_activity);
        // replace, not add, so that a recreated activity keeps a single settings fragment in the
        // container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The up arrow runs the same path as the back key, which closes this screen.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment that builds the preference tree from root_preferences, adds per-preference change
     * listeners, and restarts or updates the app when certain saved keys change.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Distinct request codes let onRequestPermissionsResult tell which switch to turn on after
         * a grant.
         */
        private static final int REQUEST_RECORD_AUDIO_PERMISSION = 15;
        private static final int REQUEST_ACCESS_FINE_LOCATION = 16;

        /**
         * Store behind the preference screen. It is set in onCreatePreferences, which runs before
         * onResume, so the register call there always has a store.
         */
        private SharedPreferences mSharedPreferences;
        private Context mContext;


        @Override
        public void onPause() {
            super.onPause();
            MyApplication.activityPaused();
            // The fragment listens only while it is resumed, so saves made while it is paused
            // never reach onSharedPreferenceChanged.
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            MyApplication.ActivityResumed();
            // Pairs with the unregister call in onPause, so only one registration is active at a
            // time.
            mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);


            // This context is kept for the camera helper, the service start and stop calls, and
            // the language update.
            mContext = getPreferenceManager().getContext();
            mSharedPreferences = getPreferenceScreen().getSharedPreferences();
            StorageHelper storageHelper = new StorageHelper(getActivity());
            //Storage List Preferences
            final ListPreference listFileStorage = findPreference(SettingsActivity.KEY_FILE_STORAGE);
            // StorageHelper supplies labels and stored values as parallel arrays, so entry i shows
            // the label for value i. The summary shows the saved path, or the internal storage
            // directory when no path is saved yet.
            listFileStorage.setEntries(storageHelper.getStorageDisplay());
            listFileStorage.setEntryValues(storageHelper.getStorageValue());
            listFileStorage.setDefaultValue(storageHelper.getInternalStorageDir());
            listFileStorage.setSummary(mSharedPreferences.getString(SettingsActivity.KEY_FILE_STORAGE,storageHelper.getInternalStorageDir()));
            listFileStorage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning true lets the new value be saved. The summary is a fixed string,
                    // so it is refreshed by hand to match.
                    listFileStorage.setSummary(newValue.toString());
                    return true;
                }
            });

            //Camera profile Preference
            CameraHelper cameraHelper = new CameraHelper(mContext);
            final ListPreference listCamBackProfile = findPreference(KEY_CAM_BACK_PROFILE);
            // A camera ID of -1 means there is no back camera, and the list is disabled. Otherwise
            // entries and values are the same profile names from CameraHelper, and the summary
            // falls back to 720P when nothing is stored.
            if(cameraHelper.getBackFacingCameraID() != -1)
            {
                String camBackProfile = mSharedPreferences.getString(KEY_CAM_BACK_PROFILE,"720P");
                List<String> stringList = cameraHelper.getSupportedProfile(cameraHelper.getBackFacingCameraID());
                CharSequence[] charSequences = stringList.toArray(new CharSequence[stringList.size()]);
                listCamBackProfile.setEntries(charSequences);
                listCamBackProfile.setEntryValues(charSequences);
                listCamBackProfile.setSummary(camBackProfile);
            }
            else
            {
                listCamBackProfile.setEnabled(false);
            }
            // The summary tracks the value about to be saved. The listener is added even when the
            // list is disabled, where it never fires.
            listCamBackProfile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    listCamBackProfile.setSummary(newValue.toString());
                    return true;
                }
            });
            final ListPreference listCamFrontProfile = findPreference(KEY_CAM_FRONT_PROFILE);
            // Same scheme as the back camera: -1 disables the list, and the summary falls back to
            // 720P.
            if(cameraHelper.getFrontFacingCameraID() != -1)
            {
                String camFrontProfile = mSharedPreferences.getString(KEY_CAM_FRONT_PROFILE,"720P");
                List<String>stringList = cameraHelper.getSupportedProfile(cameraHelper.getFrontFacingCameraID());
                CharSequence[] charSequences = stringList.toArray(new CharSequence[stringList.size()]);
                listCamFrontProfile.setEntries(charSequences);
                listCamFrontProfile.setEntryValues(charSequences);
                listCamFrontProfile.setSummary(camFrontProfile);
            }
            else
            {
                listCamFrontProfile.setEnabled(false);
            }
            listCamFrontProfile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    listCamFrontProfile.setSummary(newValue.toString());
                    return true;
                }
            });

            final SwitchPreferenceCompat switchRecordingSound = findPreference(KEY_RECORDING_SOUND);
            switchRecordingSound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Turning the switch on needs RECORD_AUDIO. Without the permission the change
                    // is vetoed, so the stored value stays off, and the system request is shown. A
                    // grant later turns the switch on from onRequestPermissionsResult. Turning the
                    // switch off is always accepted.
                    if((boolean) newValue )
                    {
                        if(checkPermissionRecordAudio())
                        {
                            return true;
                        }else
                        {
                            requestPermissionRecordAudio();
                            return false;
                        }
                    }
                    else
                    { return true;}
                }
            });

            final ListPreference listLockGValue = findPreference(KEY_LOCK_G);
            // Stored values are numeric strings. 0 shows off, and 2 to 5 show that number followed
            // by G, so 3 gives 3G. Any other value leaves the summary as it is.
            String lockGValue = mSharedPreferences.getString(KEY_LOCK_G,"0");
            switch (lockGValue) {
                case "0":
                    listLockGValue.setSummary("off");
                    break;
                case "2":
                    listLockGValue.setSummary("2G");
                    break;
                case "3":
                    listLockGValue.setSummary("3G");
                    break;
                case "4":
                    listLockGValue.setSummary("4G");
                    break;
                case "5":
                    listLockGValue.setSummary("5G");
                    break;
            }

            listLockGValue.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same mapping as the initial summary, applied to the value about to be saved.
                    switch (newValue.toString()) {
                        case "0":
                            listLockGValue.setSummary("off");
                            break;
                        case "2":
                            listLockGValue.setSummary("2G");
                            break;
                        case "3":
                            listLockGValue.setSummary("3G");
                            break;
                        case "4":
                            listLockGValue.setSummary("4G");
                            break;
                        case "5":
                            listLockGValue.setSummary("5G");
                            break;
                    }
                    return true;
                }
            });

            final SwitchPreferenceCompat switchLocation = findPreference(KEY_NEED_LOCATION);
            switchLocation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same gate as the recording sound switch, using ACCESS_FINE_LOCATION. After a
                    // grant, onRequestPermissionsResult also tells MyApplication that location is
                    // needed.
                    if((boolean) newValue )
                    {
                        if(checkPermissionLocation())
                        {
                            return true;
                        }else
                        {
                            requestPermissionLocation();
                            return false;
                        }
                    }
                    else
                    { return true;}
                }
            });

            SeekBarPreference sizePreference = findPreference(SettingsActivity.KEY_STORAGE_SIZE);
            // The storage size seek bar is capped at 128 in code.
            sizePreference.setMax(128);
            final SeekBarPreference speedLimit = findPreference(KEY_SPEED_LIMIT);
            // The title gets the current unit in brackets, for example " (mph)". A unit change
            // restarts the screen, so the title is rebuilt with the new unit.
            String unitFormat = mSharedPreferences.getString(KEY_UNIT_FORMAT,"km/h");
            speedLimit.setTitle(getString(R.string.speedlimitwarning)+" ("+unitFormat+")");

            final ListPreference warningSoundType = findPreference(KEY_WARNINGSOUND_TYPE);
            final EditTextPreference editWarningTts = findPreference(KEY_WARNING_TTS);
            warningSoundType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @RequiresApi(api = Build.VERSION_CODES.N)
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Choosing tts first checks that the Google speech engine package is
                    // installed. If it is missing, a dialog offers to open its store page and the
                    // change is vetoed, so the previous sound type stays. If it is present, the
                    // warning text field is enabled. Any other type disables that field.
                    if(newValue.toString().equals("tts"))
                    {
                        PackageManager packageManager = getActivity().getPackageManager();
                        boolean isInstalled = isPackageInstalled("com.google.android.tts",packageManager);
                        if(!isInstalled)
                        {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.title_suggestion)
                                    .setIcon(R.drawable.ic_info_outline_black_36dp)
                                    .setMessage(R.string.need_to_install_program)
                                    .setPositiveButton(R.string.confrim_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            // The market: link opens the store app. When no
                                            // activity handles it, the same page opens through the
                                            // web URL.
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=com.google.android.tts")));
                                            } catch (ActivityNotFoundException e1) {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts")));
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                        }
                                    }).show();
                            return false;
                        }
                        else
                        {
                            editWarningTts.setEnabled(true);
                        }
                    }else
                    {
                        editWarningTts.setEnabled(false);
                    }
                    return true;
                }
            });
            // The initial enabled state follows the listener's rule and uses the stored type, or
            // "default" when none is stored.
            String warningType = mSharedPreferences.getString(KEY_WARNINGSOUND_TYPE,"default");
            if(warningType.equals("tts"))
            {
                editWarningTts.setEnabled(true);
            }
            else
            {
                editWarningTts.setEnabled(false);
            }

            editWarningTts.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @RequiresApi(api = Build.VERSION_CODES.N)
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // An empty entry is vetoed, so the previous warning text is kept.
                    if(newValue.toString().equals(""))
                    {
                        return false;
                    }
                    return true;
                }
            });

            final ListPreference unitFormatListPreference = findPreference(KEY_UNIT_FORMAT);
            unitFormatListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Converts the stored speed limit to the newly selected unit before the unit
                    // itself is saved. Writing KEY_SPEED_LIMIT fires onSharedPreferenceChanged
                    // with a key that is not handled there. The later save of KEY_UNIT_FORMAT
                    // restarts the screen, so the seek bar and its title show the new unit.
                    // The listener fires for the unit already set too, which needs no conversion.
                    if (newValue.equals(mSharedPreferences.getString(KEY_UNIT_FORMAT, "km/h"))) {
                        return true;
                    }
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    String unitFormat = newValue.toString();
                    // Convert the stored speed limit to the newly selected unit
                    switch (unitFormat)
                    {
                        case "mph":
                            // Example: 120 km/h times 0.621371192 gives 74.56, which is rounded
                            // and stored as 75. When no limit is stored, the fallback is 120.
                            int speedKM = mSharedPreferences.getInt(KEY_SPEED_LIMIT,120);
                            double speedMPH = speedKM * 0.621371192;
                            editor.putInt(KEY_SPEED_LIMIT,(int)Math.round(speedMPH));
                            editor.apply();
                            break;
                        case "km/h":
                            // Returning to km/h multiplies by 1.6, so 75 gives 120. When no limit
                            // is stored, the fallback is 75.
                            int speedMPH2 = mSharedPreferences.getInt(KEY_SPEED_LIMIT,75);
                            double speedKM2 = speedMPH2 * 1.6;
                            editor.putInt(KEY_SPEED_LIMIT,(int)Math.round(speedKM2));
                            editor.apply();
                            break;
                    }
                    return true;
                }
            });

            final SwitchPreferenceCompat autoStartPreference = findPreference(KEY_AUTO_START);
            // From API 29 the switch is disabled and retitled as not supported. Its listener stays
            // attached but cannot fire while the switch is disabled.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                autoStartPreference.setEnabled(false);
                autoStartPreference.setTitle(getString(R.string.title_automatically_open_not_supported));
            }
            autoStartPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("NewApi")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                        ServiceHelper serviceHelper = new ServiceHelper(mContext);
                        // Turning the switch on starts the power check service in the foreground,
                        // but only if it is not already running. Turning it off stops the service
                        // if it exists. Below API 26 neither call is made, yet the value is still
                        // saved.
                        if((Boolean)newValue)
                        {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if(!serviceHelper.isMyServiceRunning(ForegroundServiceCheckPower.class))
                                {
                                    Intent checkPowerService = new Intent(mContext, ForegroundServiceCheckPower.class);
                                    checkPowerService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // startForegroundService only exists from API 26, hence the
                                    // version check around it.
                                    mContext.startForegroundService(checkPowerService);
                                }
                            }
                        }else
                        {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                serviceHelper.killServiceIfExist(ForegroundServiceCheckPower.class);
                            }
                        }
                    return true;
                }
            });

            //ReverseLandscape
            final SwitchPreferenceCompat switchReverseLandscape = findPreference(KEY_REVERSE_LANDSCAPE);
            switchReverseLandscape.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // MyApplication is updated inside the change callback, before the value is
                    // saved. The save then restarts the activity, and onCreate reads this flag to
                    // choose its orientation.
                    boolean toggle = (Boolean) newValue ;
                    MyApplication.SetReverseLandscapeMode(toggle);
                    return true;
                }
            });
        }

        private boolean checkPermissionRecordAudio() {
            // Returns true only when RECORD_AUDIO is granted at the time of the call.
            int recordPermissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
            return  recordPermissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        private void requestPermissionRecordAudio()
        {
            // Runtime permission requests exist from API 23, so on older versions no request is
            // made.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},REQUEST_RECORD_AUDIO_PERMISSION);
            }
        }

        private boolean checkPermissionLocation() {
            // Returns true only when ACCESS_FINE_LOCATION is granted at the time of the call.
            int locationPermissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            return  locationPermissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        private void requestPermissionLocation()
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_ACCESS_FINE_LOCATION);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Each request asks for a single permission, so only the first result is read. An
            // empty array, which can happen when the request is interrupted, leaves the switch
            // off.
            if(requestCode == REQUEST_RECORD_AUDIO_PERMISSION)
            {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    final SwitchPreferenceCompat switchRecordingSound = findPreference(KEY_RECORDING_SOUND);
                    // setChecked saves true without going through the change listener, so the
                    // permission check does not run again.
                    switchRecordingSound.setChecked(true);
                }
            }

            if(requestCode == REQUEST_ACCESS_FINE_LOCATION)
            {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    final SwitchPreferenceCompat switchLocation = findPreference(KEY_NEED_LOCATION);
                    switchLocation.setChecked(true);
                    // The application flag is set here because the switch's change listener does
                    // not run for setChecked.
                    MyApplication.setNeedLocation(true);
                }
            }
        }

        private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed;
                // that is turned into false.
                packageManager.getPackageInfo(packagename, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The activity's own launch intent, reused to reopen this screen after a
            // restart-worthy change.
            Intent refresh = getActivity().getIntent();

            switch (key) {
                // Passes the saved storage path to MyApplication. When nothing is stored, the
                // internal storage directory is used.
                case SettingsActivity.KEY_FILE_STORAGE: {
                    String filePath = sharedPreferences.getString(SettingsActivity.KEY_FILE_STORAGE, new StorageHelper(mContext).getInternalStorageDir());
                    MyApplication.setSavePath(filePath);
                    break;
                }

                case KEY_LANGUAGE: {
                    // Applies the saved language code, falling back to th. The activity is then
                    // finished and reopened so its strings reload in the new language.
                    String languageCode = sharedPreferences.getString(SettingsActivity.KEY_LANGUAGE, "th");
                    MyApplication.updateLanguage(mContext, languageCode);
                    getActivity().finish();
                    startActivity(refresh);
                    break;
                }
                // A unit change or an orientation change only needs a restart: the speed title and
                // the orientation are both read again when the screen is rebuilt.
                case KEY_UNIT_FORMAT :
                case KEY_REVERSE_LANDSCAPE :
                    getActivity().finish();
                    startActivity(refresh);
                    break;
            }
        }
    }
}
