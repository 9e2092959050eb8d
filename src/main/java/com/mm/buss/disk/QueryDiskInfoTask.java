/*
 * Queries a device's hard-disk state through the SDK using the task's login handle. It fills one
 * SDK_HARDDISK_STATE object and hands the result code, the device id and that object to the
 * listener. A code of 0 means success; any other value is the SDK's last error.
 */
package com.mm.buss.disk;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class QueryDiskInfoTask extends BaseTask {
    private SDK_HARDDISK_STATE mDiskInfo = new SDK_HARDDISK_STATE();
    private OnQueryDiskInfoListener mListener;

    public QueryDiskInfoTask(Device device, OnQueryDiskInfoListener listener) {
        mLoginDevice = device;
        mDiskInfo = new SDK_HARDDISK_STATE();
        mListener = listener;

    }

    /**
     * Hands over the same state object that doTask filled, so the listener should read it only
     * when the code is 0.
     */
    @Override
    protected void onPostExecute(Integer integer) {
        if (mListener != null) {
            mListener.onQueryDiskInfoResult(integer, mLoginDevice.getId(), mDiskInfo);
        }
    }

    /**
     * Returns 0 when the state query succeeds within the 5000 timeout; otherwise returns
     * INetSDK.GetLastError() and leaves mDiskInfo as the SDK left it.
     */
    @Override
    protected Integer doTask(LoginHandle handle, String... strings) {
        // state type 4: hard disk state
        if (!INetSDK.QueryDevState(handle.handle, 4, mDiskInfo, 5000)) {
            return INetSDK.GetLastError();
        }
        return 0;
    }

    public interface OnQueryDiskInfoListener {
        void onQueryDiskInfoResult(int nError, int Id, SDK_HARDDISK_STATE diskInfo);
    }
}
