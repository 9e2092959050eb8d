package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.db.Device;

/**
 * 报警输出模块
 */
public class AlarmOutModule implements QueryAlarmOutStateTask.OnQueryAlarmOutStateListener, IOControlTask.IOControlListener {

	/**
	 * Lazily created, unsynchronized singleton; instance() is expected to be called from one
	 * thread, normally the UI thread.
	 */
	private static AlarmOutModule mManager = null;

	public static AlarmOutModule instance() {
		if (mManager == null) {
			mManager = new AlarmOutModule();
		}
		return mManager;
	}

	/**
	 * Only drops the callback; tasks already started still finish, but their results are then
	 * discarded.
	 */
	public void unInit() {
		mCallBack = null;
	}

	/**
	 * 设置回调
	 *
	 * @param callBack 回调
	 */
	public void setCallback(AlarmOutCallBack callBack) {
		this.mCallBack = callBack;
	}

	/**
	 * 查询当前状态
	 *
	 * @param loginDevice 登录设备信息
	 */
	public void queryStates(Device loginDevice) {
		// Runs asynchronously; the outcome arrives through onQueryResult on the UI thread after
		// the task finishes.
		new QueryAlarmOutStateTask(loginDevice, this).execute();
	}

	/**
	 * IO控制
	 *
	 * @param loginDevice  登录设备信息
	 * @param alarmControl 控制设备数据
	 */
	public void ioControl(Device loginDevice, ALARM_CONTROL[] alarmControl) {
		new IOControlTask(loginDevice, alarmControl, this).execute();
	}

	private AlarmOutCallBack mCallBack = null;


	/**
	 * deviceId is received but not forwarded; the callback only gets the result code and the
	 * states.
	 */
	@Override
	public void onQueryResult(int nResult, int deviceId, ALARM_CONTROL[] nAlarmCtrol) {
		if (mCallBack != null) {
			mCallBack.onQueryStates(nResult, nAlarmCtrol);
		}
	}

	@Override
	public void onControlListener(int nResult, ALARM_CONTROL[] nAlarmCtrol) {
		if (mCallBack != null) {
			mCallBack.onIOContril(nResult, nAlarmCtrol);
		}
	}

	public interface AlarmOutCallBack {

		/**
		 * IO控制回调
		 *
		 * @param nResult      返回结果
		 * @param alarmControl 控制数据
		 */
		void onIOContril(int nResult, ALARM_CONTROL[] alarmControl);


		/**
		 * 查询报警输出状态
		 *
		 * @param nResult      返回结果
		 * @param alarmControl 报警输出状态
		 */
		void onQueryStates(int nResult, ALARM_CONTROL[] alarmControl);

	}

}
