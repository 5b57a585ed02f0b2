/*
 * Shows short or timed toasts from a string or a resource id while keeping at most one of its own
 * toasts on screen. Every show call first cancels and forgets the previously tracked toasts, then
 * creates, shows and records the new one.
 */
package com.milarel.kmcarcamcorder;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public class MyToast {
    private Context mContext;
    private ArrayList<Toast> availableToast = new ArrayList<Toast>();

    public MyToast(Context context) {
        this.mContext = context;
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Cancels every earlier toast first, so only the newest one shows.
     */
    public void showToast(String msg, int dur) {
        KillAllToast();
        Toast toast = Toast.makeText(mContext, msg, dur);
        toast.show();
        availableToast.add(toast);
    }

    public void showToast(int msg, int dur) {
        KillAllToast();
        Toast toast = Toast.makeText(mContext, msg, dur);
        toast.show();
        availableToast.add(toast);
    }

    private void KillAllToast() {
        for (Toast toast : availableToast) {
            if (toast != null)
                toast.cancel();
        }
        // Clearing here leaves the list with one entry after each show, so it does not grow with
        // repeated calls.
        availableToast.clear();
    }
}
