/*
 * Callbacks through which a PlayWindow reports to the screen that drives it. Each names a cell by
 * its window index; the surface calls pass the CellWindow as well. Gestures arrive as begin,
 * ongoing and end calls: window move, translate, PTZ zoom, electronic zoom, long press and
 * slipping. Several calls return a boolean to the caller.
 */
package com.mm.uc;

/**
 * What a PlayWindow reports about its cells to the screen that drives it: selection, gestures,
 * control buttons, page and split changes.
 */
public interface IWindowListener {

    /**
     * Eight values: the four sides and the four diagonals. They are used for moves, long presses,
     * slipping and direction events alike.
     */
    enum Direction {
        Left, Right, Up, Down, Left_up, Left_down, Right_up, Right_down
    }

    enum ControlType {
        Control_Open, Control_Reflash, Control_Replay
    }

    /**
     * Passed to onPTZZoomEnd to say whether the finished zoom went in or out.
     */
    enum ZoomType {
        ZOOM_IN, ZOOM_OUT
    }

    /**
     * Event_Remove_All_Camera is the only value; onEvent passes it along with a device id and a
     * message.
     */
    enum EventType {
        Event_Remove_All_Camera
    }

    void onMoveWindowBegin(int windowIndex);

    void onMovingWindow(int windowIndex, float x, float y);

    boolean onMoveWindowEnd(int windowIndex, float x, float y);

    boolean onTranslateBegin(int windowIndex);

    void onTranslate(int windowIndex, float x, float y);

    boolean onTranslateEnd(int windowIndex);

    /**
     * The split, resume and maximise calls carry a cell count together with a width and height.
     */
    void onSplitNumber(int number, int page, int width, int height);

    void onPTZZoomBegin(int windowIndex);

    void onPTZZooming(int windowIndex, float scale);

    void onPTZZoomEnd(int windowIndex, ZoomType zoomType);

    void onEZoomBegin(int windowIndex);

    void onEZooming(int windowIndex, float scale);

    void onEZoomEnd(int windowIndex);

    void onControlClick(int windowIndex, ControlType type);

    /**
     * Besides the index, this call also receives the number of cells.
     */
    boolean onWindowDBClick(int windowIndex, int cellCount);

    void onWindowSelected(int windowIndex);

    void onWindowUnSelected(int windowIndex);

    void onSelectWinIndexChange(int newIndex, int oldIndex);

    void onSurfaceCreated(CellWindow cell, int windowIndex);

    void onSurfaceChanged(CellWindow cell, int windowIndex);

    void onSwapCell(int from, int to);

    void onPageChange(int newPage, int oldPage, int cellNumber);

    boolean onDirectionEvent(Direction direction);

    boolean onEvent(EventType eventType, String deviceId, String msg);

    void onNoMorePage(boolean next);

    void onSlippingBegin(Direction direction);

    void onSlippingEnd(Direction direction);

    boolean onWindowLongPressed(int windowIndex);

    boolean onWindowLongPressing(int windowIndex, Direction direction);

    boolean onWindowLongPressBegin(int windowIndex, Direction direction);

    boolean onWindowLongPressEnd(int windowIndex, Direction direction);

    void onResumeWindowSize(int cellCount, int width, int height);

    void onMaximineWindowSize(int cellCount, int width, int height);
}
