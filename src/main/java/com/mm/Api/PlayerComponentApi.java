/*
 * Wraps one native player-component instance, addressed by the long handle kept in mHandle, behind
 * instance methods that forward each call to a private static native method of the same name with
 * that handle appended as the last argument. The constructor gets the handle from createObject,
 * and destroyObject releases it and resets the field to zero. Every other public method first
 * checks for a zero handle and, if it finds one, returns without reaching native code, handing
 * back -1, null, false or 0 according to its return type. Most calls take a window index and cover
 * camera registration from JSON strings, playback in blocking and async forms, audio, recording,
 * snapshots, zoom, pan and fisheye gestures, surface lifecycle events and switching strategies. Of
 * the public int constants, only RECORDER_TYPE_MP4 is read inside the class; the rest are codes
 * for callers to pass in or compare against.
 */
package com.mm.Api;

import android.util.Log;

/**
 * 播放器组件API
 */
public class PlayerComponentApi {

    /**
     * These codes 0 to 4 reuse the same numbers as the STATUS_ group below, so a bare int cannot
     * show which group it belongs to without the call that produced it.
     */
    public static final int RESULT_SOURCE_PLAY = 0; //播放
    public static final int RESULT_SOURCE_STOP = 1; //停止
    public static final int RESULT_SOURCE_PAUSE = 2; //暂停
    public static final int RESULT_SOURCE_RESUME = 3; //恢复
    public static final int RESULT_SOURCE_SEEK = 4; //回放拖动

    /* 播放器状态 */
    public static final int STATUS_PLAYING = 0; //正在播放
    public static final int STATUS_STOPED = 1; //停止(停止/结束)
    public static final int STATUS_PAUSE = 2; //暂停
    public static final int STATUS_REQUESING = 3; //请求中
    public static final int STATUS_FAILED = 4;  //播放失败

    /**
     * snapShot always passes RECORDER_TYPE_MP4, while snapShotEx, startRecord and startRecordEx
     * forward whatever format int the caller gives.
     */
    public static final int RECORDER_TYPE_DAV = 0;
    public static final int RECORDER_TYPE_MP4 = 1;

    /**
     * Equals the -1 that getWinIndexByPlayHandle returns when mHandle is zero, so a caller
     * comparing against this constant also catches the released-wrapper case.
     */
    public static final int STATUS_GET_INDEX_BY_PLAYHANDLE_FAILED = -1;

    /**
     * The strategy codes fall into three ranges, 1000 to 1005, 0 to 1 and 100 to 106, under the
     * prefixes C, SUB_C and V. The class never reads them, and addStrategy forwards its three ints
     * untouched, so the meaning of each number is set only on the native side.
     */
    public static final int STRATEG_C_PAGE_CHAGE_LEAF_PAGE	= 1000;	//翻页时离开页面
    public static final int STRATEG_C_PAGE_CHAGE_ENTER_PAGE	= 1001;	//翻页时进入页面
    public static final int STRATEG_C_MAXIMINE_WINDOW		= 1002;	//当前窗口最大化
    public static final int STRATEG_C_RESUME_WINDOW			= 1003;	//当前窗口恢复
    public static final int STRATEG_C_SPLITE_LEAF_PLAYER	= 1004;	//拆分时离开播放窗口
    public static final int STRATEG_C_SPLITE_ENTER_PLAYER	= 1005;	//拆分时进入播放窗口

    public static final int STRATEG_SUB_C_DEFAULT = 0;
    public static final int STRATEG_SUB_C_PLAYER_IS_RECORDING = 1;

    public static final int STRATEG_V_ACTION_PLAY = 100;		//播放
    public static final int STRATEG_V_ACTION_STOP = 101;		//停止
    public static final int STRATEG_V_ACTION_PAUSE = 102;		//暂停
    public static final int STRATEG_V_ACTION_RESUME = 103;		//恢复
    public static final int STRATEG_V_ACTION_DISPLAY_NOT = 104;	//不显示
    public static final int STRATEG_V_ACTION_DISPLAY_YES = 105;	//显示
    public static final int STRATEG_V_ACTION_PAUSE_AND_STOP_RECORDING = 106; //暂停并停止录像

    public static final int STRATEG_V_BOOL_TRUE = 1;
    public static final int STRATEG_V_BOOL_FALSE = 0;

