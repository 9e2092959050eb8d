/*
 * Restarts talk on a device in one background pass. It stops the current TalkServer talk, gets a
 * fresh login handle, and starts a plain talk with isTalkWithChannel false. Each step returns its
 * own failure code. onPostExecute sends STOP_TALK_FAIL to the stop listener and every other
 * result, whether success or a login or start failure, to the start listener.
 */
package com.mm.buss.talk;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

public class StopAndStartTalkTask extends AsyncTask<String, Integer, Integer> {

	private Device mLoginDevice;
	private int mIndex;
	private StopTalkTask.OnStopTalkResultListener mStopListener;
	private StartTalkTask.OnStartTalkResultListener mStartListener;
	private TalkOutParam mTalkOutParam;
	
	public StopAndStartTalkTask(Device device, int index, 
			StopTalkTask.OnStopTalkResultListener stopListener,
			StartTalkTask.OnStartTalkResultListener startListener) {
		mLoginDevice = device;
		mIndex = index;
		mStopListener = stopListener;
		mStartListener = startListener;
		mTalkOutParam = new TalkOutParam();
	}
	
	@Override
	protected Integer doInBackground(String... arg0) {
		// If stopping fails, no login or start is tried.
		if (!TalkServer.instance().stopTalk()) {
			return TalkModule.STOP_TALK_FAIL;
		}
		
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
		if (0 == loginHandle.handle) {
			mTalkOutParam.errorCode = loginHandle.errorCode;
			return TalkModule.LOGIN_FAIL;
		}
		
		// Init
		TalkInParam param = new TalkInParam();
		param.loginHandle = loginHandle;
		// Unlike StartTalkTask, there is no VTO call-state check, callback attach or target id
		// here.
		param.isTalkWithChannel = false;
		if (TalkServer.instance().startTalk(param, mTalkOutParam)) {
			return TalkModule.TALK_OK;
		} else {
			return TalkModule.START_TALK_FAIL;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == TalkModule.STOP_TALK_FAIL) {
			if (null != mStopListener) {
				mStopListener.onStopTalkResult(result);
			}
		} else {
			if (null != mStartListener) {
				mStartListener.onStartTalkResult(result, mIndex, mLoginDevice.getId(), mTalkOutParam);
			}
		}
	}
	
}
