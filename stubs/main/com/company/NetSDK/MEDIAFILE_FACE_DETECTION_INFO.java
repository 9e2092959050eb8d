package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): one face-detection picture found. */
public class MEDIAFILE_FACE_DETECTION_INFO implements java.io.Serializable {
    public int ch;
    public byte[] szFilePath = new byte[260];
    public int size;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    public int bDriveNo;
    public int nCluster;
    public int nPicIndex;
}