    /* 加载native动态库 */
    static {
        // Runs once, when the class is first initialized; if the shared library cannot be found
        // the JVM throws UnsatisfiedLinkError and the class fails to initialize, so no instance
        // can be created at all.
        System.loadLibrary("PlayerComponent");
    }

    /**
     * Zero means there is no native instance: it stays zero if createObject returns zero, and
     * becomes zero again after destroyObject. Every public method tests it first, so a zero value
     * turns all calls into no-ops with fixed defaults. It is package-private, so other code in
     * com.mm.Api can read or overwrite it directly.
     */
    long mHandle; //本地实例句柄

    /**
     * Each native method is static and takes the instance handle as its last parameter. The public
     * wrappers below reuse the same names, and only that trailing long selects the native
     * overload, so dropping it from the call inside a wrapper would make the wrapper call itself
     * without end.
     */
    private static native long createObject();
    private static native void destroyObject(long handle);
    private static native int init(long handle);
    private static native void uninit(long handle);

    private static native void setWindowListener(Object windowListener, long handle);
    private static native void setPageHandle(long pageHandle, long handle);
    private static native void setNetworkParameter(int streamType, long handle);

    /**
     * Cameras are keyed by an int and described by a JSON string; the getters return strings whose
     * layout is decided by the native side.
     */
    private static native void addCamera(int cameraNo, String jsonCameraInfo, long handle);
    private static native String getCamera(int cameraNo, long handle);
    private static native void removeCamera(int cameraNo, long handle);
    private static native String getAllCamera(long handle);
    private static native String getAllCameraIndex(long handle);
    private static native boolean isCameraMapEmpty(long handle);

    /**
     * Pairs a source index with a destination index plus a JSON parameter string; the boolean is
     * the native outcome.
     */
    private static native boolean addBrotherCamera(int dwndex, int dstIndex, String jsonBrogherParams, long handle);
    private static native String getBrotherCamera(int index, long handle);
    private static native void removeBrotherCamera(int index, long handle);

    private static native void clearCameras(long handle);

    private static native boolean switchPlayer(int srcIndex, boolean isBrotherPlayer, long handle);

    private static native int getWinIndexByPlayHandle(long playHandle, long handle);

    /**
     * Each playback action exists twice: the int form returns the native result code, while the
     * Async form returns nothing, so its outcome is not visible from the call itself.
     */
    private static native int play(int index, long handle);
    private static native void playAsync(int index, long handle);
    private static native int stop(int index, long handle);
    private static native void stopAsync(int index, long handle);
    private static native int pause(int index, long handle);
    private static native void pauseAsync(int index, long handle);
    private static native int resume(int index, long handle);
    private static native void resumeAsync(int index, long handle);
    private static native int seek(int index, long offsetTime, long handle);
    private static native void seekAsync(int index, long offsetTime, long handle);
    /**
     * These page-wide forms take no window index, so the set of windows they act on is decided
     * entirely on the native side.
     */
    private static native void playCurPageAsync(long handle);
    private static native void stopCurPageAsync(long handle);
    private static native void pauseCurPageAsync(long handle);
    private static native void resumeCurPageAsync(long handle);

    /**
     * closeAllAudio takes no index; playAudio and stopAudio take one window index and return the
     * native code.
     */
    private static native void closeAllAudio(long handle);
    private static native int playAudio(int index, long handle);
    private static native int stopAudio(int index, long handle);

    private static native void setPlaySpeed(int index, float speed, long handle);
    private static native float getPlaySpeed(int index, long handle);

    private static native void setStreamType(int index, int streamType, long handle);
    private static native int getStreamType(int index, long handle);

    private static native int getPlayerStatus(int index, long handle);
    /**
     * fileFormat is a plain int; the RECORDER_TYPE_ constants are the only format codes declared
     * in this class.
     */
    private static native int snapShot(int index, String fileName, int fileFormat, long handle);
    private static native int startRecord(int index, String fileName, int fileFormat, long handle);
    private static native int startRecordEx(int index, String fileName, int fileFormat, long endTime, long handle);
    private static native int stopRecord(int index, long handle);
    private static native int playNextFrame(int index, long handle);
    private static native int playContinuousFrame(int index, long handle);

    private static native void translate(int index, float dx, float dy, long handle);
    private static native float getTranslateX(int index, long handle);
    private static native float getTranslateY(int index, long handle);
    private static native void scale(int index, int scale, long handle);
    private static native float getScale(int index, long handle);

