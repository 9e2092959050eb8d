/*
 * Fixed answers for play-window behaviour: reset on remove-all, swapping at move end rather than
 * while moving, page animation on, swap colour off. Toolbar position and move strategy are read
 * from the window's custom resource, so initWindowPolicy must run first.
 */
package com.mm.uc;

import android.graphics.Point;
import android.graphics.Rect;

public class WindowPolicy implements IWindowPolicy {
    PlayWindow mPlayWin;

    public void initWindowPolicy(PlayWindow playWin) {
        this.mPlayWin = playWin;
    }

    public boolean isRemoveAllReset() {
        return true;
    }

    public boolean isPageCountWithLastUse() {
        return false;
    }

    public boolean isToolbarOnTop() {
        return this.mPlayWin.getCustomResource().getToolbarPosFlag();
    }

    public boolean isWindowSwapInMoveEnd() {
        return true;
    }

    public boolean isWindowSwapInMoving() {
        return false;
    }

    public boolean isWindowSwapEventHappen(CellWindow desWindow, CellWindow srcWindow) {
        // A swap happens when the source's centre lies in the target's bounds, e.g. a 200x100
        // source at (150,40) has centre (250,90), inside a target spanning x 200 to 400 and y 0 to
        // 200.
        Rect swapTarget = new Rect(desWindow.getLeft(), desWindow.getTop(), desWindow.getLeft() + desWindow.getWidth(), desWindow.getTop() + desWindow.getHeight());
        Point curSrcWindowCenterPoint = new Point(srcWindow.getLeft() + (srcWindow.getWidth() / 2), srcWindow.getTop() + (srcWindow.getHeight() / 2));
        if (swapTarget.contains(curSrcWindowCenterPoint.x, curSrcWindowCenterPoint.y)) {
            return true;
        }
        return false;
    }

    public boolean isSupportWindowPageAnimate() {
        return true;
    }

    public boolean isShowSwapWindowColor() {
        return false;
    }

    public IWindowMove createMoveWindowPolicy() {
        // Flag 1 picks WindowMoveByOne; 0 and any other value give WindowMoveDefault.
        switch (this.mPlayWin.getCustomResource().getWindowMoveFlag()) {
            case 0:
                return new WindowMoveDefault();
            case 1:
                return new WindowMoveByOne();
            default:
                return new WindowMoveDefault();
        }
    }
}
