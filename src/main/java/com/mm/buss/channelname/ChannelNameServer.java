/*
 * Collects channel names and counts channels for a logged-in device. The async getChannelNames
 * only starts a QueryChannelNamesTask, whose background work calls the blocking getChannelNames.
 * That method first tries one bulk query into a buffer of 32 bytes per channel; if the bulk query
 * fails, it asks for each channel's ChannelTitle config one by one. getChannelCount chooses among
 * a product definition query, a device config query and a device state query.
 */
package com.mm.buss.channelname;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEV_CHN_COUNT_INFO;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

import java.util.List;

public class ChannelNameServer {

	private static ChannelNameServer mInstance;

	public static ChannelNameServer instance() {
		if (mInstance == null) {
			mInstance = new ChannelNameServer();
		}
		return mInstance;
	}

	public void getChannelNames(Device loginDevice, int channelNum, QueryChannelNamesTask.OnQueryChannelNamesListener listener) {
		new QueryChannelNamesTask(loginDevice, channelNum, listener).execute();
	}

	/**
	 * 获取通道名,此函数阻塞调用
	 * @return 错误码
	 */
	public int getChannelNames(LoginHandle loginHandle,int channelNum, List<String> channelNames) {

		// With no known channels nothing is read, -1 is returned and the list is left untouched.
		if (loginHandle.channelNumber <= 0) {
			return -1;
		}

		int nIndex=0;
		if(channelNum == -1)// 获取所有通道名
		{
			nIndex = 0;
		}
		else
		{	// 获取指定通道
			// A single channel reads slot channelNum only, and maxCount is channelNum + 1, so this
			// loop adds one name. For channelNum 2 they are 2 and 3.
			nIndex = channelNum;
		}
		
		int maxCount = channelNum == -1 ? loginHandle.channelNumber : channelNum + 1;
		// For a channelNumber of 4 the buffer is 128 bytes, and channel 2's name sits at bytes 64
		// to 95.
		int bufSize = loginHandle.channelNumber * 32;
		byte[] channelNameBuf = new byte[bufSize];
		if (INetSDK.QueryChannelName(loginHandle.handle, channelNameBuf, bufSize, 5000 )) {
			String name;
			for(; nIndex < maxCount; nIndex++) {
				// 通道名
				byte[] name_org = new byte[32];
				System.arraycopy(channelNameBuf, nIndex * 32, name_org, 0, 32);
				name=StringUtility.byteArray2String(name_org);
				channelNames.add(name);
			}
		} else {
			for(; nIndex < maxCount; nIndex++) {
				IN_GetNewDevConfig inParam=new IN_GetNewDevConfig();
				inParam.nStrCommand="ChannelTitle";
				inParam.nChannelID=nIndex;
				OUT_GetNewDevConfig outParam=new OUT_GetNewDevConfig();
				AV_CFG_ChannelName outData=new AV_CFG_ChannelName();
				outParam.outData=outData;

				// A failed channel adds null rather than being skipped, so list positions still
				// follow channel order from nIndex. The method returns 0 even when some entries
				// are null.
				if(ConfigManager.instance().getNewDevConfig(loginHandle.handle,inParam, outParam)){
					channelNames.add(StringUtility.byteArray2String(outData.szName));
				}else {
					channelNames.add(null);
				}
			}
		}
		return 0;
	}

	/**
	 * 获取通道数（包含数字通道数）
	 * @return 通道数,失败返回0
	 */
	public int getChannelCount(LoginHandle loginHandle) {
		int channelCount = 0;

		// Only the low eight bits of channelNumber are compared.
		if ((loginHandle.channelNumber & 0xff) == 255) { // 通道数为255时通过产品定义查询通道数
			SDK_PRODUCTION_DEFNITION production = new SDK_PRODUCTION_DEFNITION();
			if (INetSDK.QueryProductionDefinition(loginHandle.handle, production, 5000)) {
				channelCount = production.nVideoInChannel + production.nMaxRemoteInputChannels;
			}
			return channelCount;
		}

		IN_GetDevConfig inParam=new IN_GetDevConfig();
		inParam.nCommand= 1;
		inParam.nChannelID=0;
		OUT_GetDevConfig outParam=new OUT_GetDevConfig();
		Class[] classes= new Class[]{SDKDEV_SYSTEM_ATTR_CFG.class};
		outParam.outData=new Object[classes.length];
		outParam.outData[0]= new SDKDEV_SYSTEM_ATTR_CFG();
		if (ConfigManager.instance().getDevConfig(loginHandle.handle, inParam, outParam)) {
			// Masking with 0xff gives a value from 0 to 255, so a byte holding -1 reads as 255
			// rather than a negative count.
			channelCount = ((SDKDEV_SYSTEM_ATTR_CFG)outParam.outData[0]).byVideoCaptureNum & 0xff;
		}else
		{
			NET_DEV_CHN_COUNT_INFO stuChn = new NET_DEV_CHN_COUNT_INFO();
			if (INetSDK.QueryDevState(loginHandle.handle, 82, stuChn, 5000)) { // 若从getDevConfig获取不到最大视频通道数,则调用QueryDevState查询获取
				channelCount = stuChn.stuVideoIn.nMaxTotal;
			}
		}
		// 0 is returned when every query fails.
		return channelCount;
	}
}
