/*
 * Shared entry point for record file queries. queryRecord starts a QueryRecordFileTask for each
 * request, and when that task reports back, the outcome is relayed to the one registered callback.
 * Because every request reports to the same callback, winIndex is what lets the receiver tell the
 * results of concurrent queries apart.
 */
package com.mm.buss.queryrecord;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.db.Channel;
import com.mm.db.Device;

import java.util.List;

/**
 * 描述：查询录像文件
 */
public class QueryRecoedModule implements QueryRecordFileTask.OnQueryRecordResultListener{

    public interface QueryRecordCallback{
        public void onQueryRecord(int errorCode, int winIndex, Device logicDevice, int channel,
                                   List<NET_RECORDFILE_INFO> recordfiles, int streamType);
    }

    private QueryRecordCallback mCallback;

    private static QueryRecoedModule mModule;

    private QueryRecoedModule(){

    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static QueryRecoedModule instance(){
        if(mModule == null){
            mModule = new QueryRecoedModule();
        }
        return mModule;
    }

    public void setCallback(QueryRecordCallback callback){
        this.mCallback = callback;
    }

    public void queryRecord(int winIndex, Device logicDevice, Channel channel, NET_TIME startTime, NET_TIME endTime){
        QueryRecordFileTask queryTask = new QueryRecordFileTask(winIndex, logicDevice, channel,
                startTime, endTime, this);
        queryTask.execute();
    }

    @Override
    public void onQueryRecordResult(int errorCode, int winIndex, Device logicDevice, int channelId, int channel,
                                       List<NET_RECORDFILE_INFO> recordfiles, int streamType) {
        // Drops channelId and passes on only the channel number; with no callback set, the result
        // is discarded.
        if(mCallback != null)
            mCallback.onQueryRecord(errorCode, winIndex, logicDevice, channel, recordfiles, streamType);
    }
}
