/*
 * Static switch and picker fallback used when setting a wallpaper. fallbackAllowed is mutable, so
 * tests flip it and restore it after each test.
 */
package com.garvevik.relaxing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

/** How a wallpaper is set where the "Set as" chooser can't be used. */
public class WallpaperHelper {

    /** Whether a device where no app takes "Set as" gets the system's wallpaper picker. */
    static boolean fallbackAllowed = true;

    /** WallpaperManager, which takes a stream directly, came with Eclair. */
    public static boolean canUseDirectStream() {
        // ECLAIR is API level 5, so this is true on every device at API 5 or above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    public static boolean isFallbackAllowed() {
        return fallbackAllowed;
    }

    /** Opens the system's wallpaper picker, or shows the failure toast when it does not open. */
    public static void showFallback(final Activity activity) {
        // Launches from the activity, so no NEW_TASK flag is needed; a missing picker surfaces as
        // ActivityNotFoundException.
        try {
            activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }
}
