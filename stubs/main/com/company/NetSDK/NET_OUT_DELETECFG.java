package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): answer to an unsubscription. */
public class NET_OUT_DELETECFG implements java.io.Serializable {
}
