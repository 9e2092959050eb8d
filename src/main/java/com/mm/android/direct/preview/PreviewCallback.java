/*
 * Adds the live preview's own events to the play-window events: split and paging changes, window
 * maximise and restore, PTZ zoom, swipes, cell swaps, auto-talk, speed, status, time and
 * record-query failures. Cell events carry winIndex, and layout events carry cell counts and pixel
 * sizes.
 */
package com.mm.android.direct.preview;

import android.os.Bundle;

import com.mm.Api.Time;
import com.mm.android.direct.playcontrol.PlayCallback;
import com.mm.uc.IWindowListener;

/**
 * What a LivePreviewManager tells the screen that shows live video.
 */
public interface PreviewCallback extends PlayCallback {

    void onOpenEvent();

    void onCloseAll();

    void onError(int winIndex, Bundle msg);

    void onChangeSplit(int splitType);

    void onSplitNumber(int number, int page, int width, int height);

    void onChangeMenuState(boolean isOpen, int winIndex);

    /**
     * Auto-talk events name the device by its login handle, not by a window.
     */
    void onAutoTalkFalid(long loginHandle);

    void onAutoTalkStop(long loginHandle);

    void onMaximineWindowSize(int cellCount, int width, int height);

    void onResumeWindowSize(int cellCount, int width, int height);

    void onPTZZoomBegin(int winIndex);

    void onPTZZoomEnd(int winIndex, IWindowListener.ZoomType zoomType);

    void onSlippingBegin(IWindowListener.Direction direction);

    void onSlippingEnd(IWindowListener.Direction direction);

    void onSwapCell(int from, int to);

    /**
     * This one and onWindowLongPressBegin return a boolean to the caller; the other methods only
     * notify.
     */
    boolean onWindowDBClick(int winIndex, int cellCount);

    boolean onWindowLongPressBegin(int winIndex, IWindowListener.Direction direction);

    void onPlaySpeedChanged(int winIndex, float speed);

    void onPlayStatusChanged(int winIndex, int status);

    void onPlayerTime(int winIndex, Time time);

    void onQueryReordFaild(int winIndex, int errorId);

    void onClearTimeBar(int winIndex);
}
