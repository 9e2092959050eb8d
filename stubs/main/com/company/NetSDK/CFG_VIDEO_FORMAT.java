package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): video format of one stream. */
public class CFG_VIDEO_FORMAT implements java.io.Serializable {
    public int emCompression = 7;
    public boolean abProfile;
    public int emProfile = 2;
    public int nWidth = 704;
    public int nHeight = 576;
    public int emBitRateControl;
    public int nBitRate = 1024;
    public float nFrameRate = 25;
    public int nIFrameInterval = 50;
    public int emImageQuality = 4;
}
