/*
 * Renames one channel on a logged-in device through EncodeConfigServer in the background, then
 * hands the return code to a callback once the task finishes. It stores the device in the
 * inherited mLoginDevice field, and doTask receives the login handle as a parameter.
 */
package com.mm.android.direct.remoteconfig.encode;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.encode.EncodeConfigServer;
import com.mm.db.Device;

public class UpdateChannelNameTask extends BaseTask {

	private int channelNum;
	private String channelName;

	private UpdateChannelNameCallback callback;

	public UpdateChannelNameTask(Device device, int channelNum, String channelName, UpdateChannelNameCallback callback) {
		this.mLoginDevice = device;
		this.channelNum = channelNum;
		this.channelName = channelName;
		this.callback = callback;
	}

	@Override
	protected Integer doTask(LoginHandle handle, String... params) {
		// The server's code is returned unchanged. ChannelNameActivity treats 0 as success.
		int ret = EncodeConfigServer.instance().setChannelName(handle.handle, channelNum, channelName);
		return ret;
	}

	@Override
	protected void onPostExecute(Integer ret) {
		// With no callback the result is discarded.
		if (callback != null) {
			callback.OnUpdateChannelNameResult(ret);
		}
	}

	public interface UpdateChannelNameCallback {
		public void OnUpdateChannelNameResult(int ret);
	}

}
