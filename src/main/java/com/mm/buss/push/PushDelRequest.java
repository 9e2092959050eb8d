/*
 * Builds the JSON body of a configManager.deleteConfig call that names the push config to remove,
 * encoded as UTF-8 bytes for TransmitInfoForWeb. Version 1 names the config by register ID alone;
 * any other version appends "+" and the app ID.
 */
package com.mm.buss.push;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushDelRequest json请求序列化规范
 *
 */
public class PushDelRequest {
	// 版本号
	public int nProtocolVersion;

	/**
	 * The no-argument form defaults to version 1; callers set the register ID and app ID fields
	 * afterwards.
	 */
	public PushDelRequest() {
		// 默认版本号
		nProtocolVersion = 1;
	}

	/**
	 * This form leaves m_strAPPID null, so set it before serializing with a version other than 1,
	 * or the name ends in "+null".
	 */
	public PushDelRequest(int nProtocolVersion, String registerId) {
		this.nProtocolVersion = nProtocolVersion;
		m_strRegisterId = registerId;
	}

	// 注册id，
	public String m_strRegisterId;

	// APP ID
	public String m_strAPPID;

	public byte[] Serialize() {
		JSONObject jsonOption = new JSONObject();

		try {
			// 请求json中params内对应的json数据
			JSONObject nameObject = new JSONObject();
			// Version 1 with id "abc" gives params
			// {"name":"MobilePushNotification.abc","options":[]}; with version 2 and app ID "x"
			// the name is "MobilePushNotificationCfg.abc+x".
			if (nProtocolVersion == 1) {
				nameObject.put("name", "MobilePushNotification." + m_strRegisterId);
			} else {
				nameObject.put("name", "MobilePushNotificationCfg." + m_strRegisterId + "+" + m_strAPPID);
			}
			// An empty options array is always included alongside the name.
			nameObject.put("options", new JSONArray());
			// 方法字段
			jsonOption.put("method", "configManager.deleteConfig");
			// json请求中重要的一个字段－－params
			jsonOption.put("params", nameObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A JSON build error returns null rather than a partial body.
			return null;
		}

		// 最终返回的数据一般是utf-8格式的
		try {
			return jsonOption.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when UTF-8 encoding fails, so callers must handle a null result from either
		// failure.
		return null;
	}

}
