package com.mm.android.direct.door;

/**
 * What a DoorPreviewManager tells the door station screen.
 */
public interface DoorPreviewCallback {

    /** The camera left the window; isRecording tells whether it was recording. */
    void onRemoveCamera(int winIndex, boolean isRecording);

    void onRecordStop(int winIndex, int result);

    void onStartFlashBtn(int taskId);

    /**
     * Takes a login handle, not a window index, unlike the other calls.
     */
    void onAutoTalkFalid(long loginHandle);

    void vtoHangUp();
}
