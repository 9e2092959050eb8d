/*
 * Background fetch of a named config for one channel. doTask calls
 * CommonConfigServer.getNewDevConfig, which parses the device's reply into the caller's object.
 * onPostExecute then reports the code, the channel number and that same object to the listener.
 */
package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class GetNewDevConfigTask extends BaseTask {
	private OnGetNewDevConfigResultListener mListener;
	private int mChannelNum;
	private String mCommond;
	private Object mOutObject;

	public GetNewDevConfigTask(Device loginDevice, int channelnum, String commond, Object outObject, OnGetNewDevConfigResultListener listener) {
		mChannelNum = channelnum;
		mLoginDevice = loginDevice;
		mCommond = commond;
		mOutObject = outObject;
		mListener = listener;
	}

	public interface OnGetNewDevConfigResultListener {
		void OnGetNewDevConfigResult(int result, int commond, Object outObject);
	}

	@Override
	protected void onPostExecute(Integer integerResult) {
		if (mListener != null) {
			// The channel number is reported in the listener's commond slot, so callers can tell
			// concurrent fetches apart by channel.
			mListener.OnGetNewDevConfigResult(integerResult, mChannelNum, mOutObject);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandleResult, String... params) {
		IN_GetNewDevConfig stIn = new IN_GetNewDevConfig();
		stIn.nChannelID = mChannelNum;
		stIn.nStrCommand = mCommond;

		OUT_GetNewDevConfig stOut = new OUT_GetNewDevConfig();
		// The caller's object is the parse target, so its type must match what the command's reply
		// parses into.
		stOut.outData = mOutObject;

		// 0 on success, otherwise the error code
		Integer integerResult = 	CommonConfigServer.instance().getNewDevConfig(loginHandleResult.handle, stIn, stOut) ? 0 : stOut.nErrorCode;
		return integerResult;
	}
}
