package com.mm.android.clouddisk;

/**
 * Handed to CloudClient.startDownload; the native side calls NotifyDownInfo as the bytes arrive.
 */
public abstract class DownInfo {
	long nCurrentLen;

	public DownInfo(long currentLen) {
		nCurrentLen = currentLen;
	}

	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	abstract void NotifyDownInfo(int len);
}
