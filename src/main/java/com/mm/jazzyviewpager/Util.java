/*
 * Converts dp values to pixels using the display metrics of the given resources.
 */
package com.mm.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    public static int dpToPx(Resources res, int dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, and the int cast truncates any fraction.
        return (int) TypedValue.applyDimension(1, dp, res.getDisplayMetrics());
    }
}
