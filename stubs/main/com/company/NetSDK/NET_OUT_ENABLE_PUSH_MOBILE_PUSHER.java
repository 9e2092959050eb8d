package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): answer to turning the pusher on or off. */
public class NET_OUT_ENABLE_PUSH_MOBILE_PUSHER implements java.io.Serializable {
}
