/*
 * Detail screen that decodes one full-size photo from the assets into the photo view, choosing the
 * file by the grid position passed in the intent. As a detail screen, Up in AndromoActivity only
 * finishes it.
 */
package com.garvevik.relaxing;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** The detail screen of Gallery47524: the photo at the grid position that was tapped. */
public class Gallery47524_Content extends AndromoActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery47524_activity_title);

        // A missing extra means position 0, and a position past the end of the file array throws.
        // Position 2, for example, names the array's third file, photo_3.jpg in the tests.
        final int position = getIntent().getIntExtra("index_position", 0);
        final String photoPath = "Gallery47524/gallery_0/"
                + getResources().getStringArray(R.array.Gallery47524_photo_files)[position];
        // A missing asset is logged and leaves the view empty; the stream is closed either way.
        try (InputStream in = getAssets().open(photoPath)) {
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery47524_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
