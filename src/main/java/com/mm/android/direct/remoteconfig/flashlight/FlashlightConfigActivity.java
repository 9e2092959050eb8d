/*
 * Lets the user edit a flashlight config passed in the intent and push it to the device. onCreate
 * reads the device id and the CFG_FLASH_LIGHT extra, finds the views, then fills them. Changes to
 * the enable switch, weekdays and time range edit mFlashLightInfo in place, and only the save
 * button sends it with setNewDevConfigAsync. Weekday and time choices come back from
 * WeekdayChooseActivity and DateSettingActivity through onActivityResult. Only the first time
 * section of each of the seven days is read or written: its dwRecordMask marks the day as chosen
 * and its times hold the range.
 */
package com.mm.android.direct.remoteconfig.flashlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.DateSettingActivity;
import com.mm.android.direct.gdmssphone.WeekdayChooseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;

public class FlashlightConfigActivity extends BaseActivity implements View.OnClickListener,ConfigManager.ConfigCallback{
    
    /**
     * Request codes that tell onActivityResult which picker returned.
     */
    private static final int DATE = 100;
    
    private static final int TIME = 101;
    
    private ImageView mEnableBtn;
    
    private RelativeLayout mDateLayout;
    private TextView mDaTextView;
    
    private RelativeLayout mTimeLayout;
    private TextView mTimeTextView;
    private Device mDevice;
    
    private CFG_FLASH_LIGHT mFlashLightInfo;
    
    /**
     * Short weekday names, indexed by the same day index 0 to 6 used in stuTimeSection.
     */
    private String[] mDayStrings;
    
