/*
 * Process-wide singleton holding decoded thumbnails in an LruCache bounded by size in kilobytes,
 * with one background thread for misses. load answers from memory or queues the caller's
 * ThumbnailLoader, which later calls put. Because the executor has a single thread, loaders run
 * one at a time in the order they were queued.
 */
package com.garvevik.relaxing;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A memory cache of decoded images, keyed by asset path. A miss hands the loader to a background
 * thread, which decodes the image and puts it here.
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ImageCache() {
        // An eighth of the heap, counted in kilobytes.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(final String path, final BitmapDrawable drawable) {
                // Entries are weighed in whole kilobytes, rounded down: a 120×120 bitmap at 4
                // bytes a pixel is 57600 bytes and counts as 56.
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCache getInstance(final Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /** The cached image for the path, or null after starting the loader, which fetches it. */
    public BitmapDrawable load(final String path, final ThumbnailLoader loader) {
        final BitmapDrawable cached = cache.get(path);
        if (cached == null) {
            executor.execute(loader);
        }
        return cached;
    }

    void put(final String path, final BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
