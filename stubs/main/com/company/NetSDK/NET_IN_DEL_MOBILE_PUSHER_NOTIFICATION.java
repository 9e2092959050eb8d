package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): pusher unsubscription. */
public class NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION implements java.io.Serializable {
    public byte[] szRegisterID = new byte[256];
    public byte[] szAppID = new byte[256];
}
