package com.mm.uc;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * What a cell reports to its PlayWindow's EventManager: touches, gestures, buttons and its
 * surface. Cells are named by themselves; the EventManager turns them into window indexes.
 */
public interface IMessage {
    /** Returns true when the event is taken before the cells see it. */
    boolean dispatchTouchEvent(MotionEvent ev);

    /** Called after each layout of the PlayWindow. */
    void notifyMaxResume();

    /**
     * Unlike the cell calls below, this takes two positions and no cell.
     */
    void onCurrentSelecteChange(int oldPosition, int newPosition);

    /**
     * Takes the same three arguments as IWindowListener.onEvent and returns a boolean as it does.
     */
    boolean onEvent(IWindowListener.EventType eventType, String deviceId, String msg);

    void onControlClick(CellWindow cell, IWindowListener.ControlType type);

    void onSurfaceCreated(CellWindow cell, SurfaceHolder holder);

    void onSurfaceChanged(CellWindow cell, SurfaceHolder holder, int width, int height);

    void onSurfaceDestroyed(CellWindow cell, SurfaceHolder holder);

    void onLongCLick(CellWindow cell, float x, float y);

    void onDBCLick(CellWindow cell);

    void onZoomBegin(CellWindow cell);

    void onDoingZoom(CellWindow cell, float scale);

    /**
     * direction is a plain int here. IWindowListener.onPTZZoomEnd takes a ZoomType instead.
     */
    void onZoomEnd(CellWindow cell, int direction);

    /**
     * The fling calls return a boolean here, as in ICellWinow, except onFlinging, which returns
     * nothing.
     */
    boolean onFlingBegin(CellWindow cell, IWindowListener.Direction direction);

    void onFlinging(CellWindow cell, IWindowListener.Direction direction);

    boolean onFlingEnd(CellWindow cell, IWindowListener.Direction direction);

    boolean onTranslateBegin(CellWindow cell);

    boolean onTranslate(CellWindow cell, float x, float y);

    boolean onTranslateEnd(CellWindow cell);

    boolean onFishEyeBegin(CellWindow cell, float x, float y);

    void onFishEyeDoing(CellWindow cell, float x, float y);

    boolean onFishEyeEnd(CellWindow cell);

    boolean onCellMoveDown(CellWindow cell, MotionEvent ev);

    boolean onCellMoving(CellWindow cell, MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY, IWindowListener.Direction direction);

    boolean onCellMoveEnd(CellWindow cell, MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY, IWindowListener.Direction direction, boolean isDrag);

    /**
     * Names the window by position rather than by cell, in the same shape as
     * IPlayerEventListener.onStreamSpeed.
     */
    void onStreamSpeed(int position, int speed);
}
