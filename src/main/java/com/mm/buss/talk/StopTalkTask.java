/*
 * Ends a talk session in the background. For a VTO it first detaches the call-state callback whose
 * handle StartTalkTask stored in TalkModule. When a hang-up is requested, it also sends a
 * disconnect control through TalkServer's login handle. It then asks TalkServer to stop the talk
 * and passes TALK_OK or STOP_TALK_FAIL to the listener.
 */
package com.mm.buss.talk;

import android.os.AsyncTask;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_VTP_DISCONNECT;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.params.IN_StopTalkParam;

public class StopTalkTask extends AsyncTask<String, Integer, Integer> {
    public interface OnStopTalkResultListener {
		public void onStopTalkResult(int nRet);
	}
	
	private IN_StopTalkParam mParam;
	private OnStopTalkResultListener mListener;
	public StopTalkTask(IN_StopTalkParam param,
                        OnStopTalkResultListener listener) {
		mListener = listener;
		mParam=param;
	}
	@Override
	protected Integer doInBackground(String... arg0) {
		LogHelper.d("talk", mParam.toString(), null);
		//如果关闭的是VTO，取消状态绑定：
		if(mParam.mIsVTO)
		{
			Log.d("door", "stateHandle:" + TalkModule.instance().getStateHandle());
			// The detach result is only logged, so a failed detach does not prevent the stop
			// below.
			boolean bDetachRet = INetSDK.DetachVTPCallState(TalkModule.instance().getStateHandle());
			Log.d("door", "bDetachRet:" + bDetachRet);

			//如果关闭对讲并挂断，需要发送断线回调:
			if(mParam.mIsDisConnect)
			{
				// Call type 1 matches StartTalkTask. The control result is only logged, so the
				// talk is still stopped if the disconnect fails.
				NET_CTRL_VTP_DISCONNECT stu = new NET_CTRL_VTP_DISCONNECT();                    
				stu.emCallType = 1;
				stu.szCallID = mParam.mCallId;
				stu.szTargetID = mParam.mTargetID;

				boolean disconnet = INetSDK.ControlDevice(TalkServer.instance().getLoginHandle().handle, 423, stu, 5000);
				Log.d("door", "disconnet:" + disconnet);
			}
		}
		
		
		if (TalkServer.instance().stopTalk()) {
			return TalkModule.TALK_OK;
		} else {
			return TalkModule.STOP_TALK_FAIL;
		}
	}
	@Override
	protected void onPostExecute(Integer result) {
		if (null != mListener) {
			mListener.onStopTalkResult(result);
		}
	}
	
}
