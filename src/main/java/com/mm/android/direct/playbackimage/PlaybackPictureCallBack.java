package com.mm.android.direct.playbackimage;

import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.db.Device;

import java.util.ArrayList;

/**
 * What a PlaybackPictureManager tells the screen that shows a channel's recorded pictures.
 */
public interface PlaybackPictureCallBack {

    /** One of PlaybackPictureManager's ERROR_ flags, with the SDK's error code. */
    void notifyError(int flag, int error);

    /** The time sections that hold pictures. */
    void setProgressTime(ArrayList<Pair<NET_TIME, NET_TIME>> list);

    void startShowPicture(Device device, int channelNum);

    void showPicture(String path);

    /** The picture number seq, taken at time, is showing. */
    void changeProgress(int seq, NET_TIME time);

    void onFinish();

    void onplayStateChange(boolean isPlaying);
}
