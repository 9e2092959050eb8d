package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): one record file (video or picture) on the device. */
public class NET_RECORDFILE_INFO implements java.io.Serializable {
    public int ch;
    public char[] filename = new char[260];
    public int size;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    public int driveno;
    public int startcluster;
    public byte nRecordFileType;
    public byte bImportantRecID;
    public byte bHint;
}
