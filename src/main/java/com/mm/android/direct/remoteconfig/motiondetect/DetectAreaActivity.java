/*
 * Shows live video from one channel under a grid overlay so the user can mark which cells of a
 * motion detection region are active, then hands the edited CFG_MOTION_INFO back to the calling
 * activity. onCreate copies the incoming grid into mMotionRegion, sizes the scroll views, play
 * window and MotionAreaView to the screen width at a 5:4 shape, and starts playback through
 * LivePreviewManager. Player events arrive through the PreviewCallback methods, which post
 * messages to mHandler so the preview manager and toasts are updated on the UI thread. On the back
 * key or the title back button, the grid is read from the area view and written into the
 * configuration via MotionDetectManager.setRegion. The configuration is then returned as the
 * "motionDetect" extra with RESULT_OK.
 */
package com.mm.android.direct.remoteconfig.motiondetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CustomHScrollView;
import com.mm.android.direct.gdmssphone.CustomScrollView;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.preview.LivePreviewManager;
import com.mm.android.direct.preview.PreviewCallback;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.motionareaview.MotionAreaView;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

public class DetectAreaActivity extends Activity implements PreviewCallback{
	/**
	 * The offset puts STREAM_PLAYED at 1001, clear of the literal message codes 102, 103 and 105
	 * that mHandler also handles.
	 */
	private static final int BASECOUNT = 1000;
	private static final int STREAM_PLAYED = BASECOUNT + 1;
	
	private CustomScrollView mVScrollView;
	private CustomHScrollView mHScrollView;
	private FrameLayout mWindowLayout;
	private PlayWindow mPlayWindow;

	/**
	 * Grid indexed [row][col]. It is filled from mMotionInfo in initData and replaced by
	 * mAreaView.getAreas() just before the result is returned.
	 */
	private byte[][] mMotionRegion;
	private MotionAreaView mAreaView;
	
	private ImageView mEditView;
	private ImageView mDeleteView;
	private ImageView mDragView;
	
	private int screenWidth;
	private int screenHeight;
	/**
	 * Pixel size shared by every layer of the editor: the full screen width by four fifths of it,
	 * e.g. a 1080 wide screen gives 1080 x 864.
	 */
	private int mMotionWidth;
	private int mMotionHeight;
	
	/**
	 * Lets the first onStart skip the replay, because onCreate has just started playback itself.
	 */
	private boolean mIsFirst = true;
	
	private LivePreviewManager mPreviewManager;
	
	/**
	 * The order matters: initUIView needs the preview manager and grid built by initData, and
	 * startPlay needs the play window that initUIView attaches to the preview manager.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detect_area);
		
		initData();
		initUIView();
		startPlay();
	}

	private void startPlay() {
		// mChannelId comes from the "channel_id" extra (-1 when absent); playback is requested
		// only if it still resolves to a stored channel, otherwise a toast is shown.
		Channel channel = ChannelManager.instance().getChannelByID(mChannelId);
		if (channel == null) {
			UIUtility.showToast(this, R.string.push_chn_not_exist);
		} else {
			mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), mChannelId);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mMotionRegion = mAreaView.getAreas();
			MotionDetectManager.instance().setRegion(mMotionInfo, mMotionRegion);
			
			Intent intent = new Intent();
			intent.putExtra("motionDetect", mMotionInfo);
			setResult(RESULT_OK, intent); 
			finish();
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	private int mChannelId;
	private CFG_MOTION_INFO mMotionInfo;
	
	/**
	 * Only the first nMotionRow rows and nMotionCol columns of the source array are copied. With
	 * abDetectRegion set, both the sizes and the cells come from stuRegion[0]; otherwise they come
	 * from the top-level fields. For example, 18 rows by 22 columns gives an 18x22 mMotionRegion.
	 */
	private void initData() {
		mMotionInfo = (CFG_MOTION_INFO) getIntent().getSerializableExtra("motionDetect");
		
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		mMotionWidth = screenWidth;
		// Multiplication happens before the integer division, so 1080 * 4 / 5 gives exactly 864.
		mMotionHeight = screenWidth * 4/5;
		
		if (mMotionInfo.abDetectRegion) {
			mMotionRegion = new byte[mMotionInfo.stuRegion[0].nMotionRow][mMotionInfo.stuRegion[0].nMotionCol];
			for (int i = 0; i < mMotionRegion.length; i++) {
				for (int j = 0; j < mMotionRegion[i].length; j++) {
					mMotionRegion[i][j] = mMotionInfo.stuRegion[0].byRegion[i][j];
				}
			}
		} else {
			mMotionRegion = new byte[mMotionInfo.nMotionRow][mMotionInfo.nMotionCol];
			for (int i = 0; i < mMotionRegion.length; i++) {
				for (int j = 0; j < mMotionRegion[i].length; j++) {
					mMotionRegion[i][j] = mMotionInfo.byRegion[i][j];
				}
			}
		}
		
		// The callback is set here, but the play window is attached to the manager only later, in
		// initUIView.
		mPreviewManager = new LivePreviewManager(this);
		mChannelId = getIntent().getIntExtra("channel_id", -1);
		mPreviewManager.setCallBack(this);
	}

