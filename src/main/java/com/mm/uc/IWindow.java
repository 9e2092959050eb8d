package com.mm.uc;

import android.view.SurfaceView;

/**
 * One cell of a PlayWindow as its users see it: the video view and its overlay buttons.
 */
public interface IWindow {
    /**
     * The surface this cell's video is drawn into.
     */
    SurfaceView getDispalyView();

    void playVideo();

    void stopVideo();

    void showRefreshBtn();

    void hideRefreshBtn();

    void showHelpBack();

    void hideHelpBack();

    void showOpenBtn();

    void hideOpenBtn();

    void showWaitProgress();

    void hideWaitProgress();

    void showReplayBtn();

    void hideReplayBtn();

    /**
     * Each show call has a hide partner, but only the replay and lock buttons can be queried.
     */
    boolean isReplayShow();

    void showLockBtn();

    void hideLockBtn();

    boolean isLockShow();
}
