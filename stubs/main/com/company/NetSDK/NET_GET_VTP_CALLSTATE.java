package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): door call state query. */
public class NET_GET_VTP_CALLSTATE implements java.io.Serializable {
    public int emCallType;
    public String szTargetID;
    public byte[] szCallID;
    public int emCallState;
}
