package com.mm.params;

/**
 * Input of a talk stop; for a door station (VTO) with mIsDisConnect the call is hung up too.
 */
public class IN_StopTalkParam {
    public boolean mIsVTO;
    public boolean mIsDisConnect;
    /**
     * Spelled mCallId here but mCallID in IN_StartTalkParam.
     */
    public byte[] mCallId;
    public String mTargetID;
}
