package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): "ChannelTitle" config of one channel. */
public class AV_CFG_ChannelName implements java.io.Serializable {
    public byte[] szName = new byte[256];
}
