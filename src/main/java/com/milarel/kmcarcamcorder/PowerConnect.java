/*
 * Broadcast receiver that brings up the splash screen, marked as an autostart launch, when it
 * receives a broadcast. Below Android 8 it acts only on the power-connected action with the
 * "autostart" preference on, and while the keyguard is locked it posts a notification instead of
 * launching. On Android 8 and later it launches without checking the action, the preference or the
 * lock. In every case launching is skipped while MyApplication reports an activity as visible.
 */
package com.milarel.kmcarcamcorder;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class PowerConnect extends BroadcastReceiver {
    SharedPreferences mPreference;
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            boolean AutoStart = mPreference.getBoolean("autostart", false);
            if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED) && AutoStart) {
                if (myKM.isKeyguardLocked()) {
                    showNotification(context);
                } else {
                    startSplashScreen(this.mContext);
                }
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startSplashScreen(this.mContext);
        }
    }

    private void startSplashScreen(Context context) {
        if (!MyApplication.isActivityVisible()) {
            Intent i = new Intent(context, SplashScreen.class);
            i.putExtra("autostart", true);
            // Needed because a receiver's context is not an activity, so the activity must be
            // started in a new task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(Context context) {
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("KM Car Camcorder")
                .setContentText(context.getResources().getString(R.string.cannotstartautomatic))
                .build();
        NotificationManager myNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each new post replaces the previous notification instead of stacking
        // another one.
        myNotification.notify(999, notification);
    }

}
