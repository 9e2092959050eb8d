/*
 * Lets the user view and edit one channel's detection config (CFG_SHELTER_INFO) on a device, then
 * send it back. The config arrives through the launching intent and is shown by insertView. Each
 * toggle or child-activity result writes straight into the shared mBlindInfo through
 * BlindDetectManager; nothing reaches the device until saveConfig calls setBlindDetectConfig,
 * which replies through OnSetBlindDetectResult. Picking another channel fetches that channel's
 * config through OnGetBlindDetectResult. While mBlindInfo is null, every editing and save action
 * returns early.
 */
package com.mm.android.direct.remoteconfig.blinddetect;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.blinddetect.SetBlindDetectTask;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlindDetectConfigActivity extends BaseActivity  implements View.OnClickListener,GetBlindDetectTask.OnGetBlindDetectResultListener,SetBlindDetectTask.OnSetBlindDetectResultListener{
	/**
	 * Looked up from the "deviceId" extra and passed to BlindDetectManager for every fetch and
	 * save.
	 */
	private Device mDevice;
	
	private TextView mChannelNumTextView;
	private RelativeLayout mChannelNumLayout;
	private RelativeLayout mMotionEnableLayout;
	 private ImageView mMotionEnableBtn;
	
	
	private RelativeLayout mMoreBtnLayout;
	private ImageView mMoreBtn;
	private LinearLayout mMorelLayout;
	private RelativeLayout mTimeSectionLayout;
	
	 private RelativeLayout mRecordChannelLayout;
	 private TextView mRecordChannelTextView;
	 private RelativeLayout mRecordTimeLayout;
	 private TextView mRecordTimTextView;
	  private ImageView mRecordEnableBtn;
	  
	  private RelativeLayout mAlarmOutEnableLayout;
	  private ImageView mAlarmOutEnableBtn;
	  
	  private RelativeLayout mAlarmOutChannelLayout;
	  private TextView mAlarmOutChannelTextView;
	  
	  private RelativeLayout mAlarmOutTimeLayout;
	  private TextView mAlarmOutTimeTextView;

	  private ImageView mSnaptBtn;
	  
	  /**
	   * Indexed by channel number; mCurChannel and the record mask indices point into it, and a
	   * length of 1 hides the channel pickers in insertView.
	   */
	  private String[] mChannelNames;
	  /**
	   * Built locally as the channel label plus a two-digit number; its length decides whether the
	   * alarm-out rows are shown at all.
	   */
	  private String[] mAlarmOutChannelNames;
	  
	  /**
	   * Channel whose config is shown and saved; starts at 0 and changes only through the channel
	   * picker result.
	   */
	  private int mCurChannel;
	  private int mAlarmOutCount;
	  
	  /**
	   * Edited in place by every setter call; set to null by clesrView when a fetch fails, which
	   * turns all guarded actions into no-ops.
	   */
	  private CFG_SHELTER_INFO mBlindInfo;
	  /**
	   * Set by saveConfig and cleared by OnSetBlindDetectResult, so repeated save taps send only
	   * one request.
	   */
	  private boolean mIsProgressing = false;
	  
	  /**
	   * The channel picker uses the literal request code 100 instead of one of these constants.
	   */
	  private static final int RECORD_CHANNEL = 101;
	  private static final int ALARMOUT_CHANNEL = 102;
	  private static final int TIMESECTION = 103;
	  private static final int OPENRECORDDELAY = 108;
	  private static final int OPENOUTDELAY = 109;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UIUtility.checkInit(this);
		setContentView(R.layout.blinddetect_config);
		// initData must run before insertView, and initUIView must bind the views before
		// insertView writes to them.
		initData();
         initUIView();
         insertView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	       super.onActivityResult(requestCode, resultCode, data);
	       // A result without an intent is ignored, even if it is RESULT_OK.
	       if(data == null){
	    	   return;
	       }
	        // Switching channel discards unsaved edits: the config is fetched again, and
	        // OnGetBlindDetectResult replaces mBlindInfo and hides the dialog.
	        if (requestCode == 100 && resultCode == RESULT_OK) {
	            showProgressDialog(R.string.common_msg_get_cfg, false);
	            mCurChannel = data.getIntExtra("channelNum", 0);
	            mChannelNumTextView.setText(mChannelNames[mCurChannel]);
	            BlindDetectManager.instance().getBlindDetectConfig(mDevice, mCurChannel, BlindDetectConfigActivity.this);
	        } else if (requestCode == TIMESECTION && resultCode == RESULT_OK) {
	        	
	        	ArrayList<String> timeList = data.getStringArrayListExtra("time");
	        	// The child returns 42 strings in day-major order, so day index and section j map
	        	// to list position index*6+j; for example, day 2, section 3 reads position 15.
	        	CFG_TIME_SECTION[][] motionDetectPeriods = new CFG_TIME_SECTION[7][6];
	        	if (timeList != null) {
		  			for (int index = 0; index < 7; index++) {
		  				for (int j = 0; j < 6; j++) {
		  					String time = timeList.get(index*6+j);
		  					 CFG_TIME_SECTION	rec = getTimeByStr(time);
		  					 motionDetectPeriods[index][j] = rec;
		  				}
		  			}
		  		}
	    		
	        	BlindDetectManager.instance().setTimeSetion(mBlindInfo, motionDetectPeriods);
	        	
	        } else if (requestCode == RECORD_CHANNEL && resultCode == RESULT_OK) {
	        	// The picker returns zero-based channel indices; the manager stores them as the
	        	// record mask, and the label lists their names.
	        	int[] channels = data.getIntArrayExtra("usefulChannel");
	        	BlindDetectManager.instance().setRecordMask(mBlindInfo, channels);
	        	mRecordChannelTextView.setText(getChosedChannelNames(channels, mChannelNames));
	        } else if (requestCode == ALARMOUT_CHANNEL && resultCode == RESULT_OK) {
	        	int[] channels = data.getIntArrayExtra("usefulChannel");
	        	BlindDetectManager.instance().setAlarmOutMask(mBlindInfo, channels);
	        	mAlarmOutChannelTextView.setText(getChosedChannelNames(channels, mAlarmOutChannelNames));
	        } else if(resultCode == RESULT_OK){
	        	 String delayText = getString(R.string.remote_second);
	        	int delay = 0;
	        	if(data != null){
	        		delay = 	data.getIntExtra("delay", 0);
	        	}
	        	switch (requestCode)
	        	{
	        	case OPENRECORDDELAY:
	        		mRecordTimTextView.setText(delay+delayText);
	        		BlindDetectManager.instance().setRecordLatch(mBlindInfo, delay);
	        		break;
	        	case OPENOUTDELAY:
	        		mAlarmOutTimeTextView.setText(delay+delayText);
	        		BlindDetectManager.instance().setAlarmOutLatch(mBlindInfo, delay);
	        	}
	        }
	    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back uses exit() so it plays the same closing animation as the title back button.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.channel_choose_layout:
			// Passes type 100 and preselects the current channel; this works even when no config
			// is loaded.
			choseChannel(100,mChannelNames,new int[]{mCurChannel},100);
	        	break;
		case R.id.snapt_layout:
			setSnapEnable();
			break;
		case R.id.alarmout_channel_layout:
			if(mBlindInfo == null){
				return;
			}
			// Converts the stored alarm-out bit mask into an index array so the picker opens with
			// the current outputs already selected.
			int[] outArray = StringUtility.getUseFulChns(mBlindInfo.stuEventHandler.dwAlarmOutMask);
			choseChannel(-1,mAlarmOutChannelNames,outArray,ALARMOUT_CHANNEL);
			break;
		case R.id.alarmout_enable_layout:
			setAlarmOutEnable();
			break;
		case R.id.alarmout_time_layout:
			if(mBlindInfo == null){
				return;
			}
			// Alarm-out delay is bounded to 1..300, while the record delay at the
			// record_time_layout case uses 10..300.
			openDelayActivity(OPENOUTDELAY,mBlindInfo.stuEventHandler.nAlarmOutLatch,1,300,getString(R.string.remote_delay));
			break;
		case R.id.record_channel_layout:
			if(mBlindInfo == null){
				return;
			}
			int[] cArray = StringUtility.getUseFulChns(mBlindInfo.stuEventHandler.dwRecordMask);
			choseChannel(-1,mChannelNames,cArray,RECORD_CHANNEL);
			break;
		case R.id.more_config_btn_layout:
			setMoreEnable();
			break;
		case R.id.title_right_image:
               saveConfig();
			break;
		case R.id.title_left_image:
			exit();
			break;
		case R.id.record_layout:
			setRecordEnable();
			break;
		case R.id.detect_time_layout:
			openDetectActivity();
			break;
		case R.id.record_time_layout:
			if(mBlindInfo == null){
				return;
			}
			openDelayActivity(OPENRECORDDELAY,mBlindInfo.stuEventHandler.nRecordLatch,10,300,getString(R.string.remote_delay));
			break;
		case R.id.blind_enable_layout :
			setEnable();
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public void OnGetBlindDetectResult(int msgId, LoginHandle handle, int outCount,
			CFG_SHELTER_INFO blindInfo)
	{
		// When the screen is closing, only the dialog is dismissed, so a late reply never touches
		// views.
		if (isFinishing()) {
			hindProgressDialog();
			return;
		}
		mBlindInfo = blindInfo;
		mAlarmOutCount = outCount;
		// The names are rebuilt from the output count the device reported, replacing the count
		// that came from the intent.
		mAlarmOutChannelNames = new String[mAlarmOutCount];
		for (int index = 0; index < mAlarmOutCount; index++) {
			String curChannelNameString = getString(R.string.remote_chn_num) + " " + String.format("%02d", index+1);
			mAlarmOutChannelNames[index] = curChannelNameString;
		}
		// msgId 0 means success. Otherwise clesrView nulls the just-assigned mBlindInfo, so
		// editing stays off until a fetch succeeds.
		if(msgId==0) {
			insertView();
		} else {
			clesrView();
			showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, this));
		}
		hindProgressDialog();
	}
	
	private void initData(){
		int did = getIntent().getIntExtra("deviceId",-1);
		mDevice = DeviceManager.instance().getDeviceByID(did);
		// The initial config comes in with the intent, so no fetch is made on open; if it is null,
		// insertView clears the rows.
		mBlindInfo = (CFG_SHELTER_INFO)getIntent().getSerializableExtra("motionDetect");
		List<String> list =  ChannelManager.instance().getNormalChannelNamesByDid(did);
		mChannelNames = list.toArray(new String[0]);
		// Defaults to 0 when the extra is missing, which hides the alarm-out rows.
		mAlarmOutCount = getIntent().getIntExtra("alarmout_channel", 0);
		mAlarmOutChannelNames = new String[mAlarmOutCount];
		mCurChannel = 0;
		for (int index = 0; index < mAlarmOutCount; index++) {
			// The index is formatted with %02d, so index 0 gives the label plus " 01" and index 9
			// gives " 10".
			String curChannelNameString = getString(R.string.remote_chn_num) + " " + String.format("%02d", index+1);
			mAlarmOutChannelNames[index] = curChannelNameString;
		}
		
	}
	
	private void initUIView(){
		((TextView)findViewById(R.id.title_center)).setText(R.string.remote_type_video_detect_blind);
		ImageView leftResume = (ImageView) findViewById(R.id.title_left_image);
		leftResume.setBackgroundResource(R.drawable.title_btn_back);
		leftResume.setOnClickListener(this);
		ImageView rightResume = (ImageView)findViewById(R.id.title_right_image);
		rightResume.setVisibility(View.VISIBLE);
		rightResume.setBackgroundResource(R.drawable.title_save_btn);
		rightResume.setOnClickListener(this);
		mMorelLayout = (LinearLayout)findViewById(R.id.more_config_layout);
		mChannelNumLayout = (RelativeLayout)findViewById(R.id.channel_choose_layout);
		mChannelNumTextView = (TextView)findViewById(R.id.channel_choose_text);
		mMotionEnableLayout = (RelativeLayout)findViewById(R.id.blind_enable_layout);
		mMotionEnableBtn = (ImageView)findViewById(R.id.enable_btn);
		mMoreBtn = (ImageView)findViewById(R.id.more_config_btn);
		mMoreBtnLayout = (RelativeLayout)findViewById(R.id.more_config_btn_layout);
		mTimeSectionLayout = (RelativeLayout)findViewById(R.id.detect_time_layout);
		RelativeLayout recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
		mRecordEnableBtn = (ImageView) findViewById(R.id.record_enable_btn);
		mRecordChannelLayout = (RelativeLayout) findViewById(R.id.record_channel_layout);
		mRecordChannelTextView =(TextView) findViewById(R.id.record_channel_text);
		mRecordTimeLayout = (RelativeLayout) findViewById(R.id.record_time_layout);
		mRecordTimTextView = (TextView)findViewById(R.id.record_time_text);
		mAlarmOutEnableLayout = (RelativeLayout)findViewById(R.id.alarmout_enable_layout);
		mAlarmOutEnableBtn = (ImageView) findViewById(R.id.alarmout_enable_btn);
		mAlarmOutChannelLayout = (RelativeLayout)findViewById(R.id.alarmout_channel_layout);
		mAlarmOutChannelTextView = (TextView)findViewById(R.id.alarmout_channel_text);
		mAlarmOutTimeLayout = (RelativeLayout)findViewById(R.id.alarmout_time_layout);
		mAlarmOutTimeTextView = (TextView) findViewById(R.id.alarmout_time_text);
		View snaptLayout = findViewById(R.id.snapt_layout);
		mSnaptBtn = (ImageView)findViewById(R.id.snapt_enable);
		
		mChannelNumLayout.setOnClickListener(this);
		mMotionEnableLayout.setOnClickListener(this);
		mMotionEnableLayout.setOnClickListener(this);
		mMoreBtnLayout.setOnClickListener(this);
		mTimeSectionLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		mRecordChannelLayout.setOnClickListener(this);
		mRecordTimeLayout.setOnClickListener(this);
		mAlarmOutEnableLayout.setOnClickListener(this);
		mAlarmOutChannelLayout.setOnClickListener(this);
		mAlarmOutTimeLayout.setOnClickListener(this);
		snaptLayout.setOnClickListener(this);
	}
	
	private void exit(){
		finish();
		   overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	private void clesrView(){
		// Besides blanking the rows, this nulls the config, which disables every guarded handler.
		mBlindInfo = null;
		mRecordEnableBtn.setSelected(false);
		mRecordChannelTextView.setText("");
		mRecordTimTextView.setText("");
		mAlarmOutEnableBtn.setSelected(false);
		mAlarmOutChannelTextView.setText("");
		mAlarmOutTimeTextView.setText("");
		mSnaptBtn.setSelected(false);
	}
	
	private void insertView(){
		// The channel label is set before the null check, so it shows even when no config is
		// loaded.
		int[] array = {mCurChannel};
		mChannelNumTextView.setText(getChosedChannelNames(array, mChannelNames));
		if(mBlindInfo == null){
			clesrView();
			return;
		}
		if(mBlindInfo.bEnable){
			mMotionEnableBtn.setSelected(true);
		}else{
			mMotionEnableBtn.setSelected(false);
		}
	    String delayText = getString(R.string.remote_second);
		CFG_ALARM_MSG_HANDLE stuEventHandler = mBlindInfo.stuEventHandler;
		mRecordEnableBtn.setSelected(stuEventHandler.bRecordEnable);
		mRecordChannelTextView.setText(getChosedChannelNames(StringUtility.getUseFulChns(stuEventHandler.dwRecordMask), mChannelNames));
		mRecordTimTextView.setText(String.valueOf(stuEventHandler.nRecordLatch)+delayText);
		// A device with no alarm outputs gets all three alarm-out rows hidden instead of filled.
		if(mAlarmOutChannelNames.length == 0){
			mAlarmOutEnableLayout.setVisibility(View.GONE);
			mAlarmOutTimeLayout.setVisibility(View.GONE);
			mAlarmOutChannelLayout.setVisibility(View.GONE);
		}else{
		mAlarmOutEnableBtn.setSelected(stuEventHandler.bAlarmOutEn);
		mAlarmOutChannelTextView.setText(getChosedChannelNames(StringUtility.getUseFulChns(stuEventHandler.dwAlarmOutMask), mAlarmOutChannelNames));
		mAlarmOutTimeTextView.setText(String.valueOf(stuEventHandler.nAlarmOutLatch)+delayText);
		}
		mSnaptBtn.setSelected(stuEventHandler.bSnapshotEn);
		
		// On a single-channel device, the channel pickers are hidden and neighbouring rows get
		// single or last-item backgrounds so the table still looks grouped.
		if(mChannelNames.length == 1){
			mChannelNumLayout.setVisibility(View.GONE);
			mMotionEnableLayout.setBackgroundResource(R.drawable.table_single_item);
			mRecordChannelLayout.setVisibility(View.GONE);
			mRecordTimeLayout.setBackgroundResource(R.drawable.table_last_item);
			mAlarmOutChannelLayout.setVisibility(View.GONE);
			mAlarmOutTimeLayout.setBackgroundResource(R.drawable.table_last_item);
		}
	}
	
	/**
	 * Keeps only indices below names.length, then joins their names with the localized comma
	 * string, with no separator after the last one. For example, {0,2,5} with three names drops 5
	 * and yields names[0], the separator, then names[2].
	 */
	private String getChosedChannelNames(int[] Array,String[] names){
		    List<Integer> ALarmchannelList = new ArrayList<Integer>();
			for(int i=0;i<Array.length;i++){
				if(Array[i] <names.length){				
					ALarmchannelList.add(Array[i]);
				}
			}
			StringBuffer buffer = new StringBuffer();
			for (int index = 0; index < ALarmchannelList.size(); index++) {
				int curChannel = ALarmchannelList.get(index);
	       if(index == ALarmchannelList.size() -1){
	    	   buffer.append(names[curChannel]);
	       }else{
				buffer.append(names[curChannel] + getString(R.string.common_title_comma));
	       }
			
			}
			return buffer.toString();
	}
	
	/**
	 * Parses one "mask HH:MM:SS-HH:MM:SS" entry, the same layout openDetectActivity writes. For
	 * example, "1 08:00:00-17:30:00" gives mask 1, begin 8:0:0 and end 17:30:0. A malformed entry
	 * throws NumberFormatException or ArrayIndexOutOfBoundsException.
	 */
	private CFG_TIME_SECTION getTimeByStr(String timeStr){
		CFG_TIME_SECTION rec = new CFG_TIME_SECTION();
      	String temp[] = timeStr.split(" ");
      	rec.dwRecordMask  = Integer.valueOf(temp[0]);
      	temp = temp[1].split("-");
      	String temp1[];
      	temp1 = temp[0].split(":");
      	rec.nBeginHour = Integer.parseInt(temp1[0]);
      	rec.nBeginMin = Integer.parseInt(temp1[1]);
      	rec.nBeginSec = Integer.parseInt(temp1[2]);
      	temp1 = temp[1].split(":");
      	rec.nEndHour = Integer.parseInt(temp1[0]);
      	rec.nEndMin = Integer.parseInt(temp1[1]);
      	rec.nEndSec = Integer.parseInt(temp1[2]);
      	return rec;
	}

	/**
	 * The picker receives the names, the preselected indices and a type flag, and returns its
	 * selection under "usefulChannel" with the given request code.
	 */
	private void choseChannel(int type,String[] names ,int[] array,int requestcode){
	    	Intent intent = new Intent();
	    	intent.putExtra("type", type);
	    	intent.putExtra("channelNames", names); 
	    	    intent.putExtra("usefulChannel", array); 
	    	    intent.setClass(this, ChannelChooseActivity.class);
	    	    startActivityForResult(intent, requestcode);
	    	    overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	 /**
	  * Sends the current delay plus min and max bounds; the chosen value comes back as "delay" and
	  * is handled by the fallback branch of onActivityResult.
	  */
	 private void openDelayActivity(int requestcode,int delay,int min,int max,String title){
		   if(mBlindInfo == null){
		   	return;	
		   }
     	Intent intent = new Intent();
     	intent.setClass(BlindDetectConfigActivity.this, DelaySettingActivity.class);
     	intent.putExtra("delay", delay);
     	intent.putExtra("min", min);
     	intent.putExtra("max", max);
    	intent.putExtra("configTitle", title);
    	     startActivityForResult(intent,requestcode );
    	 overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
     }
	 
	 private void setEnable(){
		 if(mBlindInfo == null){
			 return;
		 }
		 // The button's selected state is the source of truth: the new value is its inverse, and
		 // it is written only into mBlindInfo until saved.
		 boolean enable = !mMotionEnableBtn.isSelected();
		 mMotionEnableBtn.setSelected(enable);
		 BlindDetectManager.instance().setBlindDetectEnable(mBlindInfo, enable);
	 }
	 
	 private void setMoreEnable(){
		 if(mBlindInfo == null){
			 return;
		 }
		 // Only shows or hides the extra settings panel and flips the arrow state; the config is
		 // not changed.
		 if(mMoreBtn.isSelected()){
			 mMoreBtn.setSelected(false);
			 mMorelLayout.setVisibility(View.GONE);
		 }else{
			 mMoreBtn.setSelected(true);
			 mMorelLayout.setVisibility(View.VISIBLE);
		 }
	 }
	 
	 private void openDetectActivity(){
		   if(mBlindInfo == null){
			   return;	
			   }
		  	ArrayList<String> list = new ArrayList<String>();
     		// Assumes the device config holds at least 7 days with 6 sections each; smaller arrays
     		// would throw here.
     		CFG_TIME_SECTION[][] stuTimeSection = mBlindInfo.stuTimeSection;
     		for (int i = 0; i < 7; i++)
     		{// there are 7 days.
     			for (int j = 0; j < 6; j++)
     			{// there are 6 time section
     				// Locale.US keeps the digits ASCII, so getTimeByStr can parse the strings when
     				// they come back.
     				String temp = String.format(Locale.US,
     						"%d %02d:%02d:%02d-%02d:%02d:%02d", stuTimeSection[i][j].dwRecordMask,
     						stuTimeSection[i][j].nBeginHour, stuTimeSection[i][j].nBeginMin,
     						stuTimeSection[i][j].nBeginSec, stuTimeSection[i][j].nEndHour,
     						stuTimeSection[i][j].nEndMin, stuTimeSection[i][j].nEndSec);
     				list.add(temp);
     			}
     		}
     		Intent intent = new Intent();
     		intent.setClass(this, DetectShowActivity.class);
     		intent.putStringArrayListExtra("time", list);
     		BlindDetectConfigActivity.this.startActivityForResult(intent,TIMESECTION);
     		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	 }
	 
	 private void setRecordEnable(){
		 if(mBlindInfo == null){
			 return;
		 }
		 // Same toggle pattern as setEnable: flip the button, then mirror it into the
		 // record-enable field.
		 boolean enable = !mRecordEnableBtn.isSelected();
		 mRecordEnableBtn.setSelected(enable);
		 BlindDetectManager.instance().setRecordEnable(mBlindInfo, enable);
	 }
	 
	 private void setAlarmOutEnable(){
		 if(mBlindInfo == null){
				return;
				}
		 // Flips the alarm-out button and mirrors it into the config through setAlarmEnable.
		 boolean enable = !mAlarmOutEnableBtn.isSelected();
		 mAlarmOutEnableBtn.setSelected(enable);
		 BlindDetectManager.instance().setAlarmEnable(mBlindInfo, enable);
	 }
	 
	 private void setSnapEnable(){
		 if(mBlindInfo == null){
				return;
				}
		 // Flips the snapshot button and mirrors it into the config; the change takes effect only
		 // on save.
		 boolean enable = !mSnaptBtn.isSelected();
		 mSnaptBtn.setSelected(enable);
		 BlindDetectManager.instance().setSnapEnable(mBlindInfo, enable);
	 }
	 
	

	private void saveConfig(){
		if(mBlindInfo == null){
			return;
		}
		// A save already in flight blocks this one until OnSetBlindDetectResult clears the flag.
		if (mIsProgressing) {
			return;
		}
		mIsProgressing = true;
		showProgressDialog(R.string.common_msg_save_cfg, false);
		// Sends the whole edited config for the current channel; the outcome arrives in
		// OnSetBlindDetectResult.
		BlindDetectManager.instance().setBlindDetectConfig(mDevice, mCurChannel, mBlindInfo, this);
		
	}

	@Override
	public void OnSetBlindDetectResult(int msgId)
	{
		// msgId 0 means success. Both paths hide the dialog and clear mIsProgressing so another
		// save is allowed.
		if(msgId==0) {
			showToast(R.string.common_msg_save_cfg_success);
		} else {
			showToast(ErrorHelper.getError(ErrorHelper.SET_CONFIG_ERROR, this));
		}
		hindProgressDialog();
		mIsProgressing = false;
	}
	
}
