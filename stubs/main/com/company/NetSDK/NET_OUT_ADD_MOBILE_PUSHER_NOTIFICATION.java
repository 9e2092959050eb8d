package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): answer to a pusher subscription. */
public class NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION implements java.io.Serializable {
}
