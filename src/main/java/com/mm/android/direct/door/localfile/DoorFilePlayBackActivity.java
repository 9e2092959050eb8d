/*
 * Plays one local door recording in a single-cell PlayWindow and drives a seek bar, start/end time
 * labels, play/pause and slow buttons, and a floating time popup shown while dragging. Setup
 * creates a FilePlayManager, registers it as the window and player listener, and then starts
 * playback. The manager reports back through the FilePlayCallback methods. Their results reach the
 * UI either through mHandler messages (102 for success, 103 for failure) or through runOnUiThread.
 * mBegineTime, set by onFileTime, gates all seek bar work, and every seek position is a count of
 * seconds after that begin time. exit() and onDestroy share mIsExited so that stop and unInit run
 * only once.
 */
package com.mm.android.direct.door.localfile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.DVRSeekBar.OnDVRSeekBarChangeListener;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.localfile.FilePlayCallback;
import com.mm.android.direct.localfile.FilePlayManager;
import com.mm.android.direct.playcontrol.PlayWindowControl.WIN_STATES;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.uc.IWindowComponent.FlashMode;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

public class DoorFilePlayBackActivity extends BaseActivity implements
		OnClickListener, FilePlayCallback, OnDVRSeekBarChangeListener {
	
	/**
	 * Toolbar button index passed to stopToolbarBtnFlash when playback finishes.
	 */
	public static final int TOOLBAR_EPTZ_INDEX = 0;
	private PlayWindow mPlayWindow;
	private ImageView mMenuCamera;
	private String mFilePath;
	/**
	 * Never changed in this class, so capture always receives mode 0.
	 */
	private int mCaptureMode = 0;
	private FilePlayManager mManager;

	private DVRSeekBar mSeekBar;
	private TextView mStartTimeView;
	private TextView mEndTimeView;
	private ImageView mPlayPauseView;
	private ImageView mFlowView;
	private PopupWindow mPopupWindow;
	private RelativeLayout mRootView;
	private TextView mPopTimeText;
	private RelativeLayout mTitleLayout;

	private String mToolBarText;
	/**
	 * mPopWindowY is computed when a drag starts and reused for every popup move during that drag.
	 * mThumbWidth of 0 means the drawable widths have not been read yet.
	 */
	private int mPopWindowY = 0, mThumbWidth = 0;
	/**
	 * mPopHalfWidth is 40 until the first drag replaces it with half the popup background width.
	 * mLocation receives the seek bar's screen coordinates.
	 */
	private int mPopHalfWidth = 40, mLocation[] = new int[2];
	/**
	 * True while the finger is on the seek bar, so onPlayerTime does not move the thumb under the
	 * user's finger.
	 */
	private boolean mIsTouchSeekBar = false;
	/**
	 * Set by exit() or onDestroy so that the window stop and the manager unInit are not repeated.
	 */
	private boolean mIsExited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Static flag on PlayWindow, cleared before the superclass and the views are created.
		PlayWindow.isDoorMode = false;
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UIUtility.checkInit(this);
		setContentView(R.layout.door_file_playback);
		// mManager must exist before the views are built, because initPlayWindow hands it to the
		// window. Playback starts only after all views are in place.
		this.initData();
		this.initViewElement();
		this.startPlay();
	}

	@Override
	protected void onDestroy() {
		if (mSeekBar != null) {
			mSeekBar.unInit();
			mSeekBar = null;
		}

		// When exit() already stopped and released everything, only the listener detach remains
		// here.
		if (!mIsExited && mPlayWindow != null)
			mPlayWindow.stop(0);
		if (mPlayWindow != null)
			mPlayWindow.setWindowListener(null);
		if (!mIsExited && mManager != null) {
			mIsExited = true;
			mManager.unInit();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes through exit(), so playback is stopped and the manager released before
			// finish.
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		mManager = new FilePlayManager();
		// Same "door/" path that the door grid fragments return from getFilePath.
		mManager.setKeyPath("door/");
		mManager.setCallBack(this);

		MusicTool tool = new MusicTool(DoorFilePlayBackActivity.this);
		tool.SetRes(0, R.raw.capture);
		mManager.setCaptureMusicTool(tool);

		// When the "fileName" extra is absent, startPlay falls back to the intent's data URI.
		mFilePath = getIntent().getStringExtra("fileName");
		mToolBarText = getIntent().getStringExtra("name");
	}

	private void initViewElement() {
		this.initTitle();
		this.initPlayWindow();
		this.initMenu();
		this.initControlPanel();
		// The layout is applied here and again by setConfiguration after the fullscreen flag is
		// cleared.
		this.setPlayWindowLayout();
		this.setConfiguration();
	}

	private void initTitle() {
		mRootView = (RelativeLayout) this.findViewById(R.id.file_playBackRoot);
		mTitleLayout = (RelativeLayout) this.findViewById(R.id.file_playback_title);
		mTitleLayout.setVisibility(View.VISIBLE);
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_image);
		ivBack.setBackgroundResource(R.drawable.title_btn_back);
		ivBack.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.title_center);
		textView.setText(getResources().getStringArray(
				R.array.push_display_type)[0]);
	}

	private void initPlayWindow() {
		mPlayWindow = (PlayWindow) this.findViewById(R.id.playwindow);
		// Single-cell window, so window index 0 is used throughout this class.
		mPlayWindow.init(1, 1, 0);
		mPlayWindow.setWindowListener(mManager);
		mPlayWindow.setPlayerEventListener(mManager);
		mPlayWindow.setCellSelected(0);
		mPlayWindow.setUIControlMode(0, 1);
		mManager.setPlayWindow(mPlayWindow);
		mManager.setType(1);
	}

	private void initMenu() {
		mMenuCamera = (ImageView) this.findViewById(R.id.menu_capture);
		mMenuCamera.setOnClickListener(this);
	}

	private void initControlPanel() {
		mSeekBar = (DVRSeekBar) this.findViewById(R.id.file_playBack_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mStartTimeView = (TextView) this.findViewById(R.id.file_playBack_startTime);
		mEndTimeView = (TextView) this.findViewById(R.id.file_playBack_endTime);

		mPlayPauseView = (ImageView) this.findViewById(R.id.menu_play);
		mPlayPauseView.setOnClickListener(DoorFilePlayBackActivity.this);
		mFlowView = (ImageView) this.findViewById(R.id.menu_slow);
		mFlowView.setOnClickListener(DoorFilePlayBackActivity.this);

		mPopTimeText = new TextView(this.getApplicationContext());
		mPopTimeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
		mPopTimeText.setGravity(Gravity.CENTER);
		mPopTimeText.setPadding(0, 0, 0, 20);
		mPopTimeText.setText("00:00:00");
		mPopTimeText.setTextColor(Color.WHITE);
		mPopupWindow = new PopupWindow(mPopTimeText, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
	}

	private void setConfiguration() {
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setPlayWindowLayout();
	}

	private void setPlayWindowLayout() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int rectifyHeight = 0;
		// A 320x480 display matches the first test, so the window becomes 320x260. A 720x1280
		// display matches neither test and gets a square 720x720 window.
		if ((width < 480 && height < 800) || (width < 800 && height < 480))
			rectifyHeight = 60;
		LayoutParams layoutParams = new LayoutParams(width,
				width - rectifyHeight);
		mPlayWindow.setLayoutParams(layoutParams);
	}

	protected void startPlay() {
		int playResult = 0;
		// playFile returning 1 means success; any other value is turned into text by ErrorHelper.
		if (mFilePath != null) {
			playResult = mManager.playFile(mFilePath);
		} else {
			Intent intent = DoorFilePlayBackActivity.this.getIntent();
			String filePath = intent.getData().getPath();
			// For a data path ending in "/clip.dav", the title becomes "clip". A non-.dav file
			// shows a toast and takes the failure branch with -1.
			if (filePath.endsWith(".dav")) {
				mToolBarText = filePath.substring(
						filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
				playResult = mManager.playFile(filePath);
			} else {
				Toast newToast = Toast.makeText(this,
						R.string.davplayer_notice, Toast.LENGTH_LONG);
				newToast.setGravity(Gravity.CENTER, 0, 0);
				newToast.show();
				playResult = -1;
			}
		}
		if (null == mToolBarText)
			mToolBarText = "";

		// Success posts code 102 with the title text; failure posts code 103 with the error text.
		if (playResult == 1) {
			this.postHandle(0, mToolBarText, 102);
		} else {
			String errorStr = ErrorHelper.getError(playResult, this);
			this.postHandle(0, errorStr, 103);
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages run on the UI thread. Messages
	 * that arrive after finishing has begun are dropped.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isFinishing()) {
				return;
			}

			int index = msg.arg1;
			switch (msg.what) {
			case 102:
				this.playSuccess(index, (String) msg.obj);
				break;
			case 103:
				this.playFaild(index, (String) msg.obj);
				break;
			default:
			}

			super.handleMessage(msg);
		}

		void playSuccess(int winIndex, String msg) {
			mManager.playSuccess(winIndex, msg);
			updatePlayBtn(winIndex);
		}

		void playFaild(int winIndex, String msg) {
			mManager.playFaild(winIndex, msg);

			DoorFilePlayBackActivity.this.clearSeekBar();
		}
	};

	/**
	 * Player status 0 shows the stop image; any other status shows the play image.
	 */
	private void updatePlayBtn(int winIndex) {
		if(mPlayWindow.getPlayerStatus(winIndex) == 0) {
			this.mPlayPauseView.setImageResource(R.drawable.door_palyback_body_stop_h);
		} else {
			this.mPlayPauseView.setImageResource(R.drawable.door_playback_softkey_play_n);
		}
	}

	/**
	 * Same images as updatePlayBtn, but driven by a reported status. Values outside 0 to 4 leave
	 * the icon unchanged.
	 */
	private void updatePlayBtnAsync(int status) {
		switch (status) {
		case 0:
			mPlayPauseView.setImageResource(R.drawable.door_palyback_body_stop_h);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			mPlayPauseView.setImageResource(R.drawable.door_playback_softkey_play_n);
			break;
		default:
		}
	}

	private void updateTime(Time begin, Time end) {
		final long beginSecond = begin.toSeconds();
		final long endSecond = end.toSeconds();
		// Length in seconds. For example, begin 10:00:00 and end 10:02:30 give a maximum of 150.
		final long total = endSecond - beginSecond;

		final String sTime = begin.toShortString();
		final String eTime = end.toShortString();

		// The maximum is set on the calling thread; the thumb and the labels are updated on the UI
		// thread.
		mSeekBar.setMax(total);
		runOnUiThread(new Runnable() {
			public void run() {
				mSeekBar.setDVR(false);
				mSeekBar.setProgress(0);
				mStartTimeView.setText(sTime);
				mEndTimeView.setText(eTime);
				mSeekBar.invalidate();
			}
		});
	}

	/**
	 * Keeps the time labels, unlike clearSeekBar, which also resets both labels to 00:00:00.
	 */
	private void resetSeekBar() {
		mHandler.post(new Runnable() {
			public void run() {
				mSeekBar.setProgress(0);
				mSeekBar.clear();
			}
		});
	}

	private void clearSeekBar() {
		mHandler.post(new Runnable() {
			public void run() {
				mSeekBar.clear();
				mStartTimeView.setText("00:00:00");
				mEndTimeView.setText("00:00:00");
				mSeekBar.invalidate();
			}
		});
	}

	private void updateProgress(final Time time) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Offset from the file start. For example, 10:01:05 with a begin time of 10:00:00
				// gives 65, and one clip from 0 to 65 marks the part already played.
				int second = (int) (time.toSeconds() - mBegineTime.toSeconds());
				ArrayList<ClipRect> clipsTimeSection = new ArrayList<ClipRect>();
				clipsTimeSection.add(new ClipRect(0l, (int) second));
				mSeekBar.setClipRects(clipsTimeSection);
				mSeekBar.setProgress(second);
			}
		});
	}

	/**
	 * The window is stopped before its listener is detached and before the manager is released.
	 * mIsExited then tells onDestroy to skip repeating these steps.
	 */
	private void exit() {
		this.mPlayWindow.stop(0);
		if (mPlayWindow != null)
			mPlayWindow.setWindowListener(null);
		this.clearSeekBar();
		mManager.unInit();
		mIsExited = true;
		this.finish();
	}

	private Time mBegineTime;
	private Time mEndTime;

	/**
	 * Packs the result code into what, the window index into arg1 and the text into obj for
	 * mHandler.
	 */
	private void postHandle(int index, String msg, int type) {
		Message m = mHandler.obtainMessage();
		m.what = type;
		m.arg1 = index;
		m.obj = msg;
		mHandler.sendMessage(m);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			this.exit();
			break;
		case R.id.menu_capture:
			// Ignores a rapid second tap, so one press takes one snapshot.
			if(UIUtility.isFastDoubleClick())
				return;
			mManager.capture(this.mCaptureMode, this.mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.menu_play:
			mManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.menu_slow:
			mManager.setSpeedEX(mPlayWindow.getSelectedWindowIndex(), false);
		default:
			break;
		}
	}

	@Override
	public void onPlayerResult(final int winIndex, final int currentPlayStatus,
			int netAlertType) {
		// A missing camera counts as failure. Status 1 with netAlertType 0 counts as success.
		// Status 1 with any other alert type posts nothing. Every other status posts a failure
		// with its error text.
		FileCamera camera = (FileCamera) mPlayWindow.getCamera(winIndex);
		if (camera == null) {
			String playMsg = ErrorHelper.getError(currentPlayStatus, this);
			postHandle(winIndex, playMsg, 103);
		} else if (currentPlayStatus == 1) {
			if (netAlertType == 0) {
				postHandle(winIndex, null, 102);
			}
		} else {
			String playMsg = ErrorHelper.getError(currentPlayStatus, this);
			postHandle(winIndex, playMsg, 103);
		}
	}

	@Override
	public void onPageChange(final int newPage, final int oldPage, final int cellNumber) {
	}

	@Override
	public void onSnapResult(boolean bSuccess, int errorCode) {
		// Only failed snapshots give feedback, as a toast built from the error code.
		if(!bSuccess) {
			this.showToast(errorCode);
		}
	}

	@Override
	public void notifyFishBtn(boolean isShowFishBtn) {
	}

	@Override
	public void onSeekBarChange(int value) {
	}

	@Override
	public void onPlayStatusChanged(final int winIndex,
			final int status) {
		updatePlayBtnAsync(status);
	}

	@Override
	public void onPlayerTime(int windowIndex, Time time) {
		// Progress updates wait until onFileTime has supplied both bounds, and they pause during a
		// drag.
		if (mBegineTime != null && mEndTime != null) {
			if (mIsTouchSeekBar)
				return;
			updateProgress(time);
		}
	}

	@Override
	public void onPlayFinished(final int windowIndex) {
		if (isFinishing()) {
			return;
		}

		// Moves the thumb back to zero, then on the UI thread hides the picture, resets the speed
		// icon, stops the toolbar flash, refreshes the play button and switches the icons to the
		// replay state.
		resetSeekBar();
		runOnUiThread(new Runnable() {
			public void run() {
				mPlayWindow.hidePlayRander(0);
				mManager.upDateSpeedIcon(windowIndex, 2, 1f);
				mPlayWindow.stopToolbarBtnFlash(windowIndex, TOOLBAR_EPTZ_INDEX,
						FlashMode.Normal);
				updatePlayBtn(windowIndex);
				mManager.setIconMode(WIN_STATES.REPLAY, 0, null);
			}
		});
	}

	@Override
	public void onClearTimeBar(int windowIndex) {
		this.clearSeekBar();
	}

	@Override
	public void onFileTime(int windowTag, Time beginTime, Time endTime) {
		// These bounds are the base for progress display, popup times and seek targets.
		mBegineTime = beginTime;
		mEndTime = endTime;
		this.updateTime(beginTime, endTime);
	}

	@Override
	public void onProgressChanged(DVRSeekBar seekBar, float x, float y) {
		// The popup shows begin plus progress. For example, begin 10:00:00 with progress 90 shows
		// 10:01:30.
		if (mBegineTime == null)
			return;
		// The popup follows the finger, shifted left by mPopHalfWidth and back by half of mThumbWidth.
		final int seekBarX = mLocation[0] + (int) x - mPopHalfWidth;
		final long offset = (long) seekBar.getProgress();
		final String time = new Time(mBegineTime.toSeconds() + offset)
		.toShortString();
		mPopTimeText.setText(time);
		mPopupWindow.update(seekBarX + mThumbWidth / 2, mPopWindowY, -1, -1);
	}

	@Override
	public void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y) {
		if (mBegineTime == null)
			return;
		// The flag is set before the popup appears, so time callbacks stop moving the thumb from
		// this point on.
		mIsTouchSeekBar = true;
		// Drawable widths are read once, on the first drag; mThumbWidth stays non-zero afterwards.
		if (mThumbWidth == 0) {
			mPopHalfWidth = getResources()
					.getDrawable(R.drawable.playback_body_timebg_n)
					.getIntrinsicWidth() / 2;
			mThumbWidth = getResources().getDrawable(R.drawable.thumb)
					.getIntrinsicWidth();
		}
		// Screen position is read at every drag start, because the seek bar may have moved since
		// the last drag.
		seekBar.getLocationOnScreen(mLocation);
		final int seekBarX = mLocation[0] + (int) x - mPopHalfWidth;
		// The popup sits 26 px plus mThumbWidth above the seek bar; the same Y is reused while
		// dragging.
		final int seekBarY = mLocation[1] - 26 - mThumbWidth;
		mPopWindowY = seekBarY;
		mPopupWindow.showAtLocation(mRootView, Gravity.LEFT | Gravity.TOP,
				seekBarX + mThumbWidth / 2, seekBarY);
	}

	@Override
	public void onStopTrackingTouch(DVRSeekBar seekBar) {
		if (mBegineTime == null)
			return;
		// The seek target is in absolute seconds. For example, begin 36000 plus progress 90 seeks
		// window 0 to 36090.
		final long offset = (long) seekBar.getProgress();
		long newTime = mBegineTime.toSeconds() + offset;
		mManager.seek(0, newTime);
		// Cleared after the seek request, so onPlayerTime resumes moving the thumb.
		mIsTouchSeekBar = false;
		mPopupWindow.dismiss();
	}

	/**
	 * The window and stream callbacks from here down have no effect on this screen.
	 */
	@Override
	public void onWindowSelected(int winIndex) {

	}

	@Override
	public void onSelectWinIndexChange(int index, int oldIndex) {

	}

	@Override
	public void onOpenDeviceList(int winIndex) {

	}

	@Override
	public void onAudioChange(boolean bIsOpen) {

	}

	@Override
	public void onRecordResult(int winIndex, boolean isOn, int msgId) {

	}

	@Override
	public void onReflash(int winSelectIndex) {

	}

	@Override
	public void onStreamPlayed(int windowIndex) {

	}

	@Override
	public void onStreamStartRequest(int windowIndex) {

	}

	@Override
	public void onRecordStop(final int windowIndex, final int deviceConnectStatus) {

	}

	@Override
	public void onDisConnect(String deviceId, int windowIndex,
			int npcErrorNumber) {

	}

	@Override
	public void onQueryReordFaild(int windowIndex, int recordType) {

	}

	@Override
	public void onMoveWindowBegin(int windowIndex) {

	}

	@Override
	public boolean onMoveWindowEnd(int oldWindowIndex, float curScreenX,
			float curScreenY) {
		// Returns false for every window move.
		return false;
	}

	@Override
	public void onMovingWindow(int curWindowIndex, float curScreenX,
			float curScreenY) {

	}
}
