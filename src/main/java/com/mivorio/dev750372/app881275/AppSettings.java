package com.mivorio.dev750372.app881275;

import android.content.Context;

/**
 * The app's settings, one instance for the whole app.
 */
public final class AppSettings {
    private static AppSettings instance;

    private AppSettings() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }
}
