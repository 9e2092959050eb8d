package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): pusher capability query. */
public class NET_IN_GET_MOBILE_PUSHER_CAPS implements java.io.Serializable {
}
