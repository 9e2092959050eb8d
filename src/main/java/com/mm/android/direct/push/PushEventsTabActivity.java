/*
 * Shows a push alarm's video playback, picture playback or live preview, one at a time in
 * R.id.fragment_content, with three title tabs to switch between them. The launching intent's
 * "msg" string and "pushType" choose the first fragment. prasePushMsg turns the message into a
 * Bundle naming the channel and a time window around the alarm, sized by getPeriodTime. Each
 * switch replaces the shown fragment with a new instance and records it in mCurrentFragment, which
 * the show methods compare against to ignore a tap on the tab already shown. While
 * setRequest(true) is in force no switch happens, and leaving sets result 100 for the caller.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.interfaces.OnSearchButtonClickListener;
import com.mm.android.direct.playback.PlaybackFragment;
import com.mm.android.direct.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.widget.Configure;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.logic.utility.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushEventsTabActivity extends FragmentActivity implements OnSearchButtonClickListener {

    private RelativeLayout titleLayout;
    private Button videoTag;
    private Button photoTag;
    private Button liveTag;
    private Button back;
    private Fragment mCurrentFragment;
    /**
     * This flag and isFirstVideo start true and flip to false at the first live or video fragment;
     * later instances get "isFirstPush" false in their arguments.
     */
    private boolean isFirstLive = true;
    private boolean isFirstVideo = true;
    /**
     * Read from the intent only when a message is present; otherwise it stays 0, which
     * showLiveFragment forwards as 2.
     */
    private int pushType;
    private String pushMsg;
    /**
     * When true, all three show methods return at once, so tab taps do nothing.
     */
    private boolean isRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.events_watch);
        // initTitle must run first because showFragmentByType uses titleLayout and the tab
        // buttons.
        initTitle();
        showFragmentByType();

    }

    private void showFragmentByType() {
        // Starting in landscape makes the window fullscreen and hides the title bar.
        if (isLandscape()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            titleLayout.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        pushMsg = intent.getStringExtra("msg");
        // Without a message only live preview is opened, since the video and photo fragments are
        // built from the parsed message.
        if (null == pushMsg) {
            showLiveFragment();
        } else {
            // A missing "pushType" defaults to 2. 0 opens video playback, 1 opens picture
            // playback, and 2, 3 or any other value opens live preview.
            pushType = intent.getIntExtra("pushType", 2);
            switch (pushType) {
                case 0:
                    showVideoFragment();
                    break;
                case 1:
                    showPhotoFragment();
                    break;
                case 2:
                    showLiveFragment();
                    break;
                case 3:
                    showLiveFragment();
                    break;
                default:
                    showLiveFragment();
                    break;

            }
        }
    }

    private void initTitle() {
        titleLayout = (RelativeLayout) findViewById(R.id.push_top);
        back = (Button) findViewById(R.id.title_back);
        back.setBackgroundResource(R.drawable.title_btn_back);
        videoTag = (Button) findViewById(R.id.tag_video);
        photoTag = (Button) findViewById(R.id.tag_photo);
        liveTag = (Button) findViewById(R.id.tag_live);
        back.setOnClickListener(onClickListener);
        videoTag.setOnClickListener(onClickListener);
        photoTag.setOnClickListener(onClickListener);
        liveTag.setOnClickListener(onClickListener);
    }

    /**
     * A field initializer runs when the object is constructed, before onCreate, so initTitle can
     * attach this listener.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (back == v) {
                // The title back button clears the entries stored under this message and under
                // message + "video" in the "PUSH_MEM" preferences, then finishes with result 100.
                SharedPreferences sp = getSharedPreferences("PUSH_MEM", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(pushMsg);
                editor.remove(pushMsg + "video");
                editor.commit();
                setResult(100);
                finish();
                // Called right after finish so the exit uses these animations.
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            } else if (videoTag == v) {
                showVideoFragment();
            } else if (photoTag == v) {
                showPhotoFragment();
            } else if (liveTag == v) {
                showLiveFragment();
            }

        }

    };

    private void showVideoFragment() {
        // Video needs a parsed message, and nothing happens while a request is pending or while
        // playback is already shown.
        if (isRequest || null == pushMsg) {
            return;
        }
        if (null != mCurrentFragment && mCurrentFragment instanceof PlaybackFragment) {
            return;
        }
        videoTag.setSelected(true);
        photoTag.setSelected(false);
        liveTag.setSelected(false);
        PlaybackFragment playbackFragment = new PlaybackFragment();
        // The first video fragment gets no "isFirstPush" key; every later one gets false.
        Bundle bundle = prasePushMsg(pushMsg);

        if (!isFirstVideo) {
            bundle.putBoolean("isFirstPush", false);
        } else {
            isFirstVideo = false;
        }
        playbackFragment.setArguments(bundle);
        mCurrentFragment = playbackFragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, playbackFragment);
        transaction.commit();
    }

    private void showPhotoFragment() {
        if (isRequest || null == pushMsg) {
            return;
        }
        if (null != mCurrentFragment && mCurrentFragment instanceof PlaybackPictureFragment) {
            return;
        }
        videoTag.setSelected(false);
        photoTag.setSelected(true);
        liveTag.setSelected(false);
        PlaybackPictureFragment playbackPictureFragment = new PlaybackPictureFragment();
        // Each photo fragment parses the message afresh, and no first-time flag is sent to it.
        playbackPictureFragment.setArguments(prasePushMsg(pushMsg));
        mCurrentFragment = playbackPictureFragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, playbackPictureFragment);
        transaction.commit();
    }

    /**
     * Live preview does not require the message, so "msg" may be put as null.
     */
    private void showLiveFragment() {
        if (isRequest) {
            return;
        }
        if (null != mCurrentFragment && mCurrentFragment instanceof LivePreviewFragment) {
            return;
        }
        videoTag.setSelected(false);
        photoTag.setSelected(false);
        liveTag.setSelected(true);
        LivePreviewFragment livePreviewFragment = new LivePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPushEvent", true);
        bundle.putString("msg", pushMsg);
        if (!isFirstLive) {
            bundle.putBoolean("isFirstPush", false);
        } else {
            isFirstLive = false;
        }
        // Only type 3 is passed through. Every other value, including 0 or 1 after the user
        // switches tabs, reaches the live fragment as 2.
        if (pushType == 3) {
            bundle.putInt("pushType", pushType);
        } else {
            bundle.putInt("pushType", 2);
        }
        livePreviewFragment.setArguments(bundle);
        mCurrentFragment = livePreviewFragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, livePreviewFragment);
        transaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the title bar follows rotation; the fullscreen flag set in showFragmentByType is
        // not changed here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("fragement", "pushTabActivity onKeyDown");
        // The hardware back key sets the same result as the title back button but leaves the
        // "PUSH_MEM" entries in place.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(100);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fields of the "::"-separated message: 0 is the device name, 1 the device id, 2 the channel
     * index within the device's normal channels, and 4 the alarm time as "yyyy-MM-dd HH:mm:ss".
     */
    private Bundle prasePushMsg(String msg) {
        Bundle bundle = new Bundle();
        String[] ar = msg.split("::");
        String deviceName = ar[0];
        String deviceId = ar[1];
        String channelId = ar[2];
        String time = ar[4];
        List<Channel> normalList = ChannelManager.instance().getNormalChannelsByDid(Integer.parseInt(deviceId));
        int count = normalList.size();
        String channelName = null;
        Channel tempChannel;
        int channelIdInt = -1;
        // The index resolves only when it is below the channel count. Otherwise "channelId" stays
        // -1 and "channelName" null, while "channelNum" still carries the raw index; index 4 on a
        // device with 4 normal channels gives -1.
        if (count > Integer.parseInt(channelId)) {
            tempChannel = normalList.get(Integer.parseInt(channelId));
            if (null != tempChannel) {
                channelIdInt = tempChannel.getId();
                channelName = tempChannel.getName();
            }
        }
        bundle.putInt("channelId", channelIdInt);
        try {
            bundle.putInt("channelNum", Integer.parseInt(channelId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("channelName", channelName);
        bundle.putString("deviceName", deviceName);
        bundle.putBoolean("isPushEvent", true);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date alarmTime = null;
        try {
            alarmTime = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The same period is used on both sides. With pushTime 1 (30 s) and an alarm at 10:00:10,
        // the start is 09:59:40 and the end 10:00:40.
        long beforeAlarmTime = getPeriodTime();
        long beforeAlarmMins = -beforeAlarmTime;
        long afterAlarmTime = getPeriodTime();
        Date beforeAlarmDate = TimeUtils.addDate(alarmTime, Calendar.SECOND, (int) beforeAlarmMins);
        Date afterAlarmDate = TimeUtils.addDate(alarmTime, Calendar.SECOND, (int) afterAlarmTime);
        Calendar before = TimeUtils.Date2Calendar(beforeAlarmDate);
        Calendar after = TimeUtils.Date2Calendar(afterAlarmDate);
        // The date fields come only from the start time, and the month is shifted by one because
        // Calendar months start at 0. A window crossing midnight gives an end hour on the next
        // day, paired with the start's day.
        bundle.putInt("year", before.get(Calendar.YEAR));
        bundle.putInt("month", before.get(Calendar.MONTH) + 1);
        bundle.putInt("day", before.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("startHour", before.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("startMinute", before.get(Calendar.MINUTE));
        bundle.putInt("startSecond", before.get(Calendar.SECOND));
        bundle.putInt("endHour", after.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("endMinute", after.get(Calendar.MINUTE));
        bundle.putInt("endSecond", after.get(Calendar.SECOND));
        bundle.putString("msg", msg);
        return bundle;
    }

    /**
     * 得到推送消息配置-报警联动录像时长
     */
    private int getPeriodTime() {
        // Maps the stored choice 0 to 4 to 15, 30, 60, 120 or 300 seconds. With no saved value the
        // default choice 1 gives 30, and any other choice falls back to 15.
        SharedPreferences sharedPreferences = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        int pushTime = sharedPreferences.getInt("pushTime", 1);
        int periodTime = 15;
        switch (pushTime) {
            case 0:
                periodTime = 15;
                break;
            case 1:
                periodTime = 30;
                break;
            case 2:
                periodTime = 60;
                break;
            case 3:
                periodTime = 120;
                break;
            case 4:
                periodTime = 300;
                break;
        }
        return periodTime;
    }

    @Override
    public void OnSearchButtonClick() {

    }

    /**
     * This single flag guards all three show methods at once.
     */
    public void setRequest(boolean flag) {
        isRequest = flag;
    }

    private boolean isLandscape() {
        // Besides comparing width and height, it stores the display density in
        // Configure.screenDensity; a square screen counts as portrait.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int heigth = dm.heightPixels;
        Configure.screenDensity = dm.density;
        return (width > heigth) ? true : false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    // 恢复Bundle中Activity的状态，使其成为应用初始运行的初始状态
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Rather than restoring the old fragments, a recreated activity starts CCTVMainActivity
        // with "start" true and finishes itself; super is not called.
        if (null != savedInstanceState) {
            Intent intent = new Intent();
            intent.putExtra("start", true);
            intent.setClass(PushEventsTabActivity.this, CCTVMainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
