package com.mm.uc;

import android.view.MotionEvent;

/**
 * How a swipe over the cells turns the pages of a PlayWindow.
 */
public interface IWindowMove {
    void initWindowMove(PlayWindow playWin);

    void releaseRefToPlayWindow();

    boolean isMoving();

    /**
     * IWindowPolicy.createMoveWindowPolicy returns one of these.
     */
    boolean onCellDown(CellWindow v, MotionEvent event);

    boolean onCellMoving(CellWindow v, MotionEvent event, MotionEvent e, float distanceX,
            float distanceY, IWindowListener.Direction moveDir);

    /**
     * Takes the arguments of IMessage.onCellMoveEnd. Its last flag is named isMoving here and
     * isDrag there.
     */
    boolean onCellMoveEnd(CellWindow v, MotionEvent event, MotionEvent e, float distanceX,
            float distanceY, IWindowListener.Direction moveDir, boolean isMoving);
}
