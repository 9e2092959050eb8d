package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): picture colour values of one time section. */
public class AV_CFG_VideoColor implements java.io.Serializable {
    public int nBrightness = 50;
    public int nContrast = 50;
    public int nSaturation = 50;
    public int nHue = 50;
}
