/*
 * Single front end for talk. startTalk, stopTalk and stopAndStartTalk each launch the matching
 * AsyncTask with this module as listener. The listener methods update mDeviceId before passing
 * results to the one registered TalkCallBack. The module also holds the VTO call-state handle that
 * the start and stop tasks share.
 */
package com.mm.buss.talk;

import com.mm.db.Device;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;

public class TalkModule implements	StopTalkTask.OnStopTalkResultListener, StartTalkTask.OnStartTalkResultListener {

	public static final int TALK_OK = 0;
	public static final int TALK_TIME_OUT = 1;
	public static final int TALK_NOT_SUPPORT = 2;
	public static final int TALK_FORMAT_NOT_SUPPORT = 3;
	public static final int TALK_OPENED = 4;
	public static final int TALK_FAILED = 5;
	public static final int STOP_TALK_FAIL = -1;
	public static final int START_TALK_FAIL = -2;
	public static final int LOGIN_FAIL = -3;
	
	public interface TalkCallBack{
		public void onStopTalkResult(int nRet);
		public void onStartTalkResult(int nRet, int index, int id, TalkOutParam param);
	}
	
	private static TalkModule mModule;

	/**
	 * This is set before a start task runs and kept only when the start returns TALK_OK. It is -1
	 * after a failed start and after any stop result.
	 */
	private int mDeviceId;

	private long mStateHandle =0;
	
	private TalkCallBack mCallBack = null;
	
	public int getDeviceId() {
		return mDeviceId;
	}

	public void setCallback(TalkCallBack callBack) {
		mCallBack = callBack;
	}

	public static TalkModule instance() {
		if (mModule == null) {
			mModule = new TalkModule();
		}
		return mModule;
	}

	public void startTalk(
			IN_StartTalkParam param) {
		mDeviceId = param.mLoginDevice.getId();
		new StartTalkTask(param, this)
				.execute();
	}

	public void stopTalk(IN_StopTalkParam param) {
		// Sound playback and audio sampling are stopped on the calling thread before the stop task
		// is queued.
		TalkServer.instance().stopSound();
		TalkServer.instance().stopSampleAudio();
		new StopTalkTask(param, this).execute();
	}
	
	public void stopAndStartTalk(Device device, int index) {
		mDeviceId = device.getId();
		new StopAndStartTalkTask(device, index, this, this).execute();
	}
	
	public void setStateHandle(long handle){
		this.mStateHandle = handle;
	}
	
	public long getStateHandle(){
		return this.mStateHandle;
	}

	
	@Override
	public void onStopTalkResult(int nRet) {
		// The id is cleared even when the stop failed, and also when StopAndStartTalkTask reports
		// STOP_TALK_FAIL through this method.
		mDeviceId = -1;
		if (null != mCallBack) {
			mCallBack.onStopTalkResult(nRet);
		}
	}
	
	@Override
	public void onStartTalkResult(int nRet, int index, int id, TalkOutParam param) {
		if (nRet == TALK_OK) {
			mDeviceId = id;
		} else {
			mDeviceId = -1;
		}
		
		if (null != mCallBack) {
			mCallBack.onStartTalkResult(nRet, index, id, param);
		}
	}
}
