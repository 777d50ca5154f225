/*
 * Base screen class: onCreate installs the subclass's layout and its toolbar. The Up button either
 * just closes a detail screen, or reopens the first parent class that loads and then closes this
 * one. Subclasses answer the abstract questions that onCreate and onOptionsItemSelected consult.
 * Helper works out reachability from the same array of parent names.
 */
package com.garvevik.relaxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * The base of the app's screens. onCreate sets the screen's layout through the setContentView()
 * hook and, when the toolbar is enabled, makes the layout's toolbar the action bar, with Up when
 * the parent is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /** The class names of the screens that Up leads to, the first that exists taken. */
    public abstract String[] getParentClassNamesArray();

    /** A detail screen goes Up to the screen that it came from. */
    protected abstract boolean isDetailActivity();

    /**
     * Consulted twice: it shows the Up arrow in onCreate and lets onOptionsItemSelected act on the
     * home item.
     */
    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /** Called when an ad is loaded late. */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook runs before the toolbar lookup, since findViewById finds nothing until a layout
        // is set.
        setContentView();
        if (isToolbarEnabled()) {
            final Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
            }
        }
    }

    protected void setToolbarTitle(final int titleId) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        } else {
            setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            if (!isDetailActivity()) {
                // Names are tried in array order and only the first that loads is started.
                // CLEAR_TOP returns to an existing instance of it instead of stacking a new one.
                // If no name loads, the screen just finishes.
                for (final String className : getParentClassNamesArray()) {
                    try {
                        final Intent parent = new Intent(this, Class.forName(className));
                        parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(parent);
                        break;
                    } catch (ClassNotFoundException e) {
                        // Try the next parent.
                    }
                }
            }
            // Runs for detail and other screens alike, so Up always closes this screen; true marks
            // the item consumed.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class Helper {

        /**
         * Whether the activity has a parent screen other than itself in the given navigation
         * style; the top screen has none.
         */
        public boolean isReachable(final Activity activity, final String navigationStyle) {
            // The cast throws if the activity is not an AndromoActivity. An empty array gives
            // false, and so does an array holding only the activity's own class name.
            for (final String className : ((AndromoActivity) activity).getParentClassNamesArray()) {
                if (!className.equals(activity.getClass().getName())) {
                    return true;
                }
            }
            return false;
        }
    }
}
