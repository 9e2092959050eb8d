package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): face-detection picture search conditions. */
public class MEDIAFILE_FACE_DETECTION_PARAM implements java.io.Serializable {
    public int nChannelID;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int emPicType;
    public boolean bDetailEnable;
}
