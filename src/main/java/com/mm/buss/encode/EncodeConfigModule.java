/*
 * Acts as a single entry point for reading and writing a channel's video encode settings. Each
 * public request builds a matching task that names this module as its listener, then starts it.
 * Each task reports back through one of the listener methods here, and that method forwards the
 * outcome to the one registered EncodeCallback. Both the plain get and the capability get end in
 * onGetEncodeConfigResult, so the callback receives the same shape of answer from either path.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

public class EncodeConfigModule implements GetEncodeInfoTask.OnGetEncodeInfoResultListener,
        GetEncodeCapsTask.OnGetEncodeCapsResultListener,
        SetEncodeInfoWithNameTask.OnSetEncodeInfoEXResultListener,
        SetEncodeInfoTask.OnSetEncodeInfoResultListener,
        GetEncodeInfoEXTask.OnGetEncodeInfoEXResultListener {
    /**
     * Created on first use by instance(), and there is no reset, so the callback set on it stays
     * until it is replaced.
     */
    private static EncodeConfigModule mManager;
    private EncodeCallback mCallback;


    public static EncodeConfigModule instance() {
        if (mManager == null) {
            mManager = new EncodeConfigModule();
        }
        return mManager;
    }

    /**
     * Replaces any earlier callback; results of tasks still running are delivered to the new one,
     * and with null they are dropped.
     */
    public void setCallback(EncodeCallback callback) {
        mCallback = callback;
    }

    public void getEncodeConfig(Device mLoginDevice, int nChannelNum) {
        GetEncodeInfoTask task = new GetEncodeInfoTask(mLoginDevice, nChannelNum, this);
        task.execute();
    }

    /**
     * The EX read also collects the channel names and then runs the capability query in the same
     * task; its results arrive at onGetEncodeConfigEXResult.
     */
    public void getEncodeConfigEX(Device loginDevice, int nChannelNum) {
        GetEncodeInfoEXTask task = new GetEncodeInfoEXTask(loginDevice, nChannelNum, this);
        task.execute();
    }

    /**
     * Writes the given channel name and encode config together; only the result code comes back,
     * through onSetEncodeConfigEXResult.
     */
    public void setEncodeConfigEX(Device mLoginDevice, int nChannelNum, CFG_ENCODE_INFO encodeInfoSet, String channelName) {
        SetEncodeInfoWithNameTask task = new SetEncodeInfoWithNameTask(mLoginDevice, nChannelNum, channelName, encodeInfoSet, this);

        task.execute();
    }

    public void setEncodeConfig(Device mLoginDevice, int nChannelNum, CFG_ENCODE_INFO encodeInfoSet) {
        SetEncodeInfoTask task = new SetEncodeInfoTask(mLoginDevice, nChannelNum, encodeInfoSet, this);
        task.execute();

    }

    /**
     * The caller's encodeInfo object is handed to the task and returned in the callback, and the
     * capability query may lower its frame rates.
     */
    public void getEncodeCaps(Device mLoginDevice, int nChannelNum, CFG_ENCODE_INFO mEncodeInfo) {
        GetEncodeCapsTask task = new GetEncodeCapsTask(mLoginDevice, nChannelNum, mEncodeInfo, this);
        task.execute();
    }


    @Override
    public void OnGetEncodeInfoResult(int result, int channelNum, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities, VideoStandar standar) {
        if (mCallback != null) {
            mCallback.onGetEncodeConfigResult(result, encodeInfo, capabilities, standar);
        }
    }

    /**
     * Routes to the same callback method as a plain encode read, and drops the channel number.
     */
    @Override
    public void OnGetEncodeCapsResult(int result, int channelNum, CFG_ENCODE_INFO mEncodeInfo, EncodeCapabilities mEncodeCapabilities, VideoStandar standar) {
        if (mCallback != null) {
            mCallback.onGetEncodeConfigResult(result, mEncodeInfo, mEncodeCapabilities, standar);
        }
    }

    @Override
    public void OnSetEncodeInfoEXResult(int result) {
        if (mCallback != null) {
            mCallback.onSetEncodeConfigEXResult(result);
        }
    }

    @Override
    public void OnSetEncodeInfoResult(int result) {
        if (mCallback != null) {
            mCallback.onSetEncodeConfigResult(result);
        }
    }

    /**
     * Passes the name list through unchanged, together with the encode info, capabilities and
     * video standard filled by the same task.
     */
    @Override
    public void OnGetEncodeInfoEXResult(int result, int nChannelNum, CFG_ENCODE_INFO mEncodeInfo, EncodeCapabilities mEncodeCapabilities, VideoStandar standar, ArrayList<String> nameList) {
        if (mCallback != null) {
            mCallback.onGetEncodeConfigEXResult(result, mEncodeInfo, mEncodeCapabilities, standar, nameList);
        }
    }

    public interface EncodeCallback {
        void onGetEncodeConfigResult(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities, VideoStandar standar);

        void onGetEncodeConfigEXResult(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar, ArrayList<String> nameList);

        void onSetEncodeConfigResult(int result);

        void onSetEncodeConfigEXResult(int result);
    }

}
