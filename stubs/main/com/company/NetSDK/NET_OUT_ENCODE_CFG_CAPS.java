package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): encode capabilities of main and extra streams. */
public class NET_OUT_ENCODE_CFG_CAPS implements java.io.Serializable {
    public NET_STREAM_CFG_CAPS[] stuMainFormatCaps = {new NET_STREAM_CFG_CAPS(), new NET_STREAM_CFG_CAPS(), new NET_STREAM_CFG_CAPS()};
    public NET_STREAM_CFG_CAPS[] stuExtraFormatCaps = {new NET_STREAM_CFG_CAPS(), new NET_STREAM_CFG_CAPS(), new NET_STREAM_CFG_CAPS()};
}