    private static native void setIdentity(int index, long handle);  //设置单位矩阵
    private static native long getCurTime(int index, long handle);

    private static native boolean isStreamPlayed(int index, long handle);
    private static native boolean isRecording(int index, long handle);
    private static native boolean isCameraExist(int index, long handle);

    private static native void addStrategy(int classify, int subClassify, int strategValue, long handle);
    private static native void cleanStrategy(long handle);
    private static native void onMaxWindow(int focusdIndex, int oldPageIndex, int newPageIndex, long handle);
    private static native void onResumeWindow(int focusdIndex, int oldPageIndex, int newPageIndex, long handle);
    private static native void onChangePage(int focusedIndex, int oldPageIndex, int newPageIndex, long handle);
    private static native void onChangeSplit(int focusedIndex, int pageIndex, int oldPageIndex, int newPageIndex, long handle);

    /**
     * The gesture methods come in begin, update and end groups, each addressed by a window index.
     */
    private static native void onEZoomBegin(int index, long handle);
    private static native void onEZooming(int index, float value, long handle);
    private static native void onEZoomEnd(int index, long handle);

    private static native boolean onTranslateBegin(int index, long handle);
    private static native void onTranslating(int index, float dx, float dy, long handle);
    private static native boolean onTranslateEnd(int index, long handle);

    private static native boolean enableFishEye(int index, long handle);
    private static native boolean disableFishEye(int index, long handle);
    private static native boolean onFishEyeBegin(int index, float dx, float dy, long handle);
    private static native void onFishEyeDoing(int index, float dx, float dy, long handle);
    private static native boolean onFishEyeEnd(int index, long handle);

    /**
     * The view and native window are passed as untyped Object, so the compiler cannot check what
     * is handed over; native code receives whatever reference the caller passes.
     */
    private static native void onSurfaceViewCreate(int windowIndex, Object surfaceView, long handle);
    private static native void onSurfaceViewChange(int windowIndex, Object surfaceView, int width, int height, long handle);
    private static native void onSurfaceViewNativeWindowCreate(int windowIndex, Object nativeWindow, long handle);
    private static native void onSurfaceViewNativeWindowChange(int windowIndex, Object nativeWindow, int width, int height, long handle);
    private static native void onSurfaceViewNativeWindowDestroy(int windowIndex, long handle);

    /**
     * Unlike the other setters, this one returns a long.
     */
    private static native long setRealPlayPolicy(int dstWidth, int dstHeight, int screenControl, int linkMode, long streamTime, long handle);
    private static native void setSEnhanceMode(int mode, int value, long handle);

    private static native void setUseGpu(int index, boolean bUseGpu, long handle);
    private static native void setPlaySDKLogLevel(int logLevel, long handle);

    //////////////////////////////////////////////////////////////////////////

    /**
     * 构造函数
     */
    public PlayerComponentApi() {
        // The result of createObject is stored as is; if it is zero, every later call returns its
        // default without touching native code.
        mHandle = createObject();
    }

    /**
     * 析构函数
     */
    public void destroyObject() {
        // A second call sees the zeroed handle and returns, so the native release runs at most
        // once per instance.
        if(0 == mHandle) {
            return;
        }

        // The argument makes this resolve to the static native overload. Release first, then clear
        // the field: clearing first would lose the only reference to the native instance, and not
        // clearing would let later wrappers forward a released handle.
        destroyObject(mHandle);
        mHandle = 0L;
    }

    /**
     * 初始化
     * @return 句柄无效时返回-1
     */
    public int init() {
        // -1 marks a missing instance; any other value is the native init result passed back
        // unchanged.
        if(0 == mHandle) {
            return -1;
        }

        return init(mHandle);
    }

    /**
     * 反初始化
     */
    public void uninit() {
        if(0 == mHandle) {
            return;
        }

        // mHandle stays set after this, so the wrappers keep forwarding calls after uninit; only
        // destroyObject makes them stop.
        uninit(mHandle);
    }

    /**
     * 设置窗口监听器（窗口点击，选中，变化等通知）
     * @param object
     */
    public void setWindowListener(Object object) {
        // The listener is handed to native code as is; nothing here checks its type or whether it
        // is null.
        if(0 == mHandle) {
            return;
        }

        setWindowListener(object, mHandle);
    }

