/*
 * Converts channel numbers to and from bit masks that pack 32 channels per int, and copies strings
 * into fixed-size byte or char buffers and back, where a zero byte marks the end of the text when
 * it is read back. It also parses integers, returning -1 on failure, and adds or strips a trailing
 * colon.
 */
package com.mm.logic.utility;

import java.io.UnsupportedEncodingException;

/**
 * string 类的帮助类
 */
public class StringUtility {


	/**
	 * 把通道号数组转换成按位的掩码, 每个int存32个通道
	 */
	public static int[] intArrayToMask(int chns[], int [] ll) {

		// The caller's array is cleared first so bits from an earlier call don't remain, then it
		// is filled in place and returned.
		int n = ll.length;

		for(int k = 0; k<n; k++){
			ll[k] = 0;
		}
		for (int i = 0; i < chns.length; i++) {
			int num = chns[i];
			// Channel 37 gives r = 1 and m = 5, so bit 5 of ll[1] is set, which means ll needs at
			// least num / 32 + 1 elements.
			int r = num / 32;
			int m = num % 32;

			ll[r] |= (1<<m);
		}

		return ll;
	}


	/**
	 * 从按位的掩码中取出置位的通道号
	 */
	public static int[] getUseFulChns(int[] chnOriginalChns){

		int chnsTemp[] = new int[32 * 16];
		int t = 0;
		// Reads exactly 16 words, so the input needs at least 16 elements, and only channels 0 to
		// 511 are found, in ascending order.
		for (int j = 0; j < 16; j++) {
			for (int k = 0; k < 32; k++) {
				if ((chnOriginalChns[j] & (1 << k)) != 0) {
					chnsTemp[t++] = 32 * j + k;
				}
			}
		}

		int finalChns[] = new int[t];
		System.arraycopy(chnsTemp, 0, finalChns, 0, t);

		return  finalChns;
	}
	/**
	 * @param string
	 * @param code   编码格式
	 * @return
	 */
	public static char[] StringToCharArray(String string,String code) {
		try {
			byte[] bytes = string.getBytes(code);
			// The result has at least 16 slots, and those past the encoded bytes stay zero.
			char[] chars = new char[Math.max(16, bytes.length)];
			for (int i = 0; i < bytes.length; i++) {
				chars[i] = (char) bytes[i];
			}
			return chars;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * @param string 要转的字符串
	 * @param code 编码格式
	 * @param byteLen 返回数组的长度,
	 * @return
	 */
	public static byte[] StringToByteArray(String string,String code,int byteLen) {
		try {
			// byteLen must be at least the encoded length, and any leftover bytes stay zero, which
			// byteArray2String reads as the end of the text.
			byte[] bytes = new byte[byteLen];
			byte[] byte2 = string.getBytes(code);
			for (int i = 0; i < byte2.length; i++) {
				bytes[i] = byte2[i];
			}
			return bytes;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return  null;
	}


	public static void StringToByteArray(String string, String code, byte[] bytes) {
		// A null or empty string leaves the buffer unchanged.
		if (string != null && !string.isEmpty()){
			try {
				System.arraycopy(string.getBytes(code), 0, bytes, 0, string.getBytes(code).length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	public static String byteArray2String(byte[] b) {
		String response = "";
		try {
			response = new String(b, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The text ends at the first NUL char, so the zero padding left by the buffer helpers is
		// dropped.
		int i = response.indexOf((char) 0);
		if (i == -1) {
			return response;
		} else {
			return response.substring(0, i);
		}
	}

	/**
	 * 字符串 转换 Integer 转换失败 返回-1
	 * 
	 * @param str
	 * @return
	 */
	public static Integer stringToInteger(String str) {
		Integer i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (NumberFormatException nfe) {
			// Null input also ends here, because parseInt throws NumberFormatException for null.
			i = -1;
		}
		return i;
	}

	/**
	 * 去掉结尾的冒号,有存在的话
	 * 
	 * @param source
	 * @return
	 */
	public static String removeColon(String source) {
		int index = source.lastIndexOf(":");
		// For example, "a:b:" becomes "a:b", while "a:b" is returned as it is.
		if (index == source.length() - 1) {
			return source.substring(0, source.length() - 1);
		}
		return source;
	}

	/**
	 * 在结尾加上冒号
	 * 
	 * @param source
	 * @return
	 */
	public static String addColon(String source) {
		int index = source.lastIndexOf(":");
		// An empty string gives index -1, which equals length - 1, so it is returned without a
		// colon.
		if (index != source.length() - 1) {
			return source + ":";
		}
		return source;
	}
}
