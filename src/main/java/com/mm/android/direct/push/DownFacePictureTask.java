/*
 * Downloads one face-capture picture from a logged-in device in the background and turns it into a
 * 64x64 thumbnail, then reports the result to a listener and, if the view still carries the
 * expected tag, to an ImageView. doInBackground searches the channel for face-detection files in
 * the three seconds after the given start time. It downloads the last match and blocks on mEvent
 * until the SDK progress callback, invoke, signals the end or ten seconds pass. onPostExecute
 * releases the device login and passes the result code to the listener and the view.
 */
package com.mm.android.direct.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_INFO;
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_PARAM;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DownFacePictureTask extends AsyncTask<String, Integer, Integer> implements CB_fDownLoadPosCallBack {
    private ImageView mImageView;
    private Device mDevice;
    private int mChannelNum;
    private String mBasePath;
    private String mFacePicPath;
    private String mFacePicThumbPath;
    /**
     * Thumbnail decoded on the worker thread and shown in onPostExecute; it stays null when
     * decoding yields nothing.
     */
    private Bitmap mBitmap;
    private String mTag;
    private BitmapFactory.Options mOptions;
    private String mStartTime;
    /**
     * Handle returned by DownloadByRecordFile; zero means the download never started, otherwise it
     * is passed to StopDownload after the wait.
     */
    private long mDownloadHandle;
    private OnDownLoadFacePicListener mListener;
    /**
     * Shared by the worker thread, which waits on it, and invoke, which sets and notifies it; bSet
     * tells a signalled completion apart from a timeout.
     */
    private Event mEvent = new Event(false);
    private static final String TAG = "DownFacePictureTask";

    /**
     * Result codes of doInBackground, passed unchanged to the listener; only DOWNLOAD_SUCCESS
     * shows mBitmap, DOWNLOAD_EXSITS leaves the view untouched, and the rest show the default face
     * drawable.
     */
    public  static final int DOWNLOAD_SUCCESS = 0;
    public  static final int DOWNLOAD_EXSITS = -1;
    public  static final int DOWNLOAD_FAILED = -2;
    public  static final int DOWNLOAD_NORECORD = -3;

    public interface OnDownLoadFacePicListener {
        public void  OnDownLoadFacePic(int nRet, String facePath,String thumbPath);
    }

    public DownFacePictureTask(ImageView imageView, Device device, int channelnum, String tag, String basePath, String facePath, String facePicThumbPath ,String startTime, OnDownLoadFacePicListener listener) {
        mImageView = imageView;
        mDevice= device;
        mChannelNum = channelnum;
        mTag = tag;
        mBasePath = basePath;
        mFacePicThumbPath = facePicThumbPath;
        mFacePicPath = facePath;
        mStartTime = startTime;
        mListener= listener;
        mOptions = new BitmapFactory.Options();
        mOptions.inSampleSize = 1 ;
        UIUtility.createFilePath(null, mBasePath);
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Locks on the class object, so across all instances only one device search and download
        // runs at a time.
        synchronized(DownFacePictureTask.class){
            // The do/while(false) gives a single pass; every branch returns except a search that
            // finds no entries, which falls out to DOWNLOAD_NORECORD.
            do {
                if (mDevice == null) {
                    return DOWNLOAD_FAILED;
                } else if ((new File(mFacePicThumbPath)).exists()) {
                    return DOWNLOAD_EXSITS;   //已经存在了
                }
                long loginId = LoginModule.instance().getLoginHandle(mDevice).handle;
                // A zero login handle is treated as failure before any SDK query is made.
                if (loginId == 0) {
                    return DOWNLOAD_FAILED;
                }

                // 查询开始时间起3秒内的人脸抓拍图片
                MEDIAFILE_FACE_DETECTION_PARAM detectionParam = new MEDIAFILE_FACE_DETECTION_PARAM();
                SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date date = null;
                try {
                    date = sdf.parse(mStartTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The search window ends three seconds after the start time; for example a start
                // of 12:00:58 gives an end of 12:01:01.
                calendar.add(Calendar.SECOND, 3);
                NET_TIME netStartime = TimeUtils.String2NetTime(mStartTime,"yyyy-MM-dd HH:mm:ss");
                NET_TIME netEndtime = TimeUtils.Calendar2NetTime(calendar);
                detectionParam.stuStartTime = netStartime;
                detectionParam.stuEndTime = netEndtime;
                detectionParam.nChannelID = mChannelNum;
                detectionParam.emPicType  = 2;
                detectionParam.bDetailEnable = false;

                // Opens the search with a 5000 ms timeout; a zero handle means the search could
                // not be opened.
                long findHandle = INetSDK.FindFileEx(loginId, 6, detectionParam,5000);
                if (findHandle == 0) {
                    return DOWNLOAD_FAILED;
                } else {
                    // FindNextFileEx fills this array and returns how many entries it wrote, so at
                    // most five matches are read in one call.
                    MEDIAFILE_FACE_DETECTION_INFO[] detectionInfos = new MEDIAFILE_FACE_DETECTION_INFO[5];
                    for (int i = 0; i < 5; i++) {
                        detectionInfos[i] = new MEDIAFILE_FACE_DETECTION_INFO();
                    }

                    int result = INetSDK.FindNextFileEx(findHandle, 6,detectionInfos,5000);
                    // The search handle is closed right after the single fetch, before the
                    // download starts, so no later return leaves it open.
                    INetSDK.FindCloseEx(findHandle);
                    if (result > 0)  {//返回图片个数大于0
                        // Takes the last returned entry; with three matches this is
                        // detectionInfos[2].
                        MEDIAFILE_FACE_DETECTION_INFO detectionInfo = detectionInfos[result-1];
                        NET_RECORDFILE_INFO fileInfo  = new NET_RECORDFILE_INFO();
                        fileInfo.ch = detectionInfo.ch;
                        fileInfo.nRecordFileType = 4;
                        fileInfo.starttime = detectionInfo.starttime;
                        fileInfo.endtime   = detectionInfo.endtime;
                        fileInfo.size = detectionInfo.size;
                        // The picture index is split across two byte fields, high byte then low
                        // byte; an index of 0x0203 gives 0x02 and 0x03.
                        fileInfo.bImportantRecID = (byte)(detectionInfo.nPicIndex>>8);
                        fileInfo.bHint = (byte)detectionInfo.nPicIndex;
                        // Widens each path byte to a char; filename must be at least as long as
                        // szFilePath or this loop throws.
                        for( int i = 0 ; i < detectionInfo.szFilePath.length; i++ ) {
                            fileInfo.filename[i] = (char)detectionInfo.szFilePath[i];
                        }
                        fileInfo.starttime = detectionInfo.starttime;
                        fileInfo.driveno = detectionInfo.bDriveNo;
                        fileInfo.startcluster = detectionInfo.nCluster;
                        // Passes this task as the progress callback, so invoke runs for this
                        // download and is what wakes the wait below.
                        mDownloadHandle = INetSDK.DownloadByRecordFile(loginId, fileInfo,mFacePicPath,this);
                        if (0 == mDownloadHandle) {
                            LogHelper.d(TAG, "Download picture failed:" + (INetSDK.GetLastError()&0xffff), null);
                            File fDelete = new File(mBasePath);
                            if ( fDelete.exists() ) {
                                fDelete.delete();
                            }
                            return DOWNLOAD_FAILED;
                        }

                        try {
                            synchronized(mEvent) {
                                // Waits up to ten seconds; notify from invoke ends it early, and
                                // an interrupt is only logged so control still reaches
                                // StopDownload.
                                mEvent.wait(10 * 1000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The download is stopped whether it finished or timed out, before the
                        // outcome is judged.
                        INetSDK.StopDownload(mDownloadHandle);
                        // bSet is true only if invoke saw the end marker; it is reset so the event
                        // starts clear.
                        if (mEvent.bSet) {
                            mEvent.resetEvent();
                        } else {//没有下载一张人脸小图
                            File fDelete = new File(mBasePath);
                            if ( fDelete.exists() ) {
                                fDelete.delete();
                            }
                            return DOWNLOAD_FAILED;
                        }
                        //解析图片
                        try {
                            // The first pass reads only the dimensions. For a 320-pixel-wide
                            // picture inSampleSize becomes 5, so the second pass decodes about 64
                            // pixels wide.
                            mOptions.inJustDecodeBounds = true;
                            mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);
                            if (mOptions.outWidth > 64) {
                                mOptions.inSampleSize = mOptions.outWidth / 64;
                            }
                            mOptions.inJustDecodeBounds=false;
                            mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);
                            if(mBitmap !=null){
                                // Scaled to exactly 64x64 whatever the aspect ratio, then saved as
                                // the thumbnail whose existence the next run checks.
                                mBitmap = Bitmap.createScaledBitmap(mBitmap, 64, 64, false);
                                UIUtility.saveBitmapToSDCard(mBitmap,mFacePicThumbPath);
                            }

                        }catch (OutOfMemoryError e) {
                            // On memory exhaustion the decode is retried at a fixed sample size,
                            // and a 50x50 thumbnail is saved instead.
                            mOptions.inSampleSize = 10;//图片宽高都为原来的10分之一，即图片为原来的100分之一
                            mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);
                            if(mBitmap !=null){
                                mBitmap = Bitmap.createScaledBitmap(mBitmap, 50, 50, false);
                                UIUtility.saveBitmapToSDCard(mBitmap,mFacePicThumbPath);
                            }
                        }



                        // Returned once the download completed, whether or not a thumbnail bitmap
                        // was produced.
                        return DOWNLOAD_SUCCESS;
                    }
                }
            } while (false);

            //查询不到数据
            return DOWNLOAD_NORECORD;
        }
    }

    @Override
    protected void onPostExecute(Integer downResult) {
        if (mDevice != null) {
            // Releases the device login by its id on the UI thread after every run, whatever the
            // result.
            LoginManager.instance().release(String.valueOf(mDevice.getId()));
        }
        if (mListener != null) {
            mListener.OnDownLoadFacePic(downResult,mFacePicPath,mFacePicThumbPath);
        }
        // The view's tag must still equal mTag, so a view reused for another item in the meantime
        // is left alone.
        if ( mImageView.getTag().equals(mTag) ) {
            if (downResult == DOWNLOAD_SUCCESS) {
                mImageView.setImageBitmap(mBitmap);
            } else if (downResult == DOWNLOAD_EXSITS) {
                //ignor

            } else {
                mImageView.setImageResource(R.drawable.eventlist_face);
            }
        }
    }


    @Override
    public void invoke(long playHandle, int totalSize, int downLoadSize) {
        // A downLoadSize of -1 is taken as the end of the download; other progress reports are
        // ignored.
        if( downLoadSize == -1 ) {
            synchronized(mEvent) {
                mEvent.setEvent();
                mEvent.notify();
            }
        }
    }
}
