/*
 * Writes a blind detection configuration for one channel in the background and reports only the
 * result code to a listener. The CFG_SHELTER_INFO given to the constructor is passed to
 * BlindDetectServer. A result of 0 means success, and any other value is an error code.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * 设置遮挡检测配置任务
 */
public class SetBlindDetectTask extends BaseTask {
    private int mChannelNum;

    private OnSetBlindDetectResultListener mListener;

    private CFG_SHELTER_INFO blindInfo;

    public SetBlindDetectTask(Device loginDevice, int channelNum,CFG_SHELTER_INFO info, OnSetBlindDetectResultListener listener) {
        this.mLoginDevice = loginDevice;
        this.mChannelNum = channelNum;
        this.blindInfo=info;
        this.mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (this.mListener != null) {
            this.mListener.OnSetBlindDetectResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... params) {
        // The channel number and config both come from the constructor; nothing is read back from
        // the device.
        return BlindDetectServer.instance().setBlindDetectConfig(handle.handle,mChannelNum,blindInfo);
    }

    public interface OnSetBlindDetectResultListener{
        void OnSetBlindDetectResult(int result);
    }
}
