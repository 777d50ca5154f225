/*
 * Reads a screen's content id from its class's simple name, taking the first run of digits.
 */
package com.garvevik.relaxing;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Content ids are the numbers in the names of the app's screens, as in Gallery47524. */
public class ContentIds {

    private static final Pattern ID = Pattern.compile("\\d+");

    /** The activity's content id, or -1 when its class name holds none. */
    public static int getContentId(final Activity activity) {
        final Matcher matcher = ID.matcher(activity.getClass().getSimpleName());
        // Gallery47524_Content gives 47524; digits beyond int's range make parseInt throw.
        return matcher.find() ? Integer.parseInt(matcher.group()) : -1;
    }
}
