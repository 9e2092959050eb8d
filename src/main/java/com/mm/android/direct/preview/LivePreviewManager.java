/*
 * Runs a grid of video windows. It turns stored channels into live-camera descriptions and starts
 * and stops their playback. It can switch the selected window between live view and a short
 * replay, and it sends pan/tilt/zoom and door-control commands through INetSDK. Window events from
 * the PlayWindowControl base arrive as overridden callbacks; most run the base handling first and
 * then pass the event to the PreviewCallback stored by setCallBack. The flags mIsPlayback and
 * mPlaybackIndex are shared by onRealTimeClick, stopPlaybackAndStartPreView and onPlayFinished, so
 * a replay started in one path is ended in another. The list of open channels can be saved to a
 * MemoryChannel record or to SharedPreferences and read back later to reopen the same layout.
 */
package com.mm.android.direct.preview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.Base64;
import com.mm.android.direct.widget.Configure;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.MemoryChannel;
import com.mm.db.MemoryChannelManager;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implements CB_fMessageCallBack because both constructors register the instance with
 * INetSDK.SetDVRMessCallBack, so SDK messages reach invoke below.
 */
public class LivePreviewManager extends PlayWindowControl implements CB_fMessageCallBack {
    
    /**
     * Offset that separates a window's replay ("brother") camera index from its live index;
     * getRealIndex subtracts it, so 10003 maps back to window 3.
     */
    public static final int BASE_BROTHER_INDEX   = 10000;

    private static final String TAG = "LivePreviewManager"; 
    
    /**
     * Toolbar button positions passed to start/stopToolbarBtnFlash; the flashing marks EPTZ, talk
     * and record activity for a window.
     */
    public static final int TOOLBAR_EPTZ_INDEX   = 0;
    public static final int TOOLBAR_TALK_INDEX   = 1;
    public static final int TOOLBAR_RECORD_INDEX = 2;
    
    /**
     * Pixel height for text: 16 units scaled by Configure.screenDensity when the class loads, so a
     * density of 2.0 gives 32.
     */
    public static final int TEXTHEIGHT = (int) (16 * Configure.screenDensity);
    

    private PreviewCallback mCallback;

    /**
     * When true, saveAllPlayer and the Control_Open branch of onControlClick return at once
     * without doing anything.
     */
    private boolean mIsPushEvent = false;

    /**
     * Prevents the device list from being opened twice; onControlClick sets it and only
     * setShowDevList clears it.
     */
    private boolean mIsShowDeviceList = false;
    
    /**
     * True while the selected window shows a replay instead of live video; onRealTimeClick sets it
     * and stopPlaybackAndStartPreView clears it.
     */
    private boolean mIsPlayback = false;

    /**
     * Pool that runs the timed PTZ pulses off the calling thread; it holds AppDefine.CPU_NUMS * 3
     * threads, for example 12 on a 4-CPU device.
     */
    private ExecutorService mExecutorService = null;

    private int mPlaybackIndex = -1;

    /**
     * Handler that onPlayFinished posts to, so the return to live view runs on that handler's
     * thread; setHandler must be called before any replay can finish.
     */
    private Handler mhandler;
    
    private Context mContext;
    
    /**
     * Both constructors build the thread pool and register the SDK message callback; this one
     * leaves mContext null.
     */
    public LivePreviewManager() {
        mExecutorService = Executors
                .newFixedThreadPool(AppDefine.CPU_NUMS * 3);
        INetSDK.SetDVRMessCallBack(this);
    }

    public LivePreviewManager(Context context) {
        mExecutorService = Executors
                .newFixedThreadPool(AppDefine.CPU_NUMS * 3);
        INetSDK.SetDVRMessCallBack(this);
        mContext = context;
    }
    
    public void setHandler(Handler handler) {
        mhandler = handler;
    }

    /**
     * The callback is dropped before the base cleanup, so any event that arrives later is stopped
     * by the null checks in the forwarding methods.
     */
    public void unInit() {
        mCallback = null;

        super.unInit();
    }

    /**
     * The callback is kept in both places because the base uses its own copy and this class
     * forwards events through mCallback.
     */
    public void setCallBack(PreviewCallback callback) {
        
        super.setCallBack(callback);
        
        mCallback = callback;
    }

    public void setShowDevList(boolean showDevList) {
        mIsShowDeviceList = showDevList;
    }

