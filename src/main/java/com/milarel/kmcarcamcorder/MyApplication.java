/*
 * Holds process-wide settings and status flags as static fields that activities, receivers and
 * helpers read and write through static accessors, and applies the saved UI language when the
 * process starts. onCreate publishes the instance, then applies the language from the default
 * shared preferences, then plants a debug Timber tree. attachBaseContext installs MultiDex before
 * onCreate runs. No field is persisted here; each value lasts only as long as the process and
 * starts from the defaults declared below.
 */
package com.milarel.kmcarcamcorder;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import java.util.Locale;

import timber.log.Timber;

public class MyApplication extends Application {

    /**
     * Set in onCreate and null until then, so getInstance returns null if called before the
     * application is created.
     */
    public static MyApplication instance;

    /**
     * Starts true; PurchaseItem reads it and keeps ads shown after a purchase while it is set.
     */
    private static boolean isDebugMode = true;
    private static boolean restartAfterCrash = true;
    private static int cameraBackID = 0;
    /**
     * Holds whatever setSelectCamera stores; it is -1 until it is first set.
     */
    private static int selectCamera = -1;

    private static boolean hasCameraFront = false;
    private static boolean hasTemperatureSensor = false;

    private static boolean ShowADMob = true;
    /**
     * Flipped by ActivityResumed and activityPaused; PowerConnect skips launching the splash
     * screen while it is true.
     */
    private static boolean activityVisible;
    private static Locale myLocale;
    private static boolean saveError = false;
    private static boolean isReverseLandscape = false;
    private static boolean needLocation = false;

    private static String savePath;

    public static boolean isNeedLocation() {
        return needLocation;
    }

    public static void setNeedLocation(boolean needLocation) {
        MyApplication.needLocation = needLocation;
    }

    public static void SetReverseLandscapeMode(boolean status){
        isReverseLandscape = status;
    }
    public static boolean getReverseLandscapeMode(){
        return isReverseLandscape;
    }
    public static void SetHasTemperatureSensor(boolean hasSensor){
        hasTemperatureSensor = hasSensor;
    }

    public static void setDebugMode(boolean debugMode) {
        MyApplication.isDebugMode = debugMode;
    }


    public static boolean getIsDebugMode() {
        return isDebugMode;
    }

    public static boolean isRestartAfterCrash() {
        return restartAfterCrash;
    }

    public static void setRestartAfterCrash(boolean restartAfterCrash) {
        MyApplication.restartAfterCrash = restartAfterCrash;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.instance = this;
        // Runs after instance is set, and before any activity starts, so the chosen locale is
        // already in place when screens load their resources.
        MyApplication.updateLanguage(this);
        Timber.plant(new Timber.DebugTree());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes kept in secondary dex files can be loaded
        // during startup.
        MultiDex.install(this);
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static boolean isSaveError() {
        return MyApplication.saveError;
    }

    public static void SetSaveError(boolean saveerror) {
        MyApplication.saveError = saveerror;
    }


    public static int getSelectCamera() {
        return selectCamera;
    }

    public static void setSelectCamera(int selectCamera) {
        MyApplication.selectCamera = selectCamera;
    }

    public static boolean IsShowADMob() {
        return ShowADMob;
    }

    public static void setShowAdMob(boolean showADMob) {
        MyApplication.ShowADMob = showADMob;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void ActivityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void setLocale(Locale locale) {
        myLocale = locale;
    }

    public static Locale getLocale() {
        return myLocale;
    }

    public static String getSavePath() {
        return savePath;
    }

    public static void setSavePath(String savePath) {
        MyApplication.savePath = savePath;
    }

    public static void updateLanguage(Context context) {
        SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "en" when no language has been saved, so a fresh install uses the English
        // locale rather than the device locale.
        String lang = myPreference.getString("language", "en");
        updateLanguage(context, lang);
    }

    /**
     * Update Language; falls back to the default locale when lang is empty
     */
    public static void updateLanguage(Context context, String lang) {
        Configuration cfg = new Configuration();
        if (!TextUtils.isEmpty(lang))
            cfg.locale = new Locale(lang);
        else
            cfg.locale = Locale.getDefault();

        // Only the locale is filled in on a fresh Configuration; it is applied to the resources of
        // the given context, and the null metrics argument leaves the display metrics as they are.
        context.getResources().updateConfiguration(cfg, null);
    }
}
