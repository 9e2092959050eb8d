/*
 * Reads everything an encode settings screen needs for one channel in a single task. It gathers
 * the channel names, reads the channel's current encode config into a new CFG_ENCODE_INFO, then
 * queries capabilities against that config, which may lower its frame rates. The listener receives
 * the result code, the channel number, the config, the capabilities, the video standard and the
 * name list together.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.channelname.ChannelNameServer;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

public class GetEncodeInfoEXTask extends BaseTask {

    private OnGetEncodeInfoEXResultListener mListener;
    private VideoStandar mVideoStandar;
    private CFG_ENCODE_INFO mEncodeInfo;
    private EncodeCapabilities mEncodeCapabilities;
    private ArrayList<String> mChannelNames;
    private int mChannelNum;

    public GetEncodeInfoEXTask(Device loginDevice, int channelNum, OnGetEncodeInfoEXResultListener listener) {
        mChannelNum = channelNum;
        mLoginDevice = loginDevice;
        mListener = listener;
        mEncodeInfo = new CFG_ENCODE_INFO();
        mVideoStandar = new VideoStandar();
        mEncodeCapabilities = new EncodeCapabilities();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (mListener != null) {
            mListener.OnGetEncodeInfoEXResult(integer, mChannelNum, mEncodeInfo, mEncodeCapabilities, mVideoStandar, mChannelNames);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... strings) {
        // The name list is rebuilt on every run, and the result of getChannelNames is not checked,
        // so the list may be empty while the encode read still succeeds.
        mChannelNames = new ArrayList<>();
        ChannelNameServer.instance().getChannelNames(handle, -1, mChannelNames);
        int result = EncodeConfigServer.instance().getEncodeInfo(handle.handle, mChannelNum, mEncodeInfo);
        // A failed encode read returns its code at once, so the capability query is skipped, and
        // the capabilities and video standard stay as newly constructed.
        if (result != 0) {
            return result;
        }
        return EncodeConfigServer.instance().getEncodeCaps(handle.handle, mChannelNum, mVideoStandar, mEncodeInfo, mEncodeCapabilities);
    }

    public interface OnGetEncodeInfoEXResultListener {
        void OnGetEncodeInfoEXResult(int result, int nChannelNum, CFG_ENCODE_INFO encodeInfo,
                                     EncodeCapabilities encodeCapabilities, VideoStandar standar,
                                     ArrayList<String> nameList);
    }
}
