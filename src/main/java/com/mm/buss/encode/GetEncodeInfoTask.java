/*
 * Reads one channel's encode configuration and then its encoding capabilities from a logged-in
 * device, and hands both to a listener. The constructor allocates the three result holders. doTask
 * fills them through two EncodeConfigServer calls. onPostExecute passes the integer result and
 * those same objects to the listener, if one was given.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

public class GetEncodeInfoTask extends BaseTask {
    private OnGetEncodeInfoResultListener mListener;
    private int mChannelNum;
    private VideoStandar mVideoStandar;
    private EncodeCapabilities mEncodeCapabilities;
    private CFG_ENCODE_INFO mEncodeInfo;

    public interface OnGetEncodeInfoResultListener {
        void OnGetEncodeInfoResult(int nRetValue, int channel,
                                   CFG_ENCODE_INFO cfgEncodeInfo,
                                   EncodeCapabilities mEncodeCapabilities,
                                   VideoStandar mVideoStandar);
    }

    public GetEncodeInfoTask(Device device, int channel, OnGetEncodeInfoResultListener listener) {
        mChannelNum = channel;
        mLoginDevice = device;
        mListener = listener;
        // These holders are created once per task, and they are the objects that onPostExecute
        // hands to the listener.
        mEncodeInfo = new CFG_ENCODE_INFO();
        mVideoStandar = new VideoStandar();
        mEncodeCapabilities = new EncodeCapabilities();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnGetEncodeInfoResult(result, mChannelNum, mEncodeInfo, mEncodeCapabilities, mVideoStandar);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... params) {
        // A nonzero code ends the task here, so the capability query is skipped and the listener
        // gets an EncodeCapabilities object this task never passed on.
        int result = EncodeConfigServer.instance().getEncodeInfo(handle.handle, mChannelNum, mEncodeInfo);
        if (result != 0) {
            return result;
        }
        // mEncodeInfo goes in already filled by the first call, and this call's code becomes the
        // task result.
        return EncodeConfigServer.instance().getEncodeCaps(handle.handle, mChannelNum, mVideoStandar, mEncodeInfo, mEncodeCapabilities);
    }

}
