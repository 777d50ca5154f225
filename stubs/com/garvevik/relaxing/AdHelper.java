// Stand-in for the ad service, which can't be had here: it shows no ad and leaves the slot empty.
package com.garvevik.relaxing;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdHelper {

    public static void loadAd(final Activity activity, final LinearLayout adLayout) {
    }
}
