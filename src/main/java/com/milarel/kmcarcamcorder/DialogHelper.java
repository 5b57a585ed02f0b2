package com.milarel.kmcarcamcorder;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message dialog with an OK button.
 */
public class DialogHelper {

    private Context mContext;
    private String message;

    public DialogHelper(Context context, String message) {
        this.mContext = context;
        this.message = message;
    }

    public void show() {
        new AlertDialog.Builder(mContext, Constants.DIALOG_THEME)
                .setMessage(message)
                .setPositiveButton(R.string.confrim_ok, null)
                .show();
    }
}
