package com.milarel.kmcarcamcorder;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's single text-to-speech instance. Text given before the engine has initialised is
 * kept and spoken once it has.
 */
public class MyTTS implements TextToSpeech.OnInitListener {

    private static MyTTS instance;

    private Context mContext;
    private TextToSpeech tts;
    private String engine;
    private Locale locale;
    private boolean ready = false;
    private List<String> pending = new ArrayList<String>();

    private MyTTS(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static synchronized MyTTS getInstance(Context context) {
        if (instance == null) {
            instance = new MyTTS(context);
        }
        return instance;
    }

    /**
     * Starts the given engine package unless it is already the one in use.
     */
    public synchronized MyTTS setEngine(String enginePackage) {
        if (tts == null || !enginePackage.equals(engine)) {
            if (tts != null) {
                tts.shutdown();
            }
            engine = enginePackage;
            ready = false;
            tts = new TextToSpeech(mContext, this, enginePackage);
        }
        return this;
    }

    public synchronized MyTTS setLocale(Locale locale) {
        this.locale = locale;
        if (ready) {
            tts.setLanguage(locale);
        }
        return this;
    }

    public synchronized void speak(String text) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        } else {
            pending.add(text);
        }
    }

    @Override
    public synchronized void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        ready = true;
        if (locale != null) {
            tts.setLanguage(locale);
        }
        for (String text : pending) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        }
        pending.clear();
    }
}
