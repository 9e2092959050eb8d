package com.mm.android.direct.widget;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen metrics and the drag-and-drop state shared by the grid widgets (DragGrid, DateAdapter).
 */
public class Configure {
	/**
	 * These fields are static, so all grids in the process share one drag and page state.
	 */
	public static boolean isMove = false;
	public static boolean isChangingPage = false;
	public static boolean isEditMode = false;
	public static int curentPage = 0;
	public static int countPages = 0;
	/**
	 * Stays 0 until init runs, so init must come before any grid reads the width or density.
	 */
	public static int screenWidth = 0;
	public static float screenDensity = 0;

	/**
	 * Reads the display size and density of the activity's window.
	 */
	public static void init(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenDensity = dm.density;
		screenWidth = dm.widthPixels;
	}
}
