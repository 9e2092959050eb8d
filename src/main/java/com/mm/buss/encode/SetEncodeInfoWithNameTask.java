/*
 * Renames one channel, then writes its encode configuration, on a logged-in device. A single
 * integer result goes to an optional listener. The constructor keeps the caller's CFG_ENCODE_INFO
 * reference rather than building its own.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetEncodeInfoWithNameTask extends BaseTask {
    private int mChannelNum;
    private String mChannelName;
    private CFG_ENCODE_INFO mEncodeInfo;
    private OnSetEncodeInfoEXResultListener mListener;

    public interface OnSetEncodeInfoEXResultListener {
        void OnSetEncodeInfoEXResult(int nRetValue);
    }

    public SetEncodeInfoWithNameTask(Device device, int channel, String name,
                                     CFG_ENCODE_INFO encodeInfo, OnSetEncodeInfoEXResultListener listener) {
        mChannelNum = channel;
        mChannelName = name;
        mLoginDevice = device;
        mEncodeInfo = encodeInfo;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnSetEncodeInfoEXResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... params) {

        // The rename runs first, and a nonzero code is returned at once, so the configuration is
        // not written after a failed rename.
        int result = EncodeConfigServer.instance().setChannelName(handle.handle, mChannelNum, mChannelName);
        if (result != 0) {
            return result;
        }
        // Reached only after the rename returned 0. A failure here therefore comes after a
        // successful rename call.
        return EncodeConfigServer.instance().setEncodeInfo(handle.handle, mChannelNum, mEncodeInfo);
    }
}
