/*
 * Wraps a Volley ImageLoader that uses its own request queue and an in-memory LRU bitmap cache
 * keyed by URL.
 */
package com.obvanix.sdk.channel.platform.network.core.network.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 网络图片加载，内存缓存
 */
public class NetworkImage {

    private final ImageLoader imageLoader;

    public NetworkImage(Context context) {
        // Capacity is 4 MB counted in bytes, because sizeOf reports each bitmap's byte count. For
        // example, a 512x512 ARGB_8888 bitmap takes 1 MB, so four fit before the least recently
        // used one is evicted.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // Each NetworkImage creates a new request queue, so every instance has its own queue and
        // its own cache.
        imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
