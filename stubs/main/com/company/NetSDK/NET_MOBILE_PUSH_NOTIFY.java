package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): alarm push subscription (protocol 1). */
public class NET_MOBILE_PUSH_NOTIFY implements java.io.Serializable {
    public int emServerType;
    public int nPeriodOfValidity;
    public byte[] szRegisterID = new byte[256];
    public byte[] szAuthServerAddr = new byte[256];
    public int nAuthServerPort;
    public ServerInfo stuPushServerMain = new ServerInfo();
    public byte[] szPushServerAddr = new byte[256];
    public int nPushServerPort;
    public byte[] szUser = new byte[64];
    public byte[] szDevName = new byte[64];
    public byte[] szDevID = new byte[64];
    public Subscribe[] pstuSubscribes;

    public NET_MOBILE_PUSH_NOTIFY(int count) {
        pstuSubscribes = Subscribe.array(count);
    }

    public static class ServerInfo implements java.io.Serializable {
        public byte[] szAddress = new byte[256];
        public int nPort;
    }

    public static class Subscribe implements java.io.Serializable {
        public int nCode;
        public byte[] szCode = new byte[64];
        public byte[] szSubCode = new byte[64];
        public byte[] szNumber = new byte[256];
        public int nChnNum;
        public int[] nIndexs = new int[512];

        static Subscribe[] array(int count) {
            Subscribe[] subscribes = new Subscribe[count];
            for (int i = 0; i < count; i++) {
                subscribes[i] = new Subscribe();
            }
            return subscribes;
        }
    }
}
