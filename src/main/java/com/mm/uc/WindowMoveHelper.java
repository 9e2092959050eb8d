/*
 * Moves play windows inside a RelativeLayout by rewriting their left margin, keeping the top
 * margin and setting right and bottom margins to -2500 each time.
 */
package com.mm.uc;

import android.widget.RelativeLayout;

public class WindowMoveHelper {
    /**
     * Relative shift: a left margin of 100 with delta -30 becomes 70.
     */
    public static void setWinPostion(PlayWindow beginWindow, int deltaMoveX) {
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) beginWindow.getLayoutParams();
        para.setMargins(para.leftMargin + deltaMoveX, para.topMargin, -2500, -2500);
        beginWindow.setLayoutParams(para);
    }

    public static void setWinPostionWithX(PlayWindow beginWindow, int deltaByOneX) {
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) beginWindow.getLayoutParams();
        // Absolute: replaces the left margin outright.
        para.setMargins(deltaByOneX, para.topMargin, -2500, -2500);
        beginWindow.setLayoutParams(para);
    }

    /**
     * A null preWindow does nothing; otherwise it also copies standerWin's current size, which is
     * 0 until standerWin has been laid out.
     */
    public static void setPreWinPostion(PlayWindow preWindow, int workFullScreen, PlayWindow standerWin) {
        if (preWindow != null) {
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) preWindow.getLayoutParams();
            para.leftMargin += workFullScreen;
            para.rightMargin = -2500;
            para.bottomMargin = -2500;
            para.width = standerWin.getWidth();
            para.height = standerWin.getHeight();
            preWindow.setLayoutParams(para);
        }
    }
}
