/*
 * Stops ForegroundServiceCheckPower if it is running and then stops itself, all inside onCreate,
 * on API 26 and later; below that, onCreate does nothing more. onBind returns null, so clients
 * cannot bind to it.
 */
package com.milarel.kmcarcamcorder;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class StopAutoStart extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Stop old ForegroundServiceCheckPower if any
            ServiceHelper serviceHelper = new ServiceHelper(StopAutoStart.this);
            serviceHelper.killServiceIfExist(ForegroundServiceCheckPower.class);
            stopSelf();

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
