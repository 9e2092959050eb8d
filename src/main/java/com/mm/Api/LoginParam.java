package com.mm.Api;

/**
 * How the player reaches and logs in to a camera's device (carried in a camera's JSON):
 * loginType 0 P2P by serial number (deviceSequence, relay servers p2pServer), 1 DDNS and 2 an
 * address (domain), with port, user and password; deviceID is the device's id in the app.
 */
public class LoginParam {
    /**
     * These fields mirror DeviceLoginInfo's, with loginType in place of LoginDeviceType and the
     * same meaning of 0, 1 and 2.
     */
    public String deviceID;
    public String user;
    public String passWord;
    public int port;
    public int isNetSDKOpt;
    public int loginType;
    public String deviceSequence;
    public String[] p2pServer;
    public String domain;

    public String getDeviceID() {
        return deviceID;
    }
}
