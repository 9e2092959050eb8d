package com.mm.android.clouddisk;

import java.io.Serializable;

/**
 * One cloud file of a listing; Serializable so that PreferencesHelper can store it.
 */
public class FileInfo implements Serializable {
	/**
	 * Kept fixed so that stored instances still read back after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	public String fileName;
	public String path;
	public long length;
	public boolean isDir;
	public boolean isHaveDownLoad;
	public boolean isSelected;
}
