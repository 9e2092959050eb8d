package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): system attributes (config 1). */
public class SDKDEV_SYSTEM_ATTR_CFG implements java.io.Serializable {
    public byte byVideoCaptureNum;
    public byte byVideoStandard;
}
