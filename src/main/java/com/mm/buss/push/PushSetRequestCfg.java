/*
 * Builds the same configManager.setConfig request as PushSetRequest, but for the
 * MobilePushNotificationCfg table and with more settings, then encodes it as UTF-8 JSON. The table
 * key is m_configNmae rather than the register ID, which is sent inside the settings as RegisterID
 * together with AppID. Callers set the public fields and then call Serialize. A missed-call number
 * string is attached only to subscriptions whose code is CallNoAnswered.
 */
package com.mm.buss.push;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSetRequestCfg {
	public String m_configNmae;
	public String m_registerId;
	public long m_periodOfValidity; 			/* 有效期 */
	public String m_email;	   	   		/* 邮箱地址 */
	public String m_passWord;
	/**
	 * Same format as in PushSetRequest: "code" or "code&subcode" mapped to an index list or null.
	 */
	public HashMap<String, ArrayList<Integer>> m_pushList = new HashMap();
	public String m_strAuthServerAddr;
	public int m_nAuthServerPort;
	public String m_strPushServerAddr;
	public int m_nPushServerPort;
	public String m_strPushServerAddrMain;
	public int m_nPushServerPortMain;
	public String m_strDevName;				//设备名称
	public String m_strDevID;				//设备ID
	public String m_strAPPID;     			//应用ID
	public String m_strNoAnsweredNumbers; 		//未接听号码字符串
	public PushSetRequestCfg()
	{
		
	}
	/**
	 * Keeps a reference to the given map. It leaves m_configNmae, m_strAPPID and
	 * m_strNoAnsweredNumbers unset, and m_configNmae has to be assigned separately because
	 * Serialize uses it as the table key.
	 */
	public PushSetRequestCfg(String registerId, long PeriodOfValidity, String email, String passWord, HashMap<String, ArrayList<Integer>> list)
	{
		
		m_registerId = registerId;
		m_periodOfValidity = PeriodOfValidity;
		m_email = email;
		m_passWord = passWord;
		m_pushList = list;
	}

	/**
	 * Returns null instead of bytes when JSON building or UTF-8 encoding fails.
	 */
	public byte[] Serialize()
	{
		JSONObject jsonObjGP = new JSONObject();
		try {
			JSONObject params = new JSONObject();
			params.put("ServerType", "Android");
			params.put("PeriodOfValidity", m_periodOfValidity);
			params.put("AuthServerAddr", m_strAuthServerAddr);
			params.put("AuthServerPort", m_nAuthServerPort);
			params.put("PushServerAddr", m_strPushServerAddr);
			params.put("PushServerPort", m_nPushServerPort);
			JSONObject nObj = new JSONObject();
			nObj.put("Address", m_strPushServerAddrMain);
			nObj.put("Port", m_nPushServerPortMain);
			params.put("PushServerMain", nObj);
			
		    params.put("User",  m_email);
		    params.put("Password", m_passWord);
		    params.put("Certificate", "");
		    params.put("SecretKey", "");
		    params.put("DevName", m_strDevName);
		    params.put("DevID", m_strDevID);
		    params.put("RegisterID", m_registerId);//增加注册ID
			params.put("AppID", m_strAPPID);
			
			JSONArray nArray = new JSONArray();
			
			Iterator iter = m_pushList.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				Object value = entry.getValue();

				JSONObject nSub = new JSONObject();
				String[] strList = key.toString().split("&");
				nSub.put("Code", strList[0]);
				if(strList.length > 1)
				{
					nSub.put("SubCode", strList[1]);
				}
				else {
					nSub.put("SubCode", JSONObject.NULL);
				}

				if (value == null)
				{
					// With org.json, put with null removes the key, so no Indexs field is written
					// for a null list.
					nSub.put("Indexs", null);
				}
				else {
					ArrayList<Integer> nList = (ArrayList<Integer>) value;
					nSub.put("Indexs", new JSONArray(nList));
				}
				// Only the code part is compared, so both "CallNoAnswered" and "CallNoAnswered&x"
				// get a Number object. Each such entry holds the same m_strNoAnsweredNumbers
				// string.
				if(strList[0].equals("CallNoAnswered"))
				{
					//未接来电 增加未接来电号码
					JSONObject nObjNumber = new JSONObject();
					nObjNumber.put("Number", m_strNoAnsweredNumbers);
					nSub.put("CallNoAnswered", nObjNumber);
				}
				nArray.put(nSub);
			}
			params.put("Subscribes", nArray);
			
			JSONObject table = new JSONObject();
			table.put(m_configNmae, params);
			
			JSONObject tableLast = new JSONObject();
			tableLast.put("table", table);
			tableLast.put("name","MobilePushNotificationCfg");
			tableLast.put("channel", -1);
			
			jsonObjGP.put("method","configManager.setConfig");
			jsonObjGP.put("params", tableLast);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		byte[] buff = null;
		try {
			buff = jsonObjGP.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return buff;
		
	}
}
