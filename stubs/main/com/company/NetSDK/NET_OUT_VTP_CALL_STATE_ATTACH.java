package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): door call state subscription answer. */
public class NET_OUT_VTP_CALL_STATE_ATTACH implements java.io.Serializable {
}
