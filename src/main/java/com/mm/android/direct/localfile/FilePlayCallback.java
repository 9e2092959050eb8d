package com.mm.android.direct.localfile;

import com.mm.Api.Time;
import com.mm.android.direct.playback.PlaybackCallback;

/**
 * What a FilePlayManager tells the screen that plays a local file.
 */
public interface FilePlayCallback extends PlaybackCallback {

    /** The file runs from beginTime to endTime. */
    void onFileTime(int winIndex, Time beginTime, Time endTime);
}
