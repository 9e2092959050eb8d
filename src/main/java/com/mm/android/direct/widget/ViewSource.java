package com.mm.android.direct.widget;

/**
 * One item of the draggable grid: its title, its icon and whether it is a default item that can't
 * be deleted.
 */
public class ViewSource {
	public String name;
	public int resId;
	/**
	 * Default items stay in the grid: they can't be deleted.
	 */
	public boolean bDefault;
}
