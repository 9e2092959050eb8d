package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): door call state report. */
public class NET_VTP_CALL_STATE_INFO implements java.io.Serializable {
    public int emCallState;
}
