package com.milarel.kmcarcamcorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on Robolectric, the host here (README: "Start the app"). It does the host's
 * part only: a device with a back and a front camera, the launcher intent from the manifest, the
 * camera permission granted when the app asks, the splash let to finish. It prints the screens
 * and the dialogs showing over them.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Device.addCameras();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, Device.launcherIntent()).setup();
        print(splash.get());
        if (shadowOf(splash.get()).getLastRequestedPermission() != null) {
            System.out.println("Asked for: camera permission -> granted");
            shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
            splash.pause().resume(); // the permission dialog closes
        }
        Device.idle(3);
        print(Device.follow(MainActivity.class).get());
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                StringBuilder dialogTexts = new StringBuilder();
                collect(dialog.getWindow().getDecorView(), dialogTexts);
                System.out.println("Dialog over " + activity.getClass().getSimpleName() + dialogTexts);
            }
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
