/*
 * Lists every stored device with its push subscription state and opens a push configuration screen
 * for the tapped device. initDate rebuilds the shared mPushDevices list from DeviceManager and
 * PushManager, and myAdapter draws rows straight from that list. A tap logs in to the device on a
 * worker thread and queries its alarm input count. It then starts PushConfigActivity with the
 * results, releases the login and closes the progress dialog. When the config screen returns with
 * result code 129 or 130, the list is rebuilt and redrawn.
 */
package com.mm.android.direct.push;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushManager;

import java.util.ArrayList;
import java.util.List;

public class DevicePushActivity extends BaseActivity 
{
	private static final String TAG = "DevicePushFragment";
	private static final String THREADNAME = TAG + "_";
	private myAdapter adapter;
	private ProgressDialog mProgressDialog;
	private ImageView mRePushBtn = null;
	private Handler mHandler = new Handler();
	private int mThreadIndex = 0;
	private String mDeviceUID;
	private List<PushDevice> mPushDevices;
	private ArrayList<Integer> mRepushDids;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// UIUtility.checkInit runs before super.onCreate, and the list data is built before the
		// views so the adapter has rows when it is attached.
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager);
		Bundle bundle = getIntent().getExtras();
		initDate();
		getViewElement(UIUtility.getRootView(this));
	}
	
	/**
	 * Refills the same list object instead of replacing it, so the adapter, which reads
	 * mPushDevices on each call, sees the new rows after notifyDataSetChanged.
	 */
	private void initDate()
	{
		if(mPushDevices == null ) 
		{
			mPushDevices = new ArrayList<PushDevice>();
		}
		else
		{
			mPushDevices.clear();
		}
		
		ArrayList<Integer> pushedList = new ArrayList<Integer>();
		PushDevice pDevice;
		long now=System.currentTimeMillis();
		// Push records are cleaned up against the current time before the subscription state of
		// each device is read.
		PushManager.instance().delPushByTime(now);
		
		List<Device> devices = DeviceManager.instance().getAllDevice(0);
		for(Device device : devices)
		{
			pDevice = new PushDevice();
			
			// Each PushDevice starts with its prompt hidden; pushed is true only when PushManager
			// reports the device as subscribed.
			if(PushManager.instance().isDeviceSubscribed(device.getId()))
			{
				pushedList.add(device.getId());
				pDevice.setPushed(true);
			}
			else
			{
				pDevice.setPushed(false);
			}
			pDevice.setDeviceId(device.getId());
			pDevice.setName(device.getDeviceName());
			pDevice.setShowPromt(false);
			mPushDevices.add(pDevice);
		}
	}
	
	/**
	 * Linear search by device id; returns null when no row has that id.
	 */
	private PushDevice getPushDeviceByDid(int deviceId)
	{
		for (int i = 0;i < mPushDevices.size();i++) 
		{
			if( mPushDevices.get(i).getDeviceId() == deviceId)
			{
				return mPushDevices.get(i);
			}
		}
		return null;
	}
	
	private void getViewElement(View view)
	{
		ImageView backImageView = (ImageView) view.findViewById(R.id.title_left_image);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setBackgroundResource(R.drawable.title_btn_back);
		backImageView.setOnClickListener( new View.OnClickListener() 
		{ 
	        public void onClick(View view) 
	        { 
	        	DevicePushActivity.this.finish();
		    	overridePendingTransition(R.anim.activity_right_back,R.anim.activity_left_back);
	        }
		});
		
		mRePushBtn = (ImageView) view.findViewById(R.id.title_right_image);
		mRePushBtn.setBackgroundResource(R.drawable.title_btn_repush);
		mRePushBtn.setVisibility(View.VISIBLE);
	    ((TextView) view.findViewById(R.id.title_center)).setText(R.string.fun_push_config);

		adapter = new myAdapter(DevicePushActivity.this,R.layout.device_push_item);
		PullToRefreshListView devListView = (PullToRefreshListView)view.findViewById(R.id.device_listview);
		devListView.setAdapter(adapter);		
		devListView.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener() 
	    	{
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					// The device id is read back from the hint that getView stores on the name
					// text, e.g. hint "12" gives device 12.
					RelativeLayout layout = ((RelativeLayout)arg1);
					TextView name = (TextView)layout.findViewById(R.id.device_push_desc);
					CharSequence c = name.getHint();
					int deviceId = Integer.parseInt(c.toString());
					final Device device = DeviceManager.instance().getDeviceByID(deviceId);
					// The non-cancelable dialog stays up until the worker thread calls
					// dismissDialog, or until loginDevice dismisses it after a failed login.
					mProgressDialog = ProgressDialog.show(DevicePushActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
					mProgressDialog.setCancelable(false);
					final int currentDeviceId = deviceId;
					Thread thread = new Thread(){
						@Override
						public void run() {
							// loginDevice blocks, so it runs here off the UI thread; a zero handle
							// means the login failed and the config screen is skipped.
							long loginId = loginDevice(currentDeviceId,false);
							Integer number = 0;
							if(loginId != 0){
								Integer alarmInputNum = new Integer(0);
								// Alarm input state is queried with a 5000 ms timeout; number
								// stays 0 unless the query reports success.
								boolean success = INetSDK.QueryIOControlState(loginId, 1, null, alarmInputNum, 5000);
								if(success){
									number = alarmInputNum;
								}	
								gotoPushConfig(loginId, number, device);
							}
							
							// The login is released by device id whether or not the login or the
							// query succeeded.
							LoginManager.instance().release(String.valueOf(currentDeviceId));
							dismissDialog();
						}
					};
					thread.start();
				}
	    	}
		);
	}

	private boolean isVTODirectDevice(int deviceId) {
		Device device = DeviceManager.instance().getDeviceByID(deviceId);
		// True only for a device that has a VTO and exactly one channel; a VTO device with 4
		// channels gives false.
		if (device.isHasVTO() && device.getChannelCount() == 1)
		{
			return true;
		}
		return false;
	}
	
	private void gotoPushConfig(long loginId,int number, Device device) {
		Intent intent = new Intent();
		intent.putExtra("isDirectVTO", isVTODirectDevice(device.getId()));
		intent.putExtra("name", device.getDeviceName());
		intent.putExtra("deviceId", device.getId());
		intent.putExtra("uid", mDeviceUID);
		intent.putExtra("alarmInCount", number);
		intent.setClass(DevicePushActivity.this, PushConfigActivity.class);
		// Request code 0; the config screen's result comes back through onActivityResult.
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	private void dismissDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Returns the device's login handle, or 0 on failure. On failure, the UI thread either stores
	 * the SDK's last error as the row prompt when refreshing, or shows the handle's error code as
	 * a toast and closes the progress dialog.
	 */
	private long loginDevice(int deviceId ,boolean isRefresh)
	{
		final Device device = DeviceManager.instance().getDeviceByID(deviceId);
		final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);		
		long loginID = loginHandle.handle;
    	final boolean isR = isRefresh;
    	if (loginID == 0)
		{
			Log.d(TAG, "login devcie failed:" + deviceId);
			final int deviceID = deviceId;
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					if (isR)
					{
						PushDevice pDevice = getPushDeviceByDid(deviceID);
				    	pDevice.setPromt(ErrorHelper.getError(INetSDK.GetLastError(), DevicePushActivity.this));
					}else{
						showToast(ErrorHelper.getError(loginHandle.errorCode, DevicePushActivity.this));
						dismissDialog();
					}
				}
			});			
		}
		return loginID;
	}
	
	private class myAdapter extends ArrayAdapter<Object> 
	{ 	
		private LayoutInflater mInflater;
		private int mResouce;
		
		@Override
		public int getCount() {
			// The count comes from mPushDevices, not from the ArrayAdapter's own storage, which is
			// never filled; a null list gives no rows.
			return mPushDevices == null ? 0:mPushDevices.size();
		}

		public myAdapter(Context context,int resouce) 
		{
			super(context, resouce);
			mInflater = LayoutInflater.from(context);
			mResouce = resouce;
		}
		
		public View getView(int i, View view, ViewGroup viewgroup)
		{ 
			View viewExisting;
			ViewHolder holder;
			
			if(view == null)
			{
				//创建ViewHolder 并初始化各组件
				holder = new ViewHolder();
				viewExisting = mInflater.inflate(mResouce,null);
				holder.deviceName = (TextView)viewExisting.findViewById(R.id.device_push_desc);
				holder.deviceName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.pushPrompt = (TextView) viewExisting.findViewById(R.id.device_push_prompt);
				holder.pushState = (TextView) viewExisting.findViewById(R.id.device_push_state);
				holder.arrowIcon = (ImageView)viewExisting.findViewById(R.id.device_push_icon);

				viewExisting.setTag(holder);
			}
			else
			{
				viewExisting = view;
				holder = (ViewHolder)viewExisting.getTag();
			}

			// Visibility is reset on every bind because rows are recycled and a previous device
			// may have hidden these views.
			holder.pushPrompt.setVisibility(View.GONE);
			holder.pushState.setVisibility(View.VISIBLE);
			holder.arrowIcon.setVisibility(View.VISIBLE);
			holder.arrowIcon.setImageResource(R.drawable.devicemanager_arrow_select);
			PushDevice pushDevice = mPushDevices.get(i);
			int deviceID = pushDevice.getDeviceId();
			String deviceName = pushDevice.getName();
			// The hint carries the device id for the item click handler.
			holder.deviceName.setHint(String.valueOf(deviceID));
			holder.deviceName.setText(deviceName);
			// Devices without push show the closed-state text; pushed devices hide the state text.
			if (!pushDevice.isPushed())
			{
				holder.pushState.setText(R.string.push_closed);
			}
			else
			{
				holder.pushState.setVisibility(View.GONE);
				if (pushDevice.isShowPromt())
				{
					holder.pushPrompt.setText(pushDevice.getPromt());
				} 
				else
				{
					holder.pushPrompt.setVisibility(View.GONE);
				}
			}
			return viewExisting;
		}
	
		class ViewHolder
		{	// 单个组件
			TextView deviceName;
			TextView pushPrompt;
			TextView pushState;
			ImageView arrowIcon;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resCode, Intent intent)
	{
		System.gc();
		// Only result codes 130 and 129 refresh the list. Data is rebuilt only when the result
		// carries a deviceId other than -1, but the adapter is notified in both cases.
		if (resCode == 130||resCode == 129)
		{
			int deviceID = intent.getIntExtra("deviceId", -1);
			if (deviceID != -1)
			{
				initDate();
			}
			adapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resCode, intent);
	}

	@Override
	public void onDestroy() {
		// Closes a progress dialog that is still showing so it does not outlive the activity.
		dismissDialog();
		super.onDestroy();
	}
}
