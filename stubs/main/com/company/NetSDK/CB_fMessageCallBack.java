package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): device messages (talk hang-up 12291, talk dropped 12299). */
public interface CB_fMessageCallBack {
    boolean invoke(int command, long loginHandle, Object event, String deviceIP, int devicePort);
}