    public boolean isPlayback() {
        return mIsPlayback;
    }
    
    public void setIsPlayback(boolean isOn) {
        mIsPlayback = isOn;
    }
    
    public int getPlaybackIndex() {
        return mPlaybackIndex;
    }

    public void setPlaybackIndex(int index) {
        mPlaybackIndex = index;
    }

    /**
     * Looks up the channel, builds a live camera for it, and attaches a fresh PreviewWinCell under
     * the "winCell" flag, which getPreviewWinCell and isTalking read. It then starts play
     * asynchronously and fires onOpenEvent; it returns false only when the channel id is unknown.
     */
    public boolean playChannel(int winIndex, int channelId) {
        Channel channel = ChannelManager.instance().getChannelByID(channelId);

        if (channel == null) {
            return false;
        }

        DirectRTCamera camera = transferDirCamera(channel);

        mPlayWindow.addCamera(winIndex, camera);
        PreviewWinCell winCell = new PreviewWinCell();
        mPlayWindow.addFlag(winIndex, "winCell", winCell);
        mPlayWindow.playAsync(winIndex);

        if (mCallback != null) {
            mCallback.onOpenEvent();
        }

        return true;
    }

    /**
     * Ends any replay without restarting live view, because every camera is replaced next. It
     * stops the current page, clears all cameras and puts channel i into window i. Unknown ids
     * leave gaps: for ids [5, 99, 7] with 99 unknown, only windows 0 and 2 are filled.
     */
    public void playChannels(List<Integer> channelIds) {
        stopPlaybackAndStartPreView(mPlaybackIndex, false);
        mPlayWindow.stopCurPageAsync();
        mPlayWindow.clearCameras();

        for (int i = 0; i < channelIds.size(); i++) {
            Channel channel = ChannelManager.instance().getChannelByID(channelIds.get(i));
            
            if (channel == null) {
                continue;
            }
            
            DirectRTCamera camera = transferDirCamera(channel);
            mPlayWindow.addCamera(i, camera);
            
            PreviewWinCell winCell = new PreviewWinCell();
            mPlayWindow.addFlag(i, "winCell", winCell);
        }
        // The page is played once, after every camera has been added, rather than window by
        // window.
        mPlayWindow.playCurPageAsync();
        if (null != mCallback) {
            mCallback.onOpenEvent();
        }
    }

    /**
     * Returns 0 on success, the login error code when no handle could be obtained, or
     * INetSDK.GetLastError after a failed control call. The login is released after the control
     * call whatever its result.
     */
    public int unLock(Device device, String password, int index) {
        LoginHandle lhandle = LoginModule.instance().getLoginHandle(device);
        
        if (lhandle.handle == 0) {
            return lhandle.errorCode;
        }

        NET_CTRL_ACCESS_OPEN unlock = new NET_CTRL_ACCESS_OPEN();
        
        // The window index is sent as the channel and the password goes into szTargetID of the
        // access-open structure.
        unlock.nChannelID = index;
        unlock.szTargetID = password;

        boolean ret = INetSDK.ControlDevice(lhandle.handle,
                254, unlock, 5000);

        LoginManager.instance().release(String.valueOf(device.getId()));

        if (ret) {
            return 0;

        } else {
            return INetSDK.GetLastError();
        }

    }

    /**
     * Returns null for a window that was never given a cell by playChannel or playChannels.
     */
    public PreviewWinCell getPreviewWinCell(int win) {
        return (PreviewWinCell) mPlayWindow.getFlag(win, "winCell");
    }

    /**
     * Maps the player status code to the centre icon: 0 gives PLAYING, 1 gives NORMAL, 3 gives
     * PROGRESS and 4 gives REFRESH. Code 2 and any other value fall back to NORMAL.
     */
    public void setCenterIcon(int index) {
        switch (mPlayWindow.getPlayerStatus(index)) {
        case 0:
            setIconMode(WIN_STATES.PLAYING, index, null);
            break;
        case 1:
            setIconMode(WIN_STATES.NORMAL, index, null);
            break;
        case 3:
            setIconMode(WIN_STATES.PROGRESS, index, null);
            break;
        case 4:
            setIconMode(WIN_STATES.REFRESH, index, null);
            break;
        default:
            setIconMode(WIN_STATES.NORMAL, index, null);
            break;
        }
    }

