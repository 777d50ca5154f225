/*
 * Holds which store the build targets and turns Google Play sublinks into each store's form. Links
 * are opened by trying the store app's URI, then the web URI, then showing a toast. The market
 * field is static and mutable, so tests set it and must restore it.
 */
package com.garvevik.relaxing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens store links. Sublinks are in Google Play's form, such as details?id=PKG; the store that
 * this build is for decides how they are opened.
 */
public class MarketLauncher {

    public static final int GOOGLE_PLAY = 0;
    public static final int AMAZON = 1;
    public static final int HTTP_ONLY = 2;

    /** The store that this build is for. */
    static int market = GOOGLE_PLAY;

    /** The web store of an http-only build, which takes a sublink after it. */
    private static final String HTTP_MARKET = "https://play.google.com/store/apps/";

    private static final String DETAILS = "details?id=";

    /** Whether the store restricts setting wallpapers: none of the three does. */
    public static boolean isRestricted() {
        return false;
    }

    public static boolean isAmazonMarket() {
        return market == AMAZON;
    }

    public static boolean isHttpOnlyMarket() {
        return market == HTTP_ONLY;
    }

    /** Amazon's form of a details sublink, android?p=PKG, or "" when the sublink has none. */
    public static String getAmazonAppId(final String sublink) {
        // For example, details?id=com.garvevik.relaxing&hl=en gives
        // android?p=com.garvevik.relaxing; developer?id=Garvevik and a bare details?id= both give
        // the empty string.
        if (!sublink.startsWith(DETAILS)) {
            return "";
        }
        final String id = sublink.substring(DETAILS.length()).split("&")[0];
        return id.length() > 0 ? "android?p=" + id : "";
    }

    /** The web store's link for a sublink. */
    public static String getHttpMarketLink(final Context context, final String sublink) {
        // The sublink is appended to HTTP_MARKET as is, with no encoding, so
        // details?id=com.garvevik.relaxing keeps that exact text.
        return HTTP_MARKET + sublink;
    }

    /**
     * Opens marketUri in the store's app, else httpUri in a browser, else shows the
     * unable_to_open_market_link toast.
     */
    public static void openMarket(final Context context, final String marketUri, final String httpUri) {
        // startActivity throws ActivityNotFoundException when no app handles the URI; only that
        // exception moves on to the next step.
        try {
            view(context, marketUri);
        } catch (ActivityNotFoundException e) {
            try {
                view(context, httpUri);
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void view(final Context context, final String uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
