package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): "FlashLight" config. */
public class CFG_FLASH_LIGHT implements java.io.Serializable {
    public boolean bEnable;
    public int nBrightness = 50;
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
