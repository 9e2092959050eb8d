/*
 * Static helpers that decode a drawable resource only to read its pixel width or height, recycle
 * the bitmap at once, and return 0 when decoding yields null.
 */
package com.mm.android.direct.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Utility {

	/**
	 * Each call decodes the whole bitmap, so getting both width and height costs two decodes.
	 */
	public static int getBtimapWidth(int nRsource, Resources res){
		Bitmap bitmap = BitmapFactory.decodeResource(res, nRsource);
		if(bitmap != null){
			int nWidth = bitmap.getWidth();
			bitmap.recycle();
			return nWidth;
		}
		return 0;
	}
	
	public static int getBtimapHeight(int nRsource, Resources res){
		Bitmap bitmap = BitmapFactory.decodeResource(res, nRsource);
		if(bitmap != null){
			int nHeight = bitmap.getHeight();
			bitmap.recycle();
			return nHeight;
		}
		return 0;
	}
	
}