    /**
     * hPage is forwarded without the zero check that mHandle gets.
     */
    public void setPageHandle(long hPage) {
        if(0 == mHandle) {
            return;
        }

        setPageHandle(hPage, mHandle);
    }

    /**
     * Takes no window index, unlike setStreamType, which sets the stream type for one window.
     */
    public void setNetworkParameter(int streamType) {
        if(0 == mHandle) {
            return;
        }

        setNetworkParameter(streamType, mHandle);
    }

    /**
     * 添加摄像机设备
     * @param dwIndex
     * @param jsonCameraInfo
     */
    public void addCamera(int dwIndex, String jsonCameraInfo) {
        // Returns nothing, so whether the native side accepted the JSON string is not reported by
        // this call.
        if(0 == mHandle) {
            return;
        }

        addCamera(dwIndex, jsonCameraInfo, mHandle);
    }

    /**
     * 使用索引获取一个摄像机设备json串
     * @param dwIndex
     * @return
     */
    public String getCamera(int dwIndex) {
        // null here means the wrapper has no native instance; a null returned by the native call
        // itself cannot be told apart from that case.
        if(0 == mHandle) {
            return null;
        }

        return getCamera(dwIndex, mHandle);
    }

    /**
     * 移除指定摄像机设备
     * @param dwIndex
     */
    public void removeCamera(int dwIndex) {
        if(0 == mHandle) {
            return;
        }

        removeCamera(dwIndex, mHandle);
    }

    /**
     * 获取所有摄像机设备json串
     * @return
     */
    public String getAllCamera() {
        if(0 == mHandle) {
            return null;
        }

        return getAllCamera(mHandle);
    }

    public String getAllCameraIndex() {
        if(0 == mHandle) {
            return null;
        }

        return getAllCameraIndex(mHandle);
    }

    /**
     * 摄像机设备信息是否为空
     * @return
     */
    public boolean isCameraMapEmpty() {
        // With no native instance this returns false, the same answer as a non-empty map, so a
        // false result alone does not prove that any camera is registered.
        if(0 == mHandle) {
            return false;
        }

        return isCameraMapEmpty(mHandle);
    }

    /**
     * 添加从窗口播放属性（手动子码流窗口）
     * @param index
     * @param dstIndex
     * @param jsonBrogherParams
     * @return
     */
    public boolean addBrotherCamera(int index, int dstIndex, String jsonBrogherParams) {
        // Returns false both when mHandle is zero and when the native call reports failure.
        if(0 == mHandle) {
            return false;
        }

        return addBrotherCamera(index, dstIndex, jsonBrogherParams, mHandle);
    }

    /**
     * 获取从窗口自动切换属性
     * @param dwIndex
     * @return
     */
    public String getBrotherCamera(int dwIndex) {
        if(0 == mHandle) {
            return null;
        }

        return getBrotherCamera(dwIndex, mHandle);
    }

    /**
     * 移除从窗口播放属性（手动子自动切换窗口）
     * @param dwIndex
     */
    public void removeBrotherCamera(int dwIndex) {
        if(0 == mHandle) {
            return;
        }

        removeBrotherCamera(dwIndex, mHandle);
    }

    /**
     * 清空所有摄像机设备
     */
    public void clearCameras() {
        if(0 == mHandle) {
            return;
        }

        clearCameras(mHandle);
    }

    public boolean switchPlayer(int srcIndex, boolean isBrotherPlayer) {
        if(0 == mHandle) {
            return false;
        }

        return switchPlayer(srcIndex, isBrotherPlayer, mHandle);
    }

    public int getWinIndexByPlayHandle(long playHandle) {
        if(0 == mHandle) {
            return -1;
        }

        return getWinIndexByPlayHandle(playHandle, mHandle);
    }

    /**
     * 启动指定窗口播放
     * @param winIndex
     * @return
     */
    public int play(int winIndex) {
        // Example: after destroyObject, play(3) returns -1 at once; with a live handle it calls
        // play(3, mHandle) and returns the native code unchanged.
        if(0 == mHandle) {
            return -1;
        }

        return play(winIndex, mHandle);
    }

    /**
     * 启动指定窗口播放，异步调用
     * @param winIndex
     */
    public void playAsync(int winIndex) {
        // Same guard as play, but a zero handle goes unreported because there is no return value
        // to carry it.
        if(0 == mHandle) {
            return;
        }

        playAsync(winIndex, mHandle);
    }

