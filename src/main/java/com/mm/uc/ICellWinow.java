/*
 * Declares the calls a cell receives for gestures. A move runs from down through moving to end,
 * carrying both MotionEvents, the distances and an IWindowListener.Direction. Fling, translate and
 * fish-eye gestures each split into begin, ongoing and end calls. The isEnable and isScaled
 * queries report which of these modes the cell has on.
 */
package com.mm.uc;

import android.view.MotionEvent;

/**
 * A cell as its gesture listener sees it.
 */
public interface ICellWinow {
    boolean onCellMoveDown(MotionEvent ev);

    boolean onCellMoving(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY,
            IWindowListener.Direction direction);

    boolean onCellMoveEnd(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY,
            IWindowListener.Direction direction, boolean isDrag);

    void onDoubleClick();

    boolean onFlingBegin(IWindowListener.Direction direction);

    boolean onFlinging(IWindowListener.Direction direction);

    boolean onFlingEnd(IWindowListener.Direction direction);

    boolean onTranslateBegin();

    boolean onTranslate(float x, float y);

    boolean onTranslateEnd(IWindowListener.Direction direction);

    boolean isEnablePTZ();

    boolean isEnableEPTZ();

    boolean isEnableFishEye();

    boolean isScaled();

    boolean onFishEyeBegin(float x, float y);

    void onFishEyeDoing(float x, float y);

    boolean onFishEyeEnd();

    void onHideRecordbar();
}
