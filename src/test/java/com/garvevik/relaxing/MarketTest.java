/*
 * Runs store-link classes' runIntent against the application under Robolectric, switching
 * MarketLauncher's store between tests. By default started intents are only recorded.
 * checkActivities(true) makes intents with no registered handler throw, which is how the store-app
 * and web fallbacks are reached. opened() checks that the next started intent is a VIEW and
 * returns its URI.
 */
package com.garvevik.relaxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A store link's runIntent, as its caller calls it, on each kind of store. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The store field is static, so it is put back to Google Play after each test.
     */
    @After
    public void restoreStore() {
        MarketLauncher.market = MarketLauncher.GOOGLE_PLAY;
    }

    private String opened() {
        final Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void googlePlayOpensTheStoreAppElseTheWebElseSaysSo() {
        new Market161618().runIntent(app);
        assertEquals("market://details?id=com.garvevik.relaxing", opened());

        // From here on an intent starts only if a registered activity resolves it; with none, both
        // links fail and the toast shows.
        shadowOf(app).checkActivities(true);
        new Market161639().runIntent(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Unable to open the store link", ShadowToast.getTextOfLatestToast());

        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        final String web = "http://play.google.com/store/apps/details?id=com.garvevik.relaxing";
        // The browser is registered for this exact web URI, so only the web fallback resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        new Market161619().runIntent(app);
        assertEquals(web, opened());
    }

    @Test
    public void amazonOpensItsFormOfTheLinkOrSaysThereIsNone() {
        MarketLauncher.market = MarketLauncher.AMAZON;
        new Market161625().runIntent(app);
        // Amazon turns details?id=com.garvevik.relaxing into android?p=com.garvevik.relaxing
        // behind Amazon's app scheme.
        assertEquals("amzn://apps/android?p=com.garvevik.relaxing", opened());

        // A developer page has no Amazon form.
        final Resources developerLink = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String getString(final int id) {
                return "developer?id=Garvevik";
            }
        };
        // The wrapper answers getApplicationContext with resources whose every string is the
        // developer link. The sublink therefore has no Amazon id, and the toast shows with nothing
        // started.
        new Market161625().runIntent(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(app) {
                    @Override
                    public Resources getResources() {
                        return developerLink;
                    }
                };
            }
        });
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Unable to open the store link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpOnlyStoreOpensItsWebLink() {
        MarketLauncher.market = MarketLauncher.HTTP_ONLY;
        new Market161632().runIntent(app);
        // The http-only store prepends HTTP_MARKET to the sublink.
        assertEquals("https://play.google.com/store/apps/details?id=com.garvevik.relaxing", opened());
    }
}
