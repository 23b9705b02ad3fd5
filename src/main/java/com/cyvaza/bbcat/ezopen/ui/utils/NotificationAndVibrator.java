/*
 * Keeps one lazily created instance that caches the vibrator service from the application context,
 * and vibrates for 500 ms when asked.
 */
package com.cyvaza.bbcat.ezopen.ui.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates the phone to tell the user that a device has connected.
 */
public class NotificationAndVibrator {

    private static NotificationAndVibrator instance;
    private final Vibrator vibrator;

    private NotificationAndVibrator(Application application) {
        vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Synchronized so that two threads can't each create an instance. The application passed on
     * later calls is ignored.
     */
    public static synchronized NotificationAndVibrator getInstance(Application application) {
        if (instance == null) {
            instance = new NotificationAndVibrator(application);
        }
        return instance;
    }

    /** One short vibration. */
    public void zhendong(Activity activity) {
        // getSystemService can return null, and then the call does nothing.
        if (vibrator != null) {
            vibrator.vibrate(500);
        }
    }
}
