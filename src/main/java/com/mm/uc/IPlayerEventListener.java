package com.mm.uc;

import com.mm.Api.Time;

/**
 * What the player reports about the stream of a window. PlayerComponentApi calls these on the
 * EventManager it is given, which hands them to the listener set on the PlayWindow.
 */
public interface IPlayerEventListener {

    /** The player's login to the window's device ended with result (1: success). */
    void onLoginResult(int winIndex, int result);

    /** A stream is being requested for the window. */
    void onStreamStartRequest(int winIndex);

    /**
     * The result of a play, stop, pause, resume or seek: result 1 is success, any other value an
     * error code; type is one of PlayerComponentApi's RESULT_SOURCE_ values.
     */
    void onPlayerResult(int winIndex, int result, int type);

    /** The first frame of the stream has been shown. */
    void onStreamPlayed(int winIndex);

    /**
     * Every call here names the window by its index, as IWindowListener does, and never by cell.
     */
    void onPlayerTime(int winIndex, Time time);

    void onFileTime(int winIndex, Time startTime, Time endTime);

    void onPlayFinished(int winIndex);

    void onRecordStop(int winIndex, int result);

    void onReceiveData(int winIndex, int receiveDataSize);

    /**
     * Carries the same report as IMessage.onStreamSpeed, which calls the window a position.
     */
    void onStreamSpeed(int winIndex, int streamSpeed);

    void onResolutionChanged(int winIndex, int width, int height, int streamType);

    void onNetworkDisconnected(int winIndex);

    void onBadFile(int winIndex);

    void onFrameLost(int winIndex);

    void notifyStop(int winIndex);
}
