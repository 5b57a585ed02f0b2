/*
 * Shows a brief screen telling the user whether sound recording is on, then starts the
 * BackgroundVideoRecorder service and closes itself. The microphone icon and label come from the
 * "recording_sound" preference, and a two-second timer started at the end of onCreate launches the
 * service and finishes the activity.
 */
package com.milarel.kmcarcamcorder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

public class AfterInterstitialAd extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_interstitial_ad);
        // Orientation is requested after the layout is set, so the screen can flip to reverse
        // landscape when the app-wide setting asks for it.
        if (MyApplication.getReverseLandscapeMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        AppCompatImageView cam = findViewById(R.id.img_microphone);
        TextView txt = findViewById(R.id.txt_microphone);
        // Defaults to true, so the icon shows the microphone as on until the user turns sound
        // recording off.
        boolean record = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("recording_sound", true);
        if (record) {
            cam.setBackgroundResource(R.drawable.ic_mic_on_48);
            txt.setText(R.string.microphone_on);
        } else {
            cam.setBackgroundResource(R.drawable.ic_mic_off_white_48dp);
            txt.setText(R.string.microphone_off);
        }
        wait2sec();
    }
    private void wait2sec() {
        // The no-argument Handler binds to the calling thread's looper, which here is the main
        // thread, so run() executes on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent service_intent = new Intent(AfterInterstitialAd.this, BackgroundVideoRecorder.class);
                service_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From Android 8.0 a service started from the background must use
                // startForegroundService, and the service then has to call startForeground
                // promptly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(service_intent);
                } else {
                    startService(service_intent);
                }
                finish();
            }
        },2000);
    }
}
