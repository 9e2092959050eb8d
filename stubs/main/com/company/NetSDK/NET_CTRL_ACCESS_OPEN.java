package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): door open command. */
public class NET_CTRL_ACCESS_OPEN implements java.io.Serializable {
    public int nChannelID;
    public String szTargetID;
}
