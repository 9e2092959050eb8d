package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): door-station call state changes. */
public interface CB_fVTPCallStateCallBack {
    void invoke(long loginHandle, NET_VTP_CALL_STATE_INFO stateInfo);
}
