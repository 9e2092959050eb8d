/*
 * Edits one channel's weekly recording plan in memory, one day at a time, then saves it to the
 * device or hands it back to the caller. mCurrentIndex selects the day; insertView fills six rows
 * (check boxes and a time range each) from that day's sections, and the click handlers write
 * changes straight into mRecordPlan through setRecordType and setTime. After each edit copyDate
 * mirrors the current day onto the days chosen for copying. Save sends the plan asynchronously
 * through RecordPlanModule, while back returns the edited plan with RESULT_OK whether or not it
 * was saved.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.DateSettingActivity;
import com.mm.android.direct.gdmssphone.WeekdayChooseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.NetSDKUtils;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.buss.recordplan.SetRecordPlanTask;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;

public class RecordPlanSettingActivity extends BaseActivity implements SetRecordPlanTask.OnSetRecordPlanResultListener {
    /**
     * Request codes for the weekday picker, the copy-days picker and the time-range editor, told
     * apart in onActivityResult.
     */
    private static final int OPENDAY = 100;
    private static final int OPENCOPY = 101;
    private static final int OPENTIME = 102;
    /**
     * Number of time sections per day; each id array below lists one view per section in the same
     * order, so row m maps to stuTimeSection[day][m].
     */
    private static final int TIMECOUNT = 6;
    private static final int[] layoutId = new int[]{R.id.detect_time1_layout, R.id.detect_time2_layout, R.id.detect_time3_layout, R.id.detect_time4_layout, R.id.detect_time5_layout, R.id.detect_time6_layout};
    private static final int[] textId = new int[]{R.id.detect_time1, R.id.detect_time2, R.id.detect_time3, R.id.detect_time4, R.id.detect_time5, R.id.detect_time6};
    private static final int[] labelId = new int[]{R.id.detect_time1_text, R.id.detect_time2_text, R.id.detect_time3_text, R.id.detect_time4_text, R.id.detect_time5_text, R.id.detect_time6_text};
    private static final int[] normalId = new int[]{R.id.time1_normal, R.id.time2_normal, R.id.time3_normal, R.id.time4_normal, R.id.time5_normal, R.id.time6_normal};
    private static final int[] motionId = new int[]{R.id.time1_motion, R.id.time2_motion, R.id.time3_motion, R.id.time4_motion, R.id.time5_motion, R.id.time6_motion};
    private static final int[] alarmId = new int[]{R.id.time1_alarm, R.id.time2_alarm, R.id.time3_alarm, R.id.time4_alarm, R.id.time5_alarm, R.id.time6_alarm};

    /**
     * Tag values stored on each check TextView; the tag, not the drawable, is what channgeCheck
     * and setRecordType read.
     */
    private static final String ON = "on";
    private static final String OFF = "off";
    private View[] mTimeLayout;
    /**
     * Day index (0–6) currently shown and edited; setTime, setRecordType and copyDate all write to
     * stuTimeSection[mCurrentIndex].
     */
    private int mCurrentIndex;
    private TextView[] mTimeText;
    private TextView[] mTimeLabel;
    private TextView[] mNormalViews;
    private TextView[] mMotionViews;
    private TextView[] mAlarmViews;
    private String[] mWeek;
    private ProgressDialog mProgressDialog;
    private CFG_RECORD_INFO mRecordPlan;
    /**
     * Days that mirror the current day; null until a copy selection is made, and cleared when the
     * shown day changes.
     */
    private ArrayList<Integer> mCopyList;
    private Device mDevice;
    private int mCurrentChannelId;
    private TextView mDateText;
    private RelativeLayout mDateLayout;
    private TextView mCopyText;
    private View mCopyLayout;


    /**
     * Arrays are sized here, before onCreate, so initUI can fill them slot by slot.
     */
    public RecordPlanSettingActivity() {
        mTimeLayout = new View[TIMECOUNT];
        mTimeText = new TextView[TIMECOUNT];
        mTimeLabel = new TextView[TIMECOUNT];
        mNormalViews = new TextView[TIMECOUNT];
        mMotionViews = new TextView[TIMECOUNT];
        mAlarmViews = new TextView[TIMECOUNT];
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView( R.layout.record_plan_setting);
        initUI();
        initData();
    }

    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Results without RESULT_OK or without data are ignored, leaving the plan and views unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // The picker returns the chosen day under "channelNum"; switching days empties the
                // copy list and its text so later edits are not copied onto days picked for the
                // previous day.
                case OPENDAY:
                    mCurrentIndex = data.getIntExtra("channelNum", 0);
                    mDateText.setText(mWeek[mCurrentIndex]);
                    mCopyText.setText("");
                    insertView(mCurrentIndex);
                    if (mCopyList != null) {
                        mCopyList.clear();
                        return;
                    }
                    return;
                // The returned list replaces any earlier selection, its day names are shown
                // space-separated, and the current day is copied onto those days at once.
                case OPENCOPY:
                    mCopyList = data
                            .getIntegerArrayListExtra("usefulDays");
                    StringBuffer str = new StringBuffer();
                    for (Integer it : mCopyList) {
                        str.append(mWeek[it] + " ");
                    }
                    mCopyText.setText(str.toString());
                    copyDate();
                    return;
                // The row index comes back with the result, so the new range is written to that
                // row of the current day and then copied onward.
                case OPENTIME:
                    int index = data.getIntExtra("index", 0);
                    String time = data.getStringExtra("time");
                    mTimeText[index].setText(time);
                    setTime(index, time);
                    copyDate();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * onBack sets the result and finishes; the event is still passed to the base class afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A result of 0 counts as success; either way the activity stays open and only the save dialog
     * is hidden.
     */
    @Override
    public void OnSetRecordPlanResult(int result) {
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            showToast(ErrorHelper.getError(ErrorHelper.SET_CONFIG_ERROR, this));
        }
        hindProgressDialog();
    }

    /**
     * Flips the box: a tag of OFF becomes checked, anything else becomes unchecked.
     */
    private void channgeCheck(TextView tv) {
        boolean checked = tv.getTag().equals(OFF);
        setSingleCheck(tv, checked);
    }

    private void initUI() {
        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_record);
        ((ImageView) findViewById(R.id.title_left_image)).setBackgroundResource(R.drawable.title_btn_back);
        ((ImageView) findViewById(R.id.title_left_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RecordPlanSettingActivity.this.onBack();
            }
        });
        ImageView middle = (ImageView) findViewById(R.id.title_right_image);
        middle.setBackgroundResource(R.drawable.title_save_btn);
        middle.setVisibility(View.VISIBLE);
        middle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RecordPlanSettingActivity.this.saveRecordPlan();
            }
        });
        this.mDateText = (TextView) findViewById(R.id.detect_date);
        this.mDateLayout = (RelativeLayout) findViewById(R.id.detect_date_layout);
        this.mDateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RecordPlanSettingActivity.this.openDayActivity(mCurrentIndex);
            }
        });
        this.mCopyText = (TextView) findViewById(R.id.detect_copy);
        this.mCopyLayout = findViewById(R.id.detect_copy_layout);
        this.mCopyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RecordPlanSettingActivity.this.openDayActivityByCopy(mCurrentIndex);
            }
        });

        for (int m = 0; m < TIMECOUNT; m++) {
            this.mTimeLayout[m] = findViewById(layoutId[m]);
            this.mTimeText[m] = (TextView) findViewById(textId[m]);
            this.mTimeLabel[m] = (TextView) findViewById(labelId[m]);
            this.mNormalViews[m] = (TextView) findViewById(normalId[m]);
            this.mMotionViews[m] = (TextView) findViewById(motionId[m]);
            this.mAlarmViews[m] = (TextView) findViewById(alarmId[m]);
            // Captured copy of the loop index so each listener edits its own row.
            final int index = m;
            // Each check box click follows the same order: flip the tag, rebuild the row's mask
            // from all three tags, then mirror the day onto the copy days.
            this.mNormalViews[m].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RecordPlanSettingActivity.this.channgeCheck((TextView) v);
                    RecordPlanSettingActivity.this.setRecordType(index);
                    RecordPlanSettingActivity.this.copyDate();
                }
            });
            this.mMotionViews[m].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RecordPlanSettingActivity.this.channgeCheck((TextView) v);
                    RecordPlanSettingActivity.this.setRecordType(index);
                    RecordPlanSettingActivity.this.copyDate();
                }
            });
            this.mAlarmViews[m].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RecordPlanSettingActivity.this.channgeCheck((TextView) v);
                    RecordPlanSettingActivity.this.setRecordType(index);
                    RecordPlanSettingActivity.this.copyDate();
                }
            });
            TextView textView = this.mTimeLabel[m];
            // Numbers each row's label, e.g. the layout text plus " 1" through " 6".
            textView.setText(((Object) this.mTimeLabel[m].getText()) + " " + (m + 1));
            // Opens the time editor with the row's current text; the edited range arrives later
            // under OPENTIME.
            this.mTimeLayout[m].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RecordPlanSettingActivity.this.openDateActivity(index, RecordPlanSettingActivity.this.mTimeText[index].getText().toString());
                    RecordPlanSettingActivity.this.copyDate();
                }
            });
        }
    }

    /**
     * Requires the "time" extra to hold a plan, since insertView reads its sections immediately;
     * the caller only opens this screen when it has one.
     */
    private void initData() {
        int deviceId = getIntent().getIntExtra("deviceId", -1);
        this.mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        this.mCurrentChannelId = getIntent().getIntExtra("channelNum", 0);
        this.mRecordPlan = (CFG_RECORD_INFO) getIntent().getSerializableExtra("time");
        this.mWeek = getResources().getStringArray(R.array.week_short);
        this.mCurrentIndex = 0;
        insertView(0);
    }

    /**
     * Returns the in-memory plan, edited or not, with RESULT_OK; the caller takes it as its new
     * plan.
     */
    private void onBack() {

        Intent intent = new Intent();
        intent.putExtra("time", this.mRecordPlan);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * The dialog stays up until OnSetRecordPlanResult hides it.
     */
    private void saveRecordPlan() {
        showProgressDialog(R.string.common_msg_save_cfg, false);
        RecordPlanModule.instance().setRecordPlanAsync(mDevice, mCurrentChannelId, mRecordPlan, this);
    }

    /**
     * Refreshes the day label and, for each of the six rows, the check boxes and the range text
     * formatted from that day's section.
     */
    private void insertView(int day) {
        this.mDateText.setText(this.mWeek[day]);
        CFG_TIME_SECTION[] timeList = this.mRecordPlan.stuTimeSection[day];
        for (int i = 0; i < TIMECOUNT; i++) {
            setCheck(i, timeList[i]);
            this.mTimeText[i].setText(NetSDKUtils.sectionTime2Str(timeList[i]));
        }
    }

    /**
     * Maps mask bits to boxes: 4 is the normal box, 1 the motion box, 2 the alarm box. For
     * example, mask 6 checks normal and alarm and leaves motion clear.
     */
    private void setCheck(int index, CFG_TIME_SECTION time) {
        boolean normal = false;
        if ((time.dwRecordMask & 4) != 0) {
            normal = true;
        }

        boolean motion = false;
        if ((time.dwRecordMask & 1) != 0) {
            motion = true;
        }

        boolean alarm = false;
        if ((time.dwRecordMask & 2) != 0) {
            alarm = true;
        }

        setSingleCheck(this.mNormalViews[index], normal);
        setSingleCheck(this.mMotionViews[index], motion);
        setSingleCheck(this.mAlarmViews[index], alarm);
    }

    /**
     * Keeps the tag and the check drawable in step; every box gets its first tag here through
     * insertView.
     */
    private void setSingleCheck(TextView tv, boolean checked) {
        tv.setTag(checked ? ON : OFF);
        tv.setCompoundDrawablesWithIntrinsicBounds(checked ? R.drawable.devicemanager_check_on : R.drawable.devicemanager_check_off, 0, 0, 0);
    }

    /**
     * Expects "H:M:S-H:M:S", e.g. "08:00:00-17:30:00" gives begin 8, 0, 0 and end 17, 30, 0 in the
     * current day's section at this row.
     */
    private void setTime(int index, String timeStr) {
        String[] str = timeStr.split("-");
        String[] start = str[0].split(":");
        String[] end = str[1].split(":");
        this.mRecordPlan.stuTimeSection[mCurrentIndex][index].nBeginHour = Integer.valueOf(start[0]);
        this.mRecordPlan.stuTimeSection[mCurrentIndex][index].nBeginMin = Integer.valueOf(start[1]);
        this.mRecordPlan.stuTimeSection[mCurrentIndex][index].nBeginSec = Integer.valueOf(start[2]);
        this.mRecordPlan.stuTimeSection[mCurrentIndex][index].nEndHour = Integer.valueOf(end[0]);
        this.mRecordPlan.stuTimeSection[mCurrentIndex][index].nEndMin = Integer.valueOf(end[1]);
        this.mRecordPlan.stuTimeSection[mCurrentIndex][index].nEndSec = Integer.valueOf(end[2]);
    }

    /**
     * Sets or clears each bit from its box's tag and leaves other bits alone: &= -2 clears bit 1,
     * &= -3 clears bit 2, &= -5 clears bit 4. For example, mask 7 with motion unchecked becomes 7
     * & -2 = 6.
     */
    private void setRecordType(int index) {
        boolean normal = this.mNormalViews[index].getTag().equals(ON);
        boolean motion = this.mMotionViews[index].getTag().equals(ON);
        boolean alarm = this.mAlarmViews[index].getTag().equals(ON);
        if (motion) {
            this.mRecordPlan.stuTimeSection[mCurrentIndex][index].dwRecordMask |= 1;
        } else {
            this.mRecordPlan.stuTimeSection[mCurrentIndex][index].dwRecordMask &= -2;
        }

        if (alarm) {
            this.mRecordPlan.stuTimeSection[mCurrentIndex][index].dwRecordMask |= 2;
        } else {
            this.mRecordPlan.stuTimeSection[mCurrentIndex][index].dwRecordMask &= -3;
        }

        if (normal) {
            this.mRecordPlan.stuTimeSection[mCurrentIndex][index].dwRecordMask |= 4;
        } else {
            this.mRecordPlan.stuTimeSection[mCurrentIndex][index].dwRecordMask &= -5;
        }
    }

    /**
     * Without a copy selection, edits stay on the current day only.
     */
    private void copyDate() {
        if (mCopyList == null) {
            return;
        }

        for (int n = 0; n < this.mCopyList.size(); n++) {
            // The current day is skipped even if it was picked, so it is never copied onto itself.
            if (this.mCopyList.get(n) != mCurrentIndex) {
                for (int i = 0; i < TIMECOUNT; i++) {
                    // Fields are copied one by one into the target's existing section objects, so
                    // later edits to the current day do not reach the copies until copyDate runs
                    // again.
                    this.mRecordPlan.stuTimeSection[this.mCopyList.get(n)][i].dwRecordMask = this.mRecordPlan.stuTimeSection[mCurrentIndex][i].dwRecordMask;
                    this.mRecordPlan.stuTimeSection[this.mCopyList.get(n)][i].nBeginHour = this.mRecordPlan.stuTimeSection[mCurrentIndex][i].nBeginHour;
                    this.mRecordPlan.stuTimeSection[this.mCopyList.get(n)][i].nBeginMin = this.mRecordPlan.stuTimeSection[mCurrentIndex][i].nBeginMin;
                    this.mRecordPlan.stuTimeSection[this.mCopyList.get(n)][i].nBeginSec = this.mRecordPlan.stuTimeSection[mCurrentIndex][i].nBeginSec;
                    this.mRecordPlan.stuTimeSection[this.mCopyList.get(n)][i].nEndHour = this.mRecordPlan.stuTimeSection[mCurrentIndex][i].nEndHour;
                    this.mRecordPlan.stuTimeSection[this.mCopyList.get(n)][i].nEndMin = this.mRecordPlan.stuTimeSection[mCurrentIndex][i].nEndMin;
                    this.mRecordPlan.stuTimeSection[this.mCopyList.get(n)][i].nEndSec = this.mRecordPlan.stuTimeSection[mCurrentIndex][i].nEndSec;
                }
            }
        }
    }

    /**
     * Passes the current day as the preselected entry of "usefulDays"; the answer returns under
     * OPENDAY.
     */
    private void openDayActivity(int index) {
        Intent intent = new Intent();
        intent.setClass(this, WeekdayChooseActivity.class);
        ArrayList<Integer> list = new ArrayList<>();
        list.add(index);
        intent.putIntegerArrayListExtra("usefulDays", list);
        intent.putExtra("type", 1);
        startActivityForResult(intent, OPENDAY);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Passes the current day as "index"; the chosen days return as "usefulDays" under OPENCOPY.
     */
    private void openDayActivityByCopy(int index) {
        Intent intent = new Intent();
        intent.setClass(this, WeekdayChooseActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("type", 3);
        startActivityForResult(intent, OPENCOPY);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * The row index travels with the request and comes back in the result, telling
     * onActivityResult which row to update.
     */
    private void openDateActivity(int index, String time) {
        Intent intent = new Intent();
        intent.setClass(this, DateSettingActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("time", time);
        startActivityForResult(intent, OPENTIME);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Nulls the field after dismissing, so a second call does nothing.
     */
    private void dismissDialog() {
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }
}
