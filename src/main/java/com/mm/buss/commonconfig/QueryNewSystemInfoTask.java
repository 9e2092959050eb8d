/*
 * Background system-info query for one channel. It has the same shape as GetNewDevConfigTask but
 * calls CommonConfigServer.queryNewSystemInfo. onPostExecute hands the listener the code, the
 * channel number and the object the reply was parsed into.
 */
package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class QueryNewSystemInfoTask extends BaseTask {
	private OnQueryNewSystemInfoResultListener mListener;
	private int mChannelNum;
	private String mCommond;
	private Object mOutObject;

	public QueryNewSystemInfoTask(Device loginDevice, int channelnum, String commond, Object outObject, OnQueryNewSystemInfoResultListener listener) {
		mChannelNum = channelnum;
		mLoginDevice = loginDevice;
		mCommond = commond;
		mOutObject = outObject;
		mListener = listener;
	}

	public interface OnQueryNewSystemInfoResultListener {
		void OnQueryNewSystemInfoResult(int result, int commond, Object outObject);
	}

	@Override
	protected void onPostExecute(Integer integerResult) {
		if (mListener != null) {
			// The result is 0, the SDK's last error when the query failed, or -1 when parsing
			// failed. The channel number fills the commond slot.
			mListener.OnQueryNewSystemInfoResult(integerResult, mChannelNum, mOutObject);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandleResult, String... params) {
		IN_GetNewDevConfig stIn = new IN_GetNewDevConfig();
		// The command string picks what to query, and the channel number goes along with it.
		stIn.nChannelID = mChannelNum;
		stIn.nStrCommand = mCommond;

		OUT_GetNewDevConfig stOut = new OUT_GetNewDevConfig();
		// The parsed data is written into this object, so the caller must pass the type that the
		// command's reply parses into.
		stOut.outData = mOutObject;

		// 0 on success, otherwise the error code
		Integer integerResult = 	CommonConfigServer.instance().queryNewSystemInfo(loginHandleResult.handle, stIn, stOut) ? 0 : stOut.nErrorCode;
		return integerResult;
	}
}
