/*
 * Shows a device's alarm output channels, passed in through the intent, as a list of named rows
 * with on/off switches. A switch tap goes through checkBoxClick, which builds a changed copy of
 * the known states in mTempAlarmControls and sends it with AlarmOutModule.ioControl. The module
 * answers in onIOContril, which on success calls refresh to save the states through
 * AlarmChannelManager and reload the rows. mAlarmControls holds the last confirmed states and
 * mTempAlarmControls the pending request, and both must keep the length of the channel list. A
 * rename through DialogActivity also ends in refresh.
 */
package com.mm.android.direct.remoteconfig.alarmout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseListActivity;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmOutActivity extends BaseListActivity implements AlarmOutModule.AlarmOutCallBack {
	
	@SuppressWarnings("unused")
	private boolean mIsOpenDialog         = false;
	
	/**
	 * Picks what a row tap does: false opens the rename dialog, true toggles that row's switch.
	 */
	private boolean mBPreview         = false;

	private Device mDevice;
	
	private myAdapter mAdapter;
	
	private int mDeviceId;
	
	private ALARM_CONTROL[] mAlarmControls;
	private ALARM_CONTROL[] mTempAlarmControls;
	
	/**
	 * Rows shown by the adapter; refresh replaces this list with one reread from
	 * AlarmChannelManager.
	 */
	private List<AlarmChannel> mAlarmItems = new ArrayList<AlarmChannel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtree);
        
		InitData();
        InitUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets this screen as the module's callback each time it comes to the front, since
		// AlarmPopWindow also sets itself as callback in its constructor.
		AlarmOutModule.instance().setCallback(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIsOpenDialog = false;
        // 102 is the request code used by mdyAlarmOutChannelName; on OK the current states are
        // written back and the list reread, so it picks up any saved name.
        if (102 == requestCode && RESULT_OK == resultCode){
        	refresh(mAlarmControls);
        }
        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		RelativeLayout layout = (RelativeLayout)v;
		if (!mBPreview) {
			mdyAlarmOutChannelName(position);
		} else {
			checkBoxClick((ImageView)layout.findViewById(R.id.device_push_icon),position);
		}
	}

	private void InitData() {
		mDeviceId = this.getIntent().getIntExtra("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);

		Bundle data = this.getIntent().getExtras();
		// The list is required here, because the loop below reads its size.
		mAlarmItems = (List<AlarmChannel>)data.getSerializable("alarmout_channel");
		mAlarmControls = new ALARM_CONTROL[mAlarmItems.size()];
		mTempAlarmControls = new ALARM_CONTROL[mAlarmItems.size()];
		
		// Each channel becomes an ALARM_CONTROL with index from the channel number and state from
		// its stored state. Both arrays start out holding the same objects, and checkBoxClick
		// replaces the temp entries with clones before changing any.
		for(int i=0; i<mAlarmItems.size(); i++) {
			ALARM_CONTROL ac = new ALARM_CONTROL();
			ac.index = (short)mAlarmItems.get(i).getNum();
			ac.state = (short)mAlarmItems.get(i).getState();
			mAlarmControls[i] = ac;
			
			mTempAlarmControls[i] = ac;
		}
	}
	
	private void InitUI() {
		ImageView backButton = (ImageView) findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.fun_alarm_out);
		
		// The adapter is given mAlarmItems, but getCount and getView read the field, so later
		// replacements of the list still show.
		mAdapter = new myAdapter(this, R.layout.device_push_item, mAlarmItems);
		this.setListAdapter(mAdapter);
	}
	
	/**
	 * Saves ctrls as this device's channel states, passing the remote_alarm_out string to the
	 * manager, then rereads the channels so names and states come from the store.
	 */
	private void refresh(ALARM_CONTROL[] ctrls ) {
		List<AlarmChannel> items = new ArrayList<AlarmChannel>();
		
		for(int i=0; i<ctrls.length; i++) {
			AlarmChannel ac = new AlarmChannel();
			ac.setNum((int)ctrls[i].index);
			ac.setState((int)ctrls[i].state);
			items.add(ac);
		}
		
		AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, items, this.getString(R.string.remote_alarm_out));
		
		// mAlarmControls becomes ctrls itself, so the copy loop below writes into the caller's
		// array.
		mAlarmControls = ctrls;
		mAlarmItems.clear();
		mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);
		mAdapter.notifyDataSetInvalidated();
		
		// Overwrites the known states with clones of the last request, so after a successful
		// toggle the request that was sent becomes the confirmed state.
		for(int i=0; i<mTempAlarmControls.length; i++) {
			mAlarmControls[i] = CloneUtils.clone(mTempAlarmControls[i]);
		}
	}
	
	private void mdyAlarmOutChannelName(int position){
        // The flag stops a quick second tap from opening another dialog until onActivityResult
        // clears it.
        if (!mIsOpenDialog) {
            Intent i = new Intent();
            i.putExtra("type", 2); 
            i.putExtra("deviceId", mDeviceId);
            i.putExtra("channel_id", position);
            i.setClass(AlarmOutActivity.this.getApplicationContext(), DialogActivity.class);
            
            AlarmOutActivity.this.startActivityForResult(i, 102);//打开修改名称界面
            mIsOpenDialog = true;
        }
	}
	
	private class myAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater;
		private int mResouce;

		public myAdapter(Context context, int resource, List objects) {
			super(context, resource, objects);
			mInflater = LayoutInflater.from(context);
			mResouce = resource;
		}

		/**
		 * Counts the field, not the adapter's own list, because refresh assigns a new list to
		 * mAlarmItems.
		 */
		public int getCount() {
			return mAlarmItems.size();
			
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View row = null;
			// Reuses a recycled row and its ViewHolder when one is given, and inflates and caches
			// the views only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				row = mInflater.inflate(mResouce, null);

				holder.deviceName = (TextView) row.findViewById(R.id.device_push_desc);
				holder.deviceName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				holder.deviceIcon = (ImageView) row.findViewById(R.id.device_push_icon);
				row.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
				row = convertView;
			}
			
			holder.deviceName.setText(mAlarmItems.get(position).getName());
			// The channel number is kept as hint text, which shows only when the name is empty.
			holder.deviceName.setHint(String.valueOf(mAlarmItems.get(position).getNum()));
			
			
			// State 1 shows the on switch and any other value the off switch; the tag records
			// which one is shown.
			if(mAlarmItems.get(position).getState()==1) {
				holder.deviceIcon.setTag("on");
				holder.deviceIcon.setImageResource(R.drawable.common_body_switchon_n);
			} else {
				holder.deviceIcon.setTag("off");
				holder.deviceIcon.setImageResource(R.drawable.common_body_switchoff_n);
			}
			
			RelativeLayout.LayoutParams  vl = (RelativeLayout.LayoutParams)holder.deviceIcon.getLayoutParams();
			vl.width = UIUtility.dip2px(getApplicationContext(), 46 );
			vl.height = UIUtility.dip2px(getApplicationContext(), 29);
			vl.setMargins(UIUtility.dip2px(getApplicationContext(), 12), 0, UIUtility.dip2px(getApplicationContext(), 12), 0);
			holder.deviceIcon.setLayoutParams(vl);
			// The listener is set on every bind, so a recycled row toggles its new position and
			// not the one it was first built for.
			holder.deviceIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkBoxClick((ImageView)v, position);
				}
			});
			return row;
		}

		class ViewHolder {
			TextView deviceName;
			ImageView deviceIcon;
		}
	}
	
	private void checkBoxClick(ImageView checkBox, int position) {
		// Example: a channel at state 0 is sent as 1 and one at 1 is sent as 0, while any other
		// state is sent unchanged. Only the temp copy changes, so mAlarmControls keeps the
		// confirmed states until the device answers.
		short state = (short)mAlarmControls[position].state;
		
		for(int i=0; i<mTempAlarmControls.length; i++) {
			mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
		}
		
		switch (state) {
			case 0:
				mTempAlarmControls[position].state = 1;
				break;
				
			case 1:
				mTempAlarmControls[position].state = 0;
			
			default:
				break;
		}
		
		AlarmOutModule.instance().ioControl(mDevice, mTempAlarmControls);
	}

	@Override
	public void onQueryStates(int nResult, ALARM_CONTROL[] ctrls) {
		
	}

	@Override
	public void onIOContril(int nResult, ALARM_CONTROL[] ctrls) {
		// Results that arrive while the screen is closing are dropped.
		if ( this.isFinishing() ) return;
		
		// A nonzero result is a failure: the set-config error is shown and the pending request is
		// reset to the confirmed states, leaving the switches as they were.
		if (0 != nResult) {
			String s = ErrorHelper.getError(ErrorHelper.SET_CONFIG_ERROR, this);
			Toast.makeText(AlarmOutActivity.this, s, Toast.LENGTH_SHORT).show();
			
			for(int i=0; i<mAlarmControls.length; i++) {
				mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
			}
			
			return;
		}
		
		// On success the array returned by the module is saved and shown.
		refresh(ctrls);
		
	}
}
