package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): "alarm.getAlarmCaps" answer. */
public class CFG_CAP_ALARM_INFO implements java.io.Serializable {
    public boolean bFlashLight;
}
