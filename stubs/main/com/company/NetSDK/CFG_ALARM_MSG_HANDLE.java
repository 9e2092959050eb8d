package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): what an alarm event triggers. */
public class CFG_ALARM_MSG_HANDLE implements java.io.Serializable {
    public boolean bRecordEnable;
    public boolean abRecordMask;
    public int[] dwRecordMask = new int[16];
    public int nRecordLatch = 10;
    public boolean bAlarmOutEn;
    public boolean abAlarmOutMask;
    public int[] dwAlarmOutMask = new int[16];
    public int nAlarmOutLatch = 10;
    public boolean bSnapshotEn;
    public boolean abFlashEn;
    public boolean bFlashEnable;
    public int nFlashLatch = 10;
    public int nEventLatch = 1;
}
