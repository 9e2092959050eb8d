package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): download progress; downLoadSize -1 marks the end. */
public interface CB_fDownLoadPosCallBack {
    void invoke(long playHandle, int totalSize, int downLoadSize);
}
