package com.mm.params;

import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.db.Device;

/**
 * Input of a talk start: the window, the device, and for a door station (VTO) the call id, the
 * target and the call-state callback; with mTalkWithChannel the talk goes through the recorder's
 * channel mTargetID.
 */
public class IN_StartTalkParam {
    public int mIndex;
    public Device mLoginDevice;
    public boolean mIsVTO;
    public byte[] mCallID;
    public String mTargetID;
    /**
     * When set, mTargetID names the recorder's channel rather than a door station target.
     */
    public boolean mTalkWithChannel;
    public CB_fVTPCallStateCallBack mCallStateCallBack;
}