    /**
     * Resets the icon and stops all three toolbar flashes; showWaitingWindow and
     * showRefreshingWindow do the same with a different icon.
     */
    public void showOpenWindow(int index) {
        setIconMode(WIN_STATES.NORMAL, index, null);

        mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
    }

    /**
     * Resynchronises each toolbar flash with the real state: recording from the window, talking
     * from its PreviewWinCell, and EPTZ from a zoom scale above 1.
     */
    public void showPlayingWindow(int index) {
        setIconMode(WIN_STATES.PLAYING, index, null);

        if (mPlayWindow.isRecording(index)) {
            mPlayWindow.startToolbarBtnFlash(index, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        }

        if (isTalking(index)) {
            mPlayWindow.startToolbarBtnFlash(index, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        }
        
        if (isEPTZing(index)) {
            mPlayWindow.startToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        }
    }

    public void showWaitingWindow(int index) {
        setIconMode(WIN_STATES.PROGRESS, index, null);

        mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
    }

    public void showRefreshingWindow(int index) {
        setIconMode(WIN_STATES.REFRESH, index, null);

        mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
    }
    
    /**
     * Builds the live camera from the channel's device login and its number. A negative number
     * selects a grouped channel: with preview number 4, num -2 gives stream type 7 and channel
     * (2-1)*4 = 4; with any other preview number it gives stream type 10 and channel 16.
     * Non-negative numbers are used as they are, with the stream type taken from the device's
     * preview type.
     */
    private DirectRTCamera transferDirCamera(Channel channel) {
        DirectRTCamera camera = new DirectRTCamera();
        Device device = DeviceManager.instance().getDeviceByChannelID(
                channel.getId());

        camera.loginParam = LoginModule.instance().getLoginParam(device);

        if (channel.getNum() < 0) {
            if (channel.getPreviewNo() == 4) {
                camera.streamType = 7;
                camera.channel = (-channel.getNum() - 1) * 4;
            } else {
                camera.streamType = 10;
                camera.channel = (-channel.getNum() - 1) * 16;
            }

        } else {
            camera.channel = channel.getNum();
            camera.streamType = StreamTypeUtils.getRealPlayType(device.getPreviewType());
        }

        return camera;
    }
    

    // 实时
    public void onRealTimeClick(int backTime) {

        // Acts as a toggle on the selected window. During a replay it goes back to live view;
        // otherwise, if the live stream is playing, it replays the last backTime seconds ending at
        // the stream's current time.
        final int index = mPlayWindow.getSelectedWindowIndex();
        DirectBaseCamera cameraObj = (DirectBaseCamera) mPlayWindow
                .getCamera(index);
        if (null == cameraObj) {
            return;
        }

        // Only the EPTZ flash is cleared before the player switch; the zoom scale itself is left
        // unchanged here.
        if (isEPTZing(index)) {
            mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        }

        if (mIsPlayback) {
            stopPlaybackAndStartPreView(index, true);
        } else {

            // Only a stream that is already playing has a current time to rewind from, so an idle
            // window is left alone.
            if (!mPlayWindow.isStreamPlayed(index)) {
                return ;
            }
            
            // The replay index is reset to -1 when a replay starts; only setPlaybackIndex gives it
            // another value.
            mIsPlayback = true;
            mPlaybackIndex = -1;

            if (null != mCallback) {
                mCallback.onChangeMenuState(true, index);
            }

            Camera playbackCamera = mPlayWindow.getBrotherCamera(index);

            // getCurTime is treated as seconds, since the Date values multiply it by 1000; with
            // backTime 30 and end 1000030, the replay covers 1000000 to 1000030.
            long end = mPlayWindow.getCurTime(index);

            // The first replay for a window creates a playback camera that copies the live
            // camera's login and channel, mapping the live stream type to a playback type. Later
            // replays reuse the existing brother camera, refresh its times and stream type, and
            // register it again.
            if (null == playbackCamera) {
                DirectPBCamera camera = new DirectPBCamera();

                camera.loginParam = cameraObj.loginParam;

                camera.channel = cameraObj.channel;
                camera.streamType = StreamTypeUtils.getPlayBackTypeByRealPlayType(cameraObj.getStreamType());

                camera.beginTime = end - backTime;
                camera.endTime = end;

                Date begin = new Date(camera.beginTime * 1000);
                Date endDate = new Date(end * 1000);

                mPlayWindow.addBrotherCamera(index,
                        BASE_BROTHER_INDEX, camera);

            } else {
                DirectPBCamera camera = (DirectPBCamera) playbackCamera;

                Time startTime = new Time(mPlayWindow.getCurTime(index)
                        - backTime);

                Time endTime = new Time(mPlayWindow.getCurTime(index));
                
                camera.beginTime = mPlayWindow.getCurTime(index)
                        - backTime;
                camera.endTime = mPlayWindow.getCurTime(index);
                camera.streamType = StreamTypeUtils.getPlayBackTypeByRealPlayType(cameraObj.getStreamType());

                mPlayWindow.addBrotherCamera(index,
                        BASE_BROTHER_INDEX, camera);
            }

            // Switches the window to its other player and starts it; stopPlaybackAndStartPreView
            // makes the same pair of calls to return to live view.
            mPlayWindow.switchPlayer(index, true);
            mPlayWindow.playAsync(index);
        }
    }

    
    /**
     * Does nothing unless a replay is active. Otherwise it clears the replay state, notifies the
     * callback, stops snapshotting, and restarts the live player only when isPreview is true. From
     * playChannels the index passed on to the callback can be -1.
     */
    public void stopPlaybackAndStartPreView(int index, boolean isPreview) {

        if (mIsPlayback) {

            if (null != mCallback) {
                mCallback.onChangeMenuState(false, index);
            }
            mIsPlayback = false;
            mPlaybackIndex = -1;
            stopSnapShoting();

            if (isPreview) {
                mPlayWindow.switchPlayer(index, true);
                mPlayWindow.playAsync(index);
            }
        }
    }

    /**
     * Sends a timed PTZ pulse on the pool: a start command with the stop flag false, a 200 ms
     * wait, then the same command with the stop flag true. The method returns as soon as the task
     * is queued; the Future is only logged.
     */
    public void onPTZControl(final int index, final int ptzType, final byte exParam1,
            final byte exParam2) {

        Runnable startPtz = new Runnable() {
            @Override
            public void run() {

                DirectBaseCamera cameraObj = (DirectBaseCamera) mPlayWindow
                        .getCamera(index);
                if (null == cameraObj) {

                    return;
                }

                if (!mPlayWindow.isStreamPlayed(index)) {
                    return;
                }

                LoginHandle lhandle = getLoginHandleByIndex(index);
                if (lhandle == null || lhandle.handle == 0) {
                    return;
                }

                INetSDK.SDKPTZControl(lhandle.handle, cameraObj.channel,
                        ptzType, exParam1, exParam2, (byte) 0, false);

                // The sleep sets how long the movement lasts; if the thread is interrupted, the
                // stop command is sent early.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                INetSDK.SDKPTZControl(lhandle.handle, cameraObj.channel,
                        ptzType, exParam1, exParam2, (byte) 0, true);

                // Each handle obtained through getLoginHandleByIndex is matched by this release
                // after the two commands.
                LoginManager.instance().release(lhandle.deviceId);

            }
        };

        Future<?> startFuture = mExecutorService.submit(startPtz);
        LogHelper.i(TAG, "executorService.submit ret:" + startFuture, null);
    }

    /**
     * Sends one PTZ command with a stop flag chosen by the caller, so the caller must later send
     * the matching stop itself. It checks the same camera, stream and login conditions as the
     * pulse version.
     */
    public void onPTZControl(int index, int ptzType, byte exParam1,
            byte exParam2, boolean bStop) {
        DirectBaseCamera cameraObj = (DirectBaseCamera) mPlayWindow
                .getCamera(index);

        if (null == cameraObj) {
            return;
        }

        if (!mPlayWindow.isStreamPlayed(index)) {
            return;
        }

        LoginHandle lhandle = getLoginHandleByIndex(index);
        if (lhandle == null || lhandle.handle == 0) {
            return;
        }

        INetSDK.SDKPTZControl(lhandle.handle, cameraObj.channel, ptzType,
                exParam1, exParam2, (byte) 0, bStop);

        LoginManager.instance().release(lhandle.deviceId);
    }

    /**
     * Saves the channel ids of all cameras in every page, along with the cells-per-page count, as
     * the single MemoryChannel record, adding it or updating it. When isPull is true and no camera
     * is open, nothing is saved, so the earlier record survives; when isPull is false an empty
     * list is written.
     */
    public void saveAllPlayer(boolean isPull) {
        if (isPull && mPlayWindow.isCameraMapEmpty()) {
            return;
        }

        if (mIsPushEvent) {
            return;
        }

        MemoryChannel memoryChannel = new MemoryChannel();

        memoryChannel.setSplite(mPlayWindow.getPageCellNumber());
        List<Integer> chListId = new ArrayList<Integer>();

        Map<Integer, Camera> cameras = mPlayWindow.getAllCameras();

        for (Integer index : cameras.keySet()) {
            DirectBaseCamera camera = (DirectBaseCamera) cameras.get(index);

            // cameraToChannel comes from the base; a camera with no matching channel is simply
            // left out of the saved list.
            Channel channel = cameraToChannel(camera);
            if (null == channel) {
                continue;
            }
            chListId.add(channel.getId());
        }

        memoryChannel.setChannelIds(chListId);

        if (MemoryChannelManager.instance().getMemoryChannel() == null) {

            MemoryChannelManager.instance().addMemoryChannel(memoryChannel);

        } else {

            MemoryChannelManager.instance().upDateMemoryChannel(memoryChannel);
        }
    }

    /**
     * Collects channel ids the same way and stores them under key in the "PUSH_MEM" preferences as
     * Base64 of a Java-serialized list. When b is true and no camera is open, an empty string is
     * stored, which getPlayer treats as absent. When the list ends up empty in any other case,
     * nothing is written and the old value stays.
     */
    public void savePlayers(Context context, String key, boolean b) {

        SharedPreferences settings = context.getSharedPreferences("PUSH_MEM",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (b && mPlayWindow.isCameraMapEmpty()) {
            editor.putString(key, "");
            editor.commit();

            return;
        }

        List<Integer> chListId = new ArrayList<Integer>();

        Map<Integer, Camera> cameras = mPlayWindow.getAllCameras();

        for (Integer index : cameras.keySet()) {
            DirectBaseCamera camera = (DirectBaseCamera) cameras.get(index);

            Channel channel = cameraToChannel(camera);
            if (null == channel) {
                continue;
            }
            chListId.add(channel.getId());
        }

        try {
            if (chListId.size() > 0) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bo);
                oos.writeObject(chListId);

                editor.putString(key,
                        new String(Base64.encode(bo.toByteArray())));
                editor.commit();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Reverses savePlayers: it returns null when the key is missing or empty, or when Base64
     * decoding or deserialization fails.
     */
    @SuppressWarnings("unchecked")
    public List<Integer> getPlayer(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("PUSH_MEM",
                Context.MODE_PRIVATE);

        String player = settings.getString(key, null);

        if (null == player || player.length() <= 0) {
            return null;
        }

        byte[] b = Base64.decode(player);
        ByteArrayInputStream bi = new ByteArrayInputStream(b);

        try {
            ObjectInputStream ois = new ObjectInputStream(bi);
            return (List<Integer>) ois.readObject();

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Saving runs before super.closeAll so that the record describes the windows as they were
     * open; the callback hears onCloseAll last.
     */
    public void saveAndcloseAll() {
        saveAllPlayer(true);

        super.closeAll();
        
        if (null != mCallback) {
            mCallback.onCloseAll();
        }
    }

    /**
     * A toggle. With no cameras open, it restores the saved layout by setting the split through
     * onChangeSplit and then calling playChannels. With cameras open, it saves and closes them
     * all. A saved record with no channels only calls onAutoTalkStop(0).
     */
    public void onMemorySwitchClick() {
        if (mPlayWindow.getAllCameras().size() == 0) {
            MemoryChannel memoryChannel = MemoryChannelManager.instance()
                    .getMemoryChannel();
            if (memoryChannel == null) {
                return;
            }
            int devideWindowMode = memoryChannel.getSplite();
            List<Integer> channelIds = memoryChannel.getChannelIds();
            if (channelIds.size() == 0) {
                if (null != mCallback) {
                    mCallback.onAutoTalkStop(0);
                }
                return;
            }
            if (null != mCallback) {
                mCallback.onChangeSplit(devideWindowMode);
            }
            playChannels(channelIds);

        } else {
            saveAndcloseAll();
        }
    }

    /**
     * Returns null for an empty window; the camera's deviceID string must parse as an int, or
     * Integer.parseInt throws.
     */
    private LoginHandle getLoginHandleByIndex(int winIndex) {

        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
                .getCamera(winIndex);

        if (null == camera) {
            return null;
        }
        Device device = DeviceManager.instance().getDeviceByID(
                Integer.parseInt(camera.loginParam.deviceID));
        LoginHandle lhandle = LoginModule.instance().getLoginHandle(device);

        return lhandle;
    }
    
    /**
     * Maps a replay index back to its window, then checks whether that window's position falls
     * inside the current page. With 4 cells per page, page 1 covers positions 4 to 7.
     */
    public boolean checkInCurrentPage(int index) {

        index = getRealIndex(index);
        if (null == mPlayWindow.getCamera(index)) {
            return false;
        }

        int order = mPlayWindow.getWinPosition(index);

        int curpage = mPlayWindow.getCurrentPage();
        int perpage = mPlayWindow.getPageCellNumber();

        if (order >= curpage * perpage && order < (curpage + 1) * perpage) {
            return true;
        }

        return false;
    }
    
    /**
     * When sound is on, closes every audio stream and then plays this window's audio, so only one
     * window is heard at a time.
     */
    public void openAudio(int index) {

        if (mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            mPlayWindow.playAudio(index);
        }
    }

    /**
     * Turns sound off only if it was on, and notifies the callback only when that change happens.
     */
    public void stopAudio() {
        if (mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            mIsSoundOn = false;

            if (null != mCallback) {
                mCallback.onAudioChange(mIsSoundOn);
            }
        }
    }
    
    /**
     * Flips the sound flag. Turning it on plays this window's audio; turning it off leaves all
     * audio closed. The callback hears the new state in both cases.
     */
    public void switchAudio(int index) {
        
        if (null == mPlayWindow) {
            return;
        }
        
        mPlayWindow.closeAllAudio();

        if (mIsSoundOn) {
            mIsSoundOn = false;
        } else {
            mIsSoundOn = true;
            mPlayWindow.playAudio(index);
        }

        if (null != mCallback) {
            mCallback.onAudioChange(mIsSoundOn);
        }
    }
    
    public boolean isPlaying() {
        final int index = mPlayWindow.getSelectedWindowIndex();
        
        return mPlayWindow.isStreamPlayed(index);
    }

    /**
     * True when the selected window has a channel whose preview number is anything other than -1;
     * getChannelByCurWindow comes from the base.
     */
    public boolean isZeroWindow() {
        Channel channel = getChannelByCurWindow();
        
        if (null == channel || channel.getPreviewNo() == -1) {
            return false;
        }
        
        return true;
    }

    public boolean isRecording() {
        final int index = mPlayWindow.getSelectedWindowIndex();

        return mPlayWindow.isRecording(index);
    }
    
    public boolean isTalking(int index) {
        PreviewWinCell cell = getPreviewWinCell(index);
        
        if (null == cell) {
            return false;
        }
        
        return cell.isTalking();
    }
    
    // 是否正在进行电子云台
    public boolean isEPTZing(int index) {
        // EPTZ counts as active only when the digital zoom scale is above 1.0, the same threshold
        // onEZooming uses.
        return mPlayWindow.getScale(index) > 1.0f;
    }
   
    public Device getDevcieByCurWindow() {
        int curIndex = mPlayWindow.getSelectedWindowIndex();

        return getDevcieByWindowIndex(curIndex);
    }

    /**
     * Returns null for an empty window; otherwise it looks up the device by the camera's numeric
     * deviceID.
     */
    public Device getDevcieByWindowIndex(int winIndex) {

        DirectBaseCamera objCamera = (DirectBaseCamera) mPlayWindow
                .getCamera(winIndex);

        if (null == objCamera) {
            return null;
        }

        int nDeviceId = Integer.valueOf(objCamera.loginParam.deviceID);
        Device objDevice = DeviceManager.instance().getDeviceByID(nDeviceId);

        return objDevice;
    }

    /**
     * Checks only the windows on the current page. Each window whose camera belongs to deviceId is
     * reported through onError(105) with "num" set to the window index and "textName" set to a
     * message. A missing channel uses push_chn_not_exist; otherwise the window is stopped and the
     * text reads "<disconnected> - device-channel".
     */
    public void disconnect(int deviceId, Activity activity) {
        int curPage = mPlayWindow.getCurrentPage();
        int perpage = mPlayWindow.getPageCellNumber();

        for (int i = perpage * curPage; i < perpage * (curPage + 1); i++) {

            // Page positions are turned into window indexes through getWinIndex, the reverse of
            // the getWinPosition call in checkInCurrentPage.
            int index = mPlayWindow.getWinIndex(i);

            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
                    .getCamera(index);
            if (null == camera) {
                continue;
            }
            
            if (deviceId == Integer.parseInt(camera.loginParam.deviceID)) {
                
                Channel channel = getChannelByWindowIndex(index);
                if (channel == null) {
                    String text = activity.getString(R.string.push_chn_not_exist);
                    Bundle error = new Bundle();
                    error.putInt("num", index);
                    error.putString("textName", text);
                    if (null != mCallback) {
                        mCallback.onError(105, error);
                    }

                } else {                  
                    mPlayWindow.stopAsync(index);

                    Channel pushCh = channel;
                    Device pushDev = DeviceManager.instance().getDeviceByID(
                            pushCh.getdId());
                    String text = pushDev.getDeviceName() + "-"
                            + pushCh.getName(); // 被动连接设备名字
                    text = activity.getString(R.string.dev_state_disconnected)
                            + " - " + text;

                    Bundle error = new Bundle();
                    error.putInt("num", index);
                    error.putString("textName", text);
                    if (null != mCallback) {
                        mCallback.onError(105, error);
                    }
                }
            }
        }
    }
    
    /**
     * Control_Open opens the device list once, until setShowDevList(false) clears the guard;
     * Control_Reflash is forwarded; any other control type is ignored.
     */
    public void onControlClick(int index, IWindowListener.ControlType controlType) {
        if (controlType == IWindowListener.ControlType.Control_Open) {
           
            if (mIsPushEvent) {
                return;
            }
            
            if (mIsShowDeviceList) {
                return;
            }
            
            mIsShowDeviceList = true;
            if (null != mCallback) {
                mCallback.onOpenDeviceList(index);
            }
            
        } else if (controlType == IWindowListener.ControlType.Control_Reflash) {
            if (null != mCallback) {
                mCallback.onReflash(index);
            }
        }
    }

    /**
     * The base is not called here; code and size are forwarded unchanged, and the log labels size
     * as the type.
     */
    @Override
    public void onPlayerResult(int index, int code, int size) {

        LogHelper.d(TAG, "onPlayerResult:" + index + ",type:" + size, null);

        if (null != mCallback) {
            mCallback.onPlayerResult(index, code, size);
        }
    }

    @Override
    public void onSlippingBegin(IWindowListener.Direction direction) {

        super.onSlippingBegin(direction);

        if (null != mCallback) {
            mCallback.onSlippingBegin(direction);
        }
    }

    @Override
    public void onSlippingEnd(IWindowListener.Direction direction) {

        super.onSlippingEnd(direction);

        if (null != mCallback) {
            mCallback.onSlippingEnd(direction);
        }
    }

    @Override
    public void onPTZZoomBegin(int index) {

        super.onPTZZoomBegin(index);

        if (null != mCallback) {
            mCallback.onPTZZoomBegin(index);
        }
    }

    @Override
    public void onPTZZoomEnd(int index, IWindowListener.ZoomType zoomType) {

        super.onPTZZoomEnd(index, zoomType);

        if (null != mCallback) {
            mCallback.onPTZZoomEnd(index, zoomType);
        }
    }

    @Override
    //切换选中的window
    public void onWindowSelected(int index) {

        super.onWindowSelected(index);

        if (null != mCallback) {
            mCallback.onWindowSelected(index);
        }
    }
    
    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {

        super.onSelectWinIndexChange(newIndex, oldIndex);

        if (null != mCallback) {
            mCallback.onSelectWinIndexChange(newIndex, oldIndex);
        }
    }

    @Override
    public void onRecordStop(int index, int result) {

        super.onRecordStop(index, result);

        if (null != mCallback) {
            mCallback.onRecordStop(index, result);
        }
    }

    /**
     * Move events are forwarded only for windows that hold a camera, but the base still sees every
     * move.
     */
    @Override
    public void onMoveWindowBegin(int index) {

        super.onMoveWindowBegin(index);

        if (mPlayWindow.getCamera(index) == null) {

            return;
        }

        if (null != mCallback) {
            mCallback.onMoveWindowBegin(index);
        }
    }

    @Override
    public void onMovingWindow(int index, float dx, float dy) {

        super.onMovingWindow(index, dx, dy);

        if (mPlayWindow.getCamera(index) == null) {

            return;
        }

        if (null != mCallback) {
            mCallback.onMovingWindow(index, dx, dy);
        }
    }

    /**
     * The callback runs before the base for windows with a camera; the base's result is always the
     * value returned.
     */
    @Override
    public boolean onMoveWindowEnd(int index, float dx, float dy) {

        if (mPlayWindow.getCamera(index) == null) {
            return super.onMoveWindowEnd(index, dx, dy);
        }

        if (null != mCallback) {
            mCallback.onMoveWindowEnd(index, dx, dy);
        }

        return super.onMoveWindowEnd(index, dx, dy);
    }
    
    @Override
    public void onMaximineWindowSize(int cellCount, int width, int height) {

        super.onMaximineWindowSize(cellCount, width, height);

        if (null != mCallback) {
            mCallback.onMaximineWindowSize(cellCount, width, height);
        }
    }

    @Override
    public void onResumeWindowSize(int cellCount, int width, int height) {

        super.onResumeWindowSize(cellCount, width, height);

        if (null != mCallback) {
            mCallback.onResumeWindowSize(cellCount, width, height);
        }
    }

    /**
     * Entirely up to the callback; without one the double-click is reported as not handled, and
     * the base is not consulted.
     */
    @Override
    public boolean onWindowDBClick(int index, int type) {

        if (null != mCallback) {
            return mCallback.onWindowDBClick(index, type);
        }

        return false;
    }

    @Override
    public void onSwapCell(int index, int newIndex) {

        super.onSwapCell(index, newIndex);

        if (null != mCallback) {
            mCallback.onSwapCell(index, newIndex);
        }
    }

    /**
     * Like the double-click, a long press is handled only by the callback and returns false when
     * none is set.
     */
    @Override
    public boolean onWindowLongPressBegin(int index, IWindowListener.Direction dir) {
        if (null != mCallback) {

            return mCallback.onWindowLongPressBegin(index, dir);
        }

        return false;
    }
    
    /**
     * After the base handling, the return to live view is posted to mhandler, with a replay index
     * mapped back to its window by getRealIndex.
     */
    @Override
    public void onPlayFinished(final int index) {
        super.onPlayFinished(index);

        mhandler.post(new Runnable() {
            @Override
            public void run() {
                int realIndex = getRealIndex(index);
                LogHelper.d("playback", "onPlayFinished", null);

                stopPlaybackAndStartPreView(realIndex, true);
            }
        });
    }

    /**
     * Forwarded to the callback only; the base is not called for split changes.
     */
    @Override
    public void onSplitNumber(int number, int page, int width, int height) {

        if (null != mCallback) {
            mCallback.onSplitNumber(number, page, width, height);
        }
    }

    /**
     * Ignored unless the selected window is playing, since isPlaying checks the selected window.
     * The EPTZ flash turns on for a scale above 1 and off at 1 or below.
     */
    @Override
    public void onEZooming(int winIndex, float scale) {
        if (!isPlaying()) {
            return;
        }

        if (scale <= 1) {
            mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.startToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        }
    }

    @Override
    public void onEZoomEnd(int winIndex) {

        super.onEZoomEnd(winIndex);
    }
    
    /**
     * Handles two SDK message types, 12291 and 12299, by passing the handle to onAutoTalkStop or
     * onAutoTalkFalid and returning true. Any other type returns false.
     */
    @Override
    public boolean invoke(int msgType, long handle, Object msg, String msgParam, int param1) 
    {
        // 自动对讲监听消息处理
        if (msgType == 12291) {
            if (null != mCallback) {
                mCallback.onAutoTalkStop(handle);
            }
            
            return true;
            
        } else if (msgType == 12299){
            
            if (null != mCallback) {
                mCallback.onAutoTalkFalid(handle);
            }
            return true;
            
        } 
        
        return false;
    }
    
    /**
     * Strips the replay offset from an index: 10002 becomes 2, while an index below 10000 is
     * returned unchanged.
     */
    public int getRealIndex(int index){
        if(index>=BASE_BROTHER_INDEX){
            index = index - BASE_BROTHER_INDEX;
        }
        
        return index;
    }
}