    /**
     * 停止指定窗口播放
     * @param winIndex
     * @return
     */
    public int stop(int winIndex) {
        if(0 == mHandle) {
            return -1;
        }

        return stop(winIndex, mHandle);
    }

    /**
     * 停止指定窗口播放，异步调用
     * @param winIndex
     */
    public void stopAsync(int winIndex) {
        if(0 == mHandle) {
            return;
        }

        stopAsync(winIndex, mHandle);
    }

    /**
     * 暂停指定窗口播放
     * @param winIndex
     * @return
     */
    public int pause(int winIndex) {
        if(0 == mHandle) {
            return -1;
        }

        return pause(winIndex, mHandle);
    }

    /**
     * 暂停指定窗口播放，异步调用
     * @param winIndex
     */
    public void pauseAsync(int winIndex) {
        if(0 == mHandle) {
            return;
        }

        pauseAsync(winIndex, mHandle);
    }

    /**
     * 恢复指定窗口播放
     * @param winIndex
     * @return
     */
    public int resume(int winIndex) {
        if(0 == mHandle) {
            return -1;
        }

        return resume(winIndex, mHandle);
    }

    /**
     * 恢复指定窗口播放，异步调用
     * @param winIndex
     */
    public void resumeAsync(int winIndex) {
        if(0 == mHandle) {
            return;
        }

        resumeAsync(winIndex, mHandle);
    }

    /**
     * 回放拖动
     * @param winIndex
     * @param offsetTime
     * @return
     */
    public int seek(int winIndex, long offsetTime) {
        // offsetTime is passed through unchanged as a long; its unit is set by the native side.
        if(0 == mHandle) {
            return -1;
        }

        return seek(winIndex, offsetTime, mHandle);
    }

    /**
     * 回放拖动，异步调用
     * @param winIndex
     * @param offsetTime
     */
    public void seekAsync(int winIndex, long offsetTime) {
        if(0 == mHandle) {
            return;
        }

        seekAsync(winIndex, offsetTime, mHandle);
    }

    /**
     * 播放当前页面窗口
     */
    public void playCurPageAsync() {
        if(0 == mHandle) {
            return;
        }

        playCurPageAsync(mHandle);
    }

    /**
     * 停止当前页面窗口
     */
    public void stopCurPageAsync() {
        if(0 == mHandle) {
            return;
        }

        stopCurPageAsync(mHandle);
    }

    /**
     * 暂停当前页面窗口
     */
    public void pauseCurPageAsync() {
        if(0 == mHandle) {
            return;
        }

        pauseCurPageAsync(mHandle);
    }

    /**
     * 重新开始当前页面窗口
     */
    public void resumeCurPageAsync() {
        if(0 == mHandle) {
            return;
        }

        resumeCurPageAsync(mHandle);
    }

    /**
     * 关闭所有音频开关
     */
    public void closeAllAudio() {
        if(0 == mHandle) {
            return;
        }

        closeAllAudio(mHandle);
    }

    /**
     * 打开指定窗口音频开关
     * @param winIndex
     * @return
     */
    public int playAudio(int winIndex) {
        if(0 == mHandle) {
            return -1;
        }

        return playAudio(winIndex, mHandle);
    }

    /**
     * 关闭指定窗口音频开关
     * @param winIndex
     * @return
     */
    public int stopAudio(int winIndex) {
        if(0 == mHandle) {
            return -1;
        }

        return stopAudio(winIndex, mHandle);
    }

    /**
     * 设置播放速度
     * @param winIndex
     * @param speed
     */
    public void setPlaySpeed(int winIndex, float speed) {
        if(0 == mHandle) {
            return;
        }

        setPlaySpeed(winIndex, speed, mHandle);
    }

    /**
     * 获取播放速度值
     * @param winIndex
     * @return
     */
    public float getPlaySpeed(int winIndex) {
        // Returns 0 with no native instance; a caller reading 0 cannot tell that from a native
        // result of 0.
        if(0 == mHandle) {
            return 0;
        }

        return getPlaySpeed(winIndex, mHandle);
    }

    /**
     * 设置指定播放窗口网络传输码流（大/小码流）
     * @param winIndex
     * @param streamType
     */
    public void setStreamType(int winIndex, int streamType) {
        if(0 == mHandle) {
            return;
        }

        setStreamType(winIndex, streamType, mHandle);
    }

