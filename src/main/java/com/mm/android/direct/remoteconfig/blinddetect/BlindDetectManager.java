/*
 * Holds one lazily created shared BlindDetectManager and works on shelter (blind detect)
 * configurations for a device channel. getBlindDetectConfig and setBlindDetectConfig pass the
 * device, channel and listener on to BlindDetectModule. Both return nothing, so any outcome can
 * only come back through the listener. Each other method writes one value into a CFG_SHELTER_INFO
 * supplied by the caller, mostly inside its stuEventHandler, and does nothing when that config is
 * null. These setters only change the object in memory; nothing reaches the device until that
 * object is passed to setBlindDetectConfig.
 */
package com.mm.android.direct.remoteconfig.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.utility.StringUtility;
import com.mm.buss.blinddetect.BlindDetectModule;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.blinddetect.SetBlindDetectTask;
import com.mm.db.Device;

public class BlindDetectManager
{
    /**
     * Created on the first call to instance() and never reset by this class, so every later call
     * returns the same object.
     */
    private static BlindDetectManager mManager = null;

    public static BlindDetectManager instance()
    {
        if (mManager == null)
        {
            mManager = new BlindDetectManager();
        }
        return mManager;
    }

    /**
     *  竟体遮挡检测功能获取
     */
    public void getBlindDetectConfig(Device device, int channelNo, GetBlindDetectTask.OnGetBlindDetectResultListener listener)
    {
        BlindDetectModule.instance().getBlindDetectAsync(device, channelNo, listener);
    }
    
    /**
     *  竟体遮挡检测功能设置
     */
    public void setBlindDetectConfig(Device device, int channelNo, CFG_SHELTER_INFO bdInfo, SetBlindDetectTask.OnSetBlindDetectResultListener listener)
    {
        // bdInfo is the object the setters below edit, so every edit must be made before this call
        // to be included.
        BlindDetectModule.instance().setBlindDetectAsync(device, channelNo, bdInfo,listener);
    }
    
    /**
     * Every setter starts with this null check, so a missing config is ignored silently rather
     * than raising an error.
     */
    public void setBlindDetectEnable(CFG_SHELTER_INFO config,boolean b){
        if (config == null)
        {
            return;
        }
        config.bEnable = b;
    }
    
    public void setTimeSetion(CFG_SHELTER_INFO config,CFG_TIME_SECTION[][] stuTimeSection){
        if (config == null)
        {
            return;
        }
        // Stores the caller's array reference itself, so later changes to stuTimeSection also show
        // up in this config.
        config.stuTimeSection= stuTimeSection;
    }
      
    public void  setDejitterLatch(CFG_SHELTER_INFO config, int eventLatch)
    {
        if (config == null)
        {
            return;
        }
        // Only config is null-checked; the nested stuEventHandler that this and the later setters
        // write into must already be present.
        config.stuEventHandler.nEventLatch=eventLatch;
    }
    
    public void  setLevel(CFG_SHELTER_INFO config, int senseLevel)
    {
        if (config == null)
        {
            return;
        }
        config.nSenseLevel= senseLevel;
    }
    
    
    
    public void  setFlashLightEnable(CFG_SHELTER_INFO config, boolean flashEable)
    {
        if (config == null)
        {
            return;
        }
        config.stuEventHandler.bFlashEnable= flashEable;
    }
    
    public void  setFlashLatch(CFG_SHELTER_INFO config, int eventLatch)
    {
        if (config == null)
        {
            return;
        }
        config.stuEventHandler.nFlashLatch = eventLatch;
    }
    
    public void  setRecordEnable(CFG_SHELTER_INFO config, boolean recEnable)
    {
        if (config == null)
        {
            return;
        }
        config.stuEventHandler.bRecordEnable = recEnable;
    }
    
    
    public void  setRecordMask(CFG_SHELTER_INFO config, int[] recChannels)
    {
        if (config == null)
        {
            return;
        }
        // The handler's existing dwRecordMask array is passed to the helper together with
        // recChannels, and abRecordMask is then set true whatever recChannels held, even when it
        // is empty.
        StringUtility.intArrayToMask(recChannels,config.stuEventHandler.dwRecordMask);
        config.stuEventHandler.abRecordMask = true;
    }
    
    
    public void  setRecordLatch(CFG_SHELTER_INFO config, int recLatch)
    {
        if (config == null)
        {
            return;
        }
        config.stuEventHandler.nRecordLatch= recLatch;
    }
    
    public void  setAlarmEnable(CFG_SHELTER_INFO config, boolean alarmEn)
    {
        if (config == null)
        {
            return;
        }
        config.stuEventHandler.bAlarmOutEn = alarmEn;
    }
    
    public void  setAlarmOutMask(CFG_SHELTER_INFO config, int[] alarmOutMask)
    {
        if (config == null)
        {
            return;
        }
        // Follows the same two steps as setRecordMask, for dwAlarmOutMask and abAlarmOutMask.
        StringUtility.intArrayToMask(alarmOutMask, config.stuEventHandler.dwAlarmOutMask);
        config.stuEventHandler.abAlarmOutMask = true;
    }
    
    public void  setAlarmOutLatch(CFG_SHELTER_INFO config, int alarmOutLatch)
    {
        if (config == null)
        {
            return;
        }
        config.stuEventHandler.nAlarmOutLatch= alarmOutLatch;
    }
    
    public void  setSnapEnable(CFG_SHELTER_INFO config, boolean snapEn)
    {
        if (config == null)
        {
            return;
        }
        config.stuEventHandler.bSnapshotEn = snapEn;
    }
 
}
