/*
 * Popup that reads a device's alarm output states, lists them as switch rows and lets each one be
 * toggled. The constructor makes this object AlarmOutModule's callback. setDeviceId must come
 * before showPopWindow, which shows the empty popup and calls queryStates; the rows are built
 * later in onQueryStates. A tap on a row or its switch goes through checkBoxClick, which sends a
 * changed copy of the states and records the tapped icon, and on success onIOContril flips that
 * icon and adopts the copy as confirmed. mListener hears onResult when the query answers and
 * onDismiss when the popup closes.
 */
package com.mm.android.direct.remoteconfig.alarmout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmPopWindow implements AlarmOutModule.AlarmOutCallBack {
	
	private Device mDevice;
	
	private Context mContext;

	private PopupWindow mPopWindow;
	
	private int mDeviceId;
	
	/**
	 * Last confirmed states and the pending request. Both are first set in onQueryStates, and rows
	 * exist only after that, so no tap can come before the query has answered.
	 */
	private ALARM_CONTROL[] mAlarmControls;
	private ALARM_CONTROL[] mTempAlarmControls;
	
	private LinearLayout mParent;
	
	/**
	 * Icon of the last tapped row, which onIOContril flips on success.
	 */
	private ImageView mCurCheckBox;
	
	private AlarmOutCallBack mListener;
	
	public static interface AlarmOutCallBack {
		public void onResult();
		public void onDismiss();
	}
	
	public void setDismissListener(AlarmOutCallBack listener) {
		mListener = listener;
	}
	
	public AlarmPopWindow(Context context) {
		mContext = context;
		AlarmOutModule.instance().setCallback(this);
	}
	
	public void setDeviceId(int deviceId) {
		mDeviceId = deviceId;
		mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
	}
	
	public boolean showPopWindow(View parent, int width, int height, int xOff, int yOff) {
		// Without a context nothing is shown and false is returned.
		if (mContext == null) return false;
		
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View contentView = layoutInflater.inflate(R.layout.alarm_list, null);
		
		mParent = (LinearLayout) contentView.findViewById(R.id.alarm_layout);
		mPopWindow = new PopupWindow(contentView, width, height );
		// A background drawable together with focus lets the popup close on an outside touch or
		// the back key, which fires the dismiss listener below.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setFocusable(true);
		mPopWindow.update();
		
		mPopWindow.showAsDropDown(parent, xOff, yOff);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
	    		if (mListener != null) {
	    			mListener.onDismiss();
	    		}
			}
		});
		
		// With no device the popup is already showing, but no query is sent and false is returned.
		if ( mDevice == null ) 
			return false;

		AlarmOutModule.instance().queryStates(mDevice);
		
		return true;
	}
	
	public void dismiss() {
		if (mPopWindow != null && mPopWindow.isShowing())
			mPopWindow.dismiss();
	}
	
	private void checkBoxClick(ImageView checkBox, int position) {
		mCurCheckBox = checkBox;
		// Example: state 0 is sent as 1 and state 1 as 0, while other values are sent unchanged.
		// Only the temp copy changes, so mAlarmControls stays as confirmed.
		short state = (short) mAlarmControls[position].state;
		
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
	
    private void showMyDialog(String msg , final boolean bFinish){
		// The dialog cannot be cancelled, so the user must confirm, and confirming closes the
		// popup.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.common_msg_title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				})
				.show();
	}
	
	@Override
	public void onQueryStates(int nResult, ALARM_CONTROL[] ctrls) {
		// The listener is told on every answer, success or not, before any error handling.
		if (mListener != null) {
			mListener.onResult();
		}
		
		if (0 != nResult) {
			// A query failure shows the get-config error, and closing that dialog closes the
			// popup.
			String s = ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, mContext);
			
			showMyDialog(s, true);
			return;
		}
		
		// An empty or missing reply means the device has no alarm outputs, so the popup closes
		// instead of showing an empty list.
		if(ctrls == null || ctrls.length<=0) {
			mPopWindow.dismiss();
			Toast.makeText(mContext, R.string.remote_no_alarm_out, Toast.LENGTH_SHORT).show();
			return; 
		}
		
		List<AlarmChannel> items = new ArrayList<AlarmChannel>();
		
		// Keeps the device's array as the confirmed states and clones each entry into the pending
		// array. The states are then saved, so the rows below get the stored names.
		mAlarmControls = ctrls;
		mTempAlarmControls = new ALARM_CONTROL[ctrls.length];
		
		for(int i=0; i < mAlarmControls.length; i++) {
			
			mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
			
			AlarmChannel ac = new AlarmChannel();
			ac.setNum((int)mAlarmControls[i].index);
			ac.setState((int)mAlarmControls[i].state);
			items.add(ac);
		}
		
		AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, items, mContext.getString(R.string.remote_alarm_out));
		
		List<AlarmChannel> item = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);
		if (null != item) {
			// One row is inflated per stored channel, and its index i is also the index into
			// mAlarmControls that checkBoxClick uses.
			for (int i = 0; i < item.size(); i++)  {
				RelativeLayout rlview    = (RelativeLayout)RelativeLayout.inflate(mContext,R.layout.alarm_item, null);
				
				TextView channelNameView = (TextView)rlview.findViewById(R.id.device_push_desc);
				channelNameView.setText(item.get( i ).getName());
				ImageView checkBox = (ImageView)rlview.findViewById(R.id.device_push_icon);
				
				if(item.get( i ).getState()==1) {
					// The tag holds the id of the drawable shown, which onIOContril reads to flip
					// the switch.
					checkBox.setTag(R.drawable.common_body_switchon_n);
					checkBox.setImageResource(R.drawable.common_body_switchon_n);
				} else {
					checkBox.setTag(R.drawable.common_body_switchoff_n);
					checkBox.setImageResource(R.drawable.common_body_switchoff_n);
				}
				
				final int position = i;
				checkBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						checkBoxClick((ImageView)v, position);
					}
				});
				
				// A tap anywhere on the row toggles the same channel as a tap on its switch.
				rlview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ImageView icon = (ImageView)rlview.findViewById(R.id.device_push_icon);
						checkBoxClick(icon, position);
					}
				});
				
				mParent.addView(rlview);
			}
			
		}
		
	}

	@Override
	public void onIOContril(int nResult, ALARM_CONTROL[] ctrls) {
		// Answers that arrive after the popup has closed are ignored.
		if ( !this.mPopWindow.isShowing() ) return;
		
		// On failure a toast is shown and the pending array is reset to the confirmed states, so
		// the icon stays unchanged.
		if (0 != nResult) {
			String s = ErrorHelper.getError(ErrorHelper.SET_CONFIG_ERROR, mContext);
			Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
			
			for(int i=0; i<mAlarmControls.length; i++) {
				mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
			}
			
			return;
		}
		
		// Flips the tapped icon between the two drawables; on success the ctrls from the device
		// are not read.
		switch ((Integer)mCurCheckBox.getTag()) {
			case R.drawable.common_body_switchon_n:
				mCurCheckBox.setTag(R.drawable.common_body_switchoff_n);
				mCurCheckBox.setImageResource(R.drawable.common_body_switchoff_n);
				break;
			case R.drawable.common_body_switchoff_n:
				mCurCheckBox.setTag(R.drawable.common_body_switchon_n);
				mCurCheckBox.setImageResource(R.drawable.common_body_switchon_n);
				break;
		}
		
		// The sent request becomes the confirmed state for the next toggle.
		for(int i=0; i<mTempAlarmControls.length; i++) {
			mAlarmControls[i] = CloneUtils.clone(mTempAlarmControls[i]);
		}
	}
}
