package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): network timing settings. */
public class NET_PARAM implements java.io.Serializable {
    public int nWaittime;
    public int nConnectTime;
    public int nSubConnectSpaceTime;
    public int nGetConnInfoTime;
    public int byNetType;
}
