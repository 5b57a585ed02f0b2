package com.milarel.kmcarcamcorder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Saves an uncaught exception to ERROR_FILE in the app's files folder, schedules SplashScreen
 * with the "crash" extra when MyApplication.isRestartAfterCrash(), then hands the exception to
 * the handler that was in place before.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String ERROR_FILE = "error.txt";
    private static final long RESTART_DELAY_MS = 1000;

    private Activity mActivity;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CustomizedExceptionHandler(Activity activity) {
        this.mActivity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Every activity installs a new handler: keep the original one so a crash is saved and
        // restarted only once.
        if (current instanceof CustomizedExceptionHandler) {
            current = ((CustomizedExceptionHandler) current).defaultHandler;
        }
        this.defaultHandler = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        saveError(throwable);

        if (MyApplication.isRestartAfterCrash()) {
            scheduleRestart();
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void saveError(Throwable throwable) {
        File errorFile = new File(mActivity.getFilesDir(), ERROR_FILE);
        try (PrintWriter writer = new PrintWriter(new FileWriter(errorFile, true))) {
            writer.println(new Date().toString());
            throwable.printStackTrace(writer);
            writer.println();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void scheduleRestart() {
        Context context = mActivity.getApplicationContext();
        Intent intent = new Intent(context, SplashScreen.class);
        intent.putExtra("crash", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY_MS, pendingIntent);
    }
}
