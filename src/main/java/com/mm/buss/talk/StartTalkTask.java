/*
 * Starts a voice talk session on a background thread. doInBackground gets a login handle, and for
 * a VTO target it first checks that the call state is 2. It then attaches a call-state callback
 * and stores the handle in TalkModule. Next it asks TalkServer to start the talk, and detaches
 * that callback if the start fails. onPostExecute reports the result code, index, device id and
 * the filled TalkOutParam to the listener.
 */
package com.mm.buss.talk;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_GET_VTP_CALLSTATE;
import com.company.NetSDK.NET_IN_VTP_CALL_STATE_ATTACH;
import com.company.NetSDK.NET_OUT_VTP_CALL_STATE_ATTACH;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.login.LoginModule;
import com.mm.params.IN_StartTalkParam;

public class StartTalkTask extends AsyncTask<String, Integer, Integer> {

	public interface OnStartTalkResultListener {
		public void onStartTalkResult(int nRet, int index, int id, TalkOutParam param);
	}

	private IN_StartTalkParam mTalkInParam;
	private TalkOutParam mTalkOutParam;
	private OnStartTalkResultListener mListener;

	public StartTalkTask(IN_StartTalkParam param, OnStartTalkResultListener listener) {
		mTalkInParam = param;
		mListener = listener;
		mTalkOutParam = new TalkOutParam();
	}

	@Override
	protected Integer doInBackground(String... arg0) {
		LogHelper.d("talk", mTalkInParam.toString(), null);

		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mTalkInParam.mLoginDevice);
		// A 0 handle means login failed. Its error code is copied out so the listener can tell
		// why.
		if (0 == loginHandle.handle) {
			mTalkOutParam.errorCode = loginHandle.errorCode;
			return TalkModule.LOGIN_FAIL;
		}

		// Init
		TalkInParam param = new TalkInParam();
		param.loginHandle = loginHandle;

		//如果是VTO，则对讲前先查询设备的状态，查询是否处于呼叫状态
		if(mTalkInParam.mIsVTO){
			//是否属于NVR转发的
			if(mTalkInParam.mTalkWithChannel){
				LogHelper.d("door", "VTO属于NVR转发,TargetID:" + mTalkInParam.mTargetID, null);
				// Only a forwarded VTO talk sets the target id on the talk parameter; a direct VTO
				// leaves it at its default.
				param.mTargetID = mTalkInParam.mTargetID;
			}else{
				LogHelper.d("door", "VTO属于直连", null);
			}
			//先判断呼叫状态
			
			LogHelper.d("door", "VTO,先判断呼叫状态:", null);
			
			// The query carries the caller's call and target ids and call type 1, the same type
			// used for the attach below. A failed query and any reported state other than 2 both
			// end the task with START_TALK_FAIL and error code 4.
			NET_GET_VTP_CALLSTATE callState = new NET_GET_VTP_CALLSTATE();
			callState.szCallID = mTalkInParam.mCallID;
			callState.szTargetID = mTalkInParam.mTargetID;
			callState.emCallType = 1;
			
			if(!INetSDK.QueryDevState(loginHandle.handle, 5487, callState, 5000)){
				LogHelper.d("door", "获取VTO状态失败", null);
				mTalkOutParam.errorCode =4;  //在非呼叫状态
				return TalkModule.START_TALK_FAIL;	
			}else{
				LogHelper.d("door", "callState:" + callState.emCallState, null);
				if(callState.emCallState !=2){
					LogHelper.d("door", "VTO不处于呼叫状态", null);
					mTalkOutParam.errorCode =4;  //在非呼叫状态
					return TalkModule.START_TALK_FAIL;	
				}
			}
			
			//绑定状态回调：
			
			LogHelper.d("door", "开始绑定门口机：", null);
			
			NET_IN_VTP_CALL_STATE_ATTACH netVTPCallStateAttachIn = new NET_IN_VTP_CALL_STATE_ATTACH();
			netVTPCallStateAttachIn.emCallType =1;
			netVTPCallStateAttachIn.szTargetID = mTalkInParam.mTargetID;
			NET_OUT_VTP_CALL_STATE_ATTACH netVTPCallStateAttachOut = new NET_OUT_VTP_CALL_STATE_ATTACH();
			// The handle goes into TalkModule rather than this task because StopTalkTask and the
			// failure path below read it from there to detach. It is stored whatever value the
			// attach returns.
			long stateHandle =  INetSDK.AttachVTPCallState(loginHandle.handle, netVTPCallStateAttachIn, mTalkInParam.mCallStateCallBack, netVTPCallStateAttachOut,5000);
			TalkModule.instance().setStateHandle(stateHandle);

			LogHelper.d("door", "stateHandle:" + stateHandle, null);
			
		}
		
		
		// This is set for every target; for a non-VTO target it is the only field added besides
		// the login handle.
		param.isTalkWithChannel = mTalkInParam.mTalkWithChannel;
		if (TalkServer.instance().startTalk(param, mTalkOutParam)) {
			return TalkModule.TALK_OK;
		} else {
			
			if(mTalkInParam.mIsVTO)
			{
				LogHelper.d("door", "对讲失败，取消断线回调绑定：" + TalkModule.instance().getStateHandle(), null);

				//先取消
				boolean bDetachRet = INetSDK.DetachVTPCallState(TalkModule.instance().getStateHandle());
				LogHelper.d("door", "bDetachRet:" + bDetachRet, null);
			}
			
			return TalkModule.START_TALK_FAIL;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (null != mListener) {
			// This runs on the UI thread. TalkModule, the usual listener, keeps the device id as
			// the current talk device only when result is TALK_OK.
			mListener.onStartTalkResult(result, mTalkInParam.mIndex, mTalkInParam.mLoginDevice.getId(), mTalkOutParam);
		}
	}

}
