package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.OUT_QueryIOControl;

/**
 * Async query of the IO control states of one type through CommonConfigServer.queryIOStatus.
 */
public class QueryIOControlTask extends BaseTask {
	private OnQueryIOControlResultListener mListener;
	private int nEmType;
	private Object mOutObject[];

	public QueryIOControlTask(Device loginDevice, int emType, Object outObject[], OnQueryIOControlResultListener listener) {
		mLoginDevice = loginDevice;
		nEmType = emType;
		mOutObject = outObject;
		mListener = listener;
	}

	public interface OnQueryIOControlResultListener {
		void OnQueryIOControlResult(int result, int commond, Object outObject);
	}

	@Override
	protected void onPostExecute(Integer integerResult) {
		// The array handed back is the one passed in. The count found lands in a local output and
		// is not returned.
		if (mListener != null) {
			mListener.OnQueryIOControlResult(integerResult, nEmType, mOutObject);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandleResult, String... params) {
		IN_QueryIOControlState stIn = new IN_QueryIOControlState();
		stIn.nEmType = nEmType;
		// The array goes into the request, and the SDK fills it with the states.
		stIn.objects = mOutObject;

		OUT_QueryIOControl stOut = new OUT_QueryIOControl();

		// 0 on success, otherwise the error code
		Integer integerResult = 	CommonConfigServer.instance().queryIOStatus(loginHandleResult.handle, stIn, stOut) ? 0 : stOut.nErrorCode;
		return integerResult;
	}
}
