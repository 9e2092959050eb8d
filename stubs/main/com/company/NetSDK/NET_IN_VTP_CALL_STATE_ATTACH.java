package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): door call state subscription. */
public class NET_IN_VTP_CALL_STATE_ATTACH implements java.io.Serializable {
    public int emCallType;
    public String szTargetID;
}
