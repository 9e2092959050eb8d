/*
 * Background write of one channel's "VideoColor" settings. doTask gives the
 * AV_CFG_ChannelVideoColor to ConfigManager.setNewDevConfig, which packs it into text and sends
 * it. onPostExecute passes the resulting code to the listener.
 */
package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class SetVideoColorTask extends BaseTask {

	private SetVideoColorListener mListener;
	private int mChannelNum;
	private AV_CFG_ChannelVideoColor mVideoColorInfo;

	public SetVideoColorTask(Device loginDevice, int channelNum, AV_CFG_ChannelVideoColor videoColorInfo, SetVideoColorListener listener) {
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		mVideoColorInfo = videoColorInfo;
		mListener = listener;
	}

	public interface SetVideoColorListener {
		void onSetVideoColorListener(int error);
	}

	@Override
	protected void onPostExecute(Integer error) {
		if (mListener != null) {
			mListener.onSetVideoColorListener(error);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandleResult, String... params) {
		IN_SetNewDevConfig stIn = new IN_SetNewDevConfig();
		stIn.nCommand = "VideoColor";
		stIn.nChannelID = mChannelNum;
		stIn.nCommandObject = mVideoColorInfo;

		OUT_SetNewDevConfig stOut = new OUT_SetNewDevConfig();

		ConfigManager fi = ConfigManager.instance();
		boolean setRet = fi.setNewDevConfig(loginHandleResult.handle, stIn, stOut);

		// On failure, nErrorCode holds the SDK's last error if packing failed, or the send's error
		// value if sending failed.
		return (setRet ? 0 : stOut.nErrorCode);
	}
}
