package standin.shadows;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.StandInDevice;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native name-solution library behind INameSolution (device login, P2P, DDNS
 * device list): it logs in to the one stand-in device of com.company.NetSDK. An address device
 * (LoginDeviceType 2) is reached at the data file's address and port, a DDNS device (1) by the
 * data file's domain, a P2P device (0) by its serial number; anything else does not answer.
 */
@Implements(INameSolution.class)
public class ShadowINameSolution {

    private final Map<String, DeviceLoginInfo> preLoginDevices = new HashMap<>();
    private final Map<String, String[]> p2pServers = new HashMap<>();
    private boolean tlsLogin;
    private boolean useSSL;
    private int preLoginNetworkType = -1;
    private final Map<String, String> loginKeys = new HashMap<>();
    /** The login info that the device refused last, and its answer. */
    private String refusedKey;
    private LoginHandle refused;

    @Implementation
    protected LoginHandle GetDeviceHandle(DeviceLoginInfo info, char[] deviceID) {
        // A device still logged in with the same login info keeps its login (LoginManager); a
        // change of address or password ends it first.
        String key = info.LoginDeviceType + "|" + info.domain + "|" + info.port + "|" + info.deviceSequence
                + "|" + info.user + "|" + info.passWord;
        if (key.equals(loginKeys.get(info.deviceID))) {
            LoginHandle cached = LoginManager.instance().getLoginHandle(info.deviceID);
            if (cached != null) {
                return cached;
            }
        } else {
            LoginManager.instance().logout(info.deviceID);
        }
        StandInDevice device = StandInDevice.instance();
        LoginHandle handle = new LoginHandle();
        handle.deviceId = info.deviceID;
        boolean reached;
        switch (info.LoginDeviceType) {
            case 2:
                reached = device.answersAt(info.domain, info.port);
                break;
            case 1:
                reached = info.domain != null && device.hasDomain(info.domain);
                break;
            case 0:
                reached = info.deviceSequence != null && device.hasSerial(info.deviceSequence);
                if (reached && info.p2pServer != null && info.p2pServer.length > 0 && deviceID != null) {
                    String server = info.p2pServer[0];
                    server.getChars(0, Math.min(server.length(), deviceID.length), deviceID, 0);
                }
                break;
            default:
                reached = false;
        }
        if (!reached) {
            handle.errorCode = StandInDevice.ERR_CONNECT;
            return handle;
        }
        // LoginModule tries one login at option levels 2, 1 and 0: the levels after 2 get the
        // device's answer to that login, which the device counts once.
        if (info.isNetSDKOpt < 2 && (info.deviceID + "|" + key).equals(refusedKey)) {
            return refused;
        }
        long login = device.login(info.user, info.passWord);
        if (login == 0) {
            handle.errorCode = INetSDK.GetLastError();
            handle.byLeftLogTimes = device.leftLogins();
            handle.lockLeftTime = device.lockLeftSeconds();
            refusedKey = info.deviceID + "|" + key;
            refused = handle;
            return handle;
        }
        handle.handle = login;
        handle.channelNumber = device.channelCount();
        handle.alarmInNumber = device.alarmInCount();
        handle.alarmOutNumber = device.alarmOutCount();
        handle.diskNumber = device.diskCount();
        handle.serialNumber = device.serial();
        // The new login goes to LoginManager, whose listeners may refuse it.
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.deviceId = info.deviceID;
        if (!LoginManager.instance().addLoginHandle(loginInfo, handle, null)) {
            handle.handle = 0;
            return handle;
        }
        loginKeys.put(info.deviceID, key);
        return handle;
    }

    /**
     * The account's devices as the DDNS/P2P server lists them: the stand-in device, for the data
     * file's account; errorCode 2 (wrong account or password) for any other.
     */
    @Implementation
    protected String GetDeviceList(String strServer, String strUser, String strPwd) {
        StandInDevice device = StandInDevice.instance();
        if (!device.isAccount(strUser, strPwd)) {
            return "<return><errorCode>2</errorCode></return>";
        }
        String[] user = device.deviceUser();
        return "<return><errorCode>0</errorCode><list>"
                + "<domainName>" + device.domain() + "</domainName>"
                + "<devname>" + device.name() + "</devname>"
                + "<port>" + device.port() + "</port>"
                + "<loginUserName>" + user[0] + "</loginUserName>"
                + "<loginUserPassword>" + user[1] + "</loginUserPassword>"
                + "<devSequence>" + device.serial() + "</devSequence>"
                + "</list></return>";
    }

    @Implementation
    protected boolean AddP2PInfo(String strDeviceID, String strWanIP, String strLanIP, int nPort) {
        p2pServers.put(strDeviceID, new String[]{strWanIP, strLanIP, String.valueOf(nPort)});
        return true;
    }

    @Implementation
    protected void setTLSLogin(boolean tlsLogin) {
        this.tlsLogin = tlsLogin;
    }

    @Implementation
    protected void setUseSSL(boolean bUseSSL) {
        useSSL = bUseSSL;
    }

    @Implementation
    protected void updatePreLoginDevice(DeviceLoginInfo info) {
        preLoginDevices.put(info.deviceID, info);
    }

    @Implementation
    protected void deletePreLoginDevice(String deviceId) {
        preLoginDevices.remove(deviceId);
    }

    @Implementation
    protected void startPreLoginService(int networkType) {
        preLoginNetworkType = networkType;
    }

    @Implementation
    protected void stopPreLoginService() {
        preLoginNetworkType = -1;
    }
}
