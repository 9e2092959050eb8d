/*
 * Simulates push notifications for testing. While startPush is set, the handler builds a fake
 * "CallNoAnswered" message string for one device and feeds it to CCTVDataCenter or DoorDataCenter.
 * The device id comes from initPushService or, on creation, from the "simlutePush" preferences. A
 * stored id above zero starts the simulation after two seconds. Each delivered message increments
 * mPushId, and stopPush resets the counter together with the device id.
 */
package com.mm.android.direct.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.mm.android.direct.c2dm.CCTVDataCenter;
import com.mm.android.direct.c2dm.DoorDataCenter;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class PushTestService extends Service{
	/**
	 * Set in onCreate and cleared in onDestroy; getInstance creates one with new if none exists.
	 */
	public static PushTestService instance;
	private static final String TAG = "PushTestService";
	/**
	 * Static switch read by the handler. Clearing it makes a pending message return without
	 * posting anything.
	 */
	public static boolean startPush = false;
	private Context context;
	private PUSH_RESOURCE pushResource = PUSH_RESOURCE.CCTV;
	private int devID = -1;
	private int channelId = 0;
	private String type = "2";
	private int mPushId = 0;
	
	public enum PUSH_RESOURCE{
		CCTV,DOOR
	}
	
	private Handler mHandler = new Handler (){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler never reschedules itself, so each sendEmptyMessageDelayed call yields at
			// most one simulated push.
			if(msg.what==0x1001){
				if(!startPush)
					return;
				String deviceId = null;
				String deviceName = null;
				switch(pushResource){
				case CCTV:
					Device device = DeviceManager.instance().getDeviceByID(devID);
					// An unknown device id, including the -1 default, drops the message and leaves
					// mPushId unchanged.
					if(device == null){
						return;
					}
					deviceId = device.getUid();
					deviceName = device.getDeviceName();
					break;
				case DOOR:
					DoorDevice door = (DoorDevice)DeviceManager.instance().getDeviceByID(devID);
					if(door == null){
						return;
					}
					deviceId = door.getUid();
					deviceName = door.getDeviceName();
					break;
				}
				// Fields are separated by "::": the name with a fixed label and the counter, the
				// uid, the channel, the event name, the timestamp, then fixed values that include
				// type. An EventDetail block is appended below after "::||".
				String message = "<"+deviceName+">模拟推送"+(mPushId)+"::"+deviceId+"::"+channelId+"::CallNoAnswered::" + getCurrentTime()+"::0::"+type+"::0::0";
				if(pushResource == PUSH_RESOURCE.CCTV){
					CCTVDataCenter.instance().handleMessage(context, message+"::||{EventDetail:{CallId:2}}");
				}else{
					DoorDataCenter.instance().handleMessage(context, message+"::||{EventDetail:{CallId:2}}");
				}
					
				mPushId++;
			}
		};
	};
	
	public static PushTestService getInstance(){
		if(instance == null){
			instance = new PushTestService();
		}
		return instance;
	}
	
	public void initPushService(Context context,PUSH_RESOURCE res,int devID){
		this.context = context;
		pushResource = res;
		this.devID = devID;
	}
	
	/**
	 * Returns the current wall-clock time to the second in the default time zone.
	 */
	protected String getCurrentTime(){
		long time = System.currentTimeMillis();
		Date d = new Date(time);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//新建格式化对象,精确到秒
		return fmt.format(d);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreferences share = getSharedPreferences("simlutePush", Context.MODE_PRIVATE);
		devID = share.getInt("deviceId", -1);
		if(devID > 0) {
			startPush = true;
			mHandler.sendEmptyMessageDelayed(0x1001, 2000);
		}
		Log.i(TAG, "PushTestService->onCreate,devID="+devID);
	}
	
	public void startPush(){
		startPush = true;
		// Waits ten seconds before the single push, against two seconds when the service starts
		// from stored preferences.
		mHandler.sendEmptyMessageDelayed(0x1001, 10000);
	}
	
	public void stopPush(){
		Log.i(TAG, "PushTestService->stopPush");
		startPush = false;
		// With devID reset, a later message finds no device until initPushService sets it again.
		devID = -1;
		mPushId = 0;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "PushTestService->onDestroy");
		if(instance != null){
			instance = null;
		}
	}
}
