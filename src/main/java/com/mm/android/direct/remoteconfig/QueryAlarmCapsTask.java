/*
 * Queries a device, off the UI thread, for its number of alarm inputs and whether it has a flash
 * light, then reports both to a listener on the UI thread. doInBackground gets a login handle,
 * then runs an IO-status query and an "alarm.getAlarmCaps" config query, storing the answers in
 * fields. onPostExecute releases the login and then reads those fields.
 */
package com.mm.android.direct.remoteconfig;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_CAP_ALARM_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_QueryIOControl;

public class QueryAlarmCapsTask extends AsyncTask<String, Integer, Integer> {
	private Device mLoginDevice;
	private OnQueryAlarmCapsResultListener mListener;
	private int mAlarmInCount = 0;
	private boolean mHasFlash = false;
	
	public QueryAlarmCapsTask(Device device, OnQueryAlarmCapsResultListener l) {
		this.mLoginDevice = device;
		this.mListener = l;
	}
	@Override
	protected Integer doInBackground(String... params) {
		//获取本地入侵报警输入个数
		LoginHandle handle = LoginModule.instance().getLoginHandle(mLoginDevice);

		// A zero handle means login failed. Its error code becomes the result, and the count and
		// flag keep their defaults of 0 and false.
		if (handle.handle == 0) {
			return handle.errorCode;
		}

		IN_QueryIOControlState in_QueryIOControlState = new IN_QueryIOControlState();
		in_QueryIOControlState.nEmType = 1;
		in_QueryIOControlState.objects = null;
		OUT_QueryIOControl out_QueryIOControl = new OUT_QueryIOControl();
		boolean queryResult = CommonConfigServer.instance().queryIOStatus(handle.handle, in_QueryIOControlState, out_QueryIOControl);
		// A failed IO query reports zero alarm inputs rather than an error code.
		if (queryResult) {
			mAlarmInCount = out_QueryIOControl.nIOCount;
		} else {
			mAlarmInCount = 0;
		}

		IN_GetNewDevConfig pStuConfigIn = new IN_GetNewDevConfig();
		pStuConfigIn.nChannelID = 0;
		pStuConfigIn.nStrCommand = "alarm.getAlarmCaps";
		OUT_GetNewDevConfig pStuConfigOut = new OUT_GetNewDevConfig();
		pStuConfigOut.outData = new CFG_CAP_ALARM_INFO();
		
		queryResult = CommonConfigServer.instance().queryNewSystemInfo(handle.handle, pStuConfigIn, pStuConfigOut);
		// Both branches return 0, so a failed caps query only leaves mHasFlash false.
		if (queryResult) {
			CFG_CAP_ALARM_INFO info = (CFG_CAP_ALARM_INFO) pStuConfigOut.outData;
			mHasFlash = info.bFlashLight;
			return 0;
		}else{
			return 0;
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Releases the login keyed by the device id as a string, for every result, including a
		// failed login.
		LoginManager.instance().release(String.valueOf(mLoginDevice.getId()));
		// 回调结果到listener
		if(mListener != null) {
			mListener.OnQueryAlarmCapsResult(result, mAlarmInCount, mHasFlash);
		}
	}
	
	/**
	 * Receives the result code (0 once a handle was obtained), the alarm input count and the flash
	 * flag.
	 */
	public interface OnQueryAlarmCapsResultListener {
		public abstract void OnQueryAlarmCapsResult(int result, int count, boolean hasFlash);
	}
}
