/*
 * Builds, on first request, a single Volley queue and an ImageLoader over it with a URL-keyed
 * in-memory LRU cache. Only the first caller's context is used.
 */
package com.zenrorix.usavolt_driver.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One RequestQueue and one ImageLoader, with an in-memory bitmap cache, for NetworkImageView.
 */
public class VolleySingleton {
    /**
     * Number of bitmaps the image cache keeps.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    private static VolleySingleton mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        // The application context keeps this process-long object from holding an Activity that was
        // passed in.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so the limit counts bitmaps: adding a 21st evicts the
            // least recently used one, whatever its byte size.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so two first callers cannot each build a queue.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }

        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
