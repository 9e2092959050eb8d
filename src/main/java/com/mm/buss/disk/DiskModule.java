/*
 * Holds one shared instance that starts a QueryDiskInfoTask for each disk query and passes each
 * task's result code and disk state to whichever DiskCallBack is registered at that moment. The
 * device id that the task reports is dropped at this level. Results that arrive while no callback
 * is set are discarded.
 */
package com.mm.buss.disk;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.db.Device;

public class DiskModule implements QueryDiskInfoTask.OnQueryDiskInfoListener {
    private static DiskModule mManager;

    private DiskCallBack mCallBack = null;


    public static DiskModule instance() {
        if (mManager == null) {
            mManager = new DiskModule();
        }
        return mManager;
    }

    /**
     * Clears the callback and the shared instance, so the next instance() call builds a new module
     * that has no callback.
     */
    public void unInit() {
        mCallBack = null;
        mManager = null;
    }

    public void setCallback(DiskCallBack callBack) {
        this.mCallBack = callBack;
    }

    /*************************************************获取磁盘信息*********************************************************/
    public void queryDiskInfo(Device mDevice) {
        // Each call starts its own task, so several queries can be pending at once, and each one
        // answers through the same callback.
        QueryDiskInfoTask task = new QueryDiskInfoTask(mDevice, this);
        task.execute();

    }

    @Override
    public void onQueryDiskInfoResult(int result, int id, SDK_HARDDISK_STATE diskInfo) {
        if (mCallBack != null) {
            mCallBack.onQueryDiskInfo(result, diskInfo);
        }
    }

    public interface DiskCallBack {
        void onQueryDiskInfo(int result, SDK_HARDDISK_STATE diskInfo);
    }
}
