/*
 * Reads and writes a channel's BlindDetect configuration through CommonConfigServer, using one
 * lazily created shared instance. Both methods wrap the channel and command name into the
 * new-style config parameter objects. They turn the boolean outcome into an int: 0 on success,
 * otherwise the error code left in the output parameter.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class BlindDetectServer {


    private static BlindDetectServer mInstance;

    public static  BlindDetectServer instance(){
        if(mInstance == null){
            mInstance = new BlindDetectServer();
        }
        return mInstance;
    }

    public int getBlindDetectConfig(long nHandle,int nChannelID, CFG_SHELTER_INFO outData){
        IN_GetNewDevConfig inParam=new IN_GetNewDevConfig();
        inParam.nChannelID=nChannelID;
        inParam.nStrCommand="BlindDetect";
        OUT_GetNewDevConfig outParam=new OUT_GetNewDevConfig();
        // The caller's own object is set as the output target, so results are read from it after
        // the call rather than returned.
        outParam.outData=outData;
        if(CommonConfigServer.instance().getNewDevConfig(nHandle,inParam,outParam)){
            return 0;
        }else{
            return outParam.nErrorCode;
        }
    }
    public int setBlindDetectConfig(long nHandle,int nChannelID, CFG_SHELTER_INFO nCommandObject){
        IN_SetNewDevConfig inParam=new IN_SetNewDevConfig();
        inParam.nChannelID=nChannelID;
        inParam.nCommand="BlindDetect";
        inParam.nCommandObject=nCommandObject;
        OUT_SetNewDevConfig outParam=new OUT_SetNewDevConfig();
        if(CommonConfigServer.instance().setNewDevConfig(nHandle,inParam,outParam)){
            return 0;
        }else{
            return outParam.nErrorCode;
        }
    }
}
