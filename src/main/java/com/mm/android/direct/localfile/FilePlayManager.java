/*
 * Plays one local recording file inside a PlayWindow, built on the shared playback manager.
 * setPlayWindow must come first: without a window, playFile returns -1, and every file goes into
 * cell 0. Zoom and double-click events drive the flashing of toolbar button 0. The file's time
 * span is passed to the base class and then to the FilePlayCallback kept here.
 */
package com.mm.android.direct.localfile;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.android.direct.playback.PlaybackManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

public class FilePlayManager extends PlaybackManager {

    /**
     * Kept apart from the copy given to the base class so onFileTime can forward the time span;
     * set to null in unInit, after which forwarding stops.
     */
    private FilePlayCallback mCallback;
    
    @Override
    public void unInit() {
        // Playback is closed before the callback is dropped and the base class tears down.
        closeAll();
        mCallback = null;
        super.unInit();
    }

    public void setCallBack(FilePlayCallback callback) {
        super.setCallBack(callback);
        mCallback = callback;
    }

    @Override
    public void setPlayWindow(PlayWindow window) {
        super.setPlayWindow(window);
        // Runs after the base call so these settings apply to the window just passed in.
        mPlayWindow.setFreezeMode(true);
        mPlayWindow.setCellMoveFlag(false);
    }
    
    public int playFile(String filePath) {
        if (mPlayWindow == null) {
            return -1;
        }
        // Each call wraps the path in a new FileCamera and puts it in cell 0, so a later file
        // takes the place of the earlier one there.
        final FileCamera camera = new FileCamera();
        camera.setFilePath(filePath);
        mPlayWindow.addCamera(0, camera);
        return mPlayWindow.play(0);
    }

    @Override
    public boolean onWindowDBClick(int windowIndex, int cameraIndex) {
        // A scale above 1.0 means the cell is zoomed in: double click resets it to identity and
        // stops the flash started in onEZooming. Returns false in every case.
        if (mPlayWindow.getScale(windowIndex) > 1.0f) {
            mPlayWindow.setIdentity(windowIndex);
            mPlayWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
        }
        return false;
    }
    
    @Override
    public void onFileTime(int windowIndex, Time beginTime, Time endTime) {
        super.onFileTime(windowIndex, beginTime, endTime);
        if (mCallback != null) {
            mCallback.onFileTime(windowIndex, beginTime, endTime);
        }
    }
    @Override
    public void onEZooming(int windowIndex, float scale){
        super.onEZooming(windowIndex, scale);
        if (mPlayWindow == null) {
            return;
        }
        // The flash follows the zoom: e.g. scale 2.0 starts it, and coming back to 1.0 or below
        // stops it.
        if (scale <= 1.0f) {
            mPlayWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
        } else  {
            mPlayWindow.startToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
        }
    }
}
