/*
 * Background task that writes a caller-supplied motion-detection config to one channel through
 * MotionDetectServer and reports the result code, 0 on success, to an optional listener.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetMotionDetectTask extends BaseTask
{
	private CFG_MOTION_INFO mMotionInfo;
	private OnSetMotionDetectResultListener mListener;
	private int mChannelNum;
	
	public interface OnSetMotionDetectResultListener
	{
		void OnSetMotionDetectResult(int error);
	}
	
	public SetMotionDetectTask(Device loginDevice, int channelNum, CFG_MOTION_INFO motionInfo, OnSetMotionDetectResultListener listener)
	{
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		// Only the reference is stored, so edits made to this object before doTask runs are what
		// get sent.
		mMotionInfo = motionInfo;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) 
	{
		if (mListener != null)
		{
			mListener.OnSetMotionDetectResult(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) 
	{
		// The login handle comes from BaseTask at run time, not from the constructor.
		return MotionDetectServer.instance().setMotionDetectConfig(loginHandle.handle, mChannelNum, mMotionInfo);
	}

}