	private void initUIView() {
		TextView title = (TextView)findViewById(R.id.title_center);
		title.setText(R.string.remote_region);
        ImageView back = (ImageView)findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        // Mirrors the back-key path in onKeyDown so both exits deliver the same result.
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMotionRegion = mAreaView.getAreas();
				MotionDetectManager.instance().setRegion(mMotionInfo, mMotionRegion);
				
				Intent intent = new Intent();
				intent.putExtra("motionDetect", mMotionInfo);
				setResult(RESULT_OK, intent); 
				finish();
				overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			}
		});
        mVScrollView = (CustomScrollView) findViewById(R.id.motion_vScroll);
        mHScrollView = (CustomHScrollView) findViewById(R.id.motion_hScroll);
        
        // All four layers get identical sizes so the grid lies exactly over the video.
        mVScrollView.setLayoutParams(new RelativeLayout.LayoutParams(mMotionWidth, mMotionHeight));
        mHScrollView.setLayoutParams(new FrameLayout.LayoutParams(mMotionWidth, mMotionHeight));
        mWindowLayout = (FrameLayout) findViewById(R.id.motion_window_parent);
        mWindowLayout.setLayoutParams(new FrameLayout.LayoutParams(mMotionWidth, mMotionHeight));
        
        mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
        mPlayWindow.setLayoutParams(new FrameLayout.LayoutParams(mMotionWidth, mMotionHeight));
        mPlayWindow.init(1, 1, 0);
        // The preview manager both listens to the play window and drives it through setPlayWindow.
        mPlayWindow.setWindowListener(mPreviewManager);
        mPreviewManager.setPlayWindow(mPlayWindow);
        
        mAreaView = (MotionAreaView) findViewById(R.id.motion_areaView);
        mAreaView.setLayoutParams(new FrameLayout.LayoutParams(mMotionWidth, mMotionHeight));
        mAreaView.setScrollView(mVScrollView, mHScrollView);
        mAreaView.setPlayView(mPlayWindow);
        // An empty grid gives 0 rows and 0 columns. Otherwise the column count is read from row 0,
        // since initData allocates every row with the same length.
        if (mMotionRegion == null || mMotionRegion.length == 0) {
        	mAreaView.setRowAndCol(0, 0);
        } else {
        	mAreaView.setRowAndCol(mMotionRegion.length, mMotionRegion[0].length);
        }
        mAreaView.setAreas(mMotionRegion);
        
        mEditView = (ImageView) findViewById(R.id.motion_edit);
        mEditView.setSelected(true);
        mEditView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// edit mode
				mAreaView.setMode(0);
				mDeleteView.setSelected(false);
				mEditView.setSelected(true);
				mDragView.setSelected(false);
				// Scrolling is off in edit and delete modes and on only in drag mode. Each button
				// also deselects the other two, so exactly one of the three shows as selected.
				mVScrollView.setScrollEnable(false);
				mHScrollView.setScrollEnable(false);
			}
		});
        
        mDeleteView = (ImageView) findViewById(R.id.motion_delete);
        mDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// delete mode
				mAreaView.setMode(1);
				mDeleteView.setSelected(true);
				mEditView.setSelected(false);
				mDragView.setSelected(false);
				mVScrollView.setScrollEnable(false);
				mHScrollView.setScrollEnable(false);
			}
		});
        
        mDragView = (ImageView) findViewById(R.id.motion_drag);
        mDragView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// drag mode
				mAreaView.setMode(2);
				mDeleteView.setSelected(false);
				mEditView.setSelected(false);
				mDragView.setSelected(true);
				mVScrollView.setScrollEnable(true);
				mHScrollView.setScrollEnable(true);
			}
		});
	}

	@Override
	protected void onStart() {
		// Later starts follow an onStop that halted the page, so the current page is replayed;
		// posting it runs the replay after onStart has returned.
		if (mIsFirst) {
			mIsFirst = false;
		} else {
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
		// Paired with the replay in onStart, so video stops whenever the activity is no longer
		// visible.
		mPlayWindow.stopCurPageAsync();
	}

	protected void onDestroy() {
		exit();
		super.onDestroy();
	}
	
	/**
	 * Streams are closed and the manager released on every destroy. finish and the exit animation
	 * run only when the activity is not already finishing.
	 */
	private void exit(){
		mPreviewManager.closeAll();
		mPreviewManager.unInit();
		if (isFinishing()) {
			return;
		}
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	/**
	 * arg1 always carries the window index; obj carries a string, device id or error text, that
	 * mHandler casts back for codes 102 and 103.
	 */
	private void postHandle(int windowIndex, String tips, int what){
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = windowIndex;
		msg.obj = tips;
		mHandler.sendMessage(msg);
	}
	
	private void postHandle(int windowIndex, int what){
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = windowIndex;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Created as a field while the activity is constructed, so it handles messages on the UI
	 * thread. Messages are dropped once the activity is finishing, so no toast or icon change
	 * happens after leaving. Code 105 reads its window index from the "num" key and its error text
	 * from the "textName" key of the message bundle, not from arg1 and obj.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 102: // channel opened
			{
				int windowIndex = msg.arg1;
				String deviceID = (String) msg.obj;
				mPreviewManager.playSuccess(windowIndex, deviceID);
			}
				break;
			case 103: // opening the channel failed
			{
				int windowIndex = msg.arg1;
				String error = (String) msg.obj;
				mPreviewManager.playFaild(windowIndex, error);
				UIUtility.showToast(DetectAreaActivity.this, error);
			}
				break;
			case 105:
			{
				Bundle bundle = msg.getData();
				long iTalkHandle = bundle.getInt("num");
				String error = bundle.getString("textName");
				mPreviewManager.playFaild((int)iTalkHandle, error);
				UIUtility.showToast(DetectAreaActivity.this, error);
			}
				break;
				
			case STREAM_PLAYED:
			{
				int windowIndex= msg.arg1;
				// Switches the window's icon state to PLAYING once the stream reports that it is
				// being played.
				mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PLAYING, windowIndex, null);
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	; 
	
	/**
	 * Left empty: this screen does not react to split or page changes.
	 */
	@Override
	public void onChangeSplit(int iOldSplitType) {
	}
	
	@Override
	public void onSplitNumber(int number, int page, int width, int height) {
	}
	
	
	@Override
	public void onReflash(int window) {
		// Replays the window that the play control asks to refresh.
		mPlayWindow.playAsync(window);
	}
	
	@Override
	public void onDisConnect(String deviceID, int iWindowCount, int iLogin) {
		
	}
	
	@Override
	public void onQueryReordFaild(int windowIndex, int reason) {
		
	}
	
	@Override
	public void onMoveWindowBegin(int iWinIndex) {
		LogHelper.d("jane", "onMoveWindowBegin", null);
	}
	
	@Override
	public boolean onMoveWindowEnd(int iTouchWinIndex, float x, float y) {
		LogHelper.d("jane", "onMoveWindowEnd", null);
		
		return false;
	}
	
	@Override
	public void onMovingWindow(int iTouchWinIndex, float beginX, float beginY) {
		LogHelper.d("jane", "onMovingWindow", null);
	}
	
	@Override
	public void onSlippingBegin(IWindowListener.Direction direction) {
	}
	
	
	@Override
	public void onSlippingEnd(IWindowListener.Direction direction) {
		
	}
	
	@Override
	public void onPTZZoomBegin(int iWincIndex) {
		
	}
	
	@Override
	public void onPTZZoomEnd(int iCMD, IWindowListener.ZoomType type) {
		
	}
	
	@Override
	public void onPlayerResult(int windowIndex, int error, int extend) {
		// Validation runs first: with no camera for the window, the SDK error text is posted as
		// 103. If the camera's device or channel is no longer in the database, a "channel does not
		// exist" message is posted instead.
		DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(windowIndex);
		
		if (camera == null) {
			postHandle(windowIndex, ErrorHelper.getError(error, this), 103);
			return;
		} else {
			// deviceID is held as a string and parsed to the int that the channel and device
			// managers take.
			int deviceId = Integer.valueOf(camera.loginParam.deviceID);
			int channelId = camera.channel;
			Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, channelId);
			Device device = DeviceManager.instance().getDeviceByID(deviceId);
			if (channel == null || device == null) {
				postHandle(windowIndex, getString(R.string.push_chn_not_exist), 103);
				return;
			}
		}
		
		// 1: opening the channel completed
		if(error == 1){
			if(extend == 0){
				 postHandle(windowIndex, "", 102);
			}
		}else{
			postHandle(windowIndex, ErrorHelper.getError(error, this), 103);
		}
	}
	
	@Override
	public void onAudioChange(boolean audioOn) {
	}
	
	@Override
	public void onAutoTalkStop(long loginHandle) {
		
	}
	
	@Override
	public boolean onWindowLongPressBegin(int iTouchWinIndex, IWindowListener.Direction direction) {
		return false;
	}
	
	@Override
	public void onWindowSelected(int iWinIndex) {
		
	}
	
	@Override
	public void onSelectWinIndexChange(int selectedWinIndex, int oldSelectedWinIndex) {
		
	}
	
	@Override
	public boolean onWindowDBClick(int iWinIndex, int paramInt) {
		return false;
	}
	
	@Override
	public void onSwapCell(int fromIndex, int toIndex) {
		
	}
	
	@Override
	public void onError(int iWindowIndex, Bundle param) {
		
	}
	
	@Override
	public void onSnapResult(boolean success, int beginerror) {
		
	}
	
	@Override
	public void onStreamPlayed(int windowIndex) {
		// Forwarded through the handler so the icon change runs on the UI thread.
		postHandle(windowIndex, STREAM_PLAYED);
	}
	
	@Override
	public void onStreamStartRequest(int windowIndex) {
		
	}
	
	@Override
	public void onRecordStop(int windowIndex, int stopResult) {
		
	}
	
	@Override
	public void onPlaySpeedChanged(int windowIndex, float playSpeed) {
		
	}
	
	@Override
	public void onRecordResult(int windowIndex, boolean isSuccess, int errorCode) {
		
	}
	
	@Override
	public void onChangeMenuState(boolean full, int windowIndex) {
		
	}
	
	@Override
	public void onClearTimeBar(int windowIndex) {
		
	}
	
	@Override
	public void onPageChange(int newPage, int oldPage, int cellNumber) {
		
	}
	
	@Override
	public void onMaximineWindowSize(int cellCount, int width, int height) {
		
	}
	
	@Override
	public void onResumeWindowSize(int cellCount, int width, int height) {
		
	}
	
	@Override
	public void onPlayerTime(int windowIndex, Time playTime) {
		
	}
	
	@Override
	public void onPlayStatusChanged(int windowIndex, int PLAY_STATUS) {
		
	}
	
	@Override
	public void onOpenDeviceList(int windowIndex) {
		
	}
	
	@Override
	public void onOpenEvent() {
		
	}
	
	@Override
	public void onAutoTalkFalid(long loginHandle) {
		
	}
	
	@Override
	public void onCloseAll() {
		
	}
}
