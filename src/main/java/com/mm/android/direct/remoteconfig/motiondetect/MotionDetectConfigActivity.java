/*
 * Edits the motion-detection alarm configuration of one channel of a device. The starting
 * CFG_MOTION_INFO, the alarm-output count and the flash flag arrive in the launching Intent, and
 * insertView renders them. Taps open picker activities (channel, delay, schedule, region), and
 * onActivityResult writes each returned value into the shared mMotionInfo through the
 * MotionDetectManager singleton. Choosing another channel reloads the config asynchronously into
 * OnGetMotionDetectResult, and the save button sends mMotionInfo back, answered by
 * OnSetMotionDetectResult. Every edit handler does nothing while mMotionInfo is null, so nothing
 * can be edited until a config has loaded.
 */
package com.mm.android.direct.remoteconfig.motiondetect;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_MOTION_INFO;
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
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.motiondetect.SetMotionDetectTask;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MotionDetectConfigActivity extends BaseActivity implements
        View.OnClickListener, GetMotionDetectTask.OnGetMotionDetectResultListener,
        SetMotionDetectTask.OnSetMotionDetectResultListener {
    /**
     * Read from the "deviceId" extra, defaulting to -1. It is used to look up the Device and the
     * channel lists.
     */
    private int deviceId;
    private Device mDevice;
    /**
     * Only compared against 20 in the dejitter handler, where it selects the 0–100 range instead
     * of 5–600.
     */
    private int mDvrType;

    /**
     * Index into mChannelNames of the channel whose config is shown. It is sent to the manager on
     * reload and save.
     */
    private int mCurChannel;
    /**
     * Names of the device's normal channels. Their count decides whether the channel picker and
     * record-channel row are shown.
     */
    private String[] mChannelNames;

    /**
     * The single config object that all handlers mutate and saveConfig sends. It is null when
     * nothing is loaded.
     */
    private CFG_MOTION_INFO mMotionInfo;

    private LinearLayout mMorelLayout;
    private RelativeLayout mChannelNumLayout;
    private RelativeLayout mTimeSectionLayout;
    private RelativeLayout mDejitterLayout;
    private RelativeLayout mLevelLayout;
    private RelativeLayout mRregionLayout;

    private RelativeLayout mRecordChannelLayout;
    private RelativeLayout mRecordTimeLayout;

    private RelativeLayout mAlarmOutTimeLayout;
    private RelativeLayout mAlarmOutChannelLayout;

    private RelativeLayout mFlashlightTimeLayout;
    private RelativeLayout mFlashlightEnableLayout;

    private TextView mChannelNumTextView;
    private TextView mRecordChannelTextView;
    private TextView mRecordTimTextView;
    private TextView mAlarmOutChannelTextView;
    private TextView mAlarmOutTimeTextView;

    private RelativeLayout mMotionEnableLayout;

    private RelativeLayout mAlarmOutEnableLayout;

    private RelativeLayout mRecordEnableLayout;

    private RelativeLayout mMoreBtnLayout;
    private TextView mFlashlightTimeTextView;

    private ImageView mMotionEnableBtn;
    private ImageView mMoreBtn;
    private ImageView mSnaptBtn;
    private TextView mDejitterTextView;
    private TextView mLevelTextView;
    private ImageView mFlashlightEnableBtn;
    private ImageView mRecordEnableBtn;
    private ImageView mAlarmOutEnableBtn;

    /**
     * Request codes for startActivityForResult. The channel-change request uses 100 directly,
     * which stays clear of this 101–109 range.
     */
    private final static int RECORD_CHANNEL = 101;
    private final static int ALARMOUT_CHANNEL = 102;
    private final static int TIMESECTION = 103;
    private final static int REGION = 104;
    private final static int OPENDEJITTER = 105;
    private final static int OPENLEVEL = 106;
    private final static int OPENLIGHTDELAY = 107;
    private final static int OPENRECORDDELAY = 108;
    private final static int OPENOUTDELAY = 109;

    /**
     * Display labels for alarm outputs, one per output. They are rebuilt whenever a config load
     * reports a new count.
     */
    private String[] mAlarmOutChannelNames;
    private int mAlarmOutCount;
    /**
     * Overwritten in initData by the "flashLightInfo" extra, which defaults to false, so this true
     * initializer never reaches insertView.
     */
    private boolean mHasFlash = true;
    
    /**
     * Set by saveConfig and cleared only in OnSetMotionDetectResult, so a second save tap is
     * ignored while one is pending.
     */
    private boolean mIsProgressing = false;

    /**
     * The order matters: initData must fill mMotionInfo and the name arrays before insertView
     * reads them, and initUIView must bind the views first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UIUtility.checkInit(this);

        setContentView(R.layout.motiondetect_config);

        initData();
        initUIView();
        insertView();
    }

    /**
     * Applies the value a child activity returns to mMotionInfo and to its row's text. The field
     * is chosen by request code, and anything other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are dropped, including a cancel that returns no data.
        if (data == null) {
            return;
        }
        
        int[] users;
        int delay = 0;
        
        // 100: channel chosen, reload the config of the new channel
        if (requestCode == 100 && resultCode == RESULT_OK) {
            showProgressDialog(R.string.common_msg_get_cfg, false);
            // The picker sends back an index into mChannelNames. The dialog stays up until
            // OnGetMotionDetectResult hides it.
            mCurChannel = data.getIntExtra("channelNum", 0);
            mChannelNumTextView.setText(mChannelNames[mCurChannel]);
            MotionDetectManager.instance().getMotionDetectConfig(mDevice, mCurChannel, MotionDetectConfigActivity.this);
        } else if (requestCode == TIMESECTION && resultCode == RESULT_OK) {
            ArrayList<String> times = data.getStringArrayListExtra("time");

            // Seven days by six sections, the same shape openDetectActivity flattens into 42
            // strings.
            CFG_TIME_SECTION[][] stuDetectTimeSection = new CFG_TIME_SECTION[7][6];
            if (times != null) {
                for (int week = 0; week < 7; week++) {
                    for (int time = 0; time < 6; time++) {
                        CFG_TIME_SECTION timeSection;
                        // Row-major: day 2, section 3 reads list entry 2*6+3 = 15. The list needs
                        // at least 42 entries.
                        String dateTime = times.get(week * 6 + time);
                        timeSection = getTimeByStr(dateTime);
                        stuDetectTimeSection[week][time] = timeSection;
                    }
                }
            }
            MotionDetectManager.instance().setTimeSetion(mMotionInfo, stuDetectTimeSection);
        } else if (requestCode == REGION && resultCode == RESULT_OK) {
            CFG_MOTION_INFO stuTemp = (CFG_MOTION_INFO) data.getSerializableExtra("motionDetect");
            // With per-region detection the mask lives in the first region entry of the returned
            // copy. Otherwise it lives in the top-level byRegion, mirroring how insertView reads
            // the sensitivity.
            if (mMotionInfo.abDetectRegion) {
                MotionDetectManager.instance().setRegion(mMotionInfo, stuTemp.stuRegion[0].byRegion);
            } else {
                MotionDetectManager.instance().setRegion(mMotionInfo, stuTemp.byRegion);
            }

        } else if (requestCode == RECORD_CHANNEL && resultCode == RESULT_OK) {
            users = data.getIntArrayExtra("usefulChannel");
            // The mask-present flag is set here before the manager stores the chosen channels.
            mMotionInfo.stuEventHandler.abRecordMask = true;
            MotionDetectManager.instance().setRecordMask(mMotionInfo, users);
            mRecordChannelTextView
                    .setText(getChosedChannelNames(users, mChannelNames));
            
        } else if (requestCode == ALARMOUT_CHANNEL && resultCode == RESULT_OK) {
            users = data.getIntArrayExtra("usefulChannel");
            MotionDetectManager.instance().setAlarmOutMask(mMotionInfo,  users);
            mAlarmOutChannelTextView.setText(getChosedChannelNames(users,
                    mAlarmOutChannelNames));
            
        } else if (resultCode == RESULT_OK) {
            // All delay-style pickers return their number under the same "delay" key, and the
            // request code decides which field it sets.
            switch (requestCode) {
            case OPENDEJITTER:
                delay = data.getIntExtra("delay", 0);
                mDejitterTextView.setText(delay + getString(R.string.remote_second));
                MotionDetectManager.instance().setDejitterLatch(mMotionInfo, delay);
                break;
            case OPENLEVEL:
                delay = data.getIntExtra("delay", 0);
                // Sensitivity is shown as a bare number, while the other rows add the seconds
                // suffix.
                mLevelTextView.setText(String.valueOf(delay));
                MotionDetectManager.instance().setLevel(mMotionInfo, delay);
                break;
            case OPENLIGHTDELAY:
                delay = data.getIntExtra("delay", 0);
                mFlashlightTimeTextView.setText(delay + getString(R.string.remote_second));
                MotionDetectManager.instance().setFlashLatch(mMotionInfo, delay);
                break;
            case OPENRECORDDELAY:// 录像延时
                delay = data.getIntExtra("delay", 0);
                mRecordTimTextView.setText(delay + getString(R.string.remote_second));
                MotionDetectManager.instance().setRecordLatch(mMotionInfo, delay);
                break;
            case OPENOUTDELAY:// 报警输出延时
                delay = data.getIntExtra("delay", 0);
                mAlarmOutTimeTextView.setText(delay + getString(R.string.remote_second));
                MotionDetectManager.instance().setAlarmOutLatch(mMotionInfo, delay);
                break;
            default:
                break;
            }
        }

    }

    /**
     * Back goes through exit so the closing uses the same reverse slide animation as the title
     * back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pulls the launch extras. Alarm-output labels are the channel-number string plus a two-digit
     * index; a count of 3 gives labels ending in 01, 02 and 03.
     */
    private void initData() {
        deviceId = getIntent().getIntExtra("deviceId", -1);
        mDvrType = getIntent().getIntExtra("dvrType", 0);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        mMotionInfo = (CFG_MOTION_INFO) getIntent().getSerializableExtra(
                "motionDetect");
        mChannelNames = ChannelManager.instance()
                .getNormalChannelNamesByDid(deviceId).toArray(new String[0]);
        mAlarmOutCount = getIntent().getIntExtra("alarmout_channel", 0);
        // A count of 0 gives an empty array, and insertView then hides all three alarm-output
        // rows.
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        mCurChannel = 0;
        for (int i = 0; i < mAlarmOutCount; i++) {
            mAlarmOutChannelNames[i] = getString(R.string.remote_chn_num)
                    + " " + String.format("%02d", (i + 1));
        }
        mHasFlash = getIntent().getBooleanExtra("flashLightInfo", false);
    }

    /**
     * Binds the title bar (back on the left, save on the right) and every row. All rows share this
     * activity as the click listener, and onClick dispatches on the view id.
     */
    private void initUIView() {
        ((TextView) findViewById(R.id.title_center))
                .setText(R.string.remote_type_video_detect_motion);

        ImageView leftImage = ((ImageView) findViewById(R.id.title_left_image));
        leftImage.setBackgroundResource(R.drawable.title_btn_back);
        leftImage.setOnClickListener(this);

        ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setBackgroundResource(R.drawable.title_save_btn);
        rightImage.setOnClickListener(this);

        mMorelLayout = (LinearLayout) findViewById(R.id.more_config_layout);

        mChannelNumLayout = (RelativeLayout) findViewById(R.id.channel_choose_layout);
        mChannelNumTextView = (TextView) findViewById(R.id.channel_choose_text);
        mMotionEnableLayout = (RelativeLayout) findViewById(R.id.motion_enable_layout);
        mMotionEnableBtn = (ImageView) findViewById(R.id.enable_btn);
        mMoreBtn = (ImageView) findViewById(R.id.more_config_btn);
        mMoreBtnLayout = (RelativeLayout) findViewById(R.id.more_config_btn_layout);
        mTimeSectionLayout = (RelativeLayout) findViewById(R.id.detect_time_layout);
        mDejitterLayout = (RelativeLayout) findViewById(R.id.dejitter_layout);
        mDejitterTextView = (TextView) findViewById(R.id.dejitter_time);
        mLevelLayout = (RelativeLayout) findViewById(R.id.level_layout);
        mLevelTextView = (TextView) findViewById(R.id.level_text);
        mRregionLayout = (RelativeLayout) findViewById(R.id.region_layout);

        mFlashlightEnableLayout = (RelativeLayout) findViewById(R.id.flashlight_enable_layout);
        mFlashlightEnableBtn = (ImageView) findViewById(R.id.flashlight_enable_btn);

        mFlashlightTimeLayout = (RelativeLayout) findViewById(R.id.flashlight_time_layout);
        mFlashlightTimeTextView = (TextView) findViewById(R.id.flashlight_delay_time);

        mRecordEnableLayout = (RelativeLayout) findViewById(R.id.record_enable_layout);
        mRecordEnableBtn = (ImageView) findViewById(R.id.record_enable_btn);
        mRecordChannelLayout = (RelativeLayout) findViewById(R.id.record_channel_layout);
        mRecordChannelTextView = (TextView) findViewById(R.id.record_channel_text);

        mRecordTimeLayout = (RelativeLayout) findViewById(R.id.record_time_layout);
        mRecordTimTextView = (TextView) findViewById(R.id.record_time_text);

        mAlarmOutEnableLayout = (RelativeLayout) findViewById(R.id.alarmout_enable_layout);
        mAlarmOutEnableBtn = (ImageView) findViewById(R.id.alarmout_enable_btn);
        mAlarmOutChannelLayout = (RelativeLayout) findViewById(R.id.alarmout_channel_layout);
        mAlarmOutChannelTextView = (TextView) findViewById(R.id.alarmout_channel_text);

        mAlarmOutTimeLayout = (RelativeLayout) findViewById(R.id.alarmout_time_layout);
        mAlarmOutTimeTextView = (TextView) findViewById(R.id.alarmout_time_text);

        // The snapshot row is kept only as a local, since only its click listener is needed.
        View mSnapLayout = findViewById(R.id.snapt_layout);
        mSnaptBtn = (ImageView) findViewById(R.id.snapt_enable);

        mChannelNumLayout.setOnClickListener(this);
        
        mMotionEnableLayout.setOnClickListener(this);
        mMotionEnableLayout.setOnClickListener(this);
        mMoreBtnLayout.setOnClickListener(this);
        mTimeSectionLayout.setOnClickListener(this);
        mDejitterLayout.setOnClickListener(this);
        mLevelLayout.setOnClickListener(this);
        mRregionLayout.setOnClickListener(this);
        mFlashlightEnableLayout.setOnClickListener(this);
        mFlashlightTimeLayout.setOnClickListener(this);
        mRecordEnableLayout.setOnClickListener(this);
        mRecordChannelLayout.setOnClickListener(this);
        mRecordTimeLayout.setOnClickListener(this);
        mAlarmOutEnableLayout.setOnClickListener(this);
        mAlarmOutChannelLayout.setOnClickListener(this);
        mAlarmOutTimeLayout.setOnClickListener(this);
        mSnapLayout.setOnClickListener(this);
    }

    /**
     * overridePendingTransition is called right after finish so the exit uses the back animations
     * instead of the default transition.
     */
    private void exit() {
        
        finish();
        
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
    
    /**
     * Resets the detail rows after a missing or failed load. Nulling mMotionInfo disables every
     * edit and save handler until a successful reload; the motion-enable and flashlight rows keep
     * their previous state.
     */
    private void clesrView(){
        mMotionInfo = null;
        mDejitterTextView.setText("");
        mLevelTextView.setText("");
        mRecordEnableBtn.setSelected(false);
        mRecordChannelTextView.setText("");
        mRecordTimTextView.setText("");
        mAlarmOutEnableBtn.setSelected(false);
        mAlarmOutChannelTextView.setText("");
        mAlarmOutTimeTextView.setText("");
        mSnaptBtn.setSelected(false);
    }

    /**
     * Fills all rows from mMotionInfo. The channel label is set first so it still shows when there
     * is no config and the method falls back to clesrView.
     */
    private void insertView() {
        mChannelNumTextView.setText(getChosedChannelNames(
                new int[] { mCurChannel }, mChannelNames));
        if (mMotionInfo == null) {
            clesrView();
            return;
        }
        if (mMotionInfo.bEnable) {
            mMotionEnableBtn.setSelected(true);
        } else {
            mMotionEnableBtn.setSelected(false);
        }

        String second = getString(R.string.remote_second);

        CFG_ALARM_MSG_HANDLE stuEventHandler;
        stuEventHandler = mMotionInfo.stuEventHandler;
        
        mDejitterTextView.setText(String.valueOf(stuEventHandler.nEventLatch)
                + second);
        // Region-based configs keep the sensitivity in the first region; otherwise it uses the
        // top-level nSenseLevel.
        if (mMotionInfo.abDetectRegion) {
            mLevelTextView.setText(mMotionInfo.stuRegion[0].nSenseLevel + "");
        } else {
            mLevelTextView.setText(mMotionInfo.nSenseLevel + "");
        }

        // Devices without a flash light have both flash rows removed instead of being filled.
        if (mHasFlash) {
            mFlashlightEnableBtn.setSelected(stuEventHandler.bFlashEnable);
            mFlashlightTimeTextView.setText(stuEventHandler.nFlashLatch + second);
        } else {
            mFlashlightEnableLayout.setVisibility(View.GONE);
            mFlashlightTimeLayout.setVisibility(View.GONE);
        }

        mRecordEnableBtn.setSelected(stuEventHandler.bRecordEnable);
        // The record mask is turned into channel indexes and then into a comma-separated name
        // list. Indexes beyond the known channels are dropped by getChosedChannelNames.
        mRecordChannelTextView.setText(getChosedChannelNames(
                StringUtility.getUseFulChns(stuEventHandler.dwRecordMask),
                mChannelNames));
        mRecordTimTextView.setText(stuEventHandler.nRecordLatch + second);

        if (mAlarmOutChannelNames.length == 0) {
            mAlarmOutEnableLayout.setVisibility(View.GONE);
            mAlarmOutTimeLayout.setVisibility(View.GONE);
            mAlarmOutChannelLayout.setVisibility(View.GONE);
        } else {
            mAlarmOutEnableBtn.setSelected(stuEventHandler.bAlarmOutEn);
            mAlarmOutChannelTextView.setText(getChosedChannelNames(StringUtility.getUseFulChns(stuEventHandler.dwAlarmOutMask),
                    mAlarmOutChannelNames));
            mAlarmOutTimeTextView
                    .setText(stuEventHandler.nAlarmOutLatch + second);
        }

        mSnaptBtn.setSelected(stuEventHandler.bSnapshotEn);

        // With a single channel there is nothing to choose, so the pickers are hidden and the
        // remaining rows take the single or last-item backgrounds to keep the table edges drawn.
        if (mChannelNames.length == 1) {
            mChannelNumLayout.setVisibility(View.GONE);
            mMotionEnableLayout
                    .setBackgroundResource(R.drawable.table_single_item);

            mRecordChannelLayout.setVisibility(View.GONE);
            mRecordTimeLayout.setBackgroundResource(R.drawable.table_last_item);

            mAlarmOutChannelLayout.setVisibility(View.GONE);
            mAlarmOutTimeLayout
                    .setBackgroundResource(R.drawable.table_last_item);
        }
    }

    /**
     * Joins the names of the chosen indexes with the comma string resource, skipping any index not
     * below channelNames.length. For {0, 2, 5} and three names this yields name0, comma, name2,
     * and index 5 is dropped. An empty input gives an empty string.
     */
    private String getChosedChannelNames(int[] choosedChannel,
            String[] channelNames) {
        List<Integer> useFulList = new ArrayList<Integer>();
        for (int i = 0; i < choosedChannel.length; i++) {
            if (choosedChannel[i] < channelNames.length) {
                useFulList.add(choosedChannel[i]);
            }
        }
        StringBuffer channels = new StringBuffer();
        for (int i = 0; i < useFulList.size(); i++) {
            int j = useFulList.get(i);
            if (i == useFulList.size() - 1) {
                channels.append(channelNames[j]);
            } else {
                channels.append(channelNames[j]
                        + getString(R.string.common_title_comma));
            }
        }
        return channels.toString();
    }

    /**
     * Parses one schedule entry of the form "mask HH:MM:SS-HH:MM:SS", the same format
     * openDetectActivity writes. "1 08:00:00-18:30:00" gives mask 1, begin 8:00:00 and end
     * 18:30:00. A string in any other shape throws.
     */
    private CFG_TIME_SECTION getTimeByStr(String dateString) {
        CFG_TIME_SECTION timeSection = new CFG_TIME_SECTION();
        
        String[] timesStrings = dateString.split(" ");
        timeSection.dwRecordMask = Integer.valueOf(timesStrings[0]);
        
        String[] dateStrings = timesStrings[1].split("-");
        
        String[] startTimes = dateStrings[0].split(":");
        String[] endTimes = dateStrings[1].split(":");
        
        timeSection.nBeginHour = Integer.parseInt(startTimes[0]);
        timeSection.nBeginMin = Integer.parseInt(startTimes[1]);
        timeSection.nBeginSec = Integer.parseInt(startTimes[2]);

        timeSection.nEndHour = Integer.parseInt(endTimes[0]);
        timeSection.nEndMin = Integer.parseInt(endTimes[1]);
        timeSection.nEndSec = Integer.parseInt(endTimes[2]);

        return timeSection;
    }

    /**
     * Opens ChannelChooseActivity with the names and the preselected indexes. The chosen indexes
     * come back under "usefulChannel" to onActivityResult, except for the channel switch, which
     * reads "channelNum". Callers pass type -1 for mask pickers and 100 for the channel switch.
     */
    private void choseChannel(int type, String[] channelNames,
            int[] usefulChannel, int requestCode) {
        Intent recordIntent = new Intent();
        recordIntent.putExtra("type", type);
        recordIntent.putExtra("channelNames", channelNames);
        recordIntent.putExtra("usefulChannel", usefulChannel);
        recordIntent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(recordIntent, requestCode);
        
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Opens DelaySettingActivity with the current value and the allowed min and max. The new value
     * returns under "delay" with the given request code.
     */
    private void openDelayActivity(int requestCode, int delay, int min, int max,
            String title) {
        if (mMotionInfo == null) {
            return ;
        }
        Intent intent = new Intent();
        intent.setClass(this, DelaySettingActivity.class);
        intent.putExtra("delay", delay);
        intent.putExtra("min", min);
        intent.putExtra("max", max);
        intent.putExtra("configTitle", title);
        startActivityForResult(intent, requestCode);
        
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    /**
     * The toggled button state is the new value, so the button and the config stay in step. The
     * same pattern is used by the flash, record, alarm-out and snapshot toggles below.
     */
    private void setEnable(){
        if (mMotionInfo == null) {
            return ;
        }
        boolean isSeleted = !mMotionEnableBtn.isSelected();
        mMotionEnableBtn.setSelected(isSeleted);
        MotionDetectManager.instance().setMotionDetectEnable(mMotionInfo,isSeleted);
    }
    
    /**
     * Shows or hides the extra settings panel, using the button's selected state as the open flag.
     * Only the view changes; the config is untouched.
     */
    private void setMoreEnable(){
        if (mMotionInfo == null) {
            return;
        }
        if (mMoreBtn.isSelected()) {
            mMoreBtn.setSelected(false);
            mMorelLayout.setVisibility(View.GONE);
        } else {
            mMoreBtn.setSelected(true);
            mMorelLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Flattens the 7×6 schedule day by day into strings for DetectShowActivity. Locale.US keeps
     * the digits ASCII so getTimeByStr can parse the edited list when it returns.
     */
    private void openDetectActivity(){
        if (mMotionInfo == null) {
            return ;
        }
        ArrayList<String> times = new ArrayList<String>();
        CFG_TIME_SECTION[][] stuTimeSection = mMotionInfo.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                times.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                                stuTimeSection[i][j].dwRecordMask,
                                stuTimeSection[i][j].nBeginHour,
                                stuTimeSection[i][j].nBeginMin,
                                stuTimeSection[i][j].nBeginSec,
                                stuTimeSection[i][j].nEndHour,
                                stuTimeSection[i][j].nEndMin,
                                stuTimeSection[i][j].nEndSec));
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, DetectShowActivity.class);
        intent.putStringArrayListExtra("time", times);
        startActivityForResult(intent, TIMESECTION);
        
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    private void openDetectAreaActivity(){
        if (mMotionInfo == null) {
            return ;
        }
        // The channel id is taken from the device's channel list at the current index and passed
        // alongside the whole config.
        List<Channel> channelLists = ChannelManager.instance().getChannelsByDid(deviceId);
        Intent detect = new Intent();
        detect.putExtra("motionDetect", mMotionInfo);
        detect.putExtra("channel_id", channelLists.get(mCurChannel).getId());
        detect.setClass(this, DetectAreaActivity.class);
        startActivityForResult(detect, REGION);
        
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    private void setFlashLightEnable(){
        if (mMotionInfo == null) {
            return ;
        }
        boolean isSelected = !mFlashlightEnableBtn.isSelected();
        mFlashlightEnableBtn.setSelected(isSelected);
        MotionDetectManager.instance().setFlashLightEnable(mMotionInfo, isSelected);
    }
    
    private void setRecordEnable(){
        if (mMotionInfo == null) {
            return ;
        }
        boolean isSelected = !mRecordEnableBtn.isSelected();
        mRecordEnableBtn.setSelected(isSelected);
        MotionDetectManager.instance().setRecordEnable(mMotionInfo, isSelected);
    }
    
    private void setAlarmOutEnable(){
        if (mMotionInfo == null) {
            return ;
        }
        boolean isSelected = !mAlarmOutEnableBtn.isSelected();
        mAlarmOutEnableBtn.setSelected(isSelected);
        MotionDetectManager.instance().setAlarmEnable(mMotionInfo, isSelected);
    }
    
    private void setSnapEnable(){
        if (mMotionInfo == null) {
            return ;
        }
        boolean isSlected = !mSnaptBtn.isSelected();
        mSnaptBtn.setSelected(isSlected);
        MotionDetectManager.instance().setSnapEnable(mMotionInfo, isSlected);
    }
    
    /**
     * Returns early while a save is pending. It does not wait for a channel reload in progress.
     */
    private void saveConfig(){
        if (mMotionInfo == null) {
            return ;
        }
        if (mIsProgressing) {
            return;
        }
        
        mIsProgressing = true;
        showProgressDialog(R.string.common_msg_save_cfg, false);
        MotionDetectManager.instance().setMotionDetectConfig(mDevice, mCurChannel, mMotionInfo, this);
       
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.record_enable_layout:
            setRecordEnable();
            break;
        case R.id.record_channel_layout:// 录像通道
        {
            if (mMotionInfo == null) {
                return ;
            }
            // The picker is preselected with the channels currently set in the record mask.
            int[] usefulChannel = StringUtility.getUseFulChns(mMotionInfo.stuEventHandler.dwRecordMask);
            choseChannel(-1, mChannelNames, usefulChannel, RECORD_CHANNEL);
        }
            break;
        case R.id.alarmout_channel_layout:
        {
            if (mMotionInfo == null) {
                return ;
            }
            int[] usefulChannel = StringUtility.getUseFulChns(mMotionInfo.stuEventHandler.dwAlarmOutMask);
            choseChannel(-1, mAlarmOutChannelNames, usefulChannel, ALARMOUT_CHANNEL);
        }
            break;
        // The channel switch preselects the current channel and uses request code 100, which
        // onActivityResult handles by reloading the config.
        case R.id.channel_choose_layout:
        {
            int[] usefulChannel = { mCurChannel };
            choseChannel(100, mChannelNames, usefulChannel,
                    100);
        }
            break;
        case R.id.alarmout_enable_layout:// alarm-out enable
            setAlarmOutEnable();
            break;
        case R.id.record_time_layout:// 录像延时
        {
            if (mMotionInfo == null) {
                return ;
            }
            // Record delay may range from 10 to 300, alarm-output delay from 1 to 300, and flash
            // delay from 10 to 300.
            openDelayActivity(OPENRECORDDELAY,
                    mMotionInfo.stuEventHandler.nRecordLatch, 10, 300,
                    getString(R.string.remote_delay));
        }
            break;
        case R.id.alarmout_time_layout:// 报警输出延时
        {
            if (mMotionInfo == null) {
                return ;
            }
            openDelayActivity(
                    OPENOUTDELAY,
                    mMotionInfo.stuEventHandler.nAlarmOutLatch,
                    1,
                    300, getString(R.string.remote_delay));
        }
            break;
        case R.id.flashlight_enable_layout:
            setFlashLightEnable();
            break;
        case R.id.flashlight_time_layout:
        {
            if (mMotionInfo == null) {
                return ;
            }
            openDelayActivity(OPENLIGHTDELAY,
                    mMotionInfo.stuEventHandler.nFlashLatch, 10, 300,
                    getString(R.string.remote_delay));
        }
            break;
        case R.id.level_layout:
        {
            if (mMotionInfo == null) {
                return ;
            }
            int delay;
            int min;
            int max;
            // The sensitivity range depends on the config shape: 0–100 per region, otherwise 1–6.
            if (mMotionInfo.abDetectRegion) {
                delay = mMotionInfo.stuRegion[0].nSenseLevel;
                min = 0;
                max = 100;
            } else {
                delay = mMotionInfo.nSenseLevel;
                min = 1;
                max = 6;
            }
            openDelayActivity(OPENLEVEL, delay, min, max, getString(R.string.remote_sensitivity));
        }
            break;
        case R.id.dejitter_layout:
        {
            if (mMotionInfo == null) {
                return ;
            }
            int min;
            int max;
            if (20==mDvrType) {
                min = 0;
                max = 100;
            } else {
                min = 5;
                max = 600;
            }
            openDelayActivity(OPENDEJITTER, mMotionInfo.stuEventHandler.nEventLatch,
                    min, max,
                    getString(R.string.remote_dejitter));
        }
            break;
        case R.id.region_layout:
            openDetectAreaActivity();
            break;
        case R.id.detect_time_layout:
            openDetectActivity();
            break;
        case R.id.motion_enable_layout:
            setEnable();
            break;
        case R.id.more_config_btn_layout:
            setMoreEnable();
            break;
        case R.id.snapt_layout:
            setSnapEnable();
            break;
        case R.id.title_left_image:
            exit();
            break;
        case R.id.title_right_image:
            saveConfig();
            break;
        }
    }

    /**
     * Receives the config of a newly chosen channel. If the activity is closing, only the dialog
     * is dismissed.
     */
    @Override
    public void OnGetMotionDetectResult(int resultCode, LoginHandle loginHandle, int alarmout_channel, CFG_MOTION_INFO motionDetect) {
        
        if (isFinishing()) {
            hindProgressDialog();
            return;
        }
        // The config and alarm labels are replaced before the result code is checked, so a failed
        // load still rebuilds the labels, and clesrView then drops the config.
        mMotionInfo = motionDetect;
        mAlarmOutCount =alarmout_channel;
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        for (int i = 0; i < mAlarmOutCount; i++) {
            mAlarmOutChannelNames[i] = getString(R.string.remote_chn_num)
                    + " " + String.format("%02d", (i + 1));
        }
        
        
        if (resultCode == 0) {
            insertView();
        } else {
            clesrView();
            showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, MotionDetectConfigActivity.this));
        }
        hindProgressDialog();
    }

    /**
     * Clearing mIsProgressing after hiding the dialog lets the next save go through. A failure
     * keeps the edited config so the user can retry.
     */
    @Override
    public void OnSetMotionDetectResult(int resultCode) {
        if (resultCode == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            showToast(ErrorHelper.getError(ErrorHelper.SET_CONFIG_ERROR, MotionDetectConfigActivity.this));
        }
        hindProgressDialog();
        mIsProgressing = false;
    }
}
