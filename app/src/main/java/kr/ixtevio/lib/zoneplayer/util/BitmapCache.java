/*
 * Wraps one process-wide LruCache whose budget and entry sizes are both counted in bytes, reached
 * through a synchronized lazy getInstance.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails kept in memory by key, up to an eighth of the heap; cleared when memory runs low.
 */
public class BitmapCache {
    private static BitmapCache instance;
    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // Budget in bytes: a 256 MB heap limit gives 33554432 bytes. Once the getByteCount values
        // of the entries add up past it, the least recently used entries are evicted.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // A null key or bitmap is silently ignored, since LruCache rejects nulls with an
        // exception.
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
