/*
 * Keeps the app watching for a charger being connected. onCreate first promotes the service to the
 * foreground with an ongoing notification, on Android O and later only, then registers a receiver
 * for ACTION_POWER_CONNECTED. The receiver opens SplashScreen with the autostart extra set to true
 * when power arrives, the autostart preference is on, the keyguard is not locked and MyApplication
 * reports no visible activity. The receiver is unregistered in onDestroy, and tapping the
 * notification starts the StopAutoStart service.
 */
package com.milarel.kmcarcamcorder;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class ForegroundServiceCheckPower extends Service {
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startForegroundService();
        startBroadcastReceiver();

    }

    @Override
    public void onDestroy() {

        // The check guards unregisterReceiver, which throws for a receiver that was never
        // registered.
        if(mBroadcastReceiver != null){
            unregisterReceiver(mBroadcastReceiver);
        }

        super.onDestroy();
    }

    private void startBroadcastReceiver(){

        mBroadcastReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {

                if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
                    Log.d("kmapp", "intent action power connected");

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean autoStartEnabled = sharedPref.getBoolean("autostart", false);

                    //auto start only when enabled, the device is unlocked and no activity is visible
                    if(autoStartEnabled){

                        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        if (!myKM.isKeyguardLocked() && !MyApplication.isActivityVisible()) {

                            Intent startIntent = new Intent(context, SplashScreen.class);
                            startIntent.putExtra("autostart",true);
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // receiver context that is not an activity.
                            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(startIntent);

                        }

                    }

                }

            }
        };

        // Registered at runtime, so broadcasts arrive only while this service is alive.
        registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));

    }

    private void startForegroundService() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            // The same id names the channel and is passed to the builder, so the notification is
            // posted to this channel.
            String id = "com.milarel.kmcarcamcorder";
            String title = "KM Car Camcorder";

            NotificationManager notificationManager;

            NotificationChannel mChannel = null;

            // The channel id is the package name. IMPORTANCE_LOW shows the notification without
            // alerting; IMPORTANCE_NONE would block it.
            mChannel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_LOW);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

            Intent stopIntent = new Intent(this, StopAutoStart.class);
            stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    |Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // getService matches StopAutoStart being a service, so a tap starts it instead of
            // opening a screen.
            PendingIntent pendingIntent = PendingIntent.getService(this,0, stopIntent,0);

            Notification notification = new NotificationCompat.Builder(this,id)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.monitoring_power_connect))
                    .setPriority(4)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentText(getString(R.string.tap_to_stop))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();

            // startForeground needs a non-zero id; this id identifies the ongoing notification.
            startForeground(2, notification);

        }
    }

}
