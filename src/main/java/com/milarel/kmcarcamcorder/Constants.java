package com.milarel.kmcarcamcorder;

public class Constants {

    /**
     * Theme passed to every android.app.AlertDialog.Builder.
     */
    public static final int DIALOG_THEME = R.style.AlertDialogTheme;

    /**
     * Ad test device ids added on top of SplashScreen's own entry.
     */
    public static final String[] TEST_DEVICES = {};
}
