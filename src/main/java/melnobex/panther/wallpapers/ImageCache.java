/*
 * Process-wide LRU cache of thumbnail drawables, created once from the application context and
 * bounded by bitmap bytes. getThumbnail answers from the cache or starts the caller's
 * ThumbnailLoadTask. That task later stores its result through putThumbnail, so a caller that gets
 * null must show something else until the task finishes.
 */
package melnobex.panther.wallpapers;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's memory cache of thumbnails, keyed by asset path.
 */
public final class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, BitmapDrawable> cache;

    /**
     * getMemoryClass is in megabytes. A class of 64 gives 64 * 1024 * 128 = 8,388,608 bytes, one
     * eighth of 64 MB.
     */
    private ImageCache(Context context) {
        // An eighth of the app's memory class, in bytes
        int maxSize = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 128;
        cache = new LruCache<String, BitmapDrawable>(maxSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Sizing entries by byte count makes maxSize a byte budget rather than an entry
                // count.
                return value.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton does not hold on to the first
            // activity that asked.
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return The cached thumbnail of the asset, or null after starting the task that loads it.
     */
    public BitmapDrawable getThumbnail(String asset, ThumbnailLoadTask task) {
        BitmapDrawable thumbnail = cache.get(asset);
        if (thumbnail == null) {
            // An AsyncTask runs only once, so every miss needs a fresh task; concurrent misses for
            // one asset each load it.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return thumbnail;
    }

    void putThumbnail(String asset, BitmapDrawable thumbnail) {
        cache.put(asset, thumbnail);
    }
}
