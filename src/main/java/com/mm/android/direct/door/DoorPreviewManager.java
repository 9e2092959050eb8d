/*
 * Drives a single-cell PlayWindow that previews one door-station camera, and wraps snapshot,
 * recording, two-way talk and door unlock around it. initManager must run before the other
 * methods, since it binds the PlayWindow and the capture sound, registers this object as window
 * and player listener, and installs the SDK message callback; unInitManager detaches the window
 * listener, the callback and the SDK callback. Player results are posted as messages to
 * DoorHandle, which changes the cell's icons on the handler's thread. Device events, hang-ups and
 * timer ticks go out through mCallBack, while gestures and unlock results go to mParent; the
 * preview methods work on cell 0.
 */
package com.mm.android.direct.door;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.Time;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkServer;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DoorPreviewManager extends PlayWindowControl implements CB_fVTPCallStateCallBack,
		DoorUnlockTask.IUnlockTask, CB_fMessageCallBack {

	private DoorPreviewFragment mParent;
	private DoorPreviewCallback mCallBack;
	private PlayWindow mPlayWindow;
	private RelativeLayout mPlayWindowParent;
	/**
	 * Created by startFlashRecordBtn and nulled by stopFlashRecordBtn, so both are null whenever
	 * the record button is not flashing.
	 */
	public Timer mRecordTimer = null;
	public TimerTask mRecordTimerTask = null;

	private static final int HANDLE_CMD_HIDEALLICON = 1001;
	private static final int HANDLE_CMD_SHOWREPLAYICON = 1002;
	public static final int RECORDREFRESH = 1003;
	/**
	 * Created during field initialisation, so the no-argument Handler constructor binds it to the
	 * looper of the thread that constructs this manager.
	 */
	private DoorHandle mHandler = new DoorHandle(this);
	/**
	 * Assigned only in initManager, so snapshot must not be called before initManager.
	 */
	private MusicTool mMusicCapture;
	
	/**
	 * True while microphone audio is meant to be sampled for talk; stopSendSound clears it and
	 * resetSendSoundState sets it back.
	 */
	boolean mSendSound = true;

	/**
	 * The pattern yields a 14-digit second-resolution name, so two snapshots in the same second
	 * get the same path. PlayWindow reports success as 1, which is mapped to 0 here, with the
	 * capture sound played only then; any other result gives -1.
	 */
	public int snapshot(int curSelectId){
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String path = SDCardUtil.getSDCardPath()
				+ "/snapshot/door/" + dateFormat.format(date) + ".jpg";
		if(mPlayWindow.snapShot(curSelectId, path) == 1){
			mMusicCapture.playSound(0, 0);
			return 0;
		}
		return -1;
	}

	public void setParent(DoorPreviewFragment fragment){
		mParent = fragment;
	}
	
	
	public boolean isStreamPlayed(int cellId){
		return mPlayWindow.isStreamPlayed(cellId);
	}
	
	public boolean isPlaying(int cellId){
		// only the single preview cell (0) is checked
		return mPlayWindow.getPlayerStatus(0) == 0;
	}
	
	public boolean isRecording(int cellId){
		return mPlayWindow.isRecording(cellId);
	}

	/**
	 * Element 1 of the created paths receives a still image and element 0 the recording. The start
	 * time is stored as a cell flag only when recording begins, so stopRecord can enforce a
	 * minimum length.
	 */
	public boolean startRecord(int cellId) {
		String path = SDCardUtil.getSDCardPath()
				+ "/snapshot/door/video/";
		String[] filePath = SDCardUtil.createRecordPath(path);
		mPlayWindow.snapShot(cellId, filePath[1]);
		int ret = mPlayWindow.startRecord(cellId, filePath[0], 0);
		if (ret == 1) {
			long time = System.currentTimeMillis();
			mPlayWindow.addFlag(cellId, "startTime", time);
			return true;
		}
		
		return false;
	}

	/**
	 * A recording younger than 1000 ms is left running and false is returned: started at t and
	 * stopped at t+600 ms gives false, at t+1200 ms it stops. Without a startTime flag the stop
	 * always goes ahead.
	 */
	public boolean stopRecord(int cellId) {
		if(mPlayWindow.getFlag(cellId, "startTime") != null){
			long startTime = (Long) mPlayWindow.getFlag(cellId, "startTime");
			if (System.currentTimeMillis() - startTime < 1000)
				return false;
		}
		mPlayWindow.stopRecord(cellId);
		return true;
	}

	@Override
	public void onUnlockResult(int result) {
		if (mParent != null)
			mParent.onUnlockDoorResult(result);
	}

	public void closeDevice(){
		// Read before removeCamera so the callback learns whether a recording was running when the
		// camera went away.
		boolean needNotify = isRecording(0);
		mPlayWindow.removeCamera(0);
		if(mCallBack != null) mCallBack.onRemoveCamera(0, needNotify);
		mPlayWindow.hidePlayRander(0);
		mPlayWindow.setFreezeMode(true);
	}

	/**
	 * A null device is ignored. Each call starts its own task on the shared thread pool, so
	 * several unlocks can be in flight, each reporting through onUnlockResult.
	 */
	public void unlockDoor(DoorDevice device) {
		if (device == null)
			return;

		DoorUnlockTask unlockTask = new DoorUnlockTask(device, this);
		unlockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	

	/**
	 * Sampling is restarted only if sound had been stopped and the parent still reports a talk;
	 * the flag ends up true in every case.
	 */
	public void resetSendSoundState() {
		if (!mSendSound) {
			if (mParent != null && mParent.isTalking()) {
				TalkServer.instance().startSampleAudio();
			}
		}
		mSendSound = true;
	}

	public boolean isSendSound() {
		return mSendSound;
	}

	public void startSendSound() {
		TalkServer.instance().startSampleAudio();
		mSendSound = true;
	}

	public void stopSendSound() {
		TalkServer.instance().stopSampleAudio();
		mSendSound = false;
	}

	/**
	 * The call ID is encoded as UTF-8 into a 128-byte array. Only the VTO branch registers this
	 * object as call-state callback, so invoke(long, ...) is reached from talks started here only
	 * when isVTO is true.
	 */
	public void startTalkToVTO(Device loginDevice, boolean isVTO, String callId) {
		IN_StartTalkParam paramStart = new IN_StartTalkParam();
		paramStart.mIndex = 0;

		paramStart.mLoginDevice = loginDevice;

		if (isVTO) {
			paramStart.mIsVTO = true;
			if (callId != null)
				paramStart.mCallID = StringUtility.StringToByteArray(callId,
						"UTF-8", 128);
			paramStart.mTalkWithChannel = false;
			paramStart.mCallStateCallBack = this;
		} else {
			paramStart.mIsVTO = false;
			paramStart.mTalkWithChannel = false;
		}

		TalkModule.instance().startTalk(paramStart);
	}

	/**
	 * For a non-VTO stop only a null target is sent; isDisconnet and callId are used only when
	 * isVTO is true.
	 */
	public void stopTalkToVTO(boolean isDisconnet, boolean isVTO, String callId) {
		IN_StopTalkParam paramStop = new IN_StopTalkParam();
		paramStop.mTargetID = null;

		if (isVTO) {
			paramStop.mIsDisConnect = isDisconnet;
			if (callId != null)
				paramStop.mCallId = StringUtility.StringToByteArray(callId,
						"UTF-8", 128);
			paramStop.mIsVTO = true;
		}
		TalkModule.instance().stopTalk(paramStop);
	}

	/**
	 * Needs a camera in cell 0. The same camera object is removed and re-added with its flipped
	 * stream type, so playback restarts with the new type while keeping its login parameters.
	 */
	public void changePrevieType() {
		DirectRTCamera camera = (DirectRTCamera)mPlayWindow.getCamera(0);
		// toggle between stream types 3 and 2
		if(camera.streamType == 3){
			camera.streamType = 2;
		}else{
			camera.streamType = 3;
		}
		
		if(mParent != null){
			mParent.onStreamTypeChanged(camera.streamType);
		}

		boolean needNotify= isRecording(0);
		mPlayWindow.removeCamera(0);
		if(mCallBack != null) mCallBack.onRemoveCamera(0, needNotify);

		mPlayWindow.addCamera(0, camera);
		mPlayWindow.getWindow(0).showWaitProgress();
		mPlayWindow.playAsync(0);
	}

	/**
	 * Shows the refresh button, whose click onControlClick turns into a new playAsync.
	 */
	public void showReplayIcon(int cellId) {
		mPlayWindow.showPlayRander(cellId);
		mPlayWindow.getWindow(cellId).showRefreshBtn();
		mPlayWindow.getWindow(cellId).hideWaitProgress();
		mPlayWindow.getWindow(cellId).hideOpenBtn();
	}

	public void hideAllCellIcon(int cellId) {
		mPlayWindow.getWindow(cellId).hideWaitProgress();
		mPlayWindow.getWindow(cellId).hideOpenBtn();
		mPlayWindow.getWindow(cellId).hideReplayBtn();
		mPlayWindow.getWindow(cellId).hideRefreshBtn();
	}

	public void showWaitIcon(int cellId) {
		mPlayWindow.getWindow(cellId).showWaitProgress();
		mPlayWindow.getWindow(cellId).hideOpenBtn();
		mPlayWindow.getWindow(cellId).hideReplayBtn();
		mPlayWindow.getWindow(cellId).hideRefreshBtn();
	}

	/**
	 * Split mode 1 with cell 0 as the only cell used; freeze mode stays on until playDoorDevice
	 * starts a stream.
	 */
	public void initManager(DoorPreviewFragment parent, View view,  DoorPreviewCallback callback){

		mParent = parent;
		mCallBack = callback;
		mPlayWindowParent = (RelativeLayout) view.findViewById(R.id.playwindow_parent);
		mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);
		
		mPlayWindow.setSplitMode(1);
		mPlayWindow.setFreezeMode(true);
		mPlayWindow.enableEZoom(0);
		mPlayWindow.setWindowListener(this);
		mPlayWindow.setPlayerEventListener(this);
		
		INetSDK.SetDVRMessCallBack(this);
		mMusicCapture = new MusicTool(parent.getActivity());
		mMusicCapture.SetRes(0, R.raw.capture);
	}
	
	public void unInitManager(){
		mPlayWindow.setWindowListener(null);
		mCallBack = null;
		INetSDK.SetDVRMessCallBack(null);
	}

	/**
	 * Three cases: an empty cell starts the device; a different device replaces the current
	 * camera; the same device is replayed only when the player status is non-zero. Example: asking
	 * for device 5 while device 5 plays with status 0 does nothing. The stream type is not
	 * compared, so the same device keeps its current type.
	 */
	public void previewPlayByDeviceID(int deviceId, int streamType) {
		if(!mPlayWindow.isCameraExist(0)){
			playDoorDevice(deviceId, streamType);
		}else{
			// The device ID is kept as a string in the login parameters and is parsed back to an
			// int for the comparison.
			int lastId = Integer.valueOf(((DirectRTCamera)mPlayWindow.getCamera(0)).getLoginParam().getDeviceID());
			if(lastId != deviceId){
				boolean needNotify= isRecording(0);
				mPlayWindow.removeCamera(0);
				if(mCallBack != null) mCallBack.onRemoveCamera(0, needNotify);
				playDoorDevice(deviceId, streamType);
			}else{
				if(mPlayWindow.getPlayerStatus(0) != 0){
					mPlayWindow.getWindow(0).showWaitProgress();
					mPlayWindow.playAsync(0);
				}
			}
		}
	}
	
	/**
	 * Screens below 480x800 in either orientation lose 45 px of height. Example: 320x480 with
	 * icons gives a 320x275 window; 480x800 gives 480x480. Without icons the parent fills its
	 * container.
	 */
	public void setPlayWindowLayout(boolean showIcon){
		if(mParent == null) return;
		@SuppressWarnings("deprecation")
		Display display = mParent.getActivity().getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		RelativeLayout.LayoutParams layoutParams = null;
		int dif = 0;
		if((width < 480 && height < 800) ||
				(width < 800 && height < 480)){
			dif = 45;
		}	

		if(showIcon){
			layoutParams = new RelativeLayout.LayoutParams(width, width - dif);
		}else{
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}
	    mPlayWindowParent.setLayoutParams(layoutParams);		
	} 
	
	
	/**
	 * The device from DeviceManager is cast to DoorDevice, so the ID must belong to a door device.
	 * Freeze mode is released only after the stream has been requested.
	 */
	public void playDoorDevice(int deviceId, int streamType){		
		DoorDevice device = (DoorDevice)DeviceManager.instance().getDeviceByID(deviceId);
		DirectRTCamera camera = createVTOCamera(device, streamType);
		mPlayWindow.addCamera(0, camera);
		mPlayWindow.getWindow(0).showWaitProgress();
		mPlayWindow.playAsync(0);
		mPlayWindow.setFreezeMode(false);
	}

	public DirectRTCamera createVTOCamera(DoorDevice device, int streamType) {
		DirectRTCamera camera = new DirectRTCamera();
		camera.loginParam = LoginModule.instance().getLoginParam(device);
		camera.channel = 0;
		camera.streamType = streamType;
		return camera;
	}

	/**
	 * Only the refresh control is acted on; other control types are ignored.
	 */
	@Override
	public void onControlClick(int cellId, IWindowListener.ControlType type) {
		if (type == IWindowListener.ControlType.Control_Reflash){
			mPlayWindow.getWindow(cellId).showWaitProgress();
			mPlayWindow.playAsync(cellId);
		}
	}
	
	@Override
	public void onWindowSelected(int cellId) {
		if (mParent != null)
			mParent.onClickWindow();
	}

	/**
	 * A double tap resets a zoomed cell (scale above 1) and consumes the event; at scale 1 it is
	 * left to other handlers.
	 */
	@Override
	public boolean onWindowDBClick(int cellId, int num) {
		float scale = mPlayWindow.getScale(cellId);
		if (scale > 1.0f) {
			mPlayWindow.setIdentity(cellId);
			return true;
		}
		return false;
	}

	@Override
	public void onMoveWindowBegin(int cellId) {
		if (mParent != null)
			mParent.onMoveWindowBegin(cellId);
	}

	@Override
	public void onMovingWindow(int cellId, float leftSpace, float topSpace) {
		if (mParent != null)
			mParent.onMovingWindow(cellId, leftSpace, topSpace);
	}

	@Override
	public boolean onMoveWindowEnd(int cellId, float leftSpace, float topSpace) {
		if (mParent != null) mParent.onMoveWindowEnd(cellId, leftSpace, topSpace);
		return false;
	}

	/**
	 * State 1 always shows the replay icon; for any other state it is shown unless msg is 1. Both
	 * paths go through the handler rather than touching the views here.
	 */
	@Override
	public void onPlayerResult(int cellId, int msg, int state) {
		if (state == 1) {
			sendMessage(mHandler, HANDLE_CMD_SHOWREPLAYICON, cellId, 0);
		} else {
			if (msg != 1) {
				sendMessage(mHandler, HANDLE_CMD_SHOWREPLAYICON, cellId, 0);
			}
		}
	}

	/**
	 * Hides every icon once frames arrive, through the handler like onPlayerResult.
	 */
	@Override
	public void onStreamPlayed(int cellId) {
		sendMessage(mHandler, HANDLE_CMD_HIDEALLICON, cellId, 0);
	}

	@Override
	public void onRecordStop(int cellId, int msg) {
		if(mCallBack!=null){
			mCallBack.onRecordStop(cellId, msg);
		}
	}

	@Override
	public void onStreamStartRequest(int cellId) {
		showWaitIcon(cellId);
	}

	@Override
	public void onBadFile(int cellId) {
		
	}

	@Override	
	public boolean onEvent(IWindowListener.EventType type, String elem_name, String elem_value) {
		return false;
	}

	@Override
	public void onFileTime(int cellId, Time begin, Time end) {
		
	}

	@Override
	public void onFrameLost(int cellId) {
		
	}

	@Override
	public void onMaximineWindowSize(int cellCount, int width, int height) {
		
	}

	@Override
	public void onReceiveData(int cellId, int bytes) {
		
	}

	@Override
	public void onResumeWindowSize(int cellCount, int width, int height) {
		
	}

	@Override
	public void onSplitNumber(int number, int page, int width, int height) {
		
	}

	@Override
	public void onSelectWinIndexChange(int newIndex, int oldIndex) {
	}

	@Override
	public boolean onWindowLongPressed(int cellId) {
		return false;
	}

	@Override
	public void onPTZZoomBegin(int cellId) {
		
	}

	@Override
	public void onPTZZoomEnd(int cellId, IWindowListener.ZoomType type) {
		
	}

	@Override
	public void onPTZZooming(int cellId, float spanOfAll) {
		
	}

	@Override
	public boolean onWindowLongPressBegin(int cellId, IWindowListener.Direction direction) {
		return false;
	}

	@Override
	public boolean onWindowLongPressEnd(int cellId, IWindowListener.Direction direction) {
		return false;
	}

	@Override
	public boolean onWindowLongPressing(int cellId, IWindowListener.Direction direction) {
		return false;
	}

	@Override
	public boolean onDirectionEvent(IWindowListener.Direction direction) {
		return false;
	}

	@Override
	public void onSlippingBegin(IWindowListener.Direction direction) {
		
	}

	@Override
	public void onSlippingEnd(IWindowListener.Direction direction) {
		
	}

	@Override
	public void onSurfaceChanged(CellWindow window, int cellId) {
		
	}

	@Override
	public void onSurfaceCreated(CellWindow window, int cellId) {
		
	}

	@Override
	public boolean onTranslateBegin(int cellId) {
		return true;
	}

	@Override
	public void onTranslate(int cellId, float deltaX, float deltaY) {
		
	}

	@Override
	public boolean onTranslateEnd(int cellId) {
		return false;
	}

	@Override
	public void onWindowUnSelected(int cellId) {
	}

	@Override
	public void onEZoomBegin(int cellId) {
		
	}

	@Override
	public void onEZooming(int cellId, float scale) {
		
	}

	@Override
	public void onEZoomEnd(int cellId) {
		
	}

	@Override
	public void onPageChange(int newPage, int oldPage, int cellNumber) {
		
	}

	@Override
	public void onSwapCell(int fromCellId, int toCellId) {
	}

	@Override
	public void onPlayFinished(int cellId) {
	}

	@Override
	public void onPlayerTime(int cellId, Time time) {
	}

	@Override
	public void onNoMorePage(boolean next) {
	}

	@Override
	public void onNetworkDisconnected(int cellId) {
		
	}
	
	/**
	 * Packs the cell ID into arg1 and the extra value into arg2, which is where DoorHandle reads
	 * the cell ID.
	 */
	protected void sendMessage(Handler handler, int msgCode, int cellId,
			int extra) {
		Message msg = handler.obtainMessage();
		msg.what = msgCode;
		msg.arg1 = cellId;
		msg.arg2 = extra;

		handler.sendMessage(msg);
	}

	/**
	 * Holds the manager through a WeakReference, so queued messages do not keep it reachable.
	 */
	public static class DoorHandle extends Handler {
		WeakReference<DoorPreviewManager> mMananger;

		DoorHandle(DoorPreviewManager manager) {
			this.mMananger = new WeakReference<DoorPreviewManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_CMD_HIDEALLICON:
				mMananger.get().hideAllCellIcon(msg.arg1);
				break;
			case HANDLE_CMD_SHOWREPLAYICON:
				mMananger.get().showReplayIcon(msg.arg1);
				break;
			}
		}
	}

	@Override
	public void invoke(long loginHandle, NET_VTP_CALL_STATE_INFO paramStateInfo) {
		if (paramStateInfo.emCallState == 1 || paramStateInfo.emCallState == 7) {
			if (mCallBack != null)
				mCallBack.vtoHangUp();

		}
	}

	/**
	 * Runs on the Timer's background thread, so onStartFlashBtn is called off the UI thread with
	 * the ID given at construction.
	 */
	public class FreshTimerTask extends TimerTask {

		private int taskID;

		public FreshTimerTask(int taskID) {
			this.taskID = taskID;
		}

		@Override
		public void run() {
			if (mCallBack != null)
				mCallBack.onStartFlashBtn(this.taskID);
		}
	}
	
	/**
	 * Returns true for the two handled commands and false for all others.
	 */
	@Override
	public boolean invoke(int command, long lLoginID, Object pStuEvent,
			String strDeviceIP, int nDevicePort) {
		// 12291: the door station hung up; 12299: the talk was dropped
		if (command == 12291) {
			if (mCallBack != null)
				mCallBack.vtoHangUp();
			return true;
		}else if(command == 12299){
			if (mCallBack != null)
				mCallBack.onAutoTalkFalid(lLoginID);
			return true;
		}
		return false;
	}

	/**
	 * Stopping first keeps at most one timer alive; the task fires at once and then every 1000 ms
	 * with RECORDREFRESH.
	 */
	public void startFlashRecordBtn() {
		stopFlashRecordBtn();
		mRecordTimer = new Timer();
		mRecordTimerTask = this.new FreshTimerTask(RECORDREFRESH);
		mRecordTimer.scheduleAtFixedRate(mRecordTimerTask, 0, 1000);
	}

	/**
	 * Task and timer are both cancelled and cleared; does nothing when no timer is active.
	 */
	public void stopFlashRecordBtn() {
		if (mRecordTimerTask != null) {
			mRecordTimerTask.cancel();
			mRecordTimerTask = null;
		}
		if (mRecordTimer != null) {
			mRecordTimer.cancel();
			mRecordTimer = null;
		}
	}


}
