package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): "VideoColor" config of one channel. */
public class AV_CFG_ChannelVideoColor implements java.io.Serializable {
    public AV_CFG_VideoColor[] stuColor = {new AV_CFG_VideoColor(), new AV_CFG_VideoColor()};
}
