/*
 * Reads the alarm output states of a device in the background and reports them, with the device
 * id, to a listener. doTask fills mAlarmCtrol, which onPostExecute then hands over; it stays null
 * if the first query fails before the array is allocated.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class QueryAlarmOutStateTask extends BaseTask {

	private ALARM_CONTROL[] mAlarmCtrol;

	private OnQueryAlarmOutStateListener mListener;

	public QueryAlarmOutStateTask(Device loginDevice, OnQueryAlarmOutStateListener listener) {
		mLoginDevice = loginDevice;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onQueryResult(result, mLoginDevice.getId(), mAlarmCtrol);
		}
	}

	@Override
	protected Integer doTask(LoginHandle handle, String... params) {
		Integer number = new Integer(0);
		// The first query passes no array, only the count holder; the array is then sized from
		// number and the query runs again to fill it.
		if (!INetSDK.QueryIOControlState(handle.handle, 2, null, number, 5000)) {
			return INetSDK.GetLastError();
		}
		mAlarmCtrol = new ALARM_CONTROL[number];
		for (int i = 0; i < mAlarmCtrol.length; i++) {
			mAlarmCtrol[i] = new ALARM_CONTROL();
		}
		if (!INetSDK.QueryIOControlState(handle.handle, 2, mAlarmCtrol, number, 5000)) {
			return INetSDK.GetLastError();
		}
		return 0;
	}

	public interface OnQueryAlarmOutStateListener {
		void onQueryResult(int nResult, int deviceId, ALARM_CONTROL[] alarmControl);
	}
}