    /**
     * Set while a save is pending, so repeated save taps are ignored until OnSetNewDevConfigResult
     * clears it.
     */
    private boolean mIsProgressing = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.flashlight_config);
        // initData runs first to supply the callback and data; insertView needs both that data and
        // the views found by initUIView.
        initData();
        initUIView();
        insertView();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the chosen day indices. Each of the seven days gets mask 1 if listed
        // and 0 if not, so [0, 2] marks days 0 and 2 and clears the other five.
        if (requestCode == DATE && resultCode == RESULT_OK && data != null) {
            ArrayList<Integer> array = data.getIntegerArrayListExtra("usefulDays");
            for(int i = 0;i<7;i++){
                if(array.contains(i)){
                    mFlashLightInfo.stuTimeSection[i][0].dwRecordMask = 1;
                }else{
                    mFlashLightInfo.stuTimeSection[i][0].dwRecordMask = 0;
                }
            }
            mDaTextView.setText(getDateString());
        }else if(requestCode == TIME && resultCode == RESULT_OK && data != null) {
            // time comes as "HH:mm:ss-HH:mm:ss"
            String time = data.getStringExtra("time");
            mTimeTextView.setText(time);
            // For "08:00:00-18:30:00" the begin time becomes 8, 0, 0 and the end time 18, 30, 0. A
            // part that is not a number makes Integer.valueOf throw NumberFormatException.
            String[] temp = time.split("-");
            String beginTimeStr = temp[0];
            String endTimeStr = temp[1];
            String[] tempBegin = beginTimeStr.split(":");
            String[] tempEnd = endTimeStr.split(":");
            CFG_TIME_SECTION[][] section = mFlashLightInfo.stuTimeSection;
            // The same range is written to every day, chosen or not, so one time range is shared
            // across the week.
            for(int i = 0; i<7; i++){
                section[i][0].nBeginHour = Integer.valueOf(tempBegin[0]);
                section[i][0].nBeginMin = Integer.valueOf(tempBegin[1]);
                section[i][0].nBeginSec = Integer.valueOf(tempBegin[2]);
                section[i][0].nEndHour = Integer.valueOf(tempEnd[0]);
                section[i][0].nEndMin = Integer.valueOf(tempEnd[1]);
                section[i][0].nEndSec = Integer.valueOf(tempEnd[2]);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exit, so the same slide-out animation runs as for the title back
        // button; returning true consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exit();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        ConfigManager.instance().setCallback(this);
        // Falls back to -1 when the extra is missing, and that value is passed to getDeviceByID as
        // is.
        int deviceId = getIntent().getIntExtra("deviceId",-1);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        // This object is what the screen edits and what save sends; when it is null, insertView
        // leaves the views empty.
        mFlashLightInfo = (CFG_FLASH_LIGHT)getIntent().getSerializableExtra("flashLightInfo");
        mDayStrings = getResources().getStringArray(R.array.week_short);
    }
    
    private void initUIView(){
        TextView title = (TextView)findViewById(R.id.title_center);
        title.setText(R.string.remote_type_alarm_light);
        ImageView left = (ImageView)findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_btn_back);
        left.setOnClickListener(this);
        ImageView right = (ImageView)findViewById(R.id.title_right_image);
        right.setVisibility(View.VISIBLE);
        right.setBackgroundResource(R.drawable.title_save_btn);
        right.setOnClickListener(this);
        
        mEnableBtn = (ImageView)findViewById(R.id.enable_btn);
        findViewById(R.id.enable_layout).setOnClickListener(this);
        mDateLayout = (RelativeLayout)findViewById(R.id.date_choose);
        mDaTextView = (TextView)findViewById(R.id.date_text);
        mDateLayout.setOnClickListener(this);
        mTimeLayout = (RelativeLayout)findViewById(R.id.time_choose);
        mTimeTextView = (TextView)findViewById(R.id.time_text);
        mTimeLayout.setOnClickListener(this);
    }
    
    private void insertView(){
        if(mFlashLightInfo == null){
            return;
        }
        mDaTextView.setText(getDateString());
        mEnableBtn.setSelected(mFlashLightInfo.bEnable);
        // The time text shown comes from day 0's first section, which matches every day because
        // onActivityResult writes the same range to all seven.
        String time = TimeUtils.TimeSetionToString(mFlashLightInfo.stuTimeSection[0][0]);
        mTimeTextView.setText(time);
    }
    
    private void exit() {
        this.finish();
        this.overridePendingTransition(R.anim.activity_right_back,R.anim.activity_left_back);
    }
    
    /**
     * Only a mask of exactly 1 counts as a chosen day.
     */
    private ArrayList<Integer> getUsefulDays(CFG_TIME_SECTION[][] section) {
        ArrayList<Integer> days = new ArrayList<Integer>();
        for (int i = 0; i < 7; i++) {
            if(section[i][0].dwRecordMask == 1){
                days.add(i);
            }
        }
        return days;
    }

    /**
     * Joins the names of the chosen days in index order, appending the comma string after each one
     * except index 6.
     */
    private String getDateString() {
        StringBuffer date = new StringBuffer();
        if(mFlashLightInfo == null){
            return date.toString();
        }
        CFG_TIME_SECTION[][] section = mFlashLightInfo.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            if(section[i][0].dwRecordMask == 1){
                if(i == 6){
                    date.append(mDayStrings[i]);
                }else{
                    date.append(mDayStrings[i]+getString(R.string.common_title_comma));
                }
            }
        }
        return date.toString();
    }
    
    /**
     * Changes only the local copy; nothing reaches the device until save.
     */
    private void onEnableClick() {
        if(mEnableBtn.isSelected()){
            mEnableBtn.setSelected(false);
            mFlashLightInfo.bEnable = false;
        }else{
            mEnableBtn.setSelected(true);
            mFlashLightInfo.bEnable = true;
        }
    }
    
    private void onDateSelect() {
        Intent intent = new Intent();
        // Passes the currently chosen days and type 2 to the weekday picker; its answer comes back
        // under DATE.
        intent.putIntegerArrayListExtra("usefulDays", getUsefulDays(mFlashLightInfo.stuTimeSection));
        intent.putExtra("type", 2);
        intent.setClass(this, WeekdayChooseActivity.class);
        startActivityForResult(intent, DATE);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    private void onTimeSetionSelect() {
        Intent intent = new Intent();
        // Passes the displayed range to the picker; its reply is handled under TIME by
        // onActivityResult.
        intent.putExtra("time", mTimeTextView.getText().toString());
        intent.setClass(this, DateSettingActivity.class);
        startActivityForResult(intent, TIME);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    /**
     * Sends the whole mFlashLightInfo; OnSetNewDevConfigResult later clears the flag and hides the
     * dialog.
     */
    private void save(){
        if(mIsProgressing){
            return;
        }
        mIsProgressing = true;
        showProgressDialog(R.string.common_msg_save_cfg,false);
        ConfigManager.instance().setNewDevConfigAsync(mDevice, 0, "FlashLight", mFlashLightInfo);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_image:
            exit();
            break;
        case R.id.title_right_image:
            save();
            break;
        case R.id.enable_layout:
            onEnableClick();
            break;
        case R.id.date_choose:
            onDateSelect();
            break;
        case R.id.time_choose:
            onTimeSetionSelect();
            break;
        default:
            break;
        }
    }

    @Override
    public void onGetNewDevConfigResult(int error, int seq, Object result) {
        
    }

    @Override
    public void OnSetNewDevConfigResult(int error) {
        // The failure toast uses the general set-config error text rather than the code passed in
        // error.
        if (error == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            showToast(ErrorHelper.getError(ErrorHelper.SET_CONFIG_ERROR, this));
        }
        hindProgressDialog();
        mIsProgressing = false;
    }

    @Override
    public void OnQueryNewSystemInfoResult(int error, int seq, Object result) {
        
    }

    @Override
    public void OnQueryIOControlResult(int error, int seq, Object result) {
        
    }
}
