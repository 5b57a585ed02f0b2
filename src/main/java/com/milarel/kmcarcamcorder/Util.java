package com.milarel.kmcarcamcorder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class Util {

    private static final int BEEP_DURATION_MS = 300;

    public boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the speech engine, or its web page when no store app is present.
     */
    public void InstallTTSPackage(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.tts")));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts")));
        }
    }

    public static int convertDpToPixel(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Lays the colour over the image of an image button while it is pressed (a grey shade when
     * color is 0) and removes it on release or cancel.
     */
    public static void imageButtionColorFilter(View v, MotionEvent event, int color) {
        ImageView view = (ImageView) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (color == 0) {
                    color = Color.argb(120, 0, 0, 0);
                }
                view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.clearColorFilter();
                break;
        }
    }

    public static void playBeepSound() {
        final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
        // Released once the tone has played; releasing at once would cut it off.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toneGenerator.release();
            }
        }, BEEP_DURATION_MS + 100);
    }
}
