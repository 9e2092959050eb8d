/*
 * Runs the start-push-alarm call for one device as a BaseTask and reports its integer result to an
 * optional listener. The constructor gives BaseTask the device through mLoginDevice. doTask passes
 * the login handle and the IN_PushAlarm parameters to PushConfigServer, and onPostExecute forwards
 * the result it receives.
 */
package com.mm.buss.push;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_PushAlarm;

public class StartPushTask extends BaseTask {

    public interface OnStartPushResultListener {
        void OnStartPushResult(int result);
    }

    private IN_PushAlarm mInPushAlarm;
    private OnStartPushResultListener mListener;

    public StartPushTask(Device device, IN_PushAlarm inPushAlarm,
                         OnStartPushResultListener listener) {
        this.mLoginDevice = device;
        this.mInPushAlarm = inPushAlarm;
        this.mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnStartPushResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... strings) {
        return PushConfigServer.instance().startPushAlarm(handle.handle,
                mInPushAlarm);
    }
}
