/*
 * Lazily created singleton wrapping NetSDK mobile-push calls for one logged-in device: capability
 * query, enabling push, adding and deleting a device notification, and two subscribe/unsubscribe
 * pairs. startPushAlarm and stopPushAlarm send serialized JSON requests through
 * TransmitInfoForWeb, while startNewPushAlarm and stopNewPushAlarm fill SDK notify structs. Each
 * pair branches on the input's protocol version: version 1 identifies the subscription by register
 * ID alone, other versions add the app ID. Int-returning methods give 0 on success or the SDK's
 * last error; boolean ones return the SDK's result. The subscription map is copied entry by entry
 * into subscription arrays sized to its entry count.
 */
package com.mm.buss.push;

import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION;
import com.company.NetSDK.NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION;
import com.company.NetSDK.NET_IN_ENABLE_PUSH_MOBILE_PUSHER;
import com.company.NetSDK.NET_IN_GET_MOBILE_PUSHER_CAPS;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY_CFG;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY_CFG_DEL;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY_DEL;
import com.company.NetSDK.NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION;
import com.company.NetSDK.NET_OUT_DELETECFG;
import com.company.NetSDK.NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION;
import com.company.NetSDK.NET_OUT_ENABLE_PUSH_MOBILE_PUSHER;
import com.company.NetSDK.NET_OUT_GET_MOBILE_PUSHER_CAPS;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.logic.utility.StringUtility;
import com.mm.params.F6CommonResponse;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PushConfigServer {
	private static PushConfigServer pushConfigServer;
	
	public static PushConfigServer instance(){
		if(pushConfigServer == null){
			pushConfigServer = new PushConfigServer();
		}
		return pushConfigServer;
	}
	
	/**
	 * 获取能力集	
	 * @return [bEnablePush, bAddNotification, bDelNotification, bSupportPriority]
	 */
    public boolean[] getCaps(long loginHandle){
    	NET_IN_GET_MOBILE_PUSHER_CAPS stuIn = new NET_IN_GET_MOBILE_PUSHER_CAPS();
    	NET_OUT_GET_MOBILE_PUSHER_CAPS stuOut = new NET_OUT_GET_MOBILE_PUSHER_CAPS();
    	
    	boolean bsuccess = INetSDK.GetMobilePusherCaps(loginHandle, stuIn, stuOut, 5000);
    	// The four flags come straight from the output struct in the order the Javadoc lists.
    	if(bsuccess){
    		boolean[] result = {stuOut.bEnablePush, stuOut.bAddNotification, stuOut.bDelNotification, stuOut.bSupportPriority};
    		return result;
    	}else{
    		// A failed call yields four false entries, which looks the same as a device that
    		// reports none of the capabilities.
    		return new boolean[4];
    	}
    }
    
    /**	
     * 启用移动推送	
     */
    public boolean enablePush(long loginHandle, boolean bEnable){
    	NET_IN_ENABLE_PUSH_MOBILE_PUSHER stuIn = new NET_IN_ENABLE_PUSH_MOBILE_PUSHER();
    	stuIn.bEnablePush = bEnable;
    	
    	NET_OUT_ENABLE_PUSH_MOBILE_PUSHER stuOut = new NET_OUT_ENABLE_PUSH_MOBILE_PUSHER();
    	// Passing false in bEnable sends a disable request through the same call; 5000 is the
    	// timeout in milliseconds.
    	boolean bsuccess = INetSDK.EnablePushMobilePusher(loginHandle, stuIn, stuOut, 5000);
    	
    	return bsuccess;
    }
    
    /**	
     * 实现增加移动推送的设备通知功能 
     */
    public boolean addNotification(long loginHandle, IN_PushAlarm inParam){
    	// The subscription array is sized to the map's entry count, so each entry gets exactly one
    	// slot and an empty map gives none.
    	NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION stuIn = new NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION(inParam.mapPushList.size());
    	stuIn.emServerType = 2;
    	stuIn.emPushGatewayType = 4;
    	// The validity period is narrowed to the struct's int field, so a value outside int range
    	// does not survive the cast.
    	stuIn.nPeriodOfValidity = (int) inParam.nPeriodOfValidity;
    	// Every string field below is written into the struct's byte buffers as UTF-8.
    	StringUtility.StringToByteArray(inParam.strRegisterId, "utf-8", stuIn.szRegisterID);
    	StringUtility.StringToByteArray(inParam.strAppID, "utf-8", stuIn.szAppID);
    	StringUtility.StringToByteArray(inParam.strAuthServerAddress, "utf-8", stuIn.szAuthServerAddr);
    	stuIn.nAuthServerPort = inParam.nAuthServerPort;
    	StringUtility.StringToByteArray(inParam.strPushServerAddressMain, "utf-8", stuIn.stuPushServerMain.szAddress);
    	stuIn.stuPushServerMain.nPort = inParam.nPushServerPortMain;
    	StringUtility.StringToByteArray(inParam.strPushServerAddress, "utf-8", stuIn.szPushServerAddr);
    	stuIn.nPushServerPort = inParam.nPushServerPort;
    	StringUtility.StringToByteArray(inParam.strDeveloperEmail, "utf-8", stuIn.szUser);
    	StringUtility.StringToByteArray(inParam.strDevName, "utf-8", stuIn.szDevName);
    	StringUtility.StringToByteArray(inParam.strDevID, "utf-8", stuIn.szDevID);
    	
    	//订阅
    	int i = 0;
    	// Slots are filled in the map's iteration order, so that order decides which subscription
    	// lands in which slot.
    	for(Map.Entry<String, ArrayList<Integer>> entry : inParam.mapPushList.entrySet()){
    		// A key "A&B" gives code "A" and sub-code "B"; a key "A" leaves the sub-code buffer
    		// untouched, and "A&B&C" drops "C".
    		String[] codes = entry.getKey().split("&");
    		StringUtility.StringToByteArray(codes[0], "utf-8", stuIn.pstuSubscribes[i].szCode);
    		if(codes.length > 1){
    			StringUtility.StringToByteArray(codes[1], "utf-8", stuIn.pstuSubscribes[i].szSubCode);
    		}
    		// The channel count must match the number of indexes copied below; a list longer than
    		// nIndexs throws ArrayIndexOutOfBoundsException.
    		// Device-wide types (storage) come with no channel list, as PushSetRequest sends them.
    		if(entry.getValue() != null){
    			stuIn.pstuSubscribes[i].nChnNum = entry.getValue().size();
    			for(int j=0; j<entry.getValue().size(); j++){
    				stuIn.pstuSubscribes[i].nIndexs[j] = entry.getValue().get(j);
    			}
    		}
    		
    		// i stays below the array length because the loop runs once per map entry, the same
    		// count used to size the array.
    		i++;
    	}
    	
    	NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION stuOut = new NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION();
    	
    	boolean bsuccess = INetSDK.AddMobilePusherNotification(loginHandle, stuIn, stuOut, 5000);
    	return bsuccess;
    }
    
    /**
     * 删除移动推送的设备通知功能
     */
    public boolean delNotification(long loginHandle ,IN_PushAlarm inParam){
    	// Removal is identified only by register ID and app ID; the other IN_PushAlarm fields are
    	// ignored here.
    	NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION stuIn = new NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION();
    	StringUtility.StringToByteArray(inParam.strRegisterId, "utf-8", stuIn.szRegisterID);
    	StringUtility.StringToByteArray(inParam.strAppID, "utf-8", stuIn.szAppID);
    	
    	NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION stuOut = new NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION();
    	
    	boolean bsuccess = INetSDK.DelMobilePusherNotification(loginHandle, stuIn, stuOut, 5000);
    	
    	return bsuccess;
    }
    
    /**
     * 调用SDK发起订阅
     */
    public int startPushAlarm(long loginHandle, IN_PushAlarm inParam){
    	// Both request shapes are built up front, but only the one matching nProtocolVersion is
    	// serialized and sent.
    	PushSetRequest request = new PushSetRequest();
    	PushSetRequestCfg requestCfg = new PushSetRequestCfg();
    	F6CommonResponse response = new F6CommonResponse();
    	//开辟一个缓冲区来存放SDK返回的数据，这里开辟完全够用了
    	byte[] response_offer = new byte[10240];
    	// For a version other than 1 or 2 nothing is sent, ret stays false, and the method returns
    	// whatever GetLastError reports.
    	boolean ret = false;
    	if(inParam.nProtocolVersion == 1){//旧版本
    		request.m_registerId = inParam.strRegisterId;
        	request.m_periodOfValidity = inParam.nPeriodOfValidity;
        	request.m_email = inParam.strDeveloperEmail;
        	request.m_passWord = inParam.strDeveloperPassword;
        	request.m_pushList = inParam.mapPushList;
        	request.m_strAuthServerAddr = inParam.strAuthServerAddress;
        	request.m_nAuthServerPort = inParam.nAuthServerPort;
        	request.m_strPushServerAddr = inParam.strPushServerAddress;
        	request.m_strPushServerAddrMain = inParam.strPushServerAddressMain;
        	request.m_nPushServerPort = inParam.nPushServerPort;
        	request.m_nPushServerPortMain = inParam.nPushServerPortMain;
        	request.m_strDevName = inParam.strDevName;
        	request.m_strDevID = inParam.strDevID;
        	// Serialize can return null, which the log line below reports as length 0.
        	byte[] bytes = request.Serialize();
        	Log.e("push", "push request serialized, length: " + (bytes == null ? 0 : bytes.length));
        	// The reply is written into response_offer, and 10000 is the timeout in milliseconds.
        	ret = INetSDK.TransmitInfoForWeb(loginHandle, bytes, response_offer, 10000);
    	}else if(inParam.nProtocolVersion == 2){//新版本
    		// Version 2 adds a config name, the app ID and strNoAnsweredNumbers on top of the
    		// version 1 fields.
    		requestCfg.m_configNmae = inParam.strConfigName;
    		requestCfg.m_registerId = inParam.strRegisterId;
    		requestCfg.m_periodOfValidity = inParam.nPeriodOfValidity;
    		requestCfg.m_email = inParam.strDeveloperEmail;
    		requestCfg.m_passWord = inParam.strDeveloperPassword;
    		requestCfg.m_pushList = inParam.mapPushList;
    		requestCfg.m_strAuthServerAddr = inParam.strAuthServerAddress;
    		requestCfg.m_nAuthServerPort = inParam.nAuthServerPort;
    		requestCfg.m_strPushServerAddr = inParam.strPushServerAddress;
    		requestCfg.m_strPushServerAddrMain = inParam.strPushServerAddressMain;
    		requestCfg.m_nPushServerPort = inParam.nPushServerPort;
    		requestCfg.m_nPushServerPortMain = inParam.nPushServerPortMain;
    		requestCfg.m_strDevName = inParam.strDevName;
        	requestCfg.m_strDevID = inParam.strDevID;
        	requestCfg.m_strAPPID = inParam.strAppID;
        	requestCfg.m_strNoAnsweredNumbers = inParam.strNoAnsweredNumbers;
        	ret = INetSDK.TransmitInfoForWeb(loginHandle, requestCfg.Serialize(), response_offer, 10000);
    	}
    	
    	//解析获得的JSON结果
    	response.Deserialize(response_offer);
    	
    	// The return value depends only on ret, not on the parsed response contents.
    	if(!ret)
    	{
			// The log shows only the low 16 bits of the error, for example 0x80000007 logs 7,
			// while the full value is returned below.
			LogHelper.d("push", "订阅失败，错误码：" + ( INetSDK.GetLastError() & 0xffff ), null);
    		return INetSDK.GetLastError();
    	}else{
    		return 0;
    	}
    }
   
    /**
     * Sends a configManager.deleteConfig JSON request built by PushDelRequest, whose version picks
     * how the config name is formed; returns 0 on success or the SDK's last error.
     */
    public int stopPushAlarm(long loginHandle, IN_PushAlarmStop inParam){
    	F6CommonResponse response = new F6CommonResponse();
    	PushDelRequest request = new PushDelRequest();
    	// 开辟一个缓冲区来存放SDK返回的数据，开辟10K完全够用
    	byte[] response_offer = new byte[10240];
    	// 设置注册ID、APP ID以及协议版本
    	request.m_strRegisterId = inParam.strRegisterID;
    	request.m_strAPPID = inParam.strAppID;
    	request.nProtocolVersion = inParam.nProtocolVersion;
    	// 调用发送数据的函数，将serialize后的请求数据发送出去
    	boolean ret = INetSDK.TransmitInfoForWeb(loginHandle, request.Serialize(), response_offer,10000);
    	// 解析response
    	response.Deserialize(response_offer);
    	// As in startPushAlarm, only the transmit result decides the return value.
    	if(!ret)
    	{
    		return INetSDK.GetLastError();
    	}else{
    		return 0;
    	}
    }
    
    /**
     * 通过网络配置开启推送
     */
    public boolean startNewPushAlarm(long loginHandle, IN_PushAlarm inParam){
    	boolean ret = false;
    	
    	// This counts map entries, one per subscription slot, not channels; each entry's own list
    	// holds that slot's channels.
    	int nChannel = inParam.mapPushList.size();
    	if(inParam.nProtocolVersion == 1){
    		NET_MOBILE_PUSH_NOTIFY push = new NET_MOBILE_PUSH_NOTIFY(nChannel);
    		push.emServerType = 2;
    		push.nPeriodOfValidity = (int) inParam.nPeriodOfValidity;
    		StringUtility.StringToByteArray(inParam.strRegisterId, "utf-8", push.szRegisterID);
    		StringUtility.StringToByteArray(inParam.strAuthServerAddress, "utf-8", push.szAuthServerAddr);
    		push.nAuthServerPort = inParam.nAuthServerPort;
    		StringUtility.StringToByteArray(inParam.strPushServerAddressMain, "utf-8", push.stuPushServerMain.szAddress);
    		push.stuPushServerMain.nPort = inParam.nPushServerPortMain;
    		StringUtility.StringToByteArray(inParam.strPushServerAddress, "utf-8", push.szPushServerAddr);
    		push.nPushServerPort = inParam.nPushServerPort;
    		StringUtility.StringToByteArray(inParam.strDeveloperEmail, "utf-8", push.szUser);
    		StringUtility.StringToByteArray(inParam.strDevName, "utf-8", push.szDevName);
    		StringUtility.StringToByteArray(inParam.strDevID, "utf-8", push.szDevID);
    		
    		int i = 0;
    		for(Map.Entry<String, ArrayList<Integer>> entry : inParam.mapPushList.entrySet()){
    			// Every slot gets the same fixed code; in this path the map key is not read at
    			// all.
    			push.pstuSubscribes[i].nCode = 0x158;
    			
    			// The channel list is wrapped in a JSONArray so getInt can convert each element to
    			// an int.
    			JSONArray array = new JSONArray(entry.getValue());
    			push.pstuSubscribes[i].nChnNum = array.length();
	    		for(int j=0; j<array.length(); j++){
	    			// A failed conversion is logged and leaves that index at its default, and the
	    			// loop continues with the next channel.
	    			try {
						push.pstuSubscribes[i].nIndexs[j] = array.getInt(j);
					} catch (JSONException e) {
						LogHelper.d("push", "解析订阅的通道出错", null);
						e.printStackTrace();
					}
	    		}
	    		i++;
	    	}
    		
    		// The two Integer arguments are SDK outputs that this method never reads; only the
    		// boolean result is returned.
    		ret = INetSDK.SetMobilePushNotify(loginHandle, push, new Integer(0), new Integer(0), 5000);
    		if(!ret){
    			LogHelper.d("push", "SetMobilePushNotify failed", null);
    		}
    	}else if(inParam.nProtocolVersion == 2){
    		NET_MOBILE_PUSH_NOTIFY_CFG pushCfg = new NET_MOBILE_PUSH_NOTIFY_CFG(nChannel);
    		// Version 2 uses server type 3 where version 1 uses 2, and sets a gateway type and app
    		// ID but no main push server or user.
    		pushCfg.emServerType = 3;
    		pushCfg.emPushGatewayType = 4;
	    	pushCfg.nPeriodOfValidity = (int) inParam.nPeriodOfValidity;
	    	StringUtility.StringToByteArray(inParam.strRegisterId, "utf-8", pushCfg.szRegisterID);
	    	StringUtility.StringToByteArray(inParam.strAppID, "utf-8", pushCfg.szAppID);
	    	StringUtility.StringToByteArray(inParam.strAuthServerAddress, "utf-8", pushCfg.szAuthServerAddr);
	    	pushCfg.nAuthServerPort = inParam.nAuthServerPort;
	    	StringUtility.StringToByteArray(inParam.strPushServerAddress, "utf-8", pushCfg.szPushServerAddr);
	    	pushCfg.nPushServerPort = inParam.nPushServerPort;
	    	StringUtility.StringToByteArray(inParam.strDevName, "utf-8", pushCfg.szDevName);
	    	StringUtility.StringToByteArray(inParam.strDevID, "utf-8", pushCfg.szDevID);
	    	// The unanswered-numbers string is written only into the first slot; the guard avoids
	    	// indexing an empty array when the map is empty.
	    	if(nChannel > 0){
	    		StringUtility.StringToByteArray(inParam.strNoAnsweredNumbers, "utf-8", pushCfg.pstuSubscribes[0].szNumber);
	    	}
		    
	    	int i = 0;
	    	for(Map.Entry<String, ArrayList<Integer>> entry : inParam.mapPushList.entrySet()){
	    		// Each entry fills slot i with its code, channel count and indexes.
	    		pushCfg.pstuSubscribes[i].nCode = 0x158;
	    		
	    		// As in the version 1 branch, each entry's list sets the slot's channel count and
	    		// indexes.
	    		JSONArray array = new JSONArray(entry.getValue());
	    		pushCfg.pstuSubscribes[i].nChnNum = array.length();
	    		for(int j=0; j<array.length(); j++){
	    			try {
						pushCfg.pstuSubscribes[i].nIndexs[j] = array.getInt(j);
					} catch (JSONException e) {
						LogHelper.d("push", "解析订阅的通道出错", null);
						e.printStackTrace();
					}
	    		}
	    		
	    		i++;
	    	}
	    	
	    	// An unknown version skips both branches, so ret stays false without any SDK call.
	    	ret = INetSDK.SetMobilePushNotifyCfg(loginHandle, pushCfg, new Integer(0), new Integer(0), 5000);
	    	if(!ret){
	    		LogHelper.d("push", "SetMobilePushNotifyCfg failed", null);
	    	}
    	}
    	
    	return ret;
    }
    
    /**
     * Unlike the start methods, every version other than 1 takes the config path, which deletes by
     * register ID plus app ID.
     */
    public boolean stopNewPushAlarm(long loginHandle, IN_PushAlarmStop inParam){
    	boolean ret = false;
    	if(inParam.nProtocolVersion == 1){
    		NET_MOBILE_PUSH_NOTIFY_DEL stuIn = new NET_MOBILE_PUSH_NOTIFY_DEL();
    		StringUtility.StringToByteArray(inParam.strRegisterID, "utf-8", stuIn.szRegisterID);
    		
    		NET_OUT_DELETECFG stuOut = new NET_OUT_DELETECFG();
    		
    		ret = INetSDK.DelMobilePushNotify(loginHandle, stuIn, stuOut, 5000);
    	}else{
    		// Version 1 deletes by register ID alone, while this path also needs the app ID to
    		// find the entry.
    		NET_MOBILE_PUSH_NOTIFY_CFG_DEL stuIn = new NET_MOBILE_PUSH_NOTIFY_CFG_DEL();
    		StringUtility.StringToByteArray(inParam.strRegisterID, "utf-8", stuIn.szRegisterID);
    		StringUtility.StringToByteArray(inParam.strAppID, "utf-8", stuIn.szAppID);
    		
    		NET_OUT_DELETECFG stuOut = new NET_OUT_DELETECFG();
    		
    		ret = INetSDK.DelMobilePushNotifyCfg(loginHandle, stuIn, stuOut, 5000);
    	}
    	
    	// One log line covers both branches, so it does not say which delete call failed.
    	if(!ret){
    		LogHelper.d("push", "DeleteDevConfig failed", null);
    	}
    	
    	return ret;
    }
    

}
