/*
 * Stores received push messages in SharedPreferences and reads, counts and deletes them. Each
 * message is one string of "::"-separated fields under its own key. Field 1 is the device ID, 3
 * the alarm type, 4 the source time, 5 a directory name, and 8 a read flag where "0" counts as
 * unread. The integer keys "first" and "last" bound the numbered message keys, and every loop
 * skips them. There is a shared store named "pushMessage" and per-ID stores named
 * "pushMessage_<id>". All public methods are synchronized on the single instance.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;
import java.util.Map;

public class PushMessageManager {

	/**
	 * The shared "pushMessage" store; the per-ID stores are opened on each call instead.
	 */
	private SharedPreferences mPrefs;
	private static PushMessageManager messageManager;
	private Context mContext;
	private String mFacePicturePath;
	private static final String PREFERENCE = "pushMessage";
	/**
	 * Limit on the number of entries in the shared store, with "first" and "last" counted too.
	 */
	private static final int MESSAGECOUNT = 52;

	/**
	 * Reads the face-picture root once; deleteMsgByDeviceId appends directory names to it.
	 */
	public PushMessageManager(Context context) {
		mContext = context;
		mPrefs = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		mFacePicturePath = SDCardUtil.getFacePicturePath(mContext);
	}

	/**
	 * The first Context passed is kept for the life of the instance; later arguments are ignored.
	 */
	public static synchronized PushMessageManager instance(Context context) {
		if (messageManager == null) {
			messageManager = new PushMessageManager(context);
		}
		return messageManager;
	}

	/**
	 * Counts entries in the shared store only. Every other value must be a string with at least
	 * nine fields, or the cast or the index fails.
	 */
	public synchronized int getUnReadNum() {
		int unReadNum = 0;
		Map<String, ?> preMap = mPrefs.getAll();

		for (Map.Entry<String, ?> entry : preMap.entrySet()) {
			if (entry.getKey().equals("first")) {
				continue;
			}

			if (entry.getKey().equals("last")) {
				continue;
			}

			String info = (String) entry.getValue();
			String[] infos = info.split("::");

			if (infos[8].equals("0")){
				unReadNum++;
			}
		}

		return unReadNum;
	}

	/**
	 * Removes every message of the device's own store whose device id field equals deviceID, plus its push images and face
	 * pictures. "first" and "last" are not adjusted.
	 */
	public synchronized void deleteMsgByDeviceId(int deviceID){
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE + "_" + deviceID, Context.MODE_PRIVATE);
		Map<String, ?> preMap = prefs.getAll();
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, ?> entry : preMap.entrySet()) {
			if (entry.getKey().equals("first")) {
				continue;
			}

			if (entry.getKey().equals("last")) {
				continue;
			}

			String info = (String) entry.getValue();
			String[] infos = info.split("::");

			// The comparison needs field 1 to be an integer string; parseInt throws otherwise.
			if (Integer.parseInt(infos[1]) == deviceID){
				editor.remove(entry.getKey());
				editor.commit();

				String sourceTime = infos[4];
				String dirName = infos[5];

				String packageName = mContext.getPackageName();
				int dot = packageName.lastIndexOf(".");
				// The substring keeps the dot, so package "a.b.c" gives ".c" and the path becomes
				// "sdcard/.c/pushImage/...".
				String preName = packageName.substring(dot, packageName.length());
				// The middle segment is the "pushId" value from the "demoDevice" preferences, and
				// the last segment is the source time reformatted with the given pattern.
				String folderPath = "sdcard/" + preName + "/pushImage/" + mContext.getSharedPreferences("demoDevice", Context.MODE_PRIVATE).getString("pushId", null)
						+ "/" + dirName + "/" + TimeUtils.getConStringByString(sourceTime, "yyyy-MM-dd HH:mm:ss") + "/";
				UIUtility.DeleteFolder(folderPath);

				UIUtility.DeleteFolder(mFacePicturePath + dirName + "/");
			}
		}
	}

	/**
	 * Trims the shared store by one message once it holds 52 or more entries. It moves "first" up
	 * to the lowest message key that exists, stopping once it passes "last". It then removes that
	 * message and its image folder and stores first + 1. Example: first = 3, last = 60, no key "3"
	 * but a key "4": message "4" is removed and "first" becomes 5.
	 */
	public synchronized void checkMsgNum() {
		int first = mPrefs.getInt("first", 0);
		int last = mPrefs.getInt("last", 0);
		SharedPreferences.Editor editor = mPrefs.edit();
		Map<String, ?> temp = mPrefs.getAll();
		if (temp.size() >= MESSAGECOUNT) {
			Log.d("C2DM", "over count");
			while (!temp.containsKey(String.valueOf(first))) {
				first++;
				if (first > last) {
					break;
				}
			}
			String resultString = (String) temp.get(String.valueOf(first));
			// Null when the scan passed "last" without finding a key; nothing is removed then.
			if (resultString != null) {
				String[] infos = resultString.split("::");
				String sourceTime = infos[4];
				String dirName = infos[5];
				
				String packageName = mContext.getPackageName();
				int dot = packageName.lastIndexOf(".");
				String preName = packageName.substring(dot, packageName.length()); 
				String folderPath = "sdcard/" + preName + "/pushImage/" + mContext.getSharedPreferences("demoDevice", Context.MODE_PRIVATE).getString("pushId", null) 
					+ "/" + dirName + "/" + TimeUtils.getConStringByString(sourceTime, "yyyy-MM-dd HH:mm:ss") + "/";
				UIUtility.DeleteFolder(folderPath);
				
				editor.remove(String.valueOf(first));
				editor.putInt("first", first + 1);
				editor.commit();
			} else {
				Log.d("C2DM", "delete push msg error");
			}
		}
	}
	
	/**
	 * Reads the per-ID store "pushMessage_<isolateId>". "all" returns every message, and "other"
	 * returns those whose type is neither "FaceDetection" nor "VideoMotion". Any other value
	 * returns only exact type matches. Order follows the map iteration, not key order.
	 */
	public synchronized ArrayList<String> getMsgByAlarmType(String type, String isolateId){
		ArrayList<String> listInfo = new ArrayList<String>();
		Map<String, ?> preMap = mContext.getSharedPreferences(PREFERENCE + "_" + isolateId, Context.MODE_PRIVATE).getAll();

		for (Map.Entry<String, ?> entry : preMap.entrySet()) {
			if (entry.getKey().equals("first")) {
				continue;
			}
			
			if (entry.getKey().equals("last")) {
				continue;
			}
			
			String info = (String) entry.getValue();
			String[] info_split = info.split("::");
			String alarmType = info_split[3];
			if (type.equals("all") || alarmType.equals(type)) {
				listInfo.add(info);
			} else if (type.equals("other")){
				if (!alarmType.equals("FaceDetection") && !alarmType.equals("VideoMotion")) {
					listInfo.add(info);
				}
			}
		}

		return listInfo;
	}
	

	/**
	 * Same filter as getMsgByAlarmType, applied to the shared store.
	 */
	public synchronized ArrayList<String> getMsgsByAlarmType(String type){
		ArrayList<String> listInfo = new ArrayList<String>();		
		Map<String, ?> preMap = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getAll();

		for (Map.Entry<String, ?> entry : preMap.entrySet()) {
			if (entry.getKey().equals("first")) {
				continue;
			}
			
			if (entry.getKey().equals("last")) {
				continue;
			}
			
			String info = (String) entry.getValue();
			String[] info_split = info.split("::");
			String alarmType = info_split[3];
			if (type.equals("all") || alarmType.equals(type)) {
				listInfo.add(info);
			} else if (type.equals("other")){
				if (!alarmType.equals("FaceDetection") && !alarmType.equals("VideoMotion")) {
					listInfo.add(info);
				}
			}
		}

		return listInfo;
	}

	/**
	 * Removes from the shared store the messages that the same filter would return; "first" and
	 * "last" are left as they are, and image folders are not deleted.
	 */
	public synchronized void detMsgsByAlarmType(String type){
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		Map<String, ?> preMap = prefs.getAll();
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, ?> entry : preMap.entrySet()) {
			if (entry.getKey().equals("first")) {
				continue;
			}
			
			if (entry.getKey().equals("last")) {
				continue;
			}

			String info = (String) entry.getValue();
			String alarmType = info.split("::")[3];
			if (type.equals("all") || alarmType.equals(type)) {
				editor.remove(entry.getKey());
				editor.commit();
			} else if (type.equals("other")){
				if (!alarmType.equals("FaceDetection") && !alarmType.equals("VideoMotion")) {
					editor.remove(entry.getKey());
					editor.commit();
				}
			}
		}
	}

	/**
	 * Same removal, applied to the per-ID store "pushMessage_<baseId>".
	 */
	public synchronized void detMsgByAlarmType(String type, String baseId){
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE + "_" + baseId, Context.MODE_PRIVATE);
		Map<String, ?> preMap = prefs.getAll();
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, ?> entry : preMap.entrySet()) {			
			if (entry.getKey().equals("first")) {
				continue;
			}
			
			if (entry.getKey().equals("last")) {
				continue;
			}
			
			String info = (String) entry.getValue();
			String alarmType = info.split("::")[3];
			
			if (type.equals("all") || alarmType.equals(type)) {
				editor.remove(entry.getKey());
				editor.commit();
			} else if (type.equals("other")){
				if (!alarmType.equals("FaceDetection") && !alarmType.equals("VideoMotion")) {
					editor.remove(entry.getKey());
					editor.commit();
				}
			}
		}
	}
}
