package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): "Alarm" config of one alarm input. */
public class CFG_ALARMIN_INFO implements java.io.Serializable {
    public boolean bEnable;
    public int nAlarmType;
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
