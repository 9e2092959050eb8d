package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): alarm push subscription (protocol 2). */
public class NET_MOBILE_PUSH_NOTIFY_CFG implements java.io.Serializable {
    public int emServerType;
    public int emPushGatewayType;
    public int nPeriodOfValidity;
    public byte[] szRegisterID = new byte[256];
    public byte[] szAppID = new byte[256];
    public byte[] szAuthServerAddr = new byte[256];
    public int nAuthServerPort;
    public byte[] szPushServerAddr = new byte[256];
    public int nPushServerPort;
    public byte[] szDevName = new byte[64];
    public byte[] szDevID = new byte[64];
    public NET_MOBILE_PUSH_NOTIFY.Subscribe[] pstuSubscribes;

    public NET_MOBILE_PUSH_NOTIFY_CFG(int count) {
        pstuSubscribes = NET_MOBILE_PUSH_NOTIFY.Subscribe.array(count);
    }
}
