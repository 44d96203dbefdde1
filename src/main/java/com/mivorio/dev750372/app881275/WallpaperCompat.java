package com.mivorio.dev750372.app881275;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;

/**
 * How a photo becomes the wallpaper on the device this runs on, judged from the apps installed
 * there.
 */
public final class WallpaperCompat {

    /**
     * True when some app takes images through ATTACH_DATA, so the chooser is used at any API level.
     */
    public static boolean isChooserForced() {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when some app lets the user pick a wallpaper.
     */
    public static boolean hasFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Opens the app that lets the user pick the wallpaper.
     */
    public static void startFallback(Activity activity) {
        // Call only when hasFallback is true; with no handler, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        // An empty list means no installed activity matches the intent.
        return !ActivityThread.currentApplication().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
