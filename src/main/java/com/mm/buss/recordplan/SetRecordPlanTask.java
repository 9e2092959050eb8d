/*
 * Writes a caller-built record-plan configuration to one channel in the background. doTask passes
 * the BaseTask-supplied login handle, the channel and the config to RecordPlanServer, and
 * onPostExecute reports only the result code to the listener.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetRecordPlanTask extends BaseTask {
	public interface OnSetRecordPlanResultListener {
		public void OnSetRecordPlanResult(int nRet);
	}
	
	private CFG_RECORD_INFO mRecordInfo;
	private OnSetRecordPlanResultListener mListener;
	private int mChannelNum;

	public SetRecordPlanTask(Device mLoginDevice,
			int channelNum,
			CFG_RECORD_INFO config,
			OnSetRecordPlanResultListener listener) {
		this.mLoginDevice = mLoginDevice;
		this.mChannelNum = channelNum;
		// Only the reference is kept and it is read when doTask runs, so any change the caller
		// makes to this object before the task executes is what gets sent.
		this.mRecordInfo = config;
		this.mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		return RecordPlanServer.instance().setRecordPlanConfig(
				loginHandle.handle,	mChannelNum, mRecordInfo);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (null != mListener) {
			mListener.OnSetRecordPlanResult(result);
		}
	}

}
