/*
 * Runs one IO control request for a device in the background and hands the outcome to a listener.
 * doTask sends the given ALARM_CONTROL array through the SDK, and onPostExecute passes back the
 * result code along with that same array.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class IOControlTask extends BaseTask {

	private ALARM_CONTROL[] mAlarmCtrol;

	private IOControlListener mListener;

	public IOControlTask(Device loginDevice, ALARM_CONTROL[] alarmCtrol, IOControlListener listener) {
		mLoginDevice = loginDevice;
		mAlarmCtrol = alarmCtrol;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onControlListener(result, mAlarmCtrol);
		}
	}

	@Override
	protected Integer doTask(LoginHandle handle, String... params) {
		// On failure the SDK's last error code becomes the task result; 0 means success.
		if (!INetSDK.IOControl(handle.handle, 2, mAlarmCtrol)) {
			return INetSDK.GetLastError();
		}
		return 0;
	}

	public interface IOControlListener {
		void onControlListener(int nResult, ALARM_CONTROL[] nAlarmCtrol);
	}
}
