/*
 * Runs the stop-push-alarm call for one device as a BaseTask. The device goes to BaseTask via
 * mLoginDevice, and doTask sends the login handle and IN_PushAlarmStop parameters to
 * PushConfigServer. The result then goes to the listener.
 */
package com.mm.buss.push;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_PushAlarmStop;

public class StopPushTask extends BaseTask {

    public interface OnStopPushResultListener {
        void OnStopPushResult(int result);
    }

    private IN_PushAlarmStop mInStopPushAlarm;
    private OnStopPushResultListener mListener;

    public StopPushTask(Device device, IN_PushAlarmStop inStopPushAlarm,
                        OnStopPushResultListener listener) {
        this.mLoginDevice = device;
        this.mInStopPushAlarm = inStopPushAlarm;
        this.mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Without a listener the result is simply dropped.
        if (mListener != null) {
            mListener.OnStopPushResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... strings) {
        return PushConfigServer.instance().stopPushAlarm(handle.handle,
                mInStopPushAlarm);
    }
}
