/*
 * Stand-in for the barcode scanner library's camera view (com.google.zxing.client.android.ZxingView):
 * no camera can be had here. While the screen is resumed it "sees" the picture whose path the
 * system property zxing.picture names, decodes it with zxing core and hands the text to the
 * listener on the main thread. No property, no picture or no code in it: nothing is decoded.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZxingView extends View {

    public static final String PICTURE_PROPERTY = "zxing.picture";
    private static final String TAG = "ZxingView";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IHandleDecodeListener mListener;
    private boolean mScanning;

    public ZxingView(Context context) {
        super(context);
    }

    public ZxingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity, IHandleDecodeListener listener) {
        mListener = listener;
    }

    public void onResume() {
        mScanning = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
    }

    public void onPause() {
        mScanning = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        onPause();
        mListener = null;
    }

    private void scan() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (!mScanning || mListener == null || path == null) {
            return;
        }
        Bitmap picture = null;
        try (InputStream in = new FileInputStream(path)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "can't read " + path, e);
        }
        if (picture == null) {
            Log.w(TAG, "no picture at " + path);
            return;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result result;
        try {
            result = new MultiFormatReader().decode(image);
        } catch (ReaderException e) {
            Log.w(TAG, "no code found in " + path);
            return;
        }
        mScanning = false;
        mListener.handleDecode(result, picture, 1.0f);
    }
}
