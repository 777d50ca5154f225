/*
 * Runnable that decodes one asset into a drawable off the UI thread, stores it in ImageCache, then
 * posts to the main looper to show it. The view's tag is the handshake: a view tagged with this
 * path is waiting for it. The post sets the image and clears the tag only on a match.
 */
package com.garvevik.relaxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset on ImageCache's background thread and caches it. Back on the UI thread, the
 * image is set on the view only while the view's tag still names this path: a recycled view
 * waits for another image.
 */
public class ThumbnailLoader implements Runnable {

    private final ImageView imageView;
    private final String path;

    public ThumbnailLoader(final ImageView imageView, final String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public void run() {
        final Bitmap bitmap;
        // A read or decode failure ends the run: nothing is cached and the view keeps its tag.
        try (InputStream in = imageView.getContext().getAssets().open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (bitmap == null) {
            return;
        }
        final BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
        // The cache is filled even when the view has moved on, so a later bind of the same path
        // finds the image there.
        ImageCache.getInstance(imageView.getContext()).put(path, drawable);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (path.equals(imageView.getTag())) {
                    imageView.setImageDrawable(drawable);
                    imageView.setTag(null);
                }
            }
        });
    }
}
