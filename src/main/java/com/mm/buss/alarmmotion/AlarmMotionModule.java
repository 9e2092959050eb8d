/*
 * Singleton facade for reading and writing the alarm-input configuration of a device channel. The
 * async methods start a task with the module itself as listener. The module forwards each result
 * to whatever AlarmMotionCallBack is set at the moment the result arrives. getAlarmMotionInfo
 * instead reads the configuration synchronously on the calling thread through AlarmMotionServer.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.db.Device;

/**
 * 	报警布防模块
 *
 */
public class AlarmMotionModule implements GetAlarmMotionInfoTask.OnGetAlarmInfoResultListener,SetAlarmMotionInfoTask.OnSetAlarmInfoResultListener {
	
	private static AlarmMotionModule mManager;
	/**
	 * Only one callback is held, so setting a new one replaces the old one, and the new one also
	 * receives results of tasks already running.
	 */
	private AlarmMotionCallBack mCallBack = null;
	
	public synchronized static AlarmMotionModule instance() {
		if (mManager == null)
			mManager = new AlarmMotionModule();
		return mManager;
	}

	public void setCallback(AlarmMotionCallBack callBack){
		this.mCallBack = callBack;
	}

	public interface AlarmMotionCallBack{
		void onGetAlarmInfoConfig(int error, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_ALARMIN_INFO alarmInfo);
		void onSetAlarmInfoConfig(int error);
	}

	public void getAlarmMotionInfoAsync(Device device,int channelNum) {
		new GetAlarmMotionInfoTask(device, channelNum,this).execute();
	}

	public int getAlarmMotionInfo(CFG_ALARMIN_INFO info, Device device, int channelNum)
	{
		// Returns 0 on success or an error code; info is filled in place.
		return AlarmMotionServer.instance().getAlarmInfo(info, device, channelNum);
	}

	/**
	 * 设置报警信息，结果通过回调返回
	 */
	public void setAlarmMotionInfo(Device device,int channelNum,CFG_ALARMIN_INFO info){
		new SetAlarmMotionInfoTask(device, channelNum, info, this).execute();
	}

	@Override
	public void OnSetAlarmInfoResult(int error) {
		if(this.mCallBack!=null){
			this.mCallBack.onSetAlarmInfoConfig(error);
		}
	}

	@Override
	public void OnGetGetAlarmInfoResult(int error, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_ALARMIN_INFO alarmInfo) {
		if(this.mCallBack!=null){
			this.mCallBack.onGetAlarmInfoConfig(error,loginHandle,alarmInCount,alarmOutCount,alarmInfo);
		}
	}
}