    /**
     * 获取指定播放窗口网络传输码流（大/小码流）
     * @param winIndex
     * @return
     */
    public int getStreamType(int winIndex) {
        // -1 is the missing-instance default; any other value comes from the native side.
        if(0 == mHandle) {
            return -1;
        }

        return getStreamType(winIndex, mHandle);
    }

    /**
     * 获取播放器状态
     * @param winIndex
     * @return
     */
    public int getPlayerStatus(int winIndex) {
        // -1 lies outside the 0 to 4 range of the STATUS_ constants, which lets a caller separate
        // the missing-instance case from those states.
        if(0 == mHandle) {
            return -1;
        }

        return getPlayerStatus(winIndex, mHandle);
    }

    /**
     * 截取图片
     * @param winIndex
     * @param fileName
     * @return
     */
    public int snapShot(int winIndex, String fileName) {
        if(0 == mHandle) {
            return -1;
        }

        // The format argument is fixed to RECORDER_TYPE_MP4, value 1: snapShot(2, path) becomes
        // snapShot(2, path, 1, mHandle). snapShotEx lets the caller choose the format.
        return snapShot(winIndex, fileName, RECORDER_TYPE_MP4, mHandle);
    }

    /**
     * 截取图片
     * @param winIndex
     * @param fileName
     * @param fileFormat
     * @return
     */
    public int snapShotEx(int winIndex, String fileName, int fileFormat) {
        if(0 == mHandle) {
            return -1;
        }

        // Same native call as snapShot, but the caller's fileFormat is forwarded instead of the
        // fixed value.
        return snapShot(winIndex, fileName, fileFormat, mHandle);
    }

    /**
     * 启动录像
     * @param winIndex
     * @param fileName
     * @param fileFormat
     * @return
     */
    public int startRecord(int winIndex, String fileName, int fileFormat) {
        if(0 == mHandle) {
            return -1;
        }

        return startRecord(winIndex, fileName, fileFormat, mHandle);
    }

    /**
     * 启动录像
     * @param winIndex
     * @param fileName
     * @param fileFormat
     * @param endTime
     * @return
     */
    public int startRecordEx(int winIndex, String fileName, int fileFormat, long endTime) {
        // Adds endTime to the startRecord arguments, passed through unchanged as a long.
        if(0 == mHandle) {
            return -1;
        }

        return startRecordEx(winIndex, fileName, fileFormat, endTime, mHandle);
    }

    /**
     * 停止录像
     * @param winIndex
     * @return
     */
    public int stopRecord(int winIndex) {
        if(0 == mHandle) {
            return -1;
        }

        return stopRecord(winIndex, mHandle);
    }

    /**
     * 本地播放下一帧
     *
     * @return 0:成功 -1:失败
     */
    public int playNextFrame(int winIndex) {
        if(0 == mHandle) {
            return -1;
        }

        return playNextFrame(winIndex, mHandle);
    }

    /**
     * 本地回放连续播放下一帧
     *
     * @return 0:成功 -1:失败
     */
    public int playContinuousFrame(int winIndex) {
        if(0 == mHandle) {
            return -1;
        }

        return playContinuousFrame(winIndex, mHandle);
    }

    /**
     * Pan offset for one window; getTranslateX and getTranslateY return per-axis values, or 0 when
     * there is no native instance.
     */
    public void translate(int winIndex, float dx, float dy) {
        if(0 == mHandle) {
            return;
        }

        translate(winIndex, dx, dy, mHandle);
    }

    public float getTranslateX(int winIndex) {
        if(0 == mHandle) {
            return 0;
        }

        return getTranslateX(winIndex, mHandle);
    }

    public float getTranslateY(int winIndex) {
        if(0 == mHandle) {
            return 0;
        }

        return getTranslateY(winIndex, mHandle);
    }

    /**
     * Takes an int while getScale returns a float.
     */
    public void scale(int winIndex, int scale) {
        if(0 == mHandle) {
            return;
        }

        scale(winIndex, scale, mHandle);
    }

    public float getScale(int winIndex) {
        if(0 == mHandle) {
            return 0;
        }

        return getScale(winIndex, mHandle);
    }

    /**
     * disableFishEye calls the native form of this right after turning fisheye off.
     */
    public void setIdentity(int winIndex) {
        if(0 == mHandle) {
            return;
        }

        setIdentity(winIndex, mHandle);
    }

