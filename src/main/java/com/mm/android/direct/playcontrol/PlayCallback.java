/*
 * Contract for the events of a window grid. Stream start, play, record, snapshot and audio events,
 * page changes, disconnects, selection and window dragging go to the host screen; winIndex names
 * the cell an event is about.
 */
package com.mm.android.direct.playcontrol;

/**
 * What a PlayWindowControl tells the screen that shows its PlayWindow.
 */
public interface PlayCallback {

    void onStreamStartRequest(int winIndex);

    void onStreamPlayed(int winIndex);

    /** result 1 is success; type is the operation (PlayerComponentApi.RESULT_SOURCE_...). */
    void onPlayerResult(int winIndex, int result, int type);

    void onRecordStop(int winIndex, int result);

    /**
     * Unlike the record result below, a snapshot result carries no window index.
     */
    void onSnapResult(boolean success, int msgId);

    void onRecordResult(int winIndex, boolean success, int msgId);

    void onAudioChange(boolean isOpen);

    void onPageChange(int newPage, int oldPage, int cellNumber);

    void onDisConnect(String deviceId, int errorCode, int channel);

    void onOpenDeviceList(int winIndex);

    void onReflash(int winIndex);

    void onMoveWindowBegin(int winIndex);

    void onMovingWindow(int winIndex, float x, float y);

    /**
     * This is the only callback here that returns a value: the host's answer at the end of a drag.
     */
    boolean onMoveWindowEnd(int winIndex, float x, float y);

    void onSelectWinIndexChange(int newIndex, int oldIndex);

    void onWindowSelected(int winIndex);
}
