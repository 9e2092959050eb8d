package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): turns the pusher on or off. */
public class NET_IN_ENABLE_PUSH_MOBILE_PUSHER implements java.io.Serializable {
    public boolean bEnablePush;
}
