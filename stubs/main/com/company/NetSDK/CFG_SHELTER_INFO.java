package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): "BlindDetect" config of one channel. */
public class CFG_SHELTER_INFO implements java.io.Serializable {
    public boolean bEnable;
    public int nSenseLevel = 3;
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
