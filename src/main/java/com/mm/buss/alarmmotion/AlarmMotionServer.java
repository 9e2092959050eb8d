/*
 * Reads the "Alarm" configuration of one channel into a caller-supplied CFG_ALARMIN_INFO through
 * CommonConfigServer, taking a login handle from LoginModule for the call.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class AlarmMotionServer {
    private static AlarmMotionServer mServer;

    public synchronized static AlarmMotionServer instance() {
        if (mServer == null)
            mServer = new AlarmMotionServer();
        return mServer;
    }

    //获取报警信息
    public int getAlarmInfo(CFG_ALARMIN_INFO outData, Device loginDevice, int nChannelID)
    {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(loginDevice);
        if (loginHandle.handle == 0 )
        {
            // With no login, the handle's own error code is returned and nothing is released.
            return loginHandle.errorCode;
        }

        IN_GetNewDevConfig inParam = new IN_GetNewDevConfig();
        inParam.nStrCommand = "Alarm";
        inParam.nChannelID = nChannelID;

        OUT_GetNewDevConfig outParam = new OUT_GetNewDevConfig();
        // The caller's object is filled in place; no new object is returned.
        outParam.outData = outData;

        boolean bRet = CommonConfigServer.instance().getNewDevConfig(loginHandle.handle,inParam,outParam);
        // Released whether or not the read succeeded, keyed by the device id as a string.
        LoginManager.instance().release(String.valueOf(loginDevice.getId()));
        if(!bRet)
        {
            return outParam.nErrorCode;
        }

        return 0;
    }
}
