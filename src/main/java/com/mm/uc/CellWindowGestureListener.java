/*
 * Turns GestureDetector callbacks for one cell window into calls on ICellWinow. A down event
 * resets the per-gesture flags, and a second single-finger down within 300 ms counts as a double
 * click. Each scroll sorts the drag into one of eight directions, keeps the first direction found
 * for the whole gesture, and routes it by the window's mode: fisheye, PTZ fling, electronic-PTZ
 * translate, or a plain cell move. onFling calls doEndTask, which closes whichever sequence the
 * begin flags show was started. The begin flags and mDirction carry state from one callback to the
 * next, so the end paths reset them.
 */
package com.mm.uc;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class CellWindowGestureListener implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {
    /**
     * These thresholds are compared against differences in event coordinates. In onScroll the
     * values passed as velocityX and velocityY are GestureDetector's distanceX and distanceY since
     * the previous scroll event, so there the 15 threshold applies to that single step.
     */
    private static final int FLING_MIN_DISTANCE = 35;
    private static final int FLING_MIN_VELOCITY = 15;
    boolean bDealFlag = false;
    boolean bFlingBegin = false;
    boolean bFlingDealFlag = false;
    boolean bTranslateBegin = false;
    boolean bTranslateDealFlag = false;
    boolean bFishEyeBegin = false; //鱼眼

    /**
     * Holds the first non-null direction of the current gesture. It stays fixed until the gesture
     * ends, so later scroll events that lean another way do not change the routing.
     */
    IWindowListener.Direction mDirction = null;
    /**
     * Holds the time of the previous down event. A value of 0 means no first tap is waiting for a
     * second one.
     */
    long mLastTime = 0;

    private ICellWinow mCellWindow;

    CellWindowGestureListener(ICellWinow cellWindow) {
        mCellWindow = cellWindow;
    }

    /**
     * Example: a down at t=1000 stores 1000, and a single-pointer down at t=1200 gives 200 < 300,
     * so onDoubleClick fires and mLastTime returns to 0, which makes a third tap start over.
     * onScroll also sets it to 0, so a drag followed by a tap is not a double click. The method
     * returns true only for the double click.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        bFlingBegin = false;
        bTranslateBegin = false;
        bFlingDealFlag = false;
        bTranslateDealFlag = false;
        mCellWindow.onCellMoveDown(event);
        if (mLastTime == 0) {
            mLastTime = System.currentTimeMillis();
        } else {
            long nCurrentTime = System.currentTimeMillis();
            if ((nCurrentTime - mLastTime < 300) && (event.getPointerCount() == 1)) {
                mCellWindow.onDoubleClick();
                mLastTime = 0;
                mDirction = null;
                return true;
            }
            mLastTime = nCurrentTime;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    public void doTranslateEnd(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
                               IWindowListener.Direction dir) {
        // Acts only when a translate was both started and accepted. If the window does not handle
        // onTranslateEnd, it falls back to an ordinary move end using the locked direction.
        if (bTranslateBegin && bTranslateDealFlag) {
            Log.d("apptest", "onTranslateEnd");
            if (!mCellWindow.onTranslateEnd(dir)) {
                mCellWindow.onCellMoveEnd(e1, e2, velocityX, velocityY, mDirction, true);
            }

            bTranslateDealFlag = false;
            bTranslateBegin = false;
        }
    }

    /**
     * The first call asks onTranslateBegin. If accepted, each later call passes e2's raw screen
     * coordinates to onTranslate. If declined, this event is treated as a plain cell move, and
     * because bTranslateBegin stays false, the next call asks again. Returns whether translating
     * is active.
     */
    public boolean doTranslating(IWindowListener.Direction dir, MotionEvent e1,
                                 MotionEvent e2, float velocityX, float velocityY) {
        if (!bTranslateBegin) {
            bTranslateDealFlag = mCellWindow.onTranslateBegin();
            if (bTranslateDealFlag) {
                Log.d("apptest", "translate:onTranslateBegin");
                bTranslateBegin = true;
            } else {
                mCellWindow.onCellMoving(e1, e2, velocityX, velocityY, mDirction);
            }
        } else if (bTranslateBegin) {
            if (bTranslateDealFlag) {
                mCellWindow.onTranslate(e2.getRawX(), e2.getRawY());
            }
        }
        return bTranslateDealFlag;
    }

    public boolean doFlinging(IWindowListener.Direction dir, MotionEvent e1,
                              MotionEvent e2, float velocityX, float velocityY) {
        // A fling needs a direction, so with no direction locked the window is not asked at all.
        if (dir == null) {
            return false;
        }

        // Uses the same begin-then-continue pattern as doTranslating. While the fling is accepted,
        // each scroll repeats onFlinging with the locked direction.
        if (!bFlingBegin) {
            bFlingDealFlag = mCellWindow.onFlingBegin(dir);

            if (bFlingDealFlag) {
                Log.d("apptest", "translate:onFlingBegin:" + dir);
                bFlingBegin = true;
            } else {
                mCellWindow.onCellMoving(e1, e2, velocityX, velocityY, mDirction);
            }
        } else if (bFlingBegin) {
            if (bFlingDealFlag) {
                Log.i("apptest", "onFlinging:" + dir);
                mCellWindow.onFlinging(dir);
            }
        }

        return bFlingDealFlag;
    }

    public void doFlingEnd(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
                           IWindowListener.Direction dir) {
        // Runs only after an accepted fling begin. If the window does not handle onFlingEnd, it
        // falls back to onCellMoveEnd with the same direction.
        if (bFlingBegin && bFlingDealFlag) {
            Log.d("apptest", "translate:onFlingEnd");
            if (!mCellWindow.onFlingEnd(dir)) {
                mCellWindow.onCellMoveEnd(e1, e2, velocityX, velocityY, dir, true);
            }
            bFlingBegin = false;
            bFlingDealFlag = false;
        }

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Multi-pointer moves are ignored here and do not lock a direction.
        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
            return false;
        }

        mLastTime = 0;
        IWindowListener.Direction dir = getDirection(e1, e2, velocityX, velocityY);
        if (mDirction == null && dir != null) {
            mDirction = dir;
        }
        // Modes are checked by priority: fisheye first, then PTZ, then electronic PTZ. When
        // fisheye is enabled and the view is zoomed, the drag pans the view. Otherwise it drives
        // the fisheye using view-local coordinates, with the first event starting it.
        if (mCellWindow.isEnableEPTZ() || mCellWindow.isEnablePTZ() || mCellWindow.isEnableFishEye()) {
            if (mCellWindow.isEnableFishEye()) {      //鱼眼
                if (mCellWindow.isScaled()) {
                    doTranslating(mDirction, e1, e2, velocityX, velocityY);
                } else {
                    if (!bFishEyeBegin) {
                        mCellWindow.onFishEyeBegin(e2.getX(), e2.getY());
                        bFishEyeBegin = true;
                    } else {
                        mCellWindow.onFishEyeDoing(e2.getX(), e2.getY());
                    }
                }

            } else {
                if (mCellWindow.isEnablePTZ()) {
                    doFlinging(mDirction, e1, e2, velocityX, velocityY);

                } else if (mCellWindow.isEnableEPTZ()) {
                    doTranslating(mDirction, e1, e2, velocityX, velocityY);

                }
            }
        } else {
            mCellWindow.onCellMoving(e1, e2, velocityX, velocityY, mDirction);
        }
        // Always returns false, whichever path ran.
        return false;
    }

    /**
     * In plain mode this ends the move, clears the direction and returns true. In every other mode
     * it returns false: either from the early exit, or through bDealFlag, which it has just set to
     * false.
     */
    public boolean doEndTask(MotionEvent e1, MotionEvent e2,
                             float velocityX, float velocityY) {
        if (!mCellWindow.isEnableEPTZ() && !mCellWindow.isEnablePTZ() && !mCellWindow.isEnableFishEye()) {
            mCellWindow.onCellMoveEnd(e1, e2, velocityX, velocityY, mDirction, false);

            mDirction = null;
            return true;
        } else {
            // 没有移动方向、未平移且不是鱼眼时直接结束
            if (mDirction == null && !bTranslateDealFlag && !mCellWindow.isEnableFishEye()) {
                mCellWindow.onCellMoveEnd(e1, e2, velocityX, velocityY, mDirction, false);
                return false;
            }

            Log.d("apptest", "doEndTask:" + mDirction);
            bDealFlag = false;

            if (mCellWindow.isEnableFishEye()) {  //鱼眼
                mCellWindow.onFishEyeEnd();
                bFishEyeBegin = false;
            } else {
                // The fling check comes before the translate check. onScroll picks only one of the
                // two for a given mode, so at most one flag is set. With no locked direction,
                // neither end callback runs, and onDown clears the flags on the next gesture.
                if (bFlingDealFlag) {
                    if (null != mDirction) {
                        doFlingEnd(e1, e2, velocityX, velocityY, mDirction);
                        bFlingDealFlag = false;
                    }
                } else if (bTranslateDealFlag) {
                    if (null != mDirction) {
                        doTranslateEnd(e1, e2, velocityX, velocityY, mDirction);
                        bTranslateDealFlag = false;
                    }
                } else {
                    if (null != mDirction) {
                        mCellWindow.onCellMoveEnd(e1, e2, velocityX, velocityY, mDirction, false);
                    }
                }
            }
            mDirction = null;
        }

        return bDealFlag;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
            return false;
        }

        Log.d("apptest", "onFling:" + mDirction);
        // GestureDetector calls onFling only when the finger lifts faster than its minimum fling
        // velocity, so a slower release does not reach doEndTask through this method.
        doEndTask(e1, e2, velocityX, velocityY);

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * @param e1   坐标
     * @param e2   坐标
     * @param xVel x轴速度
     * @param yVel y轴速度
     * @return 移动方向
     */
    protected IWindowListener.Direction getDirection(MotionEvent e1, MotionEvent e2,
                                                     float xVel, float yVel) {
        // Diagonals are tested first, so a drag that passes both thresholds on both axes counts as
        // diagonal. Example: e1=(200,200), e2=(150,210), xVel=20, yVel=1 gives dx=50>35 but dy=10,
        // so every diagonal fails, and |dy|=10<70 returns Left. A move of exactly 35 on an axis
        // does not pass, and then null is returned.
        if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE) && Math.abs(xVel) > FLING_MIN_VELOCITY
                && (e1.getY() - e2.getY() > FLING_MIN_DISTANCE) && Math.abs(yVel) > FLING_MIN_VELOCITY) {     // 左上方向拖动
            return IWindowListener.Direction.Left_up;
        } else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE) && Math.abs(xVel) > FLING_MIN_VELOCITY
                && (e1.getY() - e2.getY() > FLING_MIN_DISTANCE) && Math.abs(yVel) > FLING_MIN_VELOCITY) {      // 右上方向拖动
            return IWindowListener.Direction.Right_up;
        } else if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE) && Math.abs(xVel) > FLING_MIN_VELOCITY
                && (e2.getY() - e1.getY() > FLING_MIN_DISTANCE) && Math.abs(yVel) > FLING_MIN_VELOCITY) {      // 左下方向拖动
            return IWindowListener.Direction.Left_down;
        } else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE) && Math.abs(xVel) > FLING_MIN_VELOCITY
                && (e2.getY() - e1.getY() > FLING_MIN_DISTANCE) && Math.abs(yVel) > FLING_MIN_VELOCITY) {      // 右下方向拖动
            return IWindowListener.Direction.Right_down;
        } else if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE) && Math.abs(xVel) > FLING_MIN_VELOCITY
                && Math.abs(e1.getY() - e2.getY()) < FLING_MIN_DISTANCE * 2) {                                  // 左方向拖动
            return IWindowListener.Direction.Left;
        } else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE) && Math.abs(xVel) > FLING_MIN_VELOCITY
                && Math.abs(e1.getY() - e2.getY()) < FLING_MIN_DISTANCE * 2) {                                  // 右方向拖动
            return IWindowListener.Direction.Right;
        } else if ((e1.getY() - e2.getY() > FLING_MIN_DISTANCE) && Math.abs(yVel) > FLING_MIN_VELOCITY
                && Math.abs(e1.getX() - e2.getX()) < FLING_MIN_DISTANCE * 2) {                                  // 上方向拖动
            return IWindowListener.Direction.Up;
        } else if ((e2.getY() - e1.getY() > FLING_MIN_DISTANCE) && Math.abs(yVel) > FLING_MIN_VELOCITY
                && Math.abs(e1.getX() - e2.getX()) < FLING_MIN_DISTANCE * 2) {                                  // 下方向拖动
            return IWindowListener.Direction.Down;
        }

        return null;
    }
}
