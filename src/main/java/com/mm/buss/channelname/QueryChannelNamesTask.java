/*
 * Runs the blocking channel name lookup from ChannelNameServer on a background thread and passes
 * the result code and name list to a listener when done. mChannelNum is passed through unchanged:
 * -1 asks for every channel, and any other value asks for that one channel.
 */
package com.mm.buss.channelname;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects channel names for one device in the background and reports them with the device id.
 */
public class QueryChannelNamesTask extends BaseTask {
	private List<String> mChannelNames;

	private int mChannelNum;

	private OnQueryChannelNamesListener mListener;

	public QueryChannelNamesTask(Device loginDevice, int channelNum, OnQueryChannelNamesListener listener) {
		// The list is created here, so the listener always gets a non-null list, which is empty
		// when login fails or no channel is known.
		this.mChannelNames = new ArrayList<String>();
		this.mLoginDevice = loginDevice;
		this.mChannelNum = channelNum;
		this.mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (this.mListener != null) {
			this.mListener.onQueryChannelNamesResult(result, mLoginDevice.getId(), this.mChannelNames);
		}
	}

	@Override
	protected Integer doTask(LoginHandle handle, String... params) {
		return ChannelNameServer.instance().getChannelNames(handle, mChannelNum, mChannelNames);
	}

	public interface OnQueryChannelNamesListener {
		void onQueryChannelNamesResult(int nResult, int deviceId, List<String> channelNames);
	}
}
