/*
 * Queries a device channel for record files within a time range and hands the list to a listener.
 * doTask sets the device modes, and then queryRecordFiles pages through the results 100 at a time,
 * clipping each file to the range. If nothing is found, doTask switches to the other playback
 * stream type and queries again. mRecordfiles and mPlaybackStreamType are filled in doTask and
 * read in onPostExecute.
 */
package com.mm.buss.queryrecord;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 查询录像文件
 */
public class QueryRecordFileTask extends BaseTask {

    public interface OnQueryRecordResultListener{
        public void onQueryRecordResult(int errorCode, int winIndex, Device logicDevice, int channelId, int channel,
                                           List<NET_RECORDFILE_INFO> recordfiles, int streamType);
    }

    public Channel mChannel;
    private NET_TIME mStartTime;
    private NET_TIME mEndTime;
    private List<NET_RECORDFILE_INFO> mRecordfiles;
    private int mWindeoIndex;
    private OnQueryRecordResultListener mListener;
    /**
     * Page size: one SDK query fills at most this many entries, and a page filled exactly triggers
     * a follow-up query.
     */
    private static final int MAX_RECORDS_SIZE = 100;
    private int mPlaybackStreamType;

    public QueryRecordFileTask(int winIndex, Device logicDevice, Channel channel,
                               NET_TIME startTime, NET_TIME endTime,
                               OnQueryRecordResultListener listener) {
        this.mWindeoIndex = winIndex;
        this.mLoginDevice = logicDevice;
        this.mChannel = channel;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mListener = listener;
        mRecordfiles = new ArrayList<>();
    }

    /**
     * mChannel must not be null here, since its ID and number are read without a check.
     */
    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onQueryRecordResult(result, mWindeoIndex,
                    mLoginDevice, mChannel.getId(),
                    mChannel.getNum(), mRecordfiles, mPlaybackStreamType);
        }
    }

    /**
     * Appends to retList and returns true on success. Each page gets up to three attempts, and if
     * all three fail, the whole shared list is cleared, including pages gathered by outer calls,
     * and false is returned.
     */
    private boolean queryRecordFiles(List<NET_RECORDFILE_INFO> retList, long loginHandle, int channel, NET_TIME startTime, NET_TIME endTime){
        for(int j = 0; j < 3; j++){
            NET_RECORDFILE_INFO[] recordfiles = new NET_RECORDFILE_INFO[MAX_RECORDS_SIZE];
            for (int i = 0; i < MAX_RECORDS_SIZE; i++) {
                recordfiles[i] = new NET_RECORDFILE_INFO();
            }
            Integer nFindCount = new Integer(0);
            boolean ret = INetSDK.QueryRecordFile(loginHandle,
                    channel, 0, startTime, endTime, "",
                    recordfiles, nFindCount, 5000, false);
            if( !ret ){
                continue;
            }

            int realSize = nFindCount.intValue();

            // 把录像时间裁剪到查询时间段内
            for(int i = 0; i < realSize; i++){
                // Clipping example: for a range of 10:00–12:00, a file from 09:30–10:20 is stored
                // as 10:00–10:20, and one from 11:50–12:30 as 11:50–12:00.
                if(TimeUtils.compareNetTime(startTime, recordfiles[i].starttime) > 0){
                    recordfiles[i].starttime = startTime;
                }
                if(TimeUtils.compareNetTime(endTime, recordfiles[i].endtime) < 0){
                    recordfiles[i].endtime = endTime;
                }

                retList.add(recordfiles[i]);
            }

            // 返回满一页时，从最后一条的结束时间继续查询
            if(realSize == MAX_RECORDS_SIZE){
                // With 250 matching files this runs three queries: 100 files, then 100 more
                // starting from the 100th file's end time, then 50, which ends the recursion.
                return queryRecordFiles(retList, loginHandle, channel, recordfiles[MAX_RECORDS_SIZE - 1].endtime, endTime);
            }
            return true;
        }

        retList.clear();
        return false;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... strings) {
        mPlaybackStreamType = mLoginDevice.getPlaybackType();
        INetSDK.SetDeviceMode(loginHandle.handle, 8, 0);
        INetSDK.SetDeviceMode(loginHandle.handle, 6, mLoginDevice.getPlaybackType());

        if( !queryRecordFiles(mRecordfiles, loginHandle.handle, mChannel.getNum(), mStartTime, mEndTime) ){
            return INetSDK.GetLastError();
        }
        // 没有录像时换另一种码流类型再查一次
        if( mRecordfiles.size() == 0){
            int anotherPlaybackType = StreamTypeUtils.getAnotherPlaybackType(mLoginDevice.getPlaybackType());
            INetSDK.SetDeviceMode(loginHandle.handle, 6, anotherPlaybackType);
            if( !queryRecordFiles(mRecordfiles, loginHandle.handle, mChannel.getNum(), mStartTime, mEndTime) ){
                return INetSDK.GetLastError();
            } else if( mRecordfiles.size() == 0 ){
                // The second query succeeded but still found nothing, so a fixed error code is
                // returned instead of 0.
                return -2147483624;
            } else {
                // Reported in onPostExecute, so the caller knows which stream type the files
                // belong to.
                mPlaybackStreamType = anotherPlaybackType;
            }

        }

        return 0;
    }
}
