package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): talk audio format. */
public class SDKDEV_TALKDECODE_INFO implements java.io.Serializable {
    public int encodeType;
    public int nAudioBit;
    public int dwSampleRate;
}
