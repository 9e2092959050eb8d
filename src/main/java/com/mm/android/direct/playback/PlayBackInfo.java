/*
 * Serializable holder for one playback request: the device index, a channel and a channel count,
 * and the start and end times.
 */
package com.mm.android.direct.playback;

import com.company.NetSDK.NET_TIME;

import java.io.Serializable;

public class PlayBackInfo implements Serializable{

    public int deviceID;            //设备序号
    public int channelID;           //图像通道号
    public int channelNum;          //图像通道号的个数
    public NET_TIME startTime;
    public NET_TIME endTime;
}
