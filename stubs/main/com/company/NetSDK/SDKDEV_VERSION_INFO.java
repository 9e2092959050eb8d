package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): device type and software version (state 15). */
public class SDKDEV_VERSION_INFO implements java.io.Serializable {
    public byte[] szDevType = new byte[32];
    public byte byDevType;
    public byte[] szSoftWareVersion = new byte[128];
}
