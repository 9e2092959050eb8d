package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): unsubscription (protocol 2). */
public class NET_MOBILE_PUSH_NOTIFY_CFG_DEL implements java.io.Serializable {
    public byte[] szRegisterID = new byte[256];
    public byte[] szAppID = new byte[256];
}
