/*
 * Gives one shared, lazily created pool in which each bitmap is looked up by name: loadBitmap
 * returns the cached bitmap, or asks CommonUtils.tryLoadBitmap for it and keeps it only if it
 * loaded.
 */
package com.mm.Common;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each bitmap that CommonUtils loads by name, so that a picture is read once.
 */
public class ImagePool {
    private static ImagePool sInstance;
    private final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

    public static synchronized ImagePool getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePool();
        }
        return sInstance;
    }

    public synchronized Bitmap loadBitmap(Context context, String bitmapName) {
        Bitmap bitmap = mBitmaps.get(bitmapName);
        if (bitmap == null) {
            bitmap = CommonUtils.tryLoadBitmap(context, bitmapName);
            // A null result is not stored, so the next request for the same name tries to load it
            // again.
            if (bitmap != null) {
                mBitmaps.put(bitmapName, bitmap);
            }
        }
        return bitmap;
    }
}
