package com.mm.params;

/**
 * Input of an alarm push cancel: the app's register id and app id, and the protocol version that
 * the subscription used (1 unless set, as in PushDelRequest).
 */
public class IN_PushAlarmStop {
    public int nProtocolVersion = 1;
    /**
     * The D is capital here, unlike strRegisterId in IN_PushAlarm.
     */
    public String strRegisterID;
    public String strAppID;
}
