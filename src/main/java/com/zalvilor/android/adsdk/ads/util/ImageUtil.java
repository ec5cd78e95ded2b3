/*
 * Loads network images through Volley using one request queue and one ImageLoader held in static
 * fields. These are backed by an in-memory LRU bitmap cache sized in kilobytes. getInstance must
 * run first, because it sets the context and creates the queue and loader that every load method
 * uses. The listener-based load methods delete the files in Volley's disk cache directory before
 * each request.
 */
package com.zalvilor.android.adsdk.ads.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;

public class ImageUtil {

    private static ImageUtil sImageUtil;
    private static ImageLoader sImageLoader;
    private static ImageLoader.ImageListener preloadImageListener;
    private static RequestQueue mQueue;
    private static Context mContext;


    public static ImageUtil getInstance(Context context) {
        // Stores the application context so the static field does not hold on to an activity.
        mContext = context.getApplicationContext();
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        if (sImageLoader == null) {
            sImageLoader = new ImageLoader(mQueue, new BitmapLruCache());
        }
        return sImageUtil == null ? new ImageUtil() : sImageUtil;
    }

    public void loadImage(final ImageView view, String mUrl) {
        sImageLoader.get(mUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // Volley may call back first with no bitmap while the request is still in flight,
                // so only a non-null bitmap is set. Errors leave the view unchanged.
                if (imageContainer.getBitmap() != null) {
                    view.setImageBitmap(imageContainer.getBitmap());

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    public void loadImage(String mUrl, final ImageLoader.ImageListener listener) {
        doCleanAllCache();
        sImageLoader.get(mUrl, listener);
    }

    private static void doCleanAllCache() {
        // Deletes the plain files directly inside cacheDir/volley; listFiles returns null when
        // that directory is absent.
        File cfileCache = new File(mContext.getCacheDir(), "volley");
        File[] files = cfileCache.listFiles();
        if (files != null) {
            for (File f : files)
                f.delete();
        }
    }

    private void preloadImage(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl))
            return;
        doCleanAllCache();
        // One no-op listener is shared by every preload, so the request only fills the memory
        // cache.
        if (preloadImageListener == null) {
            preloadImageListener = new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {

                }
            };
        }
        sImageLoader.get(imgUrl, preloadImageListener);
    }


    //内存缓存，大小以KB计，默认取虚拟机最大内存的八分之一
    public static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        /**
         * Returns one eighth of the heap limit in KB: a 256 MB limit is 262144 KB, giving a 32768
         * KB cache.
         */
        public static int getDefaultLruCacheSize() {
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            return cacheSize;
        }

        public BitmapLruCache() {
            this(getDefaultLruCacheSize());
        }

        public BitmapLruCache(int i) {
            super(i);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            int bytes;
            if (value == null) {
                bytes = 0;
            } else {
                // Counts size in KB to match the cache limit. A 100x100 ARGB_8888 bitmap has 400
                // row bytes, so 400*100/1024 = 39. Bitmaps under 1 KB count as 0.
                bytes = value.getRowBytes() * value.getHeight() / 1024;
            }
            return bytes;
        }

        @Override
        public Bitmap getBitmap(String s) {
            return get(s);
        }

        @Override
        public void putBitmap(String s, Bitmap bitmap) {
            put(s, bitmap);
        }
    }

}
