/*
 * Fetches a channel's blind detection configuration in the background and delivers it to a
 * listener, together with an alarm output count and the login handle used. doTask stores the
 * handle, queries the count, then reads the config into mBlindInfo. Only the config read decides
 * the result code.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * 获取遮挡检测配置任务
 */
public class GetBlindDetectTask extends BaseTask {
    private int mChannelNum;

    private OnGetBlindDetectResultListener mListener;

    private CFG_SHELTER_INFO mBlindInfo;
    private Integer mAlarmOutCount;
    /**
     * Kept from doTask so the listener gets the handle after the task ends; it is null if login
     * failed, since doTask then never ran.
     */
    private LoginHandle mLoginHandle;

    public GetBlindDetectTask(Device loginDevice, int channelNum,OnGetBlindDetectResultListener listener) {
        this.mLoginDevice = loginDevice;
        this.mChannelNum = channelNum;
        this.mListener = listener;

        mBlindInfo=new CFG_SHELTER_INFO();
        mAlarmOutCount=new Integer(0);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (this.mListener != null) {
            this.mListener.OnGetBlindDetectResult(result,mLoginHandle,mAlarmOutCount,mBlindInfo);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... params) {
        mLoginHandle=handle;
        if(!INetSDK.QueryIOControlState(handle.handle, 2, null, mAlarmOutCount, 5000))
        {
            // A failed count query is not an error for the task; the count is reported as 0.
            mAlarmOutCount=0;
        }
        return BlindDetectServer.instance().getBlindDetectConfig(handle.handle, mChannelNum,mBlindInfo);
    }

    public interface OnGetBlindDetectResultListener{
        void OnGetBlindDetectResult(int result,LoginHandle handle,int alarmOutCount,CFG_SHELTER_INFO blindDetect);
    }
}
