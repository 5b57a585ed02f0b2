/*
 * Drives SettingsActivity and its SettingsFragment opened from MainActivity's settings button, the
 * purchase screen, and MainActivity's first-run storage dialog. It checks what each choice writes
 * to the default shared preferences and to MyApplication. Choices go through choose, which calls a
 * preference's change listener first and stores the value only when it accepts. Settings that
 * restart the screen are followed with restarted, which takes the old activity down and rebinds
 * the fragment field. bind must run after every new or recreated activity, or pref reads a stale
 * fragment. The billing test switches are static and are reset after each test.
 */
package com.milarel.kmcarcamcorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.widget.Button;
import android.widget.ListView;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Settings, hide ads and the first-resume storage choice, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The settings screen being driven; it is replaced whenever it restarts or is recreated.
     */
    private ActivityController<SettingsActivity> settings;
    /**
     * Fragment of the current settings screen; every pref lookup goes through it.
     */
    private SettingsActivity.SettingsFragment fragment;

    @After
    public void resetBilling() {
        // The billing test flags are static, so they are put back: purchases fail and nothing is
        // owned.
        BillingClient.setTestPurchaseCompletes(false);
        BillingClient.setTestOwnedProducts();
    }

    @Test
    public void storageListSetsSavePath() {
        // A folder that exists but is not one of the app's storage volumes.
        File sd = new File(Device.app().getFilesDir(), "sdcard");
        sd.mkdirs();
        // Setting runfirsttime to false skips the first-run storage dialog, so settings open
        // directly with this folder saved.
        prefs().edit().putBoolean("runfirsttime", false).putString("file_storage", sd.toString()).commit();
        openSettings(Device.startMain().get());
        ListPreference storage = pref("file_storage");
        assertEquals(sd.toString(), storage.getSummary());
        assertEquals(sd.toString(), MyApplication.getSavePath());
        assertTrue(storage.getEntries()[0].toString().startsWith("Device Storage - Free "));
        // Only the device volume is listed, so the saved folder shows only as the summary until a
        // listed entry is chosen.
        assertArrayEquals(new CharSequence[]{internal()}, storage.getEntryValues());
        choose(storage, internal());
        assertEquals(internal(), MyApplication.getSavePath());
        assertEquals(internal(), prefs().getString("file_storage", null));
        assertEquals(internal(), storage.getSummary());
    }

    @Test
    public void cameraProfileListsComeFromEachCamera() {
        MainActivity main = Device.startMain().get();
        // The profile is added after MainActivity starts but before settings open, and the back
        // list gains 2160P, so the lists come from the profiles present when settings open.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_2160P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_2160P, 2, 2, 40000000, 30, 3840, 2160, 3, 96000, 44100, 2));
        openSettings(main);
        ListPreference back = pref("cambackprofile");
        ListPreference front = pref("camfrontprofile");
        assertArrayEquals(new CharSequence[]{"480P", "720P", "1080P", "2160P"}, back.getEntries());
        // Camera 1, the front list here, offers up to 1080P, with 720P as the summary before any
        // choice.
        assertArrayEquals(new CharSequence[]{"480P", "720P", "1080P"}, front.getEntryValues());
        assertEquals("720P", front.getSummary());
        choose(front, "1080P");
        assertEquals("1080P", front.getSummary());
        assertEquals("1080P", prefs().getString("camfrontprofile", null));

        // Only a back camera is left; after recreation the front list is disabled.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // recreate makes a new fragment, so bind runs again.
        settings.recreate();
        bind();
        assertTrue(((Preference) pref("cambackprofile")).isEnabled());
        assertFalse(((Preference) pref("camfrontprofile")).isEnabled());
    }

    @Test
    public void soundAndLocationSwitchesAskPermission() {
        openSettings(Device.startMain().get());
        SwitchPreferenceCompat sound = pref("recording_sound");
        // The switch stays off until the audio permission is answered; a grant turns it on and
        // saves it.
        sound.performClick();
        assertFalse(sound.isChecked());
        answer(Manifest.permission.RECORD_AUDIO, true);
        assertTrue(sound.isChecked());
        assertTrue(prefs().getBoolean("recording_sound", false));

        SwitchPreferenceCompat location = pref("need_location");
        location.performClick();
        // A denial leaves location off; a second tap asks again, and a grant turns it on and sets
        // MyApplication.isNeedLocation.
        answer(Manifest.permission.ACCESS_FINE_LOCATION, false);
        assertFalse(location.isChecked());
        location.performClick();
        answer(Manifest.permission.ACCESS_FINE_LOCATION, true);
        assertTrue(location.isChecked());
        assertTrue(prefs().getBoolean("need_location", false));
        assertTrue(MyApplication.isNeedLocation());
    }

    @Test
    public void lockSummaryAndSpeedUnitConversion() {
        openSettings(Device.startMain().get());
        ListPreference lockG = pref("lockGvalue");
        // off is the summary before any choice; choosing a value n reads as nG.
        assertEquals("off", lockG.getSummary());
        choose(lockG, "3");
        assertEquals("3G", lockG.getSummary());
        assertEquals("Speed limit (km/h)", ((Preference) pref("speedlimit")).getTitle());

        // Changing units restarts the screen and converts the stored limit: the 120 km/h default
        // becomes 75 mph, and 75 mph becomes 120 km/h again, with the title following the unit.
        choose(pref("unitformat"), "mph");
        restarted();
        assertEquals(75, prefs().getInt("speedlimit", 0));
        assertEquals("Speed limit (mph)", ((Preference) pref("speedlimit")).getTitle());
        choose(pref("unitformat"), "km/h");
        restarted();
        assertEquals(120, prefs().getInt("speedlimit", 0));
        assertEquals("Speed limit (km/h)", ((Preference) pref("speedlimit")).getTitle());
    }

    @Test
    public void choosingTheUnitAlreadySetKeepsTheLimit() {
        openSettings(Device.startMain().get());
        // Choosing the unit already in use converts nothing, so 120 stays.
        choose(pref("unitformat"), "km/h");
        assertEquals(120, prefs().getInt("speedlimit", 0));
    }

    @Test
    public void speechWarningNeedsEngineAndText() {
        openSettings(Device.startMain().get());
        ListPreference type = pref("warningsoundtype");
        EditTextPreference text = pref("warningtts");
        // The text field is usable only while the warning type is speech.
        assertFalse(text.isEnabled());
        // With no speech engine installed, the tts choice is refused, the stored type stays
        // default, and a dialog offers to install one.
        choose(type, "tts");
        assertEquals("default", prefs().getString("warningsoundtype", null));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Device.app().getString(R.string.need_to_install_program), shadowOf(offer).getMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(0.1);
        // The positive button opens the market page of the Google speech engine package.
        assertEquals("market://details?id=com.google.android.tts",
                shadowOf(Device.app()).getNextStartedActivity().getDataString());

        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.google.android.tts";
        shadowOf(Device.app().getPackageManager()).installPackage(engine);
        // Once the engine package is installed, the same choice is accepted and the text field is
        // enabled.
        choose(type, "tts");
        assertEquals("tts", prefs().getString("warningsoundtype", null));
        assertTrue(text.isEnabled());
        String saved = text.getText();
        // Empty warning text is refused and leaves the stored text unchanged; non-empty text is
        // accepted.
        assertFalse(text.callChangeListener(""));
        assertEquals(saved, prefs().getString("warningtts", null));
        assertTrue(text.callChangeListener("Slow down"));
        choose(type, "default");
        assertFalse(text.isEnabled());
    }

    @Test
    public void autostartIsOffOnThisAndroid() {
        openSettings(Device.startMain().get());
        SwitchPreferenceCompat autostart = pref("autostart");
        // On the SDK these tests run with, autostart is disabled and titled as unsupported.
        assertFalse(autostart.isEnabled());
        assertEquals(Device.app().getString(R.string.title_automatically_open_not_supported), autostart.getTitle());
        autostart.performClick();
        // The stored value reads false even with true as the fallback, so autostart is saved as
        // off rather than left unset.
        assertFalse(prefs().getBoolean("autostart", true));
    }

    @Test
    public void reverseLandscapeRestartsTheScreen() {
        openSettings(Device.startMain().get());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.get().getRequestedOrientation());
        ((Preference) pref("reverselandscape")).performClick();
        restarted();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, settings.get().getRequestedOrientation());
        assertTrue(((SwitchPreferenceCompat) pref("reverselandscape")).isChecked());
    }

    @Test
    public void thaiRestartsTheScreenInThai() {
        openSettings(Device.startMain().get());
        assertEquals("Settings", settings.get().getSupportActionBar().getTitle());
        // Choosing th restarts the screen, whose title and speed limit title then come from the
        // Thai strings.
        choose(pref("language"), "th");
        restarted();
        assertEquals("การตั้งค่า", settings.get().getSupportActionBar().getTitle());
        assertEquals("จำกัดความเร็ว (km/h)", ((Preference) pref("speedlimit")).getTitle());
    }

    @Test
    public void hideAdsUnpaidShowsBillingError() {
        openSettings(Device.startMain().get());
        // With purchases not completing, the buy button is enabled, but a tap shows the billing
        // error toast and keeps ads on.
        Button buy = openPurchase();
        assertTrue(buy.isEnabled());
        buy.performClick();
        Device.idle(1);
        assertEquals("Billing is not available on this device.", ShadowToast.getTextOfLatestToast());
        assertTrue(MyApplication.IsShowADMob());
        assertFalse(prefs().getBoolean("buyads", false));
    }

    @Test
    public void hideAdsPaidHidesAdsAndNextStartReadsIt() {
        BillingClient.setTestPurchaseCompletes(true);
        openSettings(Device.startMain().get());
        Button buy = openPurchase();
        buy.performClick();
        Device.idle(1);
        // A completed purchase saves buyads, turns ads off in MyApplication, shows the thank-you
        // dialog and disables the button.
        assertTrue(prefs().getBoolean("buyads", false));
        assertFalse(MyApplication.IsShowADMob());
        assertEquals(Device.app().getString(R.string.thankyou),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(buy.isEnabled());

        prefs().edit().clear().commit(); // app data cleared; the store still owns the item
        // With preferences wiped, the next MainActivity start restores buyads from the items
        // billing still reports as owned.
        Device.startMain();
        assertTrue(prefs().getBoolean("buyads", false));
        assertFalse(MyApplication.IsShowADMob());
    }

    @Test
    public void mainFirstResumeStorageChoiceSetsSavePath() {
        Device.startMain();
        // The first start without runfirsttime shows the storage dialog with one device-storage
        // entry, and has already set runfirsttime to false.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select video storage", shadowOf(dialog).getTitle());
        ListView list = dialog.getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Device Storage - Free "));
        assertFalse(prefs().getBoolean("runfirsttime", true));
        MyApplication.setSavePath(null); // so that only the choice can set them
        prefs().edit().remove("file_storage").commit();
        // Choosing the first entry and confirming sets both the save path and file_storage to the
        // device folder.
        list.performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(0.1);
        assertEquals(internal(), MyApplication.getSavePath());
        assertEquals(internal(), prefs().getString("file_storage", null));
    }

    /** A phone whose second volume cannot be had: its folders are [device, null, card]. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class VolumeGoneBeforeCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File card = new File(getExternalFilesDir(type) + "-card");
            card.mkdirs();
            return new File[]{getExternalFilesDir(type), null, card};
        }
    }

    @Test
    @Config(shadows = VolumeGoneBeforeCard.class)
    public void storageChoiceOfTheCardBehindAGoneVolumeSavesTheCard() {
        Device.startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // The null volume is left out of the dialog, so list position 1 is the card at array index
        // 2, and choosing it saves the card folder.
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("SD Memory Card - Free "));
        list.performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(0.1);
        assertEquals(internal() + "-card", prefs().getString("file_storage", null));
    }

    /**
     * Taps MainActivity's settings button, follows the activity it started to SettingsActivity,
     * and binds its fragment.
     */
    private void openSettings(MainActivity main) {
        main.findViewById(R.id.btn_setting).performClick();
        settings = Device.follow(SettingsActivity.class);
        bind();
    }

    private void bind() {
        // The fragment sits in the R.id.settings container, and findPreference on it resolves pref
        // keys.
        fragment = (SettingsActivity.SettingsFragment) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings);
    }

    /** The old screen has finished itself and started its own intent again. */
    private void restarted() {
        // The screen must have finished itself; it is taken through destroy, and the intent it
        // started is followed as the new screen.
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        settings = Device.follow(SettingsActivity.class);
        bind();
    }

    private Button openPurchase() {
        ((Preference) pref("purchase")).performClick();
        settings.pause();
        Button buy = Device.follow(PurchaseItem.class).get().findViewById(R.id.btn_hide_ad);
        settings.stop();
        Device.idle(1);
        return buy;
    }

    /** The system's permission dialog, answered by the user. */
    private void answer(String permission, boolean grant) {
        // Reads the permission request the screen started and checks that it asks for exactly this
        // one permission.
        Intent ask = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{permission}, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Granting on the application too makes later permission checks agree with the result
        // delivered below.
        if (grant) {
            shadowOf(Device.app()).grantPermissions(permission);
        }
        // Delivers the answer in the form the system's permission screen returns, then idles so
        // the screen's reaction runs.
        shadowOf(settings.get()).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        Device.idle(0.1);
    }

    /** As the list dialog does on a choice. */
    private static void choose(ListPreference list, String value) {
        // A rejected value leaves both the preference and the stored setting untouched; the
        // speech-warning test relies on this.
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
    }

    /**
     * The result is cast to whatever type the caller assigns it to, so a wrong type fails with a
     * ClassCastException at the call site.
     */
    private <T extends Preference> T pref(String key) {
        return fragment.findPreference(key);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Device.app());
    }

    /**
     * The device's own app folder, index 0 of the external files folders, which the storage
     * choices are compared against.
     */
    private static String internal() {
        return Device.app().getExternalFilesDirs(null)[0].toString();
    }
}
