/*
 * Shows one device channel's weekly recording schedule and lets the user switch channels or open
 * the editor for it. initData reads the device, its channel names and an initial plan from the
 * launching intent, and refreshUI turns the plan's 7×6 grid of time sections into a
 * weekday-to-list map for RecordScheduleView. Picking a channel through ChannelChooseActivity
 * (request 100) starts an asynchronous fetch, and OnGetRecordPlanResult stores the plan, or null
 * on failure, then redraws. Editing opens RecordPlanSettingActivity, and the plan it returns
 * replaces mRecordPlan through onActivityResult.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.remoteconfig.common.SetTime;
import com.mm.android.direct.remoteconfig.common.Time;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordPlanConfigActivity extends BaseActivity implements GetRecordPlanTask.OnGetRecordPlanResultListener {
    /**
     * Number of channel names; only used to hide the channel chooser when there is exactly one
     * channel.
     */
    private int mChannelSize;
    private String[] mChannelNames;
    /**
     * Index into mChannelNames of the channel whose plan is held; refreshUI reads the label at
     * this index, so it must stay within the array.
     */
    private int mCurrentChannelId;
    private Device mDevice;
    private ProgressDialog mProgressDialog;
    /**
     * Plan for the current channel; null means none was loaded, which hides the schedule and
     * disables editing.
     */
    private CFG_RECORD_INFO mRecordPlan;
    private RecordScheduleView mRecordScheduleView;
    /**
     * Insertion-ordered so the schedule view receives the weekdays in the order of the week_short
     * array.
     */
    private Map<String, List<RecordTime>> mTimeMap;
    private TextView mChannelNumTextView;
    private RelativeLayout mChannelNumLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView( R.layout.record_plan_config);
        initUIView();
        initData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
    }

    protected void onDestroy() {
        clear();
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 with RESULT_OK is a channel pick; any other request that returns RESULT_OK
        // (the editor is started with request 0) carries an edited plan under "time".
        if (requestCode != 100 || resultCode != RESULT_OK) {
            if (resultCode == RESULT_OK) {
                onPlanChanged((CFG_RECORD_INFO) data.getSerializableExtra("time"));
            }
        } else {
            onChannelChanged(data.getIntExtra("channelNum", 0));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through exit so the dialog is dismissed and the reverse
        // animation plays; other keys go to the base class.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        exit();
        return true;
    }

    @Override
    public void OnGetRecordPlanResult(int handle, CFG_RECORD_INFO netSDKRecord) {
        // A handle of 0 means success. On failure no plan is held for the newly chosen channel.
        if (handle == 0) {
            this.mRecordPlan = netSDKRecord;
        } else {
            this.mRecordPlan = null;
            showToast(ErrorHelper.getError(20004, this));
        }
        // The dialog opened by onChannelChanged is hidden before redrawing; with a null plan
        // refreshUI only updates the channel label and hides the schedule.
        hindProgressDialog();
        refreshUI();
    }

    /**
     * The channel index is updated before the request, so the label shows the new channel even if
     * the fetch fails; the progress dialog stays up until OnGetRecordPlanResult.
     */
    private void onChannelChanged(int channelID) {
        showProgressDialog(R.string.common_msg_get_cfg, false);

        mCurrentChannelId = channelID;
        RecordPlanModule.instance().getRecordPlanAsync(mDevice, mCurrentChannelId,this);
    }

    private void onPlanChanged(CFG_RECORD_INFO netSDKRecord) {
        mRecordPlan = netSDKRecord;
        refreshUI();
    }

    /**
     * Without a loaded plan there is nothing to edit, so the click does nothing.
     */
    private void onPlanEditClick() {
        if (mRecordPlan == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, RecordPlanSettingActivity.class);
        intent.putExtra("deviceId", mDevice.getId());
        intent.putExtra("time", mRecordPlan);
        intent.putExtra("channelNum", mCurrentChannelId);
        // Request code 0 brings the edited plan back through the non-100 branch of
        // onActivityResult.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void onChannelClick() {
        Intent intent = new Intent();
        intent.putExtra("type", 100);
        intent.putExtra("channelNames", mChannelNames);
        // The current channel is passed as a one-element array so the chooser can mark it.
        intent.putExtra("usefulChannel", new int[]{mCurrentChannelId});
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void initUIView() {
        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_type_storage_time);
        ((ImageView) findViewById(R.id.title_left_image)).setBackgroundResource(R.drawable.title_btn_back);
        ((ImageView) findViewById(R.id.title_left_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RecordPlanConfigActivity.this.exit();
            }
        });
        ImageView rightEdit = (ImageView) findViewById(R.id.title_right_image);
        rightEdit.setVisibility(View.VISIBLE);
        rightEdit.setBackgroundResource(R.drawable.title_btn_modify);
        rightEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RecordPlanConfigActivity.this.onPlanEditClick();
            }
        });

        mChannelNumLayout = (RelativeLayout) findViewById(R.id.channel_choose_layout);
        mChannelNumLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RecordPlanConfigActivity.this.onChannelClick();
            }
        });

        mChannelNumTextView = (TextView) findViewById(R.id.channel_choose_text);
        mRecordScheduleView = (RecordScheduleView) findViewById(R.id.record_plan_view);
    }

    /**
     * A missing "deviceId" extra defaults to -1. The plan passed as "recordPlan" is shown under
     * channel 0's label until another channel is picked.
     */
    private void initData() {
        int deviceId = getIntent().getIntExtra("deviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(deviceId).toArray(new String[0]);
        mChannelSize = mChannelNames.length;
        mCurrentChannelId = 0;
        mRecordPlan = (CFG_RECORD_INFO) getIntent().getSerializableExtra("recordPlan");
        refreshUI();
    }

    /**
     * Builds one shared SetTime from the section's begin and end fields and places it in each of
     * the three RecordTime slots whose mask bit is set (4, then 1, then 2), leaving the others
     * null. For example, mask 5 (4|1) fills the first two slots and leaves the third null; mask 0
     * gives three nulls.
     */
    private RecordTime getTimeByStr(CFG_TIME_SECTION time) {
        SetTime setTime = new SetTime(new Time(time.nBeginHour, time.nBeginMin, time.nBeginSec), new Time(time.nEndHour, time.nEndMin, time.nEndSec));
        return new RecordTime((time.dwRecordMask & 4) == 4 ? setTime : null, (time.dwRecordMask & 1) == 1 ? setTime : null, (time.dwRecordMask & 2) == 2 ? setTime : null);
    }

    /**
     * Rebuilds the map from scratch on each call: for each of 7 days, all 6 sections of
     * stuTimeSection[day] are converted and listed under that day's short name, so week_short must
     * hold at least 7 entries.
     */
    private void refreshUI() {
        mChannelNumTextView.setText(mChannelNames[mCurrentChannelId]);
        if (mRecordPlan == null) {
            this.mRecordScheduleView.setVisibility(View.INVISIBLE);
            return;
        }
        this.mRecordScheduleView.setVisibility(View.VISIBLE);

        String[] mWeek = getResources().getStringArray(R.array.week_short);
        this.mTimeMap = new LinkedHashMap<>();
        for (int i = 0; i < 7; i++) {
            List<RecordTime> timeList = new ArrayList<>();
            for (int j = 0; j < 6; j++) {
                RecordTime item = getTimeByStr(mRecordPlan.stuTimeSection[i][j]);
                if (item != null) {
                    timeList.add(item);
                }
            }
            this.mTimeMap.put(mWeek[i], timeList);
        }

        this.mRecordScheduleView.setTimes(this.mTimeMap);

        // Only hides the chooser; it is never made visible again here.
        if (this.mChannelSize == 1) {
            this.mChannelNumLayout.setVisibility(View.GONE);
        }
    }

    private void clear() {
        dismissDialog();
    }

    /**
     * The dialog is cleared before finish so it does not outlive the activity.
     */
    private void exit() {
        clear();
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * The field is nulled after dismissing, so repeated calls from exit and onDestroy do nothing.
     */
    private void dismissDialog() {
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }
}
