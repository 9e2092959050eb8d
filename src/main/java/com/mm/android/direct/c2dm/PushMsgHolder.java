package com.mm.android.direct.c2dm;

/**
 * The fields of one push message as a data center parsed them: the plain "::" fields (device
 * name, device uid, channel, alarm type, time), the local device it belongs to, and the call or
 * sense details of door events.
 */
public class PushMsgHolder {
    /**
     * Starts false; a data center sets it when the message belongs to a local device.
     */
    public boolean mIsBelong = false;
    public int mDeviceId;
    public String mStrDevName;
    public String mStrUID;
    public String mStrChnNum;
    public String mStrAlarmType;
    public String mStrDateTime;
    public String mTarget;
    public String mCallID;
    public String mSenseMethod;
}
