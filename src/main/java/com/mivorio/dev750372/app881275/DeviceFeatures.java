package com.mivorio.dev750372.app881275;

import android.app.ActivityThread;
import android.app.WallpaperManager;

/**
 * What the device this runs on supports.
 */
public final class DeviceFeatures {

    /**
     * True when the device or its user has no wallpaper that an app can change.
     */
    public static boolean isWallpaperDisabled() {
        // Takes the running application from ActivityThread, so callers need no Context to ask.
        return !WallpaperManager.getInstance(ActivityThread.currentApplication()).isWallpaperSupported();
    }
}
