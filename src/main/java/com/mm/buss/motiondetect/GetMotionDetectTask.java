/*
 * Fetches one channel's motion-detection config and the device's alarm-output count in the
 * background, then hands both to an optional listener. doTask keeps the login handle, queries the
 * alarm-output count through the SDK, and passes the config fetch to MotionDetectServer, whose
 * code becomes the task result. onPostExecute then reports that code with the stored handle, the
 * count and the config object.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class GetMotionDetectTask extends BaseTask
{
	private CFG_MOTION_INFO mMotionInfo;
	private OnGetMotionDetectResultListener mListener;
	private int mChannelNum;
	private Integer mAlarmOutCount;
	
	private LoginHandle mLoginHandle;
	
	public interface OnGetMotionDetectResultListener
	{
		void OnGetMotionDetectResult(int error, LoginHandle loginHandle, int alarmOutCount, CFG_MOTION_INFO motionInfo);
	}
	
	public GetMotionDetectTask(Device loginDevice, int channelNum, OnGetMotionDetectResultListener listener)
	{
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		mListener = listener;
		// Allocated here because getMotionDetectConfig writes into the caller's object; this same
		// instance reaches the listener.
		mMotionInfo = new CFG_MOTION_INFO();
		mAlarmOutCount = new Integer(0);
	}

	@Override
	protected void onPostExecute(Integer result) 
	{
		if (mListener != null)
		{
			mListener.OnGetMotionDetectResult(result, mLoginHandle, mAlarmOutCount, mMotionInfo);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params)
	{
		// Kept in a field so onPostExecute can pass the handle back to the listener.
		mLoginHandle = loginHandle;
		// query the alarm output count
		if(!INetSDK.QueryIOControlState(mLoginHandle.handle, 2, null, mAlarmOutCount, 5000)){
			// A failed query makes the listener receive 0 outputs; the config fetch below still
			// runs either way.
			mAlarmOutCount = 0;
		}
		
		// Only this code decides the task result; a failed alarm-output query does not change it.
		return MotionDetectServer.instance().getMotionDetectConfig(mLoginHandle.handle, mChannelNum, mMotionInfo);
	}
}
