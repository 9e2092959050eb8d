/*
 * Writes a caller-supplied encode configuration to one channel of a logged-in device and reports
 * the integer result to an optional listener. The constructor keeps the caller's CFG_ENCODE_INFO
 * reference, so whatever that object holds when doTask runs is what gets sent.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetEncodeInfoTask extends BaseTask {
    private int mChannelNum;
    private CFG_ENCODE_INFO mEncodeInfo;
    private OnSetEncodeInfoResultListener mListener;

    public interface OnSetEncodeInfoResultListener {
        void OnSetEncodeInfoResult(int nRetValue);
    }

    public SetEncodeInfoTask(Device device, int channel, CFG_ENCODE_INFO encodeInfo, OnSetEncodeInfoResultListener listener) {
        super();
        mChannelNum = channel;
        mLoginDevice = device;
        mEncodeInfo = encodeInfo;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnSetEncodeInfoResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... params) {
        // The setEncodeInfo return code is the value onPostExecute later passes to the listener.
        return EncodeConfigServer.instance().setEncodeInfo(handle.handle, mChannelNum, mEncodeInfo);
    }
}
