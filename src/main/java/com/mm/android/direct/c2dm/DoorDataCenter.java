/*
 * Handles door-station push messages: parsePushMsg splits a raw message into a PushMsgHolder and
 * flags unanswered-call events, packageAndsavePushMsg stores a formatted record in the
 * door_pushMessages preferences, checkMsgNum drops the oldest record once the store is full, and
 * showNotification either posts a system notification or, for a call while the app is in the
 * foreground, opens the call screen directly. The class is a lazily created singleton.
 * isVTOCallEvent is per-message state that parsePushMsg sets and showNotification reads, so
 * parsing must come before notifying for the same message. Records sit under keys "first" to
 * "last"-1, forming a queue.
 */
package com.mm.android.direct.c2dm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.door.DoorCallActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.utility.StringUtility;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorDataCenter extends BaseDataCenter 
{	
	
	public static final String DOOR_PUSH_MSG = "door_pushMessages";
	/**
	 * Upper bound on the entry count of the preferences map; that count includes the "first" and
	 * "last" counter entries as well as the stored records.
	 */
	private static final int MESSAGECOUNT = 52;

	private static DoorDataCenter doorDataCenter;
	
	public static final int STATUS_NOT_LAUNCHED = 1;
    public static final int STATUS_FOREGROUND = 2;
    public static final int STATUS_BACKGROUND = 3;
    
    private boolean isVTOCallEvent = false;

	
	/**
	 * Synchronized so that concurrent callers all get the one shared instance.
	 */
	public synchronized static DoorDataCenter instance()
	{
		
		if(doorDataCenter == null)
		{
			doorDataCenter = new DoorDataCenter();
		}
		return doorDataCenter;
	}
	
	@Override
	protected void checkMsgNum(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(DOOR_PUSH_MSG, 0);
		int first = sp.getInt("first", 0);
		int last = sp.getInt("last", 0);
		SharedPreferences.Editor editor = sp.edit();
		Map<String, ?> msgMap = sp.getAll();
		int size = msgMap.size();
		// Example: records under keys "0".."49" plus "first" and "last" give size 52, so key "0"
		// is removed and first becomes 1; only one record is dropped per call.
		if(size >= MESSAGECOUNT)
		{
			
			LogHelper.d("C2DM", "door over count", null);
			
			// skip to the oldest stored message
			while(!msgMap.containsKey(String.valueOf(first)) && ++first <= last)
			{
				
			}
			// If the scan ran past last without finding a key, this lookup returns null and
			// nothing is removed.
			String msg = (String) msgMap.get(String.valueOf(first));
			if(msg != null)
			{
				editor.remove(String.valueOf(first));
			
				first = first + 1;
				editor.putInt("first", first);	
				editor.commit();
			}
			else
			{
				LogHelper.d("C2DM", "door delete push msg error", null);
			}
			
		}
	}
	
	@Override
	protected String packageAndsavePushMsg(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(DOOR_PUSH_MSG, 0);
		int last = sp.getInt("last", 0);
		SharedPreferences.Editor editor = sp.edit();
		String strSenseMethod = "call";
		if(msgHolder.mStrAlarmType.equals("ProfileAlarmTransmit"))
		{
			strSenseMethod = StringUtility.getAlarmStringByType(context, msgHolder.mSenseMethod);
		}
		// Record layout: index, alarm type, sense text ("call" unless ProfileAlarmTransmit),
		// device id, call id, target, date-time and a trailing 0, joined by "::"; the leading
		// index equals the key it is stored under.
		String strMsg = last+"::"+msgHolder.mStrAlarmType+"::"+strSenseMethod+"::"+msgHolder.mDeviceId+"::"+msgHolder.mCallID+"::"+msgHolder.mTarget
				+"::"+msgHolder.mStrDateTime+"::0";
		
		LogHelper.d("C2DM", "deal message : " + strMsg, null);
		
		editor.putString(String.valueOf(last), strMsg);
		last = last + 1;
		// last becomes 1 only for the first record in an empty store, so first is reset to 0 to
		// point at it.
		if(last == 1)
		{
			editor.putInt("first", 0);
		}
		editor.putInt("last", last);
		editor.commit();
		return strMsg;
	}

	@Override
	protected void showNotification(Context context, String msg)
	{
		// For ProfileAlarmTransmit the sense method, not the alarm type, is turned into the
		// display text.
		String strMsgType = msgHolder.mStrAlarmType;
		if(msgHolder.mStrAlarmType.equals("ProfileAlarmTransmit"))
		{
			strMsgType = msgHolder.mSenseMethod;
		}
		strMsgType = StringUtility.getAlarmStringByType(context, strMsgType);

		String tickerText = strMsgType + "    "+msgHolder.mStrDevName;
		
			// isVTOCallEvent reflects the most recent parsePushMsg call.
			if(this.isVTOCallEvent)
			{
				int nAppStatus = getAPPStatus(context);
		        switch (nAppStatus)
		        {
		            // Not launched and background behave the same: a notification with the call
		            // sound that opens MainActivity with NoAnswerCall and status_background set.
		            case STATUS_NOT_LAUNCHED:
		            {
		                Intent intent = new Intent();
			            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            intent.putExtra("source", 8);
						intent.putExtra("type", true);
						intent.putExtra("msg", msg);
						intent.putExtra("NoAnswerCall", true);
						intent.putExtra("status_background", true);
			            intent.setClass(context, MainActivity.class);
			            
			            setNotification(context, tickerText, intent,true);
			            
			            break;
		            }
		            case STATUS_BACKGROUND:
		            {
		                Intent intent = new Intent();
			            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            intent.putExtra("source", 8);
						intent.putExtra("type", true);
						intent.putExtra("msg", msg);
						intent.putExtra("NoAnswerCall", true);
						intent.putExtra("status_background", true);
			            intent.setClass(context, MainActivity.class);
			            
			            setNotification(context, tickerText, intent,true);
			            
		                break;
		            }
		            // In the foreground no notification is posted; the call screen is started
		            // through the running MainActivity, and nothing happens if that reference is
		            // null.
		            case STATUS_FOREGROUND:
		            {
		            	Intent intent = new Intent();
						intent.putExtra("type", true);
						intent.putExtra("msg", msg);
						intent.putExtra("NoAnswerCall", true);
						intent.setClass(context, DoorCallActivity.class);
						
						MainActivity mainActivity = (MainActivity) MyApplication.getInstance().getMainActivity();
						if(mainActivity != null)
						{
							mainActivity.startActivity(intent);
						}
		            }
		            default:
		            	
		        }	
			}
            else
            {
                // Non-call events get a notification with the default sound and NoAnswerCall
                // false.
                Intent intent = new Intent();
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.putExtra("source", 8);
				intent.putExtra("type", true);
				intent.putExtra("msg", msg);
				intent.putExtra("NoAnswerCall", false);
	            intent.setClass(context, MainActivity.class);
	            
	            setNotification(context, tickerText, intent, false);
            }
            
		// The listener is told about every message that reaches this method, whichever branch ran.
		if(mListener != null)
		{
			mListener.onReceive();
		}
		
	}

	@Override
	protected PushMsgHolder parsePushMsg(String msg)
	{
		// Reset first so a non-call message never inherits the flag from the previous one.
		isVTOCallEvent = false;
		PushMsgHolder holder = new PushMsgHolder();
		// Raw format: fields joined by "::", optionally followed by "::||" and a JSON part.
		// Example: "name::uid::1::CallNoAnswered::time::id" with no JSON part yields type
		// CallNoAnswered and call id "id" from the sixth field.
		String[] strRecordInfo = msg.split("::\\|\\|");
		String[] strInfo1 = strRecordInfo[0].split("::");
		holder.mStrDevName = strInfo1[0];
		holder.mStrUID = strInfo1[1];
		holder.mStrChnNum = strInfo1[2];
		holder.mStrAlarmType = strInfo1[3];
		holder.mStrDateTime = strInfo1[4];
		
		// Only a known device of type 1 marks the holder as belonging and replaces the name with
		// the stored device name; otherwise mIsBelong is false.
		Device dev = DeviceManager.instance().getDeviceByUID(holder.mStrUID);
		
		if(dev != null && dev.getType() == 1)
		{
			holder.mIsBelong = true;
			holder.mDeviceId = dev.getId();
			holder.mStrDevName = dev.getDeviceName();
			
			// With a JSON part, call id and sense method come from its EventDetail object, while
			// NoAnswerCall still takes its target from the sixth field; a JSON error marks the
			// message as not belonging.
			if(strRecordInfo.length == 2)
			{
				try
				{
					JSONObject EventDetail = new JSONObject(strRecordInfo[1]).getJSONObject("EventDetail");
					if(EventDetail != null)
					{
						if(holder.mStrAlarmType.equals("NoAnswerCall"))
						{
							isVTOCallEvent = true;
							holder.mTarget = strInfo1[5];
							holder.mCallID = EventDetail.getString("CallId");
						}else if(holder.mStrAlarmType.equals("CallNoAnswered"))
						{
							isVTOCallEvent = true;
							holder.mTarget = "NULL";
							holder.mCallID = EventDetail.getString("CallId");
						}else if(holder.mStrAlarmType.equals("ProfileAlarmTransmit"))
						{
							holder.mSenseMethod = EventDetail.getString("SenseMethod");
						}
					}
				} catch (JSONException e)
				{
					holder.mIsBelong = false;
					e.printStackTrace();
				}
			}else
			{
				// Without JSON, NoAnswerCall carries target and call id in the sixth and seventh
				// fields, and CallNoAnswered carries the call id in the sixth.
				if(holder.mStrAlarmType.equals("NoAnswerCall"))
				{
					isVTOCallEvent = true;
					holder.mTarget = strInfo1[5];
					holder.mCallID = strInfo1[6];
				}else if(holder.mStrAlarmType.equals("CallNoAnswered"))
				{
					isVTOCallEvent = true;
					holder.mTarget = "NULL";
					holder.mCallID = strInfo1[5];
				}
			}
			
		}else
		{
			holder.mIsBelong = false;
		}	
		
		return holder;
	}
	
    /**
     * 设置通知
     * @param context
     * @param tickerText
     * @param intent
     * @param isCallEvent
     */

    private void setNotification(Context context,String tickerText,Intent intent,boolean isCallEvent)
    {
        int icon= R.drawable.small_base_icon;
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification updates the extras of
        // the earlier pending intent.
        PendingIntent contentIntent =
        		PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationManager mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context)
				.setTicker(tickerText).setVibrate(new long[]{100, 250, 100, 500});
		builder.setSmallIcon(icon);
        
		// Call events use a sound bundled in the app package; other events use the system default.
		if(isCallEvent)
		{
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131427328"));
		}else
		{
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		
        Notification notification =  builder.setContentIntent(contentIntent)
				 .setContentTitle(tickerText)
				 .setContentText(msgHolder.mStrDateTime).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The same id is used every time, so each new notification replaces the previous one;
        // FLAG_AUTO_CANCEL removes it when tapped.
        mNotificationManager.notify(bosch.gson.R.string.app_name, notification);

    }
    
    /**
     * Finds a running process whose name ends with this package name: background or service
     * importance gives STATUS_BACKGROUND, any other importance STATUS_FOREGROUND, and no match
     * STATUS_NOT_LAUNCHED; the first matching process decides.
     */
    private int getAPPStatus(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcessInfoList = activityManager
				.getRunningAppProcesses();

		for (RunningAppProcessInfo processInfo : appProcessInfoList) {
			if (processInfo.processName.endsWith(context.getPackageName())) {
				if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND
						|| processInfo.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					return STATUS_BACKGROUND;
				} else {
					return STATUS_FOREGROUND;
				}
			}

		}
		return STATUS_NOT_LAUNCHED;
	}
}