    /**
     * Returns long -1 with no native instance.
     */
    public long getCurTime(int winIndex) {
        if(0 == mHandle) {
            return -1;
        }

        return getCurTime(winIndex, mHandle);
    }

    /**
     * These three checks all answer false with no native instance, which reads the same as a
     * negative native answer.
     */
    public boolean isStreamPlayed(int winIndex) {
        if(0 == mHandle) {
            return false;
        }

        return isStreamPlayed(winIndex, mHandle);
    }

    public boolean isRecording(int winIndex) {
        if(0 == mHandle) {
            return false;
        }

        return isRecording(winIndex, mHandle);
    }

    public boolean isCameraExist(int winIndex) {
        if(0 == mHandle) {
            return false;
        }

        return isCameraExist(winIndex, mHandle);
    }

    /**
     * 添加智能切换策略
     * @param classify
     * @param subClassify
     * @param strategValue
     */
    public void addStrategy(int classify, int subClassify, int strategValue) {
        // Nothing here validates or removes duplicate codes; the three ints go to native code as
        // given.
        if(0 == mHandle) {
            return;
        }

        addStrategy(classify, subClassify, strategValue, mHandle);
    }

    /**
     * 移除智能切换策略
     */
    public void cleanStrategy() {
        if(0 == mHandle) {
            return;
        }

        cleanStrategy(mHandle);
    }

    /**
     * 窗口最大化通知
     * @param focusdIndex
     * @param oldPageIndex
     * @param newPageIndex
     */
    public void onMaxWindow(int focusdIndex, int oldPageIndex, int newPageIndex) {
        // Window events carry the focused index and the page indices before and after the change.
        if(0 == mHandle) {
            return;
        }

        onMaxWindow(focusdIndex, oldPageIndex, newPageIndex, mHandle);
    }

    /**
     * 窗口还原通知
     * @param focusdIndex
     * @param oldPageIndex
     * @param newPageIndex
     */
    public void onResumeWindow(int focusdIndex, int oldPageIndex, int newPageIndex) {
        if(0 == mHandle) {
            return;
        }

        onResumeWindow(focusdIndex, oldPageIndex, newPageIndex, mHandle);
    }

    /**
     * 窗口翻页了
     * @param focusdIndex
     * @param oldPageIndex
     * @param newPageIndex
     */
    public void onChangePage(int focusdIndex, int oldPageIndex, int newPageIndex) {
        if(0 == mHandle) {
            return;
        }

        onChangePage(focusdIndex, oldPageIndex, newPageIndex, mHandle);
    }

    /**
     * 拆分窗口切换
     * @param focusedIndex
     * @param pageIndex
     * @param oldPageIndex
     * @param newPageIndex
     */
    public void onChangeSplit(int focusedIndex, int pageIndex, int oldPageIndex, int newPageIndex) {
        // Takes one more index than the other window events: pageIndex in addition to the old and
        // new page values.
        if(0 == mHandle) {
            return;
        }

        onChangeSplit(focusedIndex, pageIndex, oldPageIndex, newPageIndex, mHandle);
    }

    public void onEZoomBegin(int index) {
        if(0 == mHandle) {
            return;
        }

        onEZoomBegin(index, mHandle);
    }

    public void onEZooming(int index, float value) {
        if(0 == mHandle) {
            return;
        }

        onEZooming(index, value, mHandle);
    }

    public void onEZoomEnd(int index) {
        if(0 == mHandle) {
            return;
        }

        onEZoomEnd(index, mHandle);
    }

    /**
     * Begin and End return the native boolean; false is also what a missing instance yields.
     */
    public boolean onTranslateBegin(int index) {
        if(0 == mHandle) {
            return false;
        }

        return onTranslateBegin(index, mHandle);
    }

    /**
     * Unlike onFishEyeDoing, the deltas are forwarded without a sign change.
     */
    public void onTranslating(int index, float dx, float dy) {
        if(0 == mHandle) {
            return;
        }

        onTranslating(index, dx, dy, mHandle);
    }

    public boolean onTranslateEnd(int index) {
        if(0 == mHandle) {
            return false;
        }

        return onTranslateEnd(index, mHandle);
    }

