/*
 * Runs one encode capability query for a channel, starting from an encode config the caller
 * already holds. It delegates to EncodeConfigServer.getEncodeCaps, which fills a new capabilities
 * object and video standard, and may lower frame rates inside the given config. The listener then
 * receives the result code with the channel number and all three objects.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

public class GetEncodeCapsTask extends BaseTask {
    private VideoStandar mVideoStandar;
    /**
     * This is the caller's object, not a copy, so any frame-rate clamping during the query is
     * visible to the caller too.
     */
    private CFG_ENCODE_INFO mEncodeInfo;
    private EncodeCapabilities mEncodeCapabilities;
    private OnGetEncodeCapsResultListener mListener;
    private int mChannelNum;

    public GetEncodeCapsTask(Device loginDevice, int channelNum, CFG_ENCODE_INFO encodeInfo,OnGetEncodeCapsResultListener listener) {
        mChannelNum = channelNum;
        mLoginDevice = loginDevice;
        mEncodeInfo = encodeInfo;
        mEncodeCapabilities = new EncodeCapabilities();
        mVideoStandar = new VideoStandar();
        mListener = listener;
    }

    /**
     * The objects are passed even when the code is nonzero, and they may then be only partly
     * filled.
     */
    @Override
    protected void onPostExecute(Integer integer) {
        if (mListener != null) {
            mListener.OnGetEncodeCapsResult(integer,mChannelNum, mEncodeInfo, mEncodeCapabilities, mVideoStandar);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... strings) {
        return EncodeConfigServer.instance().getEncodeCaps(handle.handle, mChannelNum, mVideoStandar, mEncodeInfo, mEncodeCapabilities);
    }

    public interface OnGetEncodeCapsResultListener {
        void OnGetEncodeCapsResult(int result, int channelNum, CFG_ENCODE_INFO encodeInfo,
                                   EncodeCapabilities encodeCapabilities, VideoStandar standar);
    }
}
