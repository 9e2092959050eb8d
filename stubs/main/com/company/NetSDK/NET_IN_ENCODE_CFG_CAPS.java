package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): encode capability query for one channel and its current "Encode" text. */
public class NET_IN_ENCODE_CFG_CAPS implements java.io.Serializable {
    public int nChannelId;
    public int nStreamType;
    public byte[] pchEncodeJson;
}
