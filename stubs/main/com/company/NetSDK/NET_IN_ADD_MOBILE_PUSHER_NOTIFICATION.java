package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): alarm push subscription (pusher). */
public class NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION implements java.io.Serializable {
    public int emServerType;
    public int emPushGatewayType;
    public int nPeriodOfValidity;
    public byte[] szRegisterID = new byte[256];
    public byte[] szAppID = new byte[256];
    public byte[] szAuthServerAddr = new byte[256];
    public int nAuthServerPort;
    public NET_MOBILE_PUSH_NOTIFY.ServerInfo stuPushServerMain = new NET_MOBILE_PUSH_NOTIFY.ServerInfo();
    public byte[] szPushServerAddr = new byte[256];
    public int nPushServerPort;
    public byte[] szUser = new byte[64];
    public byte[] szDevName = new byte[64];
    public byte[] szDevID = new byte[64];
    public NET_MOBILE_PUSH_NOTIFY.Subscribe[] pstuSubscribes;

    public NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION(int count) {
        pstuSubscribes = NET_MOBILE_PUSH_NOTIFY.Subscribe.array(count);
    }
}
