/*
 * Loads four native libraries in a fixed order when the class initializes, and exposes their
 * functions as native methods on a lazily created singleton. The login calls return LoginHandle
 * objects. The other methods set servers, ports and TLS, SSL and CA flags, keep the pre-login
 * device list and handle peer-to-peer setup.
 */
package com.mm.Component.NameSolution;

import android.util.Log;

import com.mm.Component.Login.LoginHandle;

import java.util.List;

public class INameSolution {

    private static INameSolution s_NameSolution = null;

    static {
        try
        {
            // Libraries load in this order inside a single try, so a failure skips every later
            // one. The error is only logged, so calling a method whose library did not load later
            // throws UnsatisfiedLinkError.
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("DHMobileApi");
            System.loadLibrary("LoginComponent");
            System.loadLibrary("NameSolution");
        }
        catch (UnsatisfiedLinkError e)
        {
            Log.e("NameSolution", "loadLibrary error:"+e.getMessage());
        }
    }

    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static INameSolution instance()
    {
        if(s_NameSolution == null)
        {
            s_NameSolution = new INameSolution();
        }

        return s_NameSolution;
    }

    public native boolean P2PStartup(String dir);
    public native boolean P2PShutdown();
    public native boolean P2PDestroyTunnel();

    public native void setP2PMonitor(Object monitor);
    public native void setCaPath(String caPath, String appID, boolean isAnycast);
    public native void setTLSLogin(boolean tlsLogin);
    // 设置获取EasyLogin服务器ip的地址
    public native void setEasy4ipCloud(String url);
    public native void setCountService(String url, int port);
    public native void setAppService(String url, int port);
    public native void setAppServiceSwitch(boolean bSwitch);
    public native void setTcpRelayInfo(String ip, String port);
    /**
     * The device id is passed as a char array rather than a String.
     */
    public native LoginHandle GetDeviceHandle(DeviceLoginInfo deviceLoginInfo, char[] deviceID);
    public native LoginHandle GetDeviceHandleBySeq(String Seq, String strDeviceID, String strEasyloginAddr, String strUserName, String strPwd, String args);

    public native LoginHandle GetDeviceHandleByDomain(String strDomainName, String strDeviceID, boolean bDirectDomain, String strUserName, String strPassword, int nTimeOut);
    public native String GetDeviceList(String strServer, String strUser, String strPwd);

    /**
     * The whole list is handed over at once; updatePreLoginDevice and deletePreLoginDevice change
     * single entries, by object and by device id.
     */
    public native void setPreLoginDevice(List<DeviceLoginInfo> deviceList);
    public native void updatePreLoginDevice(DeviceLoginInfo deviceList);
    public native void deletePreLoginDevice(String deviceId);
    public native boolean AddP2PInfo(String strDeviceID, String strWanIP, String strLanIP, int nPort);
    public native int uploadP2PInfo(String strDeviceID, int nProxyPort, String strEasyLogingAddr);
    public native void resetAllPolicy();
    public native void setUseSSL(boolean bUseSSL);
    public native void setUseCA(boolean bUseCA);
    public native void startPreLoginService( int networkType);
    public native void stopPreLoginService();
    public native int getP2PPort(int networkType, int tryTimeLimit, String strEasyLoginAddr );
    public native int isDeviceOnline(String strDeviceID, String strEasyLoginAddr);
    public native void setP2PUserPass(String strDeviceID, String strUserName, String strPassword);
    public native void AddP2PAuthServerInfo(String strIp, int nPort);
    public native void setDevicePolicy(String strDeviceSN, int iPolicy);
}
