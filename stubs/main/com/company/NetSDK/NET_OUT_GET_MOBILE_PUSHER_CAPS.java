package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): pusher capabilities. */
public class NET_OUT_GET_MOBILE_PUSHER_CAPS implements java.io.Serializable {
    public boolean bEnablePush;
    public boolean bAddNotification;
    public boolean bDelNotification;
    public boolean bSupportPriority;
}
