/*
 * Default swipe handling for a play window: down and moving events are ignored, and only the end
 * of a drag acts. A right-leaning end direction opens the previous page and a left-leaning one the
 * next, through the window's page handle, unless it comes under 500 ms after the prior end.
 * initWindowMove must set the window before any move end arrives.
 */
package com.mm.uc;

import android.view.MotionEvent;

import com.mm.uc.IWindowListener.Direction;

public class WindowMoveDefault implements IWindowMove {
    private static long mLastClickTime = 0;
    PlayWindow mPlayWin;

    public void releaseRefToPlayWindow() {
        this.mPlayWin = null;
    }

    public void initWindowMove(PlayWindow playWin) {
        this.mPlayWin = playWin;
    }

    public boolean isMoving() {
        return false;
    }

    public boolean onCellDown(CellWindow v, MotionEvent event) {
        return false;
    }

    public boolean onCellMoving(CellWindow v, MotionEvent event, MotionEvent e, float distanceX, float distanceY, Direction moveDir) {
        return false;
    }

    public boolean onCellMoveEnd(CellWindow v, MotionEvent event, MotionEvent e, float distanceX, float distanceY, Direction moveDir, boolean isMoving) {
        if (isFastDoubleClick()) {
            return false;
        }
        System.out.println("nxw++++++moveend++++default");
        if (moveDir == Direction.Right || moveDir == Direction.Right_up || moveDir == Direction.Right_down) {
            this.mPlayWin.getPageHandle().doPrePageTask();
        } else if (moveDir == Direction.Left || moveDir == Direction.Left_up || moveDir == Direction.Left_down) {
            this.mPlayWin.getPageHandle().doNextPageTask();
        }
        return false;
    }

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // The timestamp is stored on both paths, so ends arriving each under 500 ms apart keep
        // being rejected; being static, the gap spans all instances.
        if (time - mLastClickTime < 500L) {
            mLastClickTime = time;
            return true;
        }
        mLastClickTime = time;
        return false;
    }
}
