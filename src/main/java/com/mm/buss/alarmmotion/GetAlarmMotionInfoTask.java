/*
 * Collects alarm status for one device channel in three steps: alarm input count, alarm output
 * count, then the channel's alarm configuration through AlarmMotionServer. The first failing step
 * ends doTask with its error code. onPostExecute reports that code together with the login handle
 * and all three result holders. On failure the listener therefore receives whatever the earlier
 * steps left, with the later holders still at their initial values.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/***
 *
 *	获取报警布防信息
 */
public class GetAlarmMotionInfoTask extends BaseTask {
    private int mChannelNum;
    private CFG_ALARMIN_INFO mAlarmInfo;
    private Integer mAlarmInCount;
    private Integer mAlarmOutCount;
    private OnGetAlarmInfoResultListener mListener;
    private LoginHandle mLoginHandle;

    public GetAlarmMotionInfoTask(Device loginDevice, int channelNum,OnGetAlarmInfoResultListener listener) {
        this.mLoginDevice = loginDevice;
        this.mChannelNum = channelNum;
        this.mListener = listener;

        mAlarmInfo = new CFG_ALARMIN_INFO();
        // Created up front so that the counts and the configuration are never null when reported,
        // even after an early failure.
        mAlarmInCount = new Integer(0);
        mAlarmOutCount = new Integer(0);
    }


    @Override
    protected void onPostExecute(final Integer result) {
        if (mListener != null) {//返回报警布防信息
            mListener.OnGetGetAlarmInfoResult(result,mLoginHandle,mAlarmInCount,mAlarmOutCount,mAlarmInfo);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... uuid) {
        this.mLoginHandle = loginHandle;
        // 1: alarm input state
        if (!INetSDK.QueryIOControlState(loginHandle.handle, 1, null, mAlarmInCount, 5000))
        {
            return INetSDK.GetLastError();
        }
        // 2: alarm output state
        if (!INetSDK.QueryIOControlState(loginHandle.handle, 2, null, mAlarmOutCount, 5000))
        {
            return INetSDK.GetLastError();
        }
        //获取报警配置信息
        int ret =  AlarmMotionServer.instance().getAlarmInfo(mAlarmInfo, mLoginDevice, mChannelNum);
        return ret;
    }

    public interface OnGetAlarmInfoResultListener {
        void OnGetGetAlarmInfoResult(int error,LoginHandle loginHandle,Integer alarmInCount,Integer alarmOutCount,CFG_ALARMIN_INFO alarmInfo);
    }
}
