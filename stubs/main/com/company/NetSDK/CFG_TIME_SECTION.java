package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): a time section with its record mask. */
public class CFG_TIME_SECTION implements java.io.Serializable {
    public int dwRecordMask;
    public int nBeginHour;
    public int nBeginMin;
    public int nBeginSec;
    public int nEndHour = 23;
    public int nEndMin = 59;
    public int nEndSec = 59;

    /** Seven days of six sections each. */
    static CFG_TIME_SECTION[][] week() {
        CFG_TIME_SECTION[][] week = new CFG_TIME_SECTION[7][6];
        for (CFG_TIME_SECTION[] day : week) {
            for (int i = 0; i < day.length; i++) {
                day[i] = new CFG_TIME_SECTION();
            }
        }
        return week;
    }
}
