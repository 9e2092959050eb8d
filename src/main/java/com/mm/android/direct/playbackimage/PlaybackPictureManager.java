/*
 * Plays device snapshot pictures as a slideshow that advances once per second. playByPictures gets
 * a login handle, queries the picture records for a time range and publishes their times. It then
 * downloads the files one by one on the calling thread and records each local path by index. A
 * Timer shows the next downloaded picture each second through the callback; showing the last index
 * resets the state and ends the run. playOrPause and seekBar restart downloading on new threads,
 * so the index fields are guarded by mLockIndex, and an Event signals when each download finishes.
 */
package com.mm.android.direct.playbackimage;

import android.util.Pair;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.playback.Event;
import com.mm.android.direct.utility.FileUtils;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackPictureManager implements CB_fDownLoadPosCallBack, ILoginStateChangeListener {

    /**
     * Codes passed to notifyError; as used here, ERROR_LOGIN_FAILED carries the login error code
     * as the second argument and the others pass 0.
     */
    public static final int PLAY_SUCCESS = 0;
    public static final int ERROR_NO_PICTURE = 1;
    public static final int ERROR_QUERY_PICTURE_FAILED = 2;
    public static final int ERROR_LOGIN_FAILED = 3;
    public static final int ERROR_CHANNEL_NOT_EXIST = 4;
    public static final int ERROR_DISCONNECT = 5;

    /**
     * Set by invoke when the SDK reports a finished download; downLoadPicture waits on this
     * monitor for up to 10 seconds and then clears it.
     */
    private Event m_Event = new Event(false);//下载回调通知同步

    private Device mDevice; // 设备
    private NET_RECORDFILE_INFO mFileInfos[]; // 图片列表

    private PlaybackPictureCallBack mCallBack;
    private String mBaseFilePath; // 图片临时存放目录
    private int mChannelNum; // 通道号
    private long mDownloadHandle; // 下载句柄
    private boolean mIsPlaying = false; // 是否正在播放
    /**
     * While false, downLoadAllPictures returns at once, so a second call cannot start another loop
     * while one is marked running.
     */
    private boolean mIsDownOver = true; // 是否已下载完所有图片
    private Timer mTimer; // 定时器
    private TimerTask mTimerTask; // 定时器任务
    private byte[] mLockIndex = new byte[0]; // 同步锁
    /**
     * mCurDownIndex and mCurShowIndex are moved together under mLockIndex by seeks, restarts and
     * the end of playback.
     */
    private int mCurDownIndex; // 当前下载的图片下标
    private int mCurShowIndex; // 当前显示的图片下标
    private int mShownIndex; // the picture on screen; mCurShowIndex moves on right after it is shown
    private boolean mIsStopDownLoad; // 停止下载所有图片
    private boolean mIsShowPic; // 是否已经开始显示图片
    private int mTotalCount = 0; // 总数量
    /**
     * Set by seekBar; the download loop clears it instead of advancing once, so the index the seek
     * chose is downloaded next rather than skipped.
     */
    private boolean mIsSeek; // 是否跳转拖动

    // 保存图片本地路径
    private HashMap<Integer, String> mLocalImagePaths = new HashMap<Integer, String>();

    /**
     * Registration here is undone only by unInit.
     */
    public PlaybackPictureManager() {
        // 添加登录状态改变监听
        LoginModule.instance().attachLoginStateChangeListener(this);
    }

    public void setCallback(PlaybackPictureCallBack callback) {
        this.mCallBack = callback;
    }

    /**
     * File names are appended directly to this path, so it needs a trailing separator.
     */
    public void setBaseFilePath(String filePath) {
        this.mBaseFilePath = filePath;
        File file = new File(mBaseFilePath);
        if (!file.exists()) {
            UIUtility.createFilePath(null, mBaseFilePath);
        }
    }

    public void playByPictures(Device device, int channelNum, NET_TIME startTime, NET_TIME endTime) {
        this.mDevice = device;
        this.mChannelNum = channelNum;
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
        long handle = loginHandle.handle;
        // A zero handle means login failed; the error is reported with the login error code and
        // nothing else runs.
        if (handle == 0) {
            if (null != mCallBack) {
                mCallBack.notifyError(ERROR_LOGIN_FAILED, loginHandle.errorCode);
            }
            return;
        }
        INetSDK.SetDeviceMode(handle, 8, 0);
        INetSDK.SetDeviceMode(handle, 6, 1);
        // 最大值
        int maxParam = (int) (TimeUtils.NetTimeToSecode(endTime) - TimeUtils.NetTimeToSecode(startTime));

        changePlayState(true);

        // One slot is allocated per second of the range as the query's output buffer; a range from
        // 00:00:00 to 00:10:00 gives 600 slots, the most records the query can return.
        mFileInfos = new NET_RECORDFILE_INFO[maxParam];
        for (int i = 0; i < maxParam; i++) {
            // 实例化
            mFileInfos[i] = new NET_RECORDFILE_INFO();
        }

        Integer countRet = new Integer(-1);
        // 9: 抓图文件查询类型
        boolean result = INetSDK.QueryRecordFile(handle, channelNum, 9, startTime, endTime, null, mFileInfos, countRet,
                20000, false);
        // The login handle is released right after the query; downLoadPicture gets a handle for
        // each download and the loop releases it afterward.
        LoginManager.instance().release(String.valueOf(mDevice.getId()));
        // A query that succeeds with no records and a query that fails are reported as different
        // errors, and both set mTotalCount to 0.
        if (result) {
            int count = countRet.intValue();
            if (count > 0) {
                mTotalCount = count;
                // The record times are published first, then this thread blocks until the download
                // loop ends.
                resetTime();
                downLoadAllPictures(device, count);
            } else {
                mTotalCount = 0;
                if (null != mCallBack) {
                    mCallBack.notifyError(ERROR_NO_PICTURE, 0);
                }
            }
        } else {
            mTotalCount = 0;
            if (null != mCallBack) {
                mCallBack.notifyError(ERROR_QUERY_PICTURE_FAILED, 0);
            }
        }
    }

    private void resetTime() {
        // 重新加载时间
        ArrayList<Pair<NET_TIME, NET_TIME>> recordTimes = new ArrayList<Pair<NET_TIME, NET_TIME>>();
        for (int i = 0; i < mTotalCount - 1; i++) {
            recordTimes.add(new Pair<NET_TIME, NET_TIME>(mFileInfos[i].starttime, mFileInfos[i].endtime));
        }
        if (null != mCallBack) {
            mCallBack.setProgressTime(recordTimes);
        }
    }

    // 下载所有图片
    private void downLoadAllPictures(final Device device, final int count) {
        // playOrPause and seekBar depend on this guard when they start extra download threads.
        if (!mIsDownOver) {
            return;
        }
        mIsDownOver = false;
        // With five or fewer pictures the slideshow starts before any download; with more, it
        // starts at the top of the pass where mCurDownIndex has reached 5.
        if (count <= 5) {
            // 如果总数不超过5，直接开始显示
            startShowPictures();
        }

        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mCurDownIndex == 5) {
                startShowPictures();
            }
            // The stop flag is checked only here, after the pause, so a stop takes effect between
            // downloads and never inside one.
            if (mIsStopDownLoad) {
                break;
            }
            int downIndex;
            String filePath;
            synchronized (mLockIndex) {
                downIndex = mCurDownIndex;
                // Files are named from the record start time as yyyyMMddHHmmss.jpg, the same name
                // getFileName builds, which is how savePicture finds them.
                String fileName = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg", (long) mFileInfos[mCurDownIndex].starttime.dwYear,
                        (long) mFileInfos[mCurDownIndex].starttime.dwMonth, (long) mFileInfos[mCurDownIndex].starttime.dwDay,
                        (long) mFileInfos[mCurDownIndex].starttime.dwHour, (long) mFileInfos[mCurDownIndex].starttime.dwMinute,
                        (long) mFileInfos[mCurDownIndex].starttime.dwSecond);
                filePath = mBaseFilePath + fileName;
            }
            // The blocking download runs outside the lock, using the index copied inside it.
            downLoadPicture(device, filePath, mFileInfos[downIndex], downIndex);
            LoginManager.instance().release(String.valueOf(device.getId()));
            synchronized (mLockIndex) {
                if (!mIsSeek) {// 如果没有正在跳转，才会累加下载位标
                    mCurDownIndex++;
                } else {
                    mIsSeek = false;
                }
                // The loop ends after the last index: with 8 pictures it stops once index 7 has
                // been downloaded and the counter reaches 8.
                if (mCurDownIndex >= mTotalCount) {
                    break;
                }
            }
            try {
                Thread.yield();// 让出CPU执行权
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reset only when the loop exits, whether stopped or at the end, so a later restart can
        // run.
        mIsDownOver = true;// 下载完成
    }

    // 开始显示图片
    private void startShowPictures() {
        // Later calls return at once until showing is stopped or playback reaches the end.
        if (mIsShowPic) {
            return;
        }
        if (null != mCallBack) {
            mCallBack.startShowPicture(mDevice, mChannelNum);
        }

        // Any old timer is cancelled first; the new task runs at once and then every second on the
        // timer thread.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimerTask = new PlayPictureTask();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);// 每次间隔1秒，循环执行
        mIsShowPic = true;
    }

    public void showBitmap(int curShowIndex) {
        // The path is looked up by curShowIndex, but the progress report and the end check in the
        // private overload use mCurShowIndex.
        String filePath = mLocalImagePaths.get(curShowIndex);
        if (null != filePath) {
            showBitmap(filePath);
        }
    }

    private void showBitmap(final String filePath) {
        if (null != mCallBack) {
            mShownIndex = mCurShowIndex;
            mCallBack.showPicture(filePath);
            mCallBack.changeProgress(mCurShowIndex, mFileInfos[mCurShowIndex].starttime);
            // Showing the last index ends playback: with 8 pictures, showing index 7 resets both
            // indices, clears the paths, stops the timer and the download loop, and then calls
            // onFinish.
            if (mCurShowIndex + 1 >= mTotalCount) {
                changePlayState(false);
                synchronized (mLockIndex) {
                    mCurDownIndex = 0;
                    mCurShowIndex = 0;
                }
                mLocalImagePaths.clear();
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mIsStopDownLoad = true;
                mIsSeek = false;
                mIsShowPic = false;
                if (null != mCallBack) {
                    mCallBack.onFinish();
                }
            }
        }
    }

    private class PlayPictureTask extends TimerTask {
        @Override
        public void run() {
            // A tick shows a picture only if it is playing and the picture has been downloaded;
            // otherwise it does nothing and the index stays the same, so the slideshow waits for
            // the download instead of skipping it.
            if (mIsPlaying && mCurShowIndex < mFileInfos.length && mLocalImagePaths.containsKey(mCurShowIndex)) {
                showBitmap(mLocalImagePaths.get(mCurShowIndex));
                mCurShowIndex++;
            }
        }
    }

    /**
     * Flags the download loop to exit after its current file and stops the timer; the indices and
     * stored paths are kept.
     */
    public void stopDownLoadAndShowPictures() {
        mIsStopDownLoad = true;
        mIsShowPic = false;
        mIsPlaying = false;
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    // 下载图片
    private boolean downLoadPicture(Device device, String filePath, NET_RECORDFILE_INFO pictureInfo, int index) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        // Without a usable handle the method returns false and records no path; the loop still
        // moves past this index.
        if (loginHandle == null) {
            return false;
        }
        long handle = loginHandle.handle;
        if (handle == 0) {
            return false;
        }
        File file = new File(filePath);
        // A file that already exists under this name is reused without contacting the device.
        if (!file.exists()) {
            // The SDK reports progress to invoke on this object, and this thread then waits up to
            // 10 seconds for the completion signal.
            mDownloadHandle = INetSDK.DownloadByRecordFile(handle, pictureInfo, filePath, this);
            if (0 == mDownloadHandle) {
                mLocalImagePaths.put(index, "null");
                return false;
            }

            try {
                synchronized (m_Event) {
                    m_Event.wait(10000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // wait can also return on timeout or a spurious wakeup, so success is judged by bSet,
            // not by the return.
            if (m_Event.bSet) {
                // While a seek is pending, no path is recorded for this index.
                if (!mIsSeek) {
                    mLocalImagePaths.put(index, filePath);
                }
                m_Event.resetEvent();
            } else {
                // On timeout the partial file is deleted, so the existence check above does not
                // reuse it later as a complete picture.
                File delete = new File(filePath);
                if (delete.exists()) {
                    delete.delete();
                }
                mLocalImagePaths.put(index, "null");
            }

            // The download handle is stopped after the wait whether or not it succeeded.
            INetSDK.StopDownload(mDownloadHandle);
        } else {
            mLocalImagePaths.put(index, filePath);
        }
        return true;
    }

    private String getFileName(NET_RECORDFILE_INFO pictureInfo) {
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg", (long) pictureInfo.starttime.dwYear,
                (long) pictureInfo.starttime.dwMonth, (long) pictureInfo.starttime.dwDay, (long) pictureInfo.starttime.dwHour,
                (long) pictureInfo.starttime.dwMinute, (long) pictureInfo.starttime.dwSecond);
    }

    /**
     * Copies the picture on screen (mShownIndex) from the temp directory into a snapshot folder on
     * the SD card; returns true only if the copy is non-empty.
     */
    public boolean savePicture() {
        String snapShootPath = SDCardUtil.getSDCardPath() + "/snapshot" + "/";
        File directory = new File(snapShootPath);
        if (!directory.exists()) {
            // mkdir creates only the last directory level, so this fails if the SD card path
            // itself does not exist.
            if (!directory.mkdir()) {
                return false;
            }
        }
        String fileName = getFileName(mFileInfos[mShownIndex]);
        String oldPath = mBaseFilePath + fileName;
        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            String newPath = snapShootPath + fileName;
            File newFile = new File(newPath);
            boolean result = false;
            try {
                FileUtils.forTransfer(oldFile, newFile);
                if (newFile.length() > 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The sound plays whenever the source file exists, even if the copy failed.
            MusicTool.get().playSound(0, 0);
            return result;
        }
        return false;
    }

    /**
     * 播放/暂停
     */
    public void playOrPause() {
        // Does nothing until a query has found pictures.
        if (mTotalCount == 0) {
            return;
        }
        changePlayState(!mIsPlaying);
        // With no timer task, as after finishing or a stop, toggling restarts from index 0 on a
        // new thread; with a timer running it only flips mIsPlaying, which the task checks on each
        // tick.
        if (mTimerTask == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mLockIndex) {
                        mCurDownIndex = 0;
                        mCurShowIndex = 0;
                    }
                    mIsStopDownLoad = false;
                    downLoadAllPictures(mDevice, mTotalCount);
                }
            }).start();
        }
    }

    /**
     * 进度条拖动
     */
    public void seekBar(int curSeek) {
        if (mTotalCount == 0) {
            return;
        }
        // mIsSeek is set before the indices move, so a download already in progress neither
        // records its path nor moves past the new position.
        mIsSeek = true;
        synchronized (mLockIndex) {
            mCurDownIndex = findIndexBySeekTime(curSeek);
            mCurShowIndex = mCurDownIndex;
        }
        mIsStopDownLoad = false;

        // A new thread starts only when there is no timer or the last loop has finished; otherwise
        // the running loop continues from the moved index.
        if (mTimerTask == null || mIsDownOver) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startShowPictures();
                    downLoadAllPictures(mDevice, mTotalCount);
                }
            }).start();
        }
        changePlayState(true);
    }

    /**
     * Maps a seek time in seconds to the last picture starting at or before it, or to the first
     * picture if the seek is earlier: with starts of 100, 160 and 220, seeking 170 gives 1,
     * seeking 50 gives 0 and seeking 300 gives 2.
     */
    private int findIndexBySeekTime(int curSeek) {
        for (int i = 0; i < mTotalCount; i++) {
            long second = TimeUtils.NetTimeToSecode(mFileInfos[i].starttime);
            if (second == curSeek) {
                return i;
            }
            if (second > curSeek) {
                if (i > 0) {
                    return i - 1;
                }
                return i;
            }
        }
        return mTotalCount - 1;
    }

    private void changePlayState(boolean isPlaying) {
        mIsPlaying = isPlaying;
        if (null != mCallBack) {
            mCallBack.onplayStateChange(mIsPlaying);
        }
    }

    public void unInit() {
        // 删除登录状态改变监听
        LoginModule.instance().detachLoginStateChangeListener(this);
    }

    @Override
    public void invoke(long lLoginID, int dwDownLoadSize, int dwTotalSize) {
        // Only a total size of -1 counts as completion, and the progress calls before it are
        // ignored; notify wakes the thread waiting in downLoadPicture.
        if (-1 == dwTotalSize) {// 下载完毕
            synchronized (m_Event) {
                m_Event.setEvent();
                m_Event.notify();
            }
        }
    }

    @Override
    public void onDisconnect(String userId, int deviceClient, String deviceId) {
        // deviceId is parsed as an integer, so an id that is not a number throws
        // NumberFormatException; a match reports ERROR_DISCONNECT.
        if (null != mDevice && Integer.valueOf(deviceId) == mDevice.getId()) {
            if (null != mCallBack) {
                mCallBack.notifyError(ERROR_DISCONNECT, 0);
            }
        }
    }

    @Override
    public void onBeforeLogout(String userId) {

    }

}
