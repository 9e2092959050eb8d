/*
 * Background write of one config for one channel. doTask passes the input object to
 * CommonConfigServer.setNewDevConfig, which packs it under the command name and sends it.
 * onPostExecute reports only the resulting code to the listener.
 */
package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class SetNewDevConfigTask extends BaseTask {
	private OnSetNewDevConfigResultListener mListener;
	private int mChannelNum;
	private String mCommond;
	private Object mInObject;

	/**
	 * inObject is the input that gets packed and sent to the device.
	 */
	public SetNewDevConfigTask(Device loginDevice, int channelnum, String commond, Object inObject, OnSetNewDevConfigResultListener listener) {
		mChannelNum = channelnum;
		mLoginDevice = loginDevice;
		mCommond = commond;
		mInObject = inObject;
		mListener = listener;
	}

	public interface OnSetNewDevConfigResultListener {
		void OnSetNewDevConfigResult(int result);
	}

	@Override
	protected void onPostExecute(Integer integerResult) {
		if (mListener != null) {
			// Only the code is passed on, so listeners get no channel or object to tell this write
			// apart from others.
			mListener.OnSetNewDevConfigResult(integerResult);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandleResult, String... params) {
		IN_SetNewDevConfig stIn = new IN_SetNewDevConfig();
		stIn.nChannelID = mChannelNum;
		stIn.nCommand = mCommond;
		// The command name decides how the object is packed, so the two must match or packing
		// fails with the SDK's last error.
		stIn.nCommandObject = mInObject;

		OUT_SetNewDevConfig stOut = new OUT_SetNewDevConfig();

		// 0 on success, otherwise the error code
		Integer integerResult = 	CommonConfigServer.instance().setNewDevConfig(loginHandleResult.handle, stIn, stOut) ? 0 : stOut.nErrorCode;
		return integerResult;
	}
}
