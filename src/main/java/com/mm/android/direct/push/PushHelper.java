/*
 * Builds the alarm-push subscription for a device and sends it to the device through
 * PushConfigServer, and can also cancel it. The Firebase token becomes the register ID.
 * getPushMap, getVTOPushMap or getDoorPushMap supply the map of event types to channel numbers.
 * The startPushAlarm variants then fill an IN_PushAlarm with the register ID, push server
 * addresses and device identity. The single shared instance holds one Event, which onRegisterId
 * signals.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.c2dm.C2DMRegisterListenter;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushHelper implements C2DMRegisterListenter {
	/**
	 * Sender ID and API key come from OEMConfig once, when the class loads; APIKEY is sent in
	 * every request as strDeveloperEmail.
	 */
	private static final String SENDER_ID = OEMConfig.instance().getSender_ID();
	private static final String APIKEY = OEMConfig.instance().getApiKey();
	private static final String PUSH_SERVER_ADDRESS = "https://fcm.googleapis.com/fcm/send";
	private static final String PUSH_SERVER_ADDRESS_MAIN = "https://fcm.googleapis.com/fcm/send";
	/**
	 * Replaces both server addresses when getCaps reports caps[3] as false.
	 */
	private static final String PUSH_SERVER_DAHUA_ADDRESS = "https://push.vendor.example/fcm/send";

	public static final String PUSH_TYPE_RROFILEALARM_TRANSMIT = "ProfileAlarmTransmit";
	private static final String PUSH_TYPE_NOANSWER_CALL = "NoAnswerCall";
	private static final String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";
	private static final String PUSH_TYPE_VIDEO_BLIND = "VideoBlind";
	private static final String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";
	private static final String PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist";
	private static final String PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";
	private static final String PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";
	private static final String PUSH_TYPE_CALL_NOANSWERED = "CallNoAnswered";
	private static final String PRETIME = "time";

	private static final String PRENOTICEREPUSH = "notice_repush";

	/**
	 * Order matters: getPushMap treats indices 0 to 3 as per-channel types and indices 4 to 6 (the
	 * storage types) as device-wide.
	 */
	private static final String PUSHTYPE[] = { PUSH_TYPE_VIDEO_MOTION, PUSH_TYPE_VIDEO_BLIND, PUSH_TYPE_ALARM_LOCAL,
			PUSH_TYPE_NOANSWER_CALL, PUSH_TYPE_STORAGE_NOT_EXIST, PUSH_TYPE_STORAGE_LOW_SPACE,
			PUSH_TYPE_STORAGE_FAILURE };

	private static PushHelper pushHelper;
	/**
	 * Starts unset; onRegisterId sets it and wakes one thread waiting on it.
	 */
	private Event mEvent = new Event(false);

	/**
	 * Lazily creates the shared instance; synchronized so that concurrent first calls build only
	 * one.
	 */
	public static synchronized PushHelper instance() {
		if (pushHelper == null) {
			pushHelper = new PushHelper();
		}
		return pushHelper;
	}

	/**
	 * The Context argument is not used; the token comes from the Firebase instance ID.
	 */
	public String getRegisterID(Context context) {
		return FirebaseInstanceId.getInstance().getToken();
	}

	/**
	 * Joins the stored push items of one device with its channels, matching item channel IDs to
	 * Channel.getId() and recording Channel.getNum(). Example: an item of type "VideoMotion" for
	 * channel row 12, where row 12 has number 3, gives VideoMotion -> [3]. A device with no
	 * matching items gives an empty map.
	 */
	public HashMap<String, ArrayList<Integer>> getPushMap(int mDeviceId) {
		List<Channel> channels = ChannelManager.instance().getChannelsByDid(mDeviceId);
		List<PushItem> items = PushManager.instance().getPushItemsByDid(mDeviceId);
		HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
		for (int i = 0; i < PUSHTYPE.length; i++) {
			// storage types are device-wide and carry no channel list
			if (i > 3) {
				// Any single item of the type is enough; the value is null rather than a list.
				for (PushItem item : items) {
					if (item.getType().equals(PUSHTYPE[i])) {
						pushMap.put(PUSHTYPE[i], null);
						break;
					}
				}
				continue;
			}
			// For per-channel types, every item of the type adds one entry per channel whose ID
			// matches, so duplicate items give duplicate numbers.
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (PushItem item : items) {
				if (item.getType().equals(PUSHTYPE[i])) {
					for (Channel channel : channels) {
						if (channel.getId() == item.getChannelId()) {
							list.add(channel.getNum());
						}
					}
				}
			}
			// Types with no matched channel are left out of the map, not mapped to an empty list.
			if (list.size() > 0) {
				pushMap.put(PUSHTYPE[i], list);
			}
		}

		// Logging only; null values are shown as an empty list, and the returned map is not
		// changed.
		for (Map.Entry<String, ArrayList<Integer>> entry : pushMap.entrySet()) {
			String pushType = entry.getKey();
			ArrayList<Integer> channelList = entry.getValue();
			if (channelList == null) {
				channelList = new ArrayList<>();
			}
			Log.d("PushHelper", "pushType:" + pushType + ":" + channelList.toString());
		}

		return pushMap;
	}

	/**
	 * Returns a fresh map holding only "CallNoAnswered" with channel list [0].
	 */
	public HashMap<String, ArrayList<Integer>> getVTOPushMap() {
		HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(0);
		pushMap.put(PUSH_TYPE_CALL_NOANSWERED, list);
		return pushMap;
	}

	public HashMap<String, ArrayList<Integer>> getDoorPushMap() {
		HashMap<String, ArrayList<Integer>> pushMap = getVTOPushMap();
		// Adds the profile alarm type with a null list, like the device-wide storage types in
		// getPushMap.
		pushMap.put(PUSH_TYPE_RROFILEALARM_TRANSMIT, null);
		return pushMap;
	}

	/**
	 * Uses protocol version 1. The device capability flags from getCaps decide how the request is
	 * sent. An empty map deletes the notification when caps[2] is set. A non-empty map enables
	 * push and then adds the notification when caps[0] and caps[1] are both set. Any other case
	 * falls back to startPushAlarm, where a return of 0 means success.
	 */
	public boolean startPushAlarm(long loginHandle, String strRegisterID, long nPeriodOfValidity,
			HashMap<String, ArrayList<Integer>> mapPushList, String strDevID, String strDevName) {
		IN_PushAlarm inParam = new IN_PushAlarm();
		inParam.nProtocolVersion = 0x01;
		inParam.strRegisterId = strRegisterID;
		inParam.strDeveloperEmail = APIKEY;
		inParam.strDeveloperPassword = null;
		inParam.strPushServerAddress = PUSH_SERVER_ADDRESS;
		inParam.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
		inParam.nPeriodOfValidity = nPeriodOfValidity;
		inParam.mapPushList = mapPushList;
		inParam.strDevID = strDevID;
		inParam.strDevName = strDevName;
		// Indices 0 to 3 are read below, so getCaps must return at least four flags.
		boolean[] caps = PushConfigServer.instance().getCaps(loginHandle);
		LogHelper.i("zym", "1-" + caps[0] + "-" + caps[1] + "-" + caps[2] + "-" + caps[3] + "-" + INetSDK.GetLastError(), null);
		if (!caps[3]) {
			inParam.strPushServerAddress = PUSH_SERVER_DAHUA_ADDRESS;
			inParam.strPushServerAddressMain = PUSH_SERVER_DAHUA_ADDRESS;
		}

		// An empty map when caps[2] is false does not return here; it falls through to
		// startPushAlarm.
		if (mapPushList.isEmpty()) {
			if (caps[2]) {
				boolean res = PushConfigServer.instance().delNotification(loginHandle, inParam);
				LogHelper.i("info", "4-" + res + "-" + INetSDK.GetLastError(), null);
				return res;
			}
		} else if (caps[0] && caps[1]) {
			boolean res = PushConfigServer.instance().enablePush(loginHandle, true);
			LogHelper.i("info", "2-" + res + "-" + INetSDK.GetLastError(), null);
			// addNotification runs only after enablePush succeeds; otherwise the false from
			// enablePush is returned.
			if (res) {
				res = PushConfigServer.instance().addNotification(loginHandle, inParam);
				LogHelper.i("info", "3-" + res + "-" + INetSDK.GetLastError(), null);
			}
			return res;
		}
		return PushConfigServer.instance().startPushAlarm(loginHandle, inParam) == 0 ? true : false;
	}

	/**
	 * Protocol version 2 keyed by a config name. Example: register ID "R" and app ID "A" give
	 * "R+A". The server address choice from caps[3] is the same as in startPushAlarm, but the
	 * request always goes through startPushAlarm, whatever the map holds.
	 */
	public boolean startPushAlarmCfg(long loginHandle, String strRegisterID, String strAppID, long nPeriodOfValidity,
			HashMap<String, ArrayList<Integer>> mapPushList, String strDevID, String strDevName) {
		IN_PushAlarm inParam = new IN_PushAlarm();
		inParam.strConfigName = strRegisterID + "+" + strAppID;
		inParam.nProtocolVersion = 0x02;
		inParam.strRegisterId = strRegisterID;
		inParam.strDeveloperEmail = APIKEY;
		inParam.strDeveloperPassword = null;
		inParam.strPushServerAddress = PUSH_SERVER_ADDRESS;
		inParam.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
		inParam.nPeriodOfValidity = nPeriodOfValidity;
		inParam.mapPushList = mapPushList;
		inParam.strDevID = strDevID;
		inParam.strDevName = strDevName;
		inParam.strAppID = strAppID;
		inParam.strNoAnsweredNumbers = "";
		boolean[] caps = PushConfigServer.instance().getCaps(loginHandle);
		LogHelper.i("info", "1-" + caps[0] + "-" + caps[1] + "-" + caps[2] + "-" + caps[3] + "-" + INetSDK.GetLastError(), null);
		if (!caps[3]) {
			inParam.strPushServerAddress = PUSH_SERVER_DAHUA_ADDRESS;
			inParam.strPushServerAddressMain = PUSH_SERVER_DAHUA_ADDRESS;
		}
		int res = PushConfigServer.instance().startPushAlarm(loginHandle, inParam);

		return res == 0 ? true : false;
	}

	public boolean startNewPushAlarmCfg(long mLoginHandle, String strRegisterID, String strAppID, long nPeriodOfValidity,
			HashMap<String, ArrayList<Integer>> mapPushList, String strDevID, String strDevName) {
		IN_PushAlarm inParam = new IN_PushAlarm();
		// Same fields as startPushAlarmCfg, but the config name joins the two IDs with no
		// separator ("R" and "A" give "RA"). Capabilities are not queried, so the Firebase
		// addresses always stay.
		inParam.strConfigName = strRegisterID + strAppID;
		inParam.nProtocolVersion = 0x02;
		inParam.strRegisterId = strRegisterID;
		inParam.strDeveloperEmail = APIKEY;
		inParam.strDeveloperPassword = null;
		inParam.strPushServerAddress = PUSH_SERVER_ADDRESS;
		inParam.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
		inParam.nPeriodOfValidity = nPeriodOfValidity;
		inParam.mapPushList = mapPushList;
		inParam.strDevID = strDevID;
		inParam.strDevName = strDevName;
		inParam.strAppID = strAppID;
		inParam.strNoAnsweredNumbers = "";
		return PushConfigServer.instance().startNewPushAlarm(mLoginHandle, inParam);
	}

	/**
	 * Sends only the register ID with the default protocol version of IN_PushAlarmStop; a result
	 * of 0 means success.
	 */
	public boolean stopPushAlarm(long loginHandle, String strRegisterID) {
		IN_PushAlarmStop inParam = new IN_PushAlarmStop();
		inParam.strRegisterID = strRegisterID;
		return PushConfigServer.instance().stopPushAlarm(loginHandle, inParam) == 0 ? true : false;
	}

	/**
	 * Protocol-2 stop, which also passes the app ID.
	 */
	public boolean stopPushAlarmCfg(long loginHandle, String strAppID, String strRegisterID) {
		IN_PushAlarmStop inParam = new IN_PushAlarmStop();
		inParam.nProtocolVersion = 0x02;
		inParam.strRegisterID = strRegisterID;
		inParam.strAppID = strAppID;
		int res = PushConfigServer.instance().stopPushAlarm(loginHandle, inParam);
		return res == 0 ? true : false;
	}

	@Override
	public void onRegisterId(String id) {
		// Setting the event and calling notify both happen while holding mEvent's monitor, which
		// notify requires.
		synchronized (mEvent) {
			mEvent.setEvent();
			mEvent.notify();
		}
	}
}
