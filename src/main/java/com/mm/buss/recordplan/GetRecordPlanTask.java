/*
 * Fetches the record-plan configuration of one channel off the UI thread. BaseTask supplies a
 * login handle to doTask, which has RecordPlanServer fill mRecordInfo. onPostExecute then hands
 * the result code and that same object to the listener.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class GetRecordPlanTask extends BaseTask {
	public interface OnGetRecordPlanResultListener {
		public void OnGetRecordPlanResult(int nRet, CFG_RECORD_INFO out);
	}
	
	private CFG_RECORD_INFO mRecordInfo;
	private OnGetRecordPlanResultListener mListener;
	private int mChannelNum;

	public GetRecordPlanTask(Device mLoginDevice,
			int channelNum,
			OnGetRecordPlanResultListener listener) {
		this.mLoginDevice = mLoginDevice;
		this.mChannelNum = channelNum;
		this.mListener = listener;
		// Created up front so doTask has an object for the server to fill. The listener gets this
		// instance whatever the result code, so callers should check nRet before reading it.
		mRecordInfo = new CFG_RECORD_INFO();
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		return RecordPlanServer.instance().getRecordPlanConfig(
				loginHandle.handle, mChannelNum, mRecordInfo);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (null != mListener) {
			mListener.OnGetRecordPlanResult(result, mRecordInfo);
		}
	}

}
