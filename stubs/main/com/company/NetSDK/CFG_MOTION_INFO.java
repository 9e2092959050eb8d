package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): "MotionDetect" config of one channel. */
public class CFG_MOTION_INFO implements java.io.Serializable {
    public boolean bEnable;
    public int nSenseLevel = 3;
    public int nMotionRow = 18;
    public int nMotionCol = 22;
    public byte[][] byRegion = new byte[32][32];
    public boolean abDetectRegion;
    public Region[] stuRegion = {new Region()};
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();

    public static class Region implements java.io.Serializable {
        public int nSenseLevel = 3;
        public int nMotionRow = 18;
        public int nMotionCol = 22;
        public byte[][] byRegion = new byte[32][32];
    }
}
