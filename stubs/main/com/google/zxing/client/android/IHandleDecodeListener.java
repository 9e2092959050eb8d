/*
 * Stand-in for the barcode scanner library's listener (com.google.zxing.client.android), which no
 * registry serves. ZxingView calls it with what it decoded.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface IHandleDecodeListener {

    void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);
}
