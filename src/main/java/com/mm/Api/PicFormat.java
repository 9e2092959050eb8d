/*
 * Integer codes for picture formats: bitmap, 24-bit bitmap and several JPEG variants.
 */
package com.mm.Api;

public class PicFormat {

	public static final int PICFORMAT_BMP = 0;
	public static final int PICFORMAT_JPEG = 1;
	public static final int PICFORMAT_JPEG_70 = 2;
	public static final int PICFORMAT_JPEG_50 = 3;
	public static final int PICFORMAT_JPEG_30 = 4;
	public static final int PICFORMAT_JPEG_10 = 5;
	/**
	 * Codes run from 0 to 6 with no gaps.
	 */
	public static final int PICFORMAT_BMP24 = 6;

}
