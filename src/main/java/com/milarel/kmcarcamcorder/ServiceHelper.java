/*
 * Uses ActivityManager's list of running services to stop or detect a service by its class,
 * comparing fully qualified class names, and creates the app's low-importance notification
 * channel.
 */
package com.milarel.kmcarcamcorder;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

public class ServiceHelper {
    Context mContext;
    public ServiceHelper(Context context) {
        mContext = context;
    }


    public void killServiceIfExist(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Every running service entry is scanned, and each match triggers stopService with an
        // explicit intent for that class.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Intent selfService = new Intent(mContext, serviceClass);
                try {
                    mContext.stopService(selfService);
                } catch (Exception ex) {
                    // The failure is only printed, so the loop goes on with the remaining entries.
                    ex.printStackTrace();
                }
            }
        }
    }


    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                // Stops at the first entry whose component class name matches; false means no
                // listed service matched.
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the silent channel ForegroundServiceCheckPower also posts to (Android 8+) and
     * returns its id, for the notifications of the other foreground services.
     */
    public static String createNotificationChannel(Context context) {
        // The same id is returned on every API level; below Android 8 no channel is created and
        // the id is only returned to the caller.
        String id = "com.milarel.kmcarcamcorder";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, "KM Car Camcorder", NotificationManager.IMPORTANCE_LOW);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Creating a channel whose id already exists does not add a duplicate, so repeated
            // calls keep a single channel.
            context.getSystemService(NotificationManager.class).createNotificationChannel(mChannel);
        }
        return id;
    }
}
