/*
 * Background read of the "VideoColor" config for one channel. doTask calls
 * ConfigManager.getNewDevConfig, which fetches the device's reply and parses it into the
 * AV_CFG_ChannelVideoColor given to the constructor. onPostExecute then hands the resulting code
 * to the listener.
 */
package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class QueryVideoColorTask extends BaseTask {

	private QueryVideoColorListener mListener;
	private int mChannelNum;
	private AV_CFG_ChannelVideoColor mVideoColorInfo;

	public QueryVideoColorTask(Device loginDevice, int channelNum, AV_CFG_ChannelVideoColor videoColorInfo, QueryVideoColorListener listener) {
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		mVideoColorInfo = videoColorInfo;
		mListener = listener;
	}

	public interface QueryVideoColorListener{
		void onQueryVideoColorListener(int error);
	}

	@Override
	protected void onPostExecute(Integer error) {
		if (mListener != null) {
			mListener.onQueryVideoColorListener(error);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandleResult, String... params) {
		// Parsing needs a target object, so a fresh one is made when none was passed; results
		// written to it stay inside this task.
		if (null == mVideoColorInfo) {
			mVideoColorInfo = new AV_CFG_ChannelVideoColor();
		}

		IN_GetNewDevConfig stIn = new IN_GetNewDevConfig();
		stIn.nStrCommand = "VideoColor";
		stIn.nChannelID = mChannelNum;

		OUT_GetNewDevConfig stOut = new OUT_GetNewDevConfig();
		// outData is the very object the caller passed, so the parse writes straight into it.
		stOut.outData = mVideoColorInfo;

		ConfigManager fi = ConfigManager.instance();
		boolean queryRet = fi.getNewDevConfig(loginHandleResult.handle, stIn, stOut);

		if (!queryRet) { // Query failed, return the error code
			return stOut.nErrorCode;
		}

		return 0;
	}
}
