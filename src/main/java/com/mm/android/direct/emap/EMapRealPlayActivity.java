/*
 * Plays one channel's live stream, chosen by the channel_id extra, in a PlayWindow sized as a
 * square as wide as the screen. LivePreviewManager drives the window and reports back through the
 * PreviewCallback methods here. Player results and stream events become messages on mHandler, so
 * the manager's success, failure and icon updates run on the main thread. Playback stops in onStop
 * and is restarted on each later onStart. The back key, the title's back button and onDestroy all
 * go through exit, which closes the manager and finishes the activity.
 */
package com.mm.android.direct.emap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.preview.LivePreviewManager;
import com.mm.android.direct.preview.PreviewCallback;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

public class EMapRealPlayActivity extends BaseActivity implements View.OnClickListener, PreviewCallback {

    private static final int BASECOUNT = 1000;
    /**
     * Equals 1001, apart from the plain codes 102, 103 and 105 that mHandler also handles.
     */
    private static final int STREAM_PLAYED = BASECOUNT + 1;

    private PlayWindow mPlayWindow;
    private LivePreviewManager mPreviewManager;

    private int mChannelId;

    /**
     * Lets the first onStart skip replaying, because onCreate has already called startPlay.
     */
    private boolean mIsFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A static flag, so it is shared by every PlayWindow; set before the layout that creates
        // the window is inflated.
        PlayWindow.isDoorMode = false;
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UIUtility.checkInit(this);
        setContentView(R.layout.emap_preview_layout);
        initData();
        initViewElement();
        startPlay();
    }

    @Override
    public void onStart() {
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            // Posted, so the replay runs after onStart and the rest of the start sequence have
            // returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayWindow.playCurPageAsync();
                }
            });
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayWindow.stopCurPageAsync();
    }

    @Override
    protected void onDestroy() {
        // After a back press, exit runs again here: closeAll and unInit repeat, and the
        // isFinishing check skips finish.
        exit();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so exit can apply its own closing animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        mPreviewManager = new LivePreviewManager();
        // Defaults to -1 when the extra is missing; startPlay then finds no channel and shows a
        // toast.
        mChannelId = getIntent().getIntExtra("channel_id", -1);
        mPreviewManager.setCallBack(this);
    }

    private void initViewElement() {
        initTitle();
        initPlayWindow();
    }

    private void initTitle() {
        RelativeLayout title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        title_layout.setVisibility(View.VISIBLE);
        TextView title_center = (TextView) findViewById(R.id.title_center);
        ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);
        title_left_image.setBackgroundResource(R.drawable.title_btn_back);
        title_left_image.setOnClickListener(this);
        Channel channel = ChannelManager.instance().getChannelByID(mChannelId);
        // An unknown channel leaves the title blank; the back button is already wired above.
        if (channel == null) return ;
        title_center.setText(channel.getName());
    }

    private void initPlayWindow() {
        mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
        mPlayWindow.init(1, 1, 0);
        // The manager receives both window and player events and also holds the window through
        // setPlayWindow.
        mPlayWindow.setWindowListener(mPreviewManager);
        mPlayWindow.setPlayerEventListener(mPreviewManager);
        mPlayWindow.setCellSelected(0);
        mPreviewManager.setPlayWindow(mPlayWindow);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // Width is used for both sides, giving a square window.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        mPlayWindow.setLayoutParams(params);
    }

    private void startPlay() {
        // playChannel is only reached for a channel the ChannelManager knows.
        if (ChannelManager.instance().getChannelByID(mChannelId) == null) {
            showToast(R.string.push_chn_not_exist);
            return;
        }
        // Plays into the selected window, which initPlayWindow set to 0.
        mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), mChannelId);
    }

    private void exit() {
        // Streams are closed before the manager is uninitialised.
        mPreviewManager.closeAll();
        mPreviewManager.unInit();
        // Already finishing means no second finish or transition.
        if (isFinishing()) return;
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * Carries its data in a Bundle; the two overloads below use arg1 and obj instead, matching how
     * each mHandler case reads them.
     */
    private void postHandle(int what, Bundle data) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.setData(data);
        mHandler.sendMessage(message);
    }

    private void postHandle(int cellIndex, String tip, int what) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.arg1 = cellIndex;
        message.obj = tip;
        mHandler.sendMessage(message);
    }

    private void postHandle(int cellIndex, int what) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.arg1 = cellIndex;
        mHandler.sendMessage(message);
    }

    @SuppressWarnings("incomplete-switch")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Messages arriving after the activity starts finishing are dropped.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Reads the window index and message from the Bundle keys num and textName rather
                // than arg1 and obj.
                case 105:
                    int windowIndex = msg.getData().getInt("num");
                    String tip = msg.getData().getString("textName");
                    mPreviewManager.playFaild(windowIndex, tip);
                    showToast(tip);
                    break;
                // Marks the window failed and also shows the message as a toast.
                case 103:
                    windowIndex = msg.arg1;
                    tip = (String) msg.obj;
                    mPreviewManager.playFaild(windowIndex, tip);
                    showToast(tip);
                    break;
                // Marks the window successful without a toast; onPlayerResult sends an empty tip
                // here.
                case 102:
                    windowIndex = msg.arg1;
                    tip = (String) msg.obj;
                    mPreviewManager.playSuccess(windowIndex, tip);
                    break;
                case STREAM_PLAYED:
                    windowIndex = msg.arg1;
                    mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PLAYING, windowIndex, null);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                exit();
                break;
        }
    }

    @Override
    public void onReflash(int windowIndex) {
        // Replays the given window asynchronously when the manager asks for a refresh.
        mPlayWindow.playAsync(windowIndex);
    }

    /**
     * Empty, like most callbacks below, so these events have no effect on this screen.
     */
    @Override
    public void onOpenDeviceList(int windowIndex) {
    }

    @Override
    public void onOpenEvent() {

    }

    @Override
    public void onCloseAll() {

    }

    @Override
    public void onChangeSplit(int splitType) {

    }

    @Override
    public boolean onWindowLongPressBegin(int cellIndex, IWindowListener.Direction dirction) {
        // Returns false, and onMoveWindowEnd does the same, without acting on the gesture.
        return false;
    }

    @Override
    public void onMovingWindow(int cellIndex, float deltaX, float deltaY) {

    }

    @Override
    public boolean onMoveWindowEnd(int cellIndex, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onClearTimeBar(int cellIndex) {
    }

    @Override
    public void onPlayerTime(int cellIndex, Time time) {
    }

    @Override
    public void onSnapResult(boolean snap, int winIndex) {
    }

    @Override
    public void onRecordResult(int windowIndex, boolean record, int resultCode) {
    }

    @Override
    public void onMoveWindowBegin(int cellIndex) {
    }

    @Override
    public void onPlayerResult(int windowIndex, int result, int errorCode) {
        // With no camera in the window, the error text comes from the result code alone.
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(windowIndex);
        if (camera == null) {
            String errorStr = ErrorHelper.getError(result, this);
            postHandle(windowIndex, errorStr, 103);
            return;
        }
        // Integer.valueOf throws NumberFormatException when deviceID is not a decimal integer.
        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        int channelId = camera.channel;
        Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, channelId);
        Device device = DeviceManager.instance().getDeviceByID(deviceId);
        // Both the channel and its device must still exist, or the window is marked failed.
        if (channel == null || device == null) {
            String errorStr = getString(R.string.push_chn_not_exist);
            postHandle(windowIndex, errorStr, 103);
            return;
        }
        // result 1 means the stream opened successfully
        if (result == 1) {
            // A success result with a non-zero errorCode posts nothing, so neither success nor
            // failure is reported.
            if (errorCode == 0)
                postHandle(windowIndex, "", 102);
        } else {
            String errorStr = ErrorHelper.getError(result, this);
            postHandle(windowIndex, errorStr, 103);
        }
    }

    @Override
    public void onSplitNumber(int number, int page, int width, int height) {
    }

    @Override
    public void onPageChange(int newPage, int oldPage, int cellNumber) {
    }

    @Override
    public boolean onWindowDBClick(int windowIndex, int cellCount) {
        // A double tap on a zoomed window resets it and reports the tap handled; at normal scale
        // it returns false.
        float scale = mPlayWindow.getScale(windowIndex);
        if (scale > 1.0f) {
            mPlayWindow.setIdentity(windowIndex);
            return true;
        }
        return false;
    }

    @Override
    public void onStreamPlayed(int cellIndex) {
        // Routed through mHandler so the PLAYING icon is set on the main thread.
        postHandle(cellIndex, STREAM_PLAYED);
    }

    @Override
    public void onQueryReordFaild(int cellIndex, int windowIndex) {
    }

    @Override
    public void onAutoTalkFalid(long loginHandle) {
    }

    @Override
    public void onAutoTalkStop(long loginHandle) {
    }

    @Override
    public void onPTZZoomBegin(int cellIndex) {
    }

    @Override
    public void onPTZZoomEnd(int cellIndex, IWindowListener.ZoomType zoomType) {
    }

    @Override
    public void onMaximineWindowSize(int cellCount, int width, int height) {
    }

    @Override
    public void onResumeWindowSize(int cellCount, int width, int height) {
    }

    @Override
    public void onChangeMenuState(boolean isOpen, int cellIndex) {
    }

    @Override
    public void onWindowSelected(int cellIndex) {
    }

    @Override
    public void onSlippingBegin(IWindowListener.Direction direction) {
    }

    @Override
    public void onSlippingEnd(IWindowListener.Direction direction) {
    }

    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {
    }

    @Override
    public void onPlayStatusChanged(int cellIndex, int statu) {
    }

    @Override
    public void onSwapCell(int from, int to) {
    }

    @Override
    public void onAudioChange(boolean isActive) {
    }

    @Override
    public void onPlaySpeedChanged(int cellIndex, float speed) {
    }

    @Override
    public void onRecordStop(int cellIndex , int recordType) {
    }

	@Override
	public void onStreamStartRequest(int cellIndex) {
	}

	@Override
	public void onDisConnect(String ip, int port, final int did) {
        // The disconnect and the logout run on the main thread, using the device id captured as
        // final.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPreviewManager.disconnect(did, EMapRealPlayActivity.this);
                LoginModule.instance().logOut(did);
            }
        });
	}

	@Override
	public void onError(int cellIndex, Bundle msb) {
		// Passes cellIndex as the message's what and msb as its data; mHandler picks its case by
		// that value.
		postHandle(cellIndex, msb);
	}
}
