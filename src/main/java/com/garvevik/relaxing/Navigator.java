/*
 * Starts the given intent from the activity as is, adding no flags.
 */
package com.garvevik.relaxing;

import android.app.Activity;
import android.content.Intent;

/** Opens the app's screens. */
public class Navigator {

    public static void open(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
    }
}
