package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): product definition. */
public class SDK_PRODUCTION_DEFNITION implements java.io.Serializable {
    public int nVideoInChannel;
    public int nMaxRemoteInputChannels;
}
