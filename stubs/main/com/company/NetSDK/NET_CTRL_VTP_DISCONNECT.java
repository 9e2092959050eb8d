package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): door call hang-up command. */
public class NET_CTRL_VTP_DISCONNECT implements java.io.Serializable {
    public int emCallType;
    public String szTargetID;
    public byte[] szCallID;
}
