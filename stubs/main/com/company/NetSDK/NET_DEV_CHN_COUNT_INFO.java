package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): channel counts. */
public class NET_DEV_CHN_COUNT_INFO implements java.io.Serializable {
    public ChannelCount stuVideoIn = new ChannelCount();

    public static class ChannelCount implements java.io.Serializable {
        public int nMaxTotal;
    }
}
