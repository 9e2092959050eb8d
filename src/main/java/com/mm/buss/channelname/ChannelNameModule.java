package com.mm.buss.channelname;

import com.mm.Component.Login.LoginHandle;
import com.mm.db.Device;

import java.util.List;

/**
 * Thin facade forwarding channel name requests to ChannelNameServer.
 */
public class ChannelNameModule {


	private static ChannelNameModule mModule;

	private ChannelNameModule() {

	}

	public static synchronized ChannelNameModule instance() {
		if (mModule == null) {
			mModule = new ChannelNameModule();
		}

		return mModule;
	}

	/**
	 * 获取通道名
	 * @param loginDevice	设备
	 * @param channelNum	-1 获取全部
	 * @param listener	结果回调
	 */
	public void getChannelNamesAsync(Device loginDevice, int channelNum, QueryChannelNamesTask.OnQueryChannelNamesListener listener) {
		// Asynchronous; the listener receives the names once the background task completes.
		ChannelNameServer.instance().getChannelNames(loginDevice, channelNum, listener);
	}
	
	/**
	 * 同步获取通道名
	 * @param loginHandle	设备
	 * @param channelNum	-1 获取全部
	 * @param channelNames	通道名
	 * @return 错误码
	 */
	public int getChannelNames(LoginHandle loginHandle,int channelNum, List<String> channelNames)
	{
		// Blocks until done; must not run on the UI thread. Names are appended to channelNames.
		return ChannelNameServer.instance().getChannelNames(loginHandle,channelNum,channelNames);
	}

}
