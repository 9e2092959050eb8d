/*
 * Singleton that links stored device records to the login layer. Construction registers two relay
 * servers. getLoginParam and getLoginInfo map a device type to login fields. getLoginHandle
 * retries the handle lookup with lower isNetSDKOpt values, then writes the record back with the
 * type implied by the relay that answered. As the LoginManager listener it checks each real login:
 * the vendor filter, the channel names and preview support. It also forwards logout and disconnect
 * events to attached listeners. The static isNetSDKOpt left by getLoginHandle is copied by later
 * getLoginParam calls.
 */
package com.mm.buss.login;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_MULTIPLAY_EN;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.ILoginListener;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginModule implements ILoginListener
	{
		private final static String P2PURL="www.relay-a.example";
		private final static String P2PURL_OVERSEAS="www.relay-b.example";
		private final static String DAHUAURL="www.hostsvc-a.example";
		private final static String QUICKURL="www.hostsvc-b.example";
		private final static String P2P_SERVER_CHINA="www.relaycloud-a.example";
		private final static String P2P_SERVER_OVERSEAS="www.relaycloud-b.example";
		private final static String P2P_SERVER_PASSWORD="<P2P_SERVER_PASSWORD>";
		private final static int P2P_PORT=8800;
		private ArrayList<ILoginStateChangeListener> mListeners;
		private static LoginModule mModule;
		/**
		 * Holds the last option level tried by getLoginHandle: the first of 2, 1, 0 that gave a
		 * handle, or 0 when all three failed.
		 */
		private static int isNetSDKOpt = 2;
		
		/**
		 * Attaches to LoginManager and registers both relay servers with the same password and
		 * port 8800.
		 */
		private LoginModule(){
			LoginManager.instance().attachListener(this);
			mListeners = new ArrayList<ILoginStateChangeListener>();
			INameSolution.instance().AddP2PInfo(P2P_SERVER_CHINA, P2P_SERVER_PASSWORD, P2PURL, P2P_PORT);
			INameSolution.instance().AddP2PInfo(P2P_SERVER_OVERSEAS, P2P_SERVER_PASSWORD, P2PURL_OVERSEAS, P2P_PORT);
		}
		
		public static LoginModule instance(){
			if(mModule == null){
				mModule = new LoginModule();
			}
			return mModule;
		}
		public void attachLoginStateChangeListener(ILoginStateChangeListener listener){
			mListeners.add(listener);
		}
		
		public void detachLoginStateChangeListener(ILoginStateChangeListener listener){
			mListeners.remove(listener);
		}

		/**
		 * The id is resolved through getDeviceByChannelID, so a channel id is expected here.
		 */
		public LoginParam getLoginParam(int deviceId){
			return getLoginParam(DeviceManager.instance().getDeviceByChannelID(deviceId));
		}
		
		/**
		 * Types 0 and 4 log in by serial (the stored ip) and differ only in relay order: overseas
		 * first for 0, China first for 4. Types 1 and 2 use loginType 1 by domain, and type 3 uses
		 * loginType 2. A non-numeric port makes Integer.valueOf throw.
		 */
		public LoginParam getLoginParam(Device device){
			LoginParam param = new LoginParam();
			param.deviceID = String.valueOf(device.getId());
			param.user = device.getUserName();
			param.passWord = device.getPassWord();
			param.port = Integer.valueOf(device.getPort());
			param.isNetSDKOpt = isNetSDKOpt;
			
			switch (device.getDeviceType()) {
			case 0:
				param.loginType = 0;
				param.deviceSequence = device.getIp();				
				param.p2pServer = new String[]{P2P_SERVER_OVERSEAS,P2P_SERVER_CHINA};
				break;
			case 4:
				param.loginType = 0;
				param.deviceSequence = device.getIp();				
				param.p2pServer = new String[]{P2P_SERVER_CHINA,P2P_SERVER_OVERSEAS};
				break;
			case 1:
			case 2:
				param.loginType = 1;
				param.domain = device.getIp();
				break;
			case 3:
				param.loginType = 2;
				param.domain = device.getIp();
				break;
			default:
				break;
			}
			return param;
		}
		
		/**
		 * TLS type 0 turns TLS login on and type 1 turns it off; any other value leaves the
		 * previous setting.
		 */
		public LoginHandle getLoginHandle(Device device){
			
			//判断登录设备是否使用TLS登录
			if(device.getTlsType() == 0){
				INameSolution.instance().setTLSLogin(true);
			}else if(device.getTlsType() == 1){
				INameSolution.instance().setTLSLogin(false);
			}
			
			DeviceLoginInfo info = getLoginInfo(device);
			char[] szDeviedID = new char[256];
			// Tries option level 2, then 1, then 0, stopping at the first non-zero handle; a
			// handle of 0 means failure.
			isNetSDKOpt = 2;
			info.isNetSDKOpt = 2;
			LoginHandle handle = INameSolution.instance().GetDeviceHandle(info, szDeviedID);
			if(handle.handle == 0){
				isNetSDKOpt = 1;
				info.isNetSDKOpt = 1;
				handle = INameSolution.instance().GetDeviceHandle(info, szDeviedID);
			}
			if(handle.handle == 0){
				isNetSDKOpt = 0;
				info.isNetSDKOpt = 0;
				handle = INameSolution.instance().GetDeviceHandle(info, szDeviedID);
			}
			// All three attempts failed, so the failed handle is returned without touching the
			// database.
			if(handle.handle == 0){
				return handle;
			}
			// The returned buffer contains whichever relay server answered. Any unused part of the
			// 256 chars is '\0', and trim removes it before the equals checks below.
			String strIP = new String(szDeviedID).trim();
			// 记录最终登录DDNS或P2P设备的信息,数据库中本地设备的信息
			Device dbDevice = DeviceManager.instance().getDeviceByID(device.getId());
			if (dbDevice == null){
				return handle;
			}
			// 备注名称、密码等信息以用户输入为准,不能被服务器返回的信息覆盖
			dbDevice.setDeviceName(device.getDeviceName());
			dbDevice.setIp(device.getIp());
			dbDevice.setPort(device.getPort());
			dbDevice.setUserName(device.getUserName());
			dbDevice.setPassWord(device.getPassWord());
			dbDevice.setPreviewType(device.getPreviewType());
			dbDevice.setTlsType(device.getTlsType());
			dbDevice.setPlaybackType(device.getPlaybackType());
			
			// 根据名称服务器返回的信息,修改数据库中本地设备的类型
			if (P2P_SERVER_OVERSEAS.equals(strIP)){
				// An answer from the overseas relay stores type 0 and one from the China relay
				// stores type 4, so the next login tries the answering relay first. Any other
				// answer leaves the type unchanged.
				dbDevice.setDeviceType(0);
			}else if(P2P_SERVER_CHINA.equals(strIP)){
				dbDevice.setDeviceType(4);
			}
			// 再次更新设备信息
			DeviceManager.instance().updateDevice(dbDevice);
			// 写入登录缓存
			INameSolution.instance().updatePreLoginDevice(getLoginInfo(dbDevice));
			
			return handle;
		}
		
		/**
		 * Uses the same type mapping as getLoginParam, and also sets domain to the relay URL for
		 * types 0 and 4. isNetSDKOpt is left for getLoginHandle to set.
		 */
		public DeviceLoginInfo getLoginInfo(Device device){
			DeviceLoginInfo info = new DeviceLoginInfo();
			info.deviceID = String.valueOf(device.getId());
			info.user = device.getUserName();
			info.passWord = device.getPassWord();
			info.port = Integer.valueOf(device.getPort());

			switch (device.getDeviceType()) {
			case 0:
				info.LoginDeviceType = 0;
				info.deviceSequence = device.getIp();					
				info.p2pServer = new String[]{P2P_SERVER_OVERSEAS,P2P_SERVER_CHINA};
				info.domain = P2PURL_OVERSEAS;
				break;
			case 4:
				info.LoginDeviceType = 0;
				info.deviceSequence = device.getIp();					
				info.p2pServer = new String[]{P2P_SERVER_CHINA,P2P_SERVER_OVERSEAS};
				info.domain = P2PURL;
				break;
			case 1:
			case 2:
				info.LoginDeviceType = 1;
				info.domain = device.getIp();
				break;
			case 3:
				info.LoginDeviceType = 2;
				info.domain = device.getIp();
				break;
			default:
				break;
			}
			
			return info;
		}
		
		
		public void logOut(int deviceID){
			LoginManager.instance().logout(String.valueOf(deviceID));
		}
		
		public void logOutAll(){
			LoginManager.instance().logoutAllDevice();
		}
		
		
		/**
		 * Returns true when the device should be rejected. Identifier "KL" never rejects, and a
		 * failed version query (code 15, 5000 ms) also does not reject. Type 26 is always
		 * rejected. For the listed types, a software version containing "KL" rejects and
		 * identifier "DH" accepts. Otherwise, if getIsIdentifier is not "true" the device is
		 * accepted, and if it is, the device is rejected unless the version contains the
		 * identifier. Other types are accepted.
		 */
		public static boolean filtrateDevice(LoginHandle handle, StringBuffer strDevType){
			String identifier = OEMMoudle.instance().getIdentifier();
			if("KL".equals(identifier))
			{
				return false;
			}
			SDKDEV_VERSION_INFO pDerInfo = new SDKDEV_VERSION_INFO();
			if(!INetSDK.QueryDevState(handle.handle, 15, pDerInfo, 5000)){
				return false;
			}
			String szDevType = StringUtility.byteArray2String(pDerInfo.szDevType);
			strDevType.append(szDevType);
			// dvrType is recorded only for device types 31 and 46.
			if(pDerInfo.byDevType == 31||pDerInfo.byDevType == 46)
				handle.dvrType = pDerInfo.byDevType;
			
			switch (pDerInfo.byDevType) {
			case 26:
				return true;
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 25:
			case 27:
			case 28:
			case 31:
			case 32:
			case 42:
			case 43:
			case 46:
				String SoftwareVersion = StringUtility.byteArray2String(pDerInfo.szSoftWareVersion);
				if ( SoftwareVersion.contains("KL") ){
					return true;
				}else if("DH".equals(identifier)){
					return false;
				}else{
					if(!Boolean.parseBoolean(OEMMoudle.instance().getIsIdentifier())){
						return false;
					}
					return !SoftwareVersion.contains(identifier);
				}
			default:
				break;
			}
			
			return false;
		}

		/**
		 * For 3 channels the names are "<default> 01" to "<default> 03". They are written only
		 * when the stored count differs. A single-channel device gets its VTO flag set to 1 when
		 * the type string contains "VTO", else 0.
		 */
		private void updateChannelInfo(LoginHandle handle, String strDevType){
			int nVTOCount = (strDevType.contains("VTO"))? 1:0;

			int channelCount = handle.channelNumber;
			if (channelCount <= 0){
				return;
			}

			String channelNames[] = new String[channelCount];
			for(int i = 0; i < channelNames.length; ++i){
				channelNames[i] = String.format(Locale.US, "%s %02d",OEMMoudle.instance().getDefaultChnName(), i+1);
			}

			Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(handle.deviceId));
			if(device == null){
				return;
			}
			
			if(device.getChannelCount() != channelCount){
				//如果设备更新、设备通道数与sdk获取的通道数量不一致，进行通道信息数据库更新
				ChannelManager.instance().updateChannelNames(Integer.valueOf(handle.deviceId), channelNames);
			}

			//单通道设备更新门口机标记
			if(channelCount == 1){
				DeviceManager.instance().updateDeviceAboutVTO(nVTOCount, Integer.valueOf(handle.deviceId));
				ChannelManager.instance().updateChannelVTO(nVTOCount, Integer.valueOf(handle.deviceId), 0);
			}
		}
		
		/**
		 * Queries code 257 with a 5000 ms timeout, and nEnable above 0 means preview is supported.
		 * Only a change is saved, and then the zero channel is inserted using the stored channel
		 * count.
		 */
		private void updatePreviewChannel(LoginHandle handle){
			Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(handle.deviceId));
			if (device == null) return ;
			
			boolean bFlag = device.isSupportPreview();
			int nPreviewCount = device.getChannelCount();
			
			//获取多媒体配置信息
			SDK_MULTIPLAY_EN multiInfo = new SDK_MULTIPLAY_EN();
			if(!INetSDK.QuerySystemInfo(handle.handle, 257, multiInfo, 5000)){
				return;
			}

			//是否支持远程预览
			bFlag = (multiInfo.nEnable > 0)? true:false;
			
			if(device.isSupportPreview() != bFlag){
				//如果设备更新、设备是否支持预览状态与sdk获取状态不一致，进行通道信息数据库更新
				device.setSupportPreview(bFlag);
				DeviceManager.instance().updateDevice(device);	
				ChannelManager.instance().insertZeroChannel(device, nPreviewCount);
			}
		}
		
		/**
		 * loginType 4 queries the China relay URL, 1 and 2 the two host services, and any other
		 * value (including 0) the overseas relay. loginType is passed on as the parser's
		 * deviceType.
		 */
		public int getDeviceListByAccount(String account, String passWord, int loginType, List<Device> list){
			String domain = P2PURL_OVERSEAS;
			switch (loginType) {
			
			case 4:
				domain = P2PURL;
				break;
			case 1:
				domain = QUICKURL;	
				break;
			case 2:
				domain = DAHUAURL;
				break;
			default:
				break;
			}
			String strResult = INameSolution.instance().GetDeviceList(domain, account, passWord);
			return DeviceListParse.instance().parseListStr(strResult, list, loginType);
		}

		/**
		 * Records of type 1 skip all checks. A non-numeric deviceId is printed and the checks go
		 * on. A rejected device gets a custom error code and false, and errorCode -1 also gives
		 * false.
		 */
		@Override
		public boolean onDeviceRealLogin(LoginInfo info, LoginHandle handle, String nDeviceVersion) {
			try {
				
				Device device = DeviceManager.instance().getDeviceByID(
						Integer.valueOf(info.deviceId));

				if (device != null && device.getType() == 1) {
					return true; 	//此类设备不需要查询设备信息
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			StringBuffer strDevType = new StringBuffer();
			boolean re = filtrateDevice(handle, strDevType);

			if (re) {
				handle.errorCode = -2147483569; // 自定义错误码
				return false;
			}
			if (handle.errorCode == -1) {
				return false;
			}
			// 更新通道信息
			updateChannelInfo(handle, strDevType.toString());
			// 更新数据库设备可预览状态及通道信息
			updatePreviewChannel(handle);
			
			return true;
		}

		@Override
		public void onBeforeLogout(String deviceID) {
			// Null entries in the listener list are skipped; the same applies to disconnect events
			// below.
			for(ILoginStateChangeListener listener : mListeners){
				if(listener != null)
					listener.onBeforeLogout(deviceID);
			}
		}

		@Override
		public void onDisConnect(String deviceID, int connectInfo,
				String logoutInfo) {
			for(ILoginStateChangeListener listener : mListeners){
				if(listener != null)
					listener.onDisconnect(deviceID,connectInfo,logoutInfo);
			}
		}
	}