    public boolean enableFishEye(int index) {
        if(0 == mHandle) {
            return false;
        }

        // Logs under the tag fisheye only when a native instance exists, since the guard above
        // returns first.
        Log.d("fisheye", "enableFishEye");
        return enableFishEye(index, mHandle);
    }

    /**
     * The boolean from the native disableFishEye is dropped, so callers of this wrapper cannot see
     * whether disabling succeeded.
     */
    public void disableFishEye(int index) {
        if(0 == mHandle) {
            return;
        }

        Log.d("fisheye", "disableFishEye");
        disableFishEye(index, mHandle);
        // Runs whether or not the native disable reported success; it calls the native overload
        // directly and relies on the zero check at the top of this method.
        setIdentity(index, mHandle);  //恢复坐标初始值
    }

    public boolean onFishEyeBegin(int index, float dx, float dy) {
        if(0 == mHandle) {
            return false;
        }

        Log.d("fisheye", "onFishEyeBegin: " + dx + ":" + dy);
        // Both deltas are negated before they reach native code: dx 5 and dy -3 arrive as -5 and
        // 3, while the log line above still shows the values the caller passed.
        return onFishEyeBegin(index, -dx, -dy, mHandle);
    }

    public void onFishEyeDoing(int index, float dx, float dy) {
        if(0 == mHandle) {
            return;
        }

        Log.d("fisheye", "onFishEyeDoing: " + dx + ":" + dy);
        // Same sign flip as onFishEyeBegin, so the begin call and every update share one
        // coordinate direction.
        onFishEyeDoing(index, -dx, -dy, mHandle);
    }

    public boolean onFishEyeEnd(int index) {
        if(0 == mHandle) {
            return false;
        }

        Log.d("fisheye", "onFishEyeEnd");
        return onFishEyeEnd(index, mHandle);
    }

    /**
     * Two sets of surface callbacks exist, one taking the view object and one taking a native
     * window object; nothing in this class ties the two sets together.
     */
    public void onSurfaceViewCreate(int windowIndex, Object surfaceView) {
        if(0 == mHandle) {
            return;
        }

        onSurfaceViewCreate(windowIndex, surfaceView, mHandle);
    }

    public void onSurfaceViewChange(int windowIndex, Object surfaceView, int width, int height) {
        if(0 == mHandle) {
            return;
        }

        onSurfaceViewChange(windowIndex, surfaceView, width, height, mHandle);
    }

    public void onSurfaceViewNativeWindowCreate(int windowIndex, Object nativeWindow) {
        if(0 == mHandle) {
            return;
        }

        onSurfaceViewNativeWindowCreate(windowIndex, nativeWindow, mHandle);
    }

    public void onSurfaceViewNativeWindowChange(int windowIndex, Object nativeWindow, int width, int height) {
        if(0 == mHandle) {
            return;
        }

        onSurfaceViewNativeWindowChange(windowIndex, nativeWindow, width, height, mHandle);
    }

    /**
     * Returns long -1 with no native instance; otherwise the native long is passed back as is.
     */
    public long setRealPlayPolicy(int dstWidth, int dstHeight, int screenControl, int linkMode, long streamTime) {
        if(0 == mHandle) {
            return -1;
        }

        return setRealPlayPolicy(dstWidth, dstHeight, screenControl, linkMode, streamTime, mHandle);
    }

    /**
     * The destroy event takes only the window index, with no object argument.
     */
    public void onSurfaceViewNativeWindowDestroy(int windowIndex) {
        if(0 == mHandle) {
            return;
        }

        onSurfaceViewNativeWindowDestroy(windowIndex, mHandle);
    }

    public void setSEnhanceMode(int mode, int value) {
        if(0 == mHandle) {
            return;
        }

        setSEnhanceMode(mode, value, mHandle);
    }

    /**
     * 设置是否使用GPU解码
     * @param winIndex
     * @param bUseGpu
     */
    public void setUseGpu(int winIndex, boolean bUseGpu) {
        // Applied per window index, unlike setPlaySDKLogLevel, which takes no index.
        if(0 == mHandle) {
            return;
        }

        setUseGpu(winIndex, bUseGpu, mHandle);
    }

    /**
     * 设置播放SDK日志打印级别
     * @param logLevel
     */
    public void setPlaySDKLogLevel(int logLevel) {
        if(0 == mHandle) {
            return;
        }

        setPlaySDKLogLevel(logLevel, mHandle);
    }
}
