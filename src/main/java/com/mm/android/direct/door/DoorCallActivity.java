/*
 * Shows an incoming door-bell call for the device found through the msg key in the intent, and
 * rings until the user answers, hangs up, or about 31 seconds pass. initData resolves the device
 * and prepares the ringtone, and getViewElement binds the name and buttons. A Timer then ticks
 * once a second on its own thread, while the main-thread handler closes the screen on timeout. A
 * new intent stops the current ring and starts over for the new call.
 */
package com.mm.android.direct.door;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 来电提醒对话框
 */
public class DoorCallActivity extends BaseActivity implements View.OnClickListener{

    private DoorDevice mDevice;
    private MusicTool mMusicTool;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Ticks counted by Task; reset to 0 whenever the timer is cancelled.
     */
    private int mIndex = 0;
    
    /**
     * Created on the main thread, so the timeout message and the delayed ringtone both run there
     * and not on the timer thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0: //挂断
                // Task posts this message on every tick until the timer is cancelled here.
                if (mTimer != null) {
                    mTimer.cancel();
                    finish();
                }
                break;
             default:
                 break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_call_layout);
        initData();
        // Without a msg extra there is no device, so the screen closes before any view, timer or
        // sound is set up.
        if (mDevice == null) {
            finish();
            return;
        } 
        
        getViewElement();
        
        mTimer = new Timer();
        mTimerTask = new Task();
        // The first tick runs at once, then one runs every 1000 ms.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        // The ringtone starts 200 ms later on the main thread, using slot 0 as prepared in
        // initData.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mMusicTool.playSound(0, 0);
            }
        }, 200);
    }
    
    @Override
    protected void onResume() {
        SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "DOOR");
        super.onResume();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The ring in progress is stopped before the new call is loaded, so two timers or two
        // sounds never run together.
        if (mTimer != null) {
            mTimer.cancel();
            mIndex  = 0;
        }
        
        if (mMusicTool != null) {
            mMusicTool.stopSound(0);
            mMusicTool = null;
        }
        
        setIntent(intent);
        initData();
        if (mDevice == null) {
            finish();
            return;
        } 
        
        getViewElement();
        
        mTimer = new Timer();
        mTimerTask = new Task();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mMusicTool.playSound(0, 0);
            }
        }, 200);
    }
    
    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mIndex = 0;
        }
        
        if (mMusicTool != null) {
            // Stopping the sound is handed to a background thread, so onDestroy does not wait for
            // it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mMusicTool.stopSound(0);
                    mMusicTool = null;
                }
            }).start();
        }
        super.onDestroy();
    }

    
    /**
     * 初始化参数
     *
     */
    private void initData() {
        // The msg string is the key into DoorMessageManager, and the bean's device id then selects
        // the DoorDevice.
        String str = getIntent().getStringExtra("msg");
        if (str == null) {
            mDevice = null;
            return;
        }

        DoorMessageBean bean = DoorMessageManager.instance().getDoorMessageBean(str);
        mDevice = (DoorDevice)DeviceManager.instance().getDeviceByID(bean.mDeviceId);

        // Each call gets a new MusicTool, with resource R.raw.b in slot 0.
        mMusicTool = new MusicTool(this);
        mMusicTool.SetRes(0, R.raw.b);
    }

    /**
     * 加载界面元素
     *
     */
    private void getViewElement() {
        TextView nameView = (TextView)findViewById(R.id.device_name);
        ImageView answer = (ImageView)findViewById(R.id.answer);
        ImageView hangup = (ImageView)findViewById(R.id.hang_up);
        
        nameView.setText(mDevice.getDeviceName());
        
        answer.setOnClickListener(this);
        hangup.setOnClickListener(this);
    }
    
    private class Task extends TimerTask {

        @Override
        public void run() {
            // Trace: mIndex climbs from 0 to 31 over the first 32 ticks, so from about second 31
            // on, each tick posts message 0 until the handler cancels the timer.
            if (mIndex > 30) {
                Message msg = mHandler.obtainMessage(0);
                mHandler.sendMessage(msg);
            } else {
                mIndex++;
            }
        }
    }

    /**
     * 挂机按钮，动作
     *
     */
    private void onHangUpClick() {
        // Finishing depends on a live timer; the ringtone itself is stopped in onDestroy.
        if (mTimer != null) {
            mTimer.cancel();
            mIndex  = 0;
            finish();
        }
    }
    
    /**
     * 接听按钮，动作
     *
     */
    private void onAnswerClick() {
        Intent intent = new Intent();
        // All extras of the call intent, msg included, are passed on to MainActivity along with
        // source 9.
        Bundle bundle = getIntent().getExtras();
        intent.putExtras(bundle);
        intent.putExtra("source", 9);
        // NEW_TASK with CLEAR_TOP brings an existing MainActivity forward and closes the
        // activities above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.answer:
            onAnswerClick();
            break;
            
        case R.id.hang_up:
            onHangUpClick();
            break;
            
        default:
            break;
        }
    }

}
