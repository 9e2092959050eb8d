/*
 * Connects a PlayWindow grid of video cells to a PlayCallback owner. It sets each cell's overlay
 * (spinner, open, refresh or replay button, render surface), stops and closes streams, and routes
 * audio so only the selected window plays sound. It also records to the SD card and takes single
 * or timed burst snapshots. Player, window and login events all land here: most handlers are
 * empty, and a few forward to the callback given to setCallBack. setPlayWindow must run first:
 * many methods return early on a null window, but setIconMode and the channel lookups assume one
 * is set.
 */
package com.mm.android.direct.playcontrol;

import android.os.Environment;

import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PlayWindowControl implements IWindowListener, ILoginStateChangeListener, PlayCallback,
		IPlayerEventListener {
	/**
	 * The message codes below are literal values counting up from one above BASECOUNT, 101 to 106.
	 */
	public static final int BASECOUNT = 100;
	public static final int MSG_START_OPEN = 101;
	public static final int MSG_PLAY_SUCCUSS = 102;
	public static final int MSG_PLAY_FAIL = 103;
	public static final int MSG_PLAY_FINISH = 104;
	public static final int MSG_DISCONNECT = 105;
	public static final int MSG_RECORD_STOP = 106;

	protected PlayWindow mPlayWindow;
	private PlayCallback mCallback;
	private MusicTool mMusicCapture;

	/**
	 * True while a burst capture is scheduled; capture drops every new request, single or burst,
	 * until stopSnapShoting or the task itself clears it.
	 */
	private boolean mIsSnapShoting = false;
	/**
	 * Whether sound should follow the selected window; switchAudio flips it, and playSuccess and
	 * onSelectWinIndexChange read it.
	 */
	protected boolean mIsSoundOn = false;
	/**
	 * Put straight in front of the timestamp in snapshot file names, with no separator added.
	 */
	private String mKeyPath = "";
	/**
	 * Non-null while a burst runs; multiCapture refuses to start a second burst until it is
	 * cleared.
	 */
	private TimerTask mCaptureTimerTask;
	private Timer mCaptureTimer;
	/**
	 * Overlay modes applied by setIconMode; PLAYING and NONE both hide every button and differ
	 * only in whether the render surface is shown.
	 */
	public enum WIN_STATES {
		NORMAL, // 正常状态
		PROGRESS, // 缓冲进度
		REFRESH, // 重新播放按钮
		REPLAY, // 回放结束时的按钮
		PLAYING,
		NONE,
	}

	/**
	 * Registers with the LoginModule singleton, so the instance stays attached until unInit
	 * detaches it.
	 */
	protected PlayWindowControl() {
		LoginModule.instance().attachLoginStateChangeListener(this);
	}

	/**
	 * Drops the callback and shutter sound so later events and snapshots report nothing;
	 * mPlayWindow is left in place.
	 */
	protected void unInit()  {
		mCallback = null;
		mMusicCapture = null;
		LoginModule.instance().detachLoginStateChangeListener(this);
	}

	public void setPlayWindow(PlayWindow mPlayWindow) {
		this.mPlayWindow = mPlayWindow;
	}

	public void setCallBack(PlayCallback p) {
		this.mCallback = p;
	}

	public void setKeyPath(String keyPath) {
		this.mKeyPath = keyPath;
	}

	public void setCaptureMusicTool(MusicTool mt) {
		this.mMusicCapture = mt;
	}

	/**
	 * Does nothing when the cell index has no window. Each case hides the other overlays before
	 * showing its own, so at most one control is visible. A null text keeps the current toolbar
	 * text; PROGRESS clears it and REPLAY leaves it untouched. The default branch does the same as
	 * NORMAL.
	 */
	public void setIconMode(WIN_STATES state, int windowIndex, String text) {
		if(mPlayWindow.getWindow(windowIndex) == null)
			return;
		
		switch (state) {
		case NORMAL:
			mPlayWindow.getWindow(windowIndex).hideWaitProgress();
			mPlayWindow.getWindow(windowIndex).hideRefreshBtn();
			mPlayWindow.getWindow(windowIndex).hideReplayBtn();
			mPlayWindow.getWindow(windowIndex).showOpenBtn();
			if (text != null) {
				mPlayWindow.setToolbarText(windowIndex, text);
			}
			mPlayWindow.hidePlayRander(windowIndex);

			break;
		case PROGRESS:
			mPlayWindow.getWindow(windowIndex).hideRefreshBtn();
			mPlayWindow.getWindow(windowIndex).hideOpenBtn();
			mPlayWindow.getWindow(windowIndex).hideReplayBtn();
			mPlayWindow.getWindow(windowIndex).showWaitProgress();
			mPlayWindow.cleanToolbarText(windowIndex);
			mPlayWindow.showPlayRander(windowIndex);
			break;
		case PLAYING:
			mPlayWindow.getWindow(windowIndex).hideWaitProgress();
			mPlayWindow.getWindow(windowIndex).hideRefreshBtn();
			mPlayWindow.getWindow(windowIndex).hideOpenBtn();
			mPlayWindow.getWindow(windowIndex).hideReplayBtn();
			if (text != null) {
				mPlayWindow.setToolbarText(windowIndex, text);
			}
			mPlayWindow.showPlayRander(windowIndex);

			break;
		case REFRESH:
			mPlayWindow.getWindow(windowIndex).hideWaitProgress();
			mPlayWindow.getWindow(windowIndex).hideOpenBtn();
			mPlayWindow.getWindow(windowIndex).hideReplayBtn();
			mPlayWindow.getWindow(windowIndex).showRefreshBtn();
			if (text != null) {
				mPlayWindow.setToolbarText(windowIndex, text);
			}
			mPlayWindow.showPlayRander(windowIndex);

			break;
		case REPLAY:
			mPlayWindow.getWindow(windowIndex).hideWaitProgress();
			mPlayWindow.getWindow(windowIndex).hideRefreshBtn();
			mPlayWindow.getWindow(windowIndex).hideOpenBtn();
			mPlayWindow.getWindow(windowIndex).showReplayBtn();
			mPlayWindow.showPlayRander(windowIndex);

			break;
		case NONE:
			mPlayWindow.getWindow(windowIndex).hideWaitProgress();
			mPlayWindow.getWindow(windowIndex).hideRefreshBtn();
			mPlayWindow.getWindow(windowIndex).hideReplayBtn();
			mPlayWindow.getWindow(windowIndex).hideOpenBtn();
			if (text != null) {
				mPlayWindow.setToolbarText(windowIndex, text);
			}
			mPlayWindow.hidePlayRander(windowIndex);
			break;
		default:
			mPlayWindow.getWindow(windowIndex).hideWaitProgress();
			mPlayWindow.getWindow(windowIndex).hideRefreshBtn();
			mPlayWindow.getWindow(windowIndex).hideReplayBtn();
			mPlayWindow.getWindow(windowIndex).showOpenBtn();
			if (text != null) {
				mPlayWindow.setToolbarText(windowIndex, text);
			}
			mPlayWindow.hidePlayRander(windowIndex);
			break;
		}
	}

	/**
	 * Audio starts only when sound is on and this is the selected window, so background cells that
	 * finish opening stay silent. The cell then switches to PLAYING with the time text, and
	 * electronic zoom is enabled.
	 */
	public void playSuccess(int windowIndex, String curentTime) {

		if (mPlayWindow == null) {
			return;
		}
		if (mIsSoundOn) {
			if (windowIndex == mPlayWindow.getSelectedWindowIndex()) {

				mPlayWindow.playAudio(windowIndex);
			}
		}

		setIconMode(WIN_STATES.PLAYING, windowIndex, curentTime);
		mPlayWindow.enableEZoom(windowIndex);

	}

	/**
	 * Shows the refresh button so the user can retry the stream.
	 */
	public void playFaild(int windowIndex, String curentTime) {
		if (mPlayWindow == null) {
			return;
		}

		setIconMode(WIN_STATES.REFRESH, windowIndex, curentTime);
	}

	/**
	 * Unlike stopWindow, this also removes the camera from the cell and goes back to the open
	 * button, so the stream cannot be restarted from this cell.
	 */
	public void closeWindow(int windowIndex, String curentTime) {
		if (mPlayWindow == null) {
			return;
		}
		mPlayWindow.stopAsync(windowIndex);
		mPlayWindow.stopRecord(windowIndex);
		mPlayWindow.removeCamera(windowIndex);
		mPlayWindow.stopAudio(windowIndex);		
		setIconMode(WIN_STATES.NORMAL, windowIndex, curentTime);
	}

	public void stopWindow(int windowIndex, String curentTime) {

		if (mPlayWindow == null) {
			return;
		}
		
		// A cell with no camera bound is left as it is; otherwise the camera stays bound so the
		// refresh button can restart it.
		if (mPlayWindow.getCamera(windowIndex) == null) {
			return;
		}
		mPlayWindow.stopAsync(windowIndex);
		mPlayWindow.stopRecord(windowIndex);
		mPlayWindow.stopAudio(windowIndex);
		setIconMode(WIN_STATES.REFRESH, windowIndex, curentTime);
	}

	/**
	 * Blocks the calling thread for 100 ms before closing all audio and clearing the cameras; if
	 * interrupted, it prints the trace and carries on.
	 */
	public void closeAll() {
		try {
			new Thread();
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (mPlayWindow == null) {
			return;
		}
		mPlayWindow.closeAllAudio();
		mPlayWindow.clearCameras();
	}

	/**
	 * 抓图
	 * 
	 * @param type
	 *            : &gt; 0 -- 连续抓图 (1: 3张, 2: 5张), 否则单张抓图
	 * @param curWin
	 *            : 窗口索引
	 */
	public void capture(int type, int curWin) {

		if (mIsSnapShoting) {
			return;
		}

		if (type > 0) {
			multiCapture(type, curWin);
		} else {
			snapShot(curWin);
		}
	}

	/**
	 * Does nothing when the cell's stream is not playing. The file name is the SD path,
	 * "/snapshot/", mKeyPath and a year-to-second stamp, plus ".jpg". A result of 1 counts as
	 * success and plays the shutter sound; any other result reports the failure message to the
	 * callback.
	 */
	private void snapShot(int current) {
		if (mPlayWindow == null) {
			return;
		}
		if (mPlayWindow.isStreamPlayed(current)) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Date now = new Date();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					String path = SDCardUtil.getSDCardPath() + "/snapshot/" + mKeyPath
							+ dateFormat.format(now) + ".jpg";

					int snapResult = mPlayWindow.snapShot(current, path);
					if (snapResult == 1) {
						if (mMusicCapture != null) {
							mMusicCapture.playSound(0, 0);
						}
					} else {
						if (mCallback != null) {
							mCallback.onSnapResult(false, R.string.preview_snapshot_failed);
						}

					}
			} else {
				if (mCallback != null) {
					mCallback.onSnapResult(false, R.string.common_msg_no_sdcard);
				}
			}
		}
	}

	/**
	 * Scheduling at a fixed 1000 ms rate with zero delay takes the first shot at once. For type 1,
	 * shots fall at 0, 1 and 2 s, and the tick at 3 s finds index == count and tears the timer
	 * down.
	 */
	private void multiCapture(int type, int cur) {

		if (mPlayWindow == null) {
			return;
		}

		if (!mPlayWindow.isStreamPlayed(cur)) {
			return;
		}
		if (mCaptureTimerTask != null) {
			return;
		}

		mIsSnapShoting = true;

		mCaptureTimer = new Timer();
		mCaptureTimerTask = new CaptureTimerTask(type, cur);
		mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);

	}

	/**
	 * Clearing the flag alone would let the task stop itself on its next tick; cancelling both
	 * here stops it at once and lets a new burst begin.
	 */
	public void stopSnapShoting() {
		mIsSnapShoting = false;
		if (mCaptureTimerTask != null) {
			mCaptureTimerTask.cancel();
			mCaptureTimerTask = null;
		}
		if (mCaptureTimer != null) {
			mCaptureTimer.cancel();
			mCaptureTimer = null;
		}
	}

	/**
	 * Runs on the Timer's own background thread, so snapShot and any callbacks it fires run off
	 * the caller's thread.
	 */
	private class CaptureTimerTask extends TimerTask {
		/**
		 * index counts shots already taken; count is the target, 3 or 5, or 0 for any other type.
		 */
		int index = 0;
		int count = 0;
		int current = 0;

		public CaptureTimerTask(int type, int cur) {
			current = cur;
			if (type == 1) {
				count = 3;
			}
			if (type == 2) {
				count = 5;
			}
		}

		@Override
		public void run() {
			if (mIsSnapShoting) {
				// The burst is complete: reset the counters and release the shared task and timer
				// before clearing the flag.
				if (index >= count) {
					index = 0;
					count = 0;
					if (mCaptureTimerTask != null) {
						mCaptureTimerTask.cancel();
						mCaptureTimerTask = null;
					}

					if (mCaptureTimer != null) {
						mCaptureTimer.cancel();
						mCaptureTimer = null;
					}
					mIsSnapShoting = false;

				} else {
					snapShot(current);
					index++;
				}

			} else {
				index = 0;
				count = 0;
				if (mCaptureTimerTask != null) {
					mCaptureTimerTask.cancel();
					mCaptureTimerTask = null;
				}

				if (mCaptureTimer != null) {
					mCaptureTimer.cancel();
					mCaptureTimer = null;
				}
				mIsSnapShoting = false;

			}
		}
	}

	/**
	 * Returns -1 without a window, when the card is unusable or when it is full; otherwise it
	 * returns the PlayWindow result, where 1 means recording started.
	 */
	public int startRecord(int windowIndex, String fromId, int extern) {
		if (mPlayWindow == null) {
			return -1;
		}

		if (!SDCardUtil.isSDCardUseable()) {			
			if (mCallback != null) {
				mCallback.onRecordResult(windowIndex, false, R.string.common_msg_no_sdcard);
			}
			return -1;
		}

		if (!SDCardUtil.checkSDCard()) {
			if (mCallback != null) {
				mCallback.onRecordResult(windowIndex, false, R.string.common_msg_sdcard_full);
			}
			return -1;
		}
		
		// Element 0 is the recording file; element 1 receives a snapshot taken just before
		// recording starts.
		String[] record_path = SDCardUtil.createRecordPath(fromId);
		int result;
		mPlayWindow.snapShot(windowIndex, record_path[1]);
		mPlayWindow.reLoadReocordResource(windowIndex);
		long free_space = SDCardUtil.SDCardLeft();
		// The remaining free space is passed along with the recording path.
		result = mPlayWindow.startRecordEx(windowIndex, record_path[0], 0, free_space);
		// Any result other than 1 is reported with the card-full message, whatever the cause.
		if (result != 1) {
			if (mCallback != null) {
				mCallback.onRecordResult(windowIndex, false, R.string.common_msg_sdcard_full);
			}
		} else {
			// On success the toolbar button chosen by extern flashes, and the callback gets a 0
			// message id.
			mPlayWindow.startToolbarBtnFlash(windowIndex, extern, IWindowComponent.FlashMode.Normal);
			if (mCallback != null) {
				mCallback.onRecordResult(windowIndex, true, 0);
			}
		}
		return result;
	}

	public void stopRecord(int windowIndex, int extern) {
		if (mPlayWindow == null) {
			return;
		}
		mPlayWindow.stopRecord(windowIndex);
	}

	/**
	 * Closing all audio first means at most one window plays sound. Turning sound on plays
	 * curWindow, and the callback is told the new state either way.
	 */
	public void switchAudio(int curWindow) {

		if (mPlayWindow == null) {
			return;
		}
		mPlayWindow.closeAllAudio();
		if (mIsSoundOn) {
			mIsSoundOn = false;
		} else {

			mIsSoundOn = true;
			mPlayWindow.playAudio(curWindow);
		}
		if (mCallback != null) {
			mCallback.onAudioChange(mIsSoundOn);
		}
	}

	/**
	 * Null when the cell has no camera; the cast assumes every bound camera is a DirectBaseCamera.
	 */
	public Channel getChannelByWindowIndex(int curWindow) {
		DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(curWindow);
		if (camera == null) {
			return null;
		}
		return cameraToChannel(camera);
	}

	public Channel getChannelByCurWindow() {
		return getChannelByWindowIndex(mPlayWindow.getSelectedWindowIndex());
	}

	/**
	 * Stream types 7 and 10 map to negative channel numbers. For example, type 7 on channel 5
	 * gives 5/4+1 = 2, stored as -2; type 10 on channel 17 gives 17/16+1 = 2, also -2.
	 */
	public static Channel cameraToChannel(DirectBaseCamera db) {
		int channelNum = db.channel;
		// 组合码流对应的通道号用负数表示
		if (db.streamType == 7) {
			channelNum = channelNum / 4 + 1;
			channelNum = -channelNum;
		} else if (db.streamType == 10) {
			channelNum = channelNum / 16 + 1;
			channelNum = -channelNum;
		}
		// A device ID that is not a decimal integer throws NumberFormatException here.
		int did = Integer.parseInt(db.loginParam.deviceID);

		return ChannelManager.instance().getChannelByDIDAndNum(did, channelNum);
	}

	/**
	 * From here through onMaximineWindowSize, only onSelectWinIndexChange and onPageChange do any
	 * work; the rest are empty or return a constant.
	 */
	@Override
	public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
		return false;
	}

	@Override
	public void onTranslate(int windowIndex, float x, float y) {

	}

	@Override
	public void onSplitNumber(int number, int page, int width, int height) {

	}

	@Override
	public boolean onTranslateBegin(int windownIndex) {
		return true;
	}

	@Override
	public boolean onTranslateEnd(int windowIndex) {
		return false;
	}

	@Override
	public void onPTZZoomBegin(int windowIndex) {

	}

	@Override
	public void onPTZZooming(int windowIndex, float scale) {

	}

	@Override
	public void onPTZZoomEnd(int windowIndex, ZoomType zoomType) {

	}

	@Override
	public void onEZoomBegin(int windowIndex) {

	}

	@Override
	public void onEZooming(int windowIndex, float scale) {

	}

	@Override
	public void onEZoomEnd(int windowIndex) {

	}

	@Override
	public void onControlClick(int windowIndex, ControlType type) {

	}

	@Override
	public boolean onWindowDBClick(int windowIndex, int cur) {
		return false;
	}

	@Override
	public void onWindowSelected(int cur) {

	}

	@Override
	public void onWindowUnSelected(int cur) {

	}

	/**
	 * When sound is on, audio moves from every window to the newly selected one; re-selecting the
	 * same index changes nothing.
	 */
	@Override
	public void onSelectWinIndexChange(int newIndex, int oldIndex) {
		if (newIndex == oldIndex) {
			return;
		}
		if (mPlayWindow == null) {
			return;
		}
		if (mIsSoundOn) {
			mPlayWindow.closeAllAudio();
			mPlayWindow.playAudio(newIndex);

		}
	}

	@Override
	public void onNetworkDisconnected(int windowIndex) {

	}

	@Override
	public void onSurfaceCreated(CellWindow cell, int windowIndex) {

	}

	@Override
	public void onSurfaceChanged(CellWindow cell, int windowIndex) {

	}

	@Override
	public void onSwapCell(int from, int to) {

	}

	@Override
	public void onLoginResult(int current, int result) {

	}

	@Override
	public void onOpenDeviceList(int current) {

	}

	@Override
	public void onBeforeLogout(String mainAccount) {

	}

	@Override
	public void onAudioChange(boolean isOpen) {

	}

	@Override
	public void onMovingWindow(int windowIndex, float x, float y) {

	}

	@Override
	public void onPageChange(int newPage, int oldPage, int cellNumber) {
		if (mCallback != null) {
			mCallback.onPageChange(newPage, oldPage, cellNumber);
		}
	}

	@Override
	public void onResolutionChanged(int windowIndex, int width, int height, int streamType) {

	}

	@Override
	public void onBadFile(int windowIndex) {

	}

	@Override
	public void onStreamSpeed(int windowIndex, int streamSpeed) {

	}

	@Override
	public void notifyStop(int windowIndex) {

	}

	@Override
	public void onReflash(int windowIndex) {

	}

	@Override
	public void onFileTime(int windowIndex, Time startTime, Time endTime) {

	}

	@Override
	public void onMoveWindowBegin(int windowIndex) {

	}

	@Override
	public void onReceiveData(int windowIndex, int receiveDataSize) {

	}

	@Override
	public boolean onDirectionEvent(Direction direction) {
		return false;
	}

	@Override
	public boolean onEvent(EventType eventType, String deviceId, String msg) {
		return false;
	}

	@Override
	public void onNoMorePage(boolean next) {

	}

	@Override
	public void onSlippingBegin(Direction direction) {

	}

	@Override
	public void onSlippingEnd(Direction direction) {

	}

	@Override
	public boolean onWindowLongPressed(int windowIndex) {
		return false;
	}

	@Override
	public boolean onWindowLongPressing(int windowIndex, Direction direction) {
		return false;
	}

	@Override
	public boolean onWindowLongPressBegin(int windowIndex, Direction direction) {
		return false;
	}

	@Override
	public boolean onWindowLongPressEnd(int windowIndex, Direction direction) {
		return false;
	}

	@Override
	public void onResumeWindowSize(int cellCount, int width, int height) {

	}

	@Override
	public void onMaximineWindowSize(int cellCount, int width, int height) {

	}

	/**
	 * These three PlayCallback methods are no-ops here; the results this class produces go to
	 * mCallback instead.
	 */
	@Override
	public void onSnapResult(boolean success, int msgID) {

	}

	@Override
	public void onRecordResult(int winIndex, boolean success, int msgID) {

	}

	@Override
	public void onDisConnect(String deviceID, int errorCode, int channel) {

	}

	/**
	 * The string channel is parsed for the callback's int form; a non-numeric channel throws
	 * NumberFormatException.
	 */
	@Override
	public void onDisconnect(String deviceID, int errorCode, String channel) {
		if (mCallback != null) {
			mCallback.onDisConnect(deviceID, errorCode, Integer.parseInt(channel));
		}
	}

	@Override
	public void onStreamPlayed(int winIndex) {
		if (mCallback != null) {
			mCallback.onStreamPlayed(winIndex);
		}
	}

	@Override
	public void onPlayerTime(int windowIndex, Time time) {

	}

	@Override
	public void onPlayFinished(int windowIndex) {

	}

	/**
	 * Passes player results straight to the callback, and ignores them when none is set.
	 */
	@Override
	public void onPlayerResult(int winIndex, int PlayerResultType, int extra) {
		if (mCallback == null) {
			return;
		}
		mCallback.onPlayerResult(winIndex, PlayerResultType, extra);
	}

	@Override
	public void onRecordStop(int winIndex, int sturt) {
		if (mCallback != null) {
			mCallback.onRecordStop(winIndex, sturt);
		}

	}

	/**
	 * The cell shows the spinner before the callback hears of the request; null text is enough
	 * because PROGRESS clears the toolbar text anyway.
	 */
	@Override
	public void onStreamStartRequest(int winIndex) {
		setIconMode(WIN_STATES.PROGRESS, winIndex, null);
		if (mCallback != null) {
			mCallback.onStreamStartRequest(winIndex);
		}

	}
	
    /**
     * Lost frames are ignored here and not forwarded.
     */
    @Override
    public void onFrameLost(int winIndex) {

    }
	
	
}
