package com.mm.android.direct.preview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.color.ColorModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback
                                                                 ,ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,
                                                                 FavoriteListAdapter.PlayGroupCallBack
{
    private View mContralView;
    private LinearLayout mHorCloudFunctionyout;
    private Animation mShowHorMenuAnimation;
    private Animation mHideHorMenuAnimation;
    private RelativeLayout mWidthScreenMenu;
    private PlayWindow mPlayWindow;
    private Activity mActivity;
    private LivePreviewManager mPreviewManager;
    private boolean mIsPortrait = true;
    private RelativeLayout mPlayWindowParent;
    private ImageView mHomeHome, mMenuHorHome;
    private ImageView mMenuPlayback, mMenuHorPlayback;
    private ImageView mMenuAlarm, mMenuHorAlarm;
    private ImageView mMenuStream;
    private ImageView mMenuCloud;
    private ImageView mMenuFishEye;
    private ImageView mMenuHorCloud;
    private ImageView mMenuHorFishEye;
    private ImageView mMenuColor;
    private ImageView mMenuFlashLight;
    private ImageView mMenuUnlock;
    private View mMenuSecondStream, mMenuSecondCloud;
    private PopupWindow mPTZView;
    private ImageView mCurrentMenuView;
    public static LivePreviewFragment instance;
    private boolean mIsTalking = false;
    //防止重复打开对讲列表
    private boolean mIsOpenDialog = false;
    private boolean mIsOpenAudio = false;
    private boolean mbHideHorMenu = false;
    private boolean mIsCloudMode = false;
    private boolean mIsFishMode = false;
    private boolean mIsMaxWhenPTZ = false;
    private boolean mIsBecomeMaxOrMin = false;
    private int mPTZStep = 5;
    private int mTalkDeviceId = -1;
    private int mShowSecond = 0;
    private Thread mHideMenuThread;
    private boolean mIsVTOPushEvent = false; // 是否收到呼叫事件,收到后开门球才显示
    private String mTarget = null; // 主index
    private String  mCallID = null;
    
    private void changleMenuState(boolean isPlaybackPage, int windowIndex)
    {
        int currentWindowIndex = mPlayWindow.getSelectedWindowIndex();
        if (isPlaybackPage)
        {
            mHomeHome.setSelected(false);
            mMenuHorHome.setSelected(false);

            mMenuPlayback.setSelected(true);
            mMenuHorPlayback.setSelected(true);
            if (mPreviewManager.getPlaybackIndex() == windowIndex && currentWindowIndex == windowIndex)
            {
                UIUtility.setEnabled(mMenuPlayback, true);
                UIUtility.setEnabled(mMenuStream, false);
                UIUtility.setEnabled(mMenuAlarm, false);
                UIUtility.setEnabled(mMenuHorAlarm, false);
                UIUtility.setEnabled(mMenuCloud, false);
                UIUtility.setEnabled(mMenuHorCloud, false);
                UIUtility.setEnabled(mMenuFishEye, false);
                UIUtility.setEnabled(mMenuHorFishEye, false);
                UIUtility.setEnabled(mMenuColor, false);
                UIUtility.setEnabled(mMenuFlashLight, false);
            }
            else
            {
                UIUtility.setEnabled(mMenuStream, true);
                UIUtility.setEnabled(mMenuAlarm, true);
                UIUtility.setEnabled(mMenuHorAlarm, true);
                UIUtility.setEnabled(mMenuCloud, true);
                UIUtility.setEnabled(mMenuHorCloud, true);
                UIUtility.setEnabled(mMenuFishEye, true);
                UIUtility.setEnabled(mMenuHorFishEye, true);
                UIUtility.setEnabled(mMenuColor, true);
                UIUtility.setEnabled(mMenuFlashLight, true);
            }
        }
        else
        {
            mHomeHome.setSelected(true);
            mMenuHorHome.setSelected(true);

            mMenuPlayback.setSelected(false);
            mMenuHorPlayback.setSelected(false);

            UIUtility.setEnabled(mMenuStream, true);
            UIUtility.setEnabled(mMenuAlarm, true);
            UIUtility.setEnabled(mMenuHorAlarm, true);
            UIUtility.setEnabled(mMenuCloud, true);
            UIUtility.setEnabled(mMenuHorCloud, true);
            UIUtility.setEnabled(mMenuFishEye, true);
            UIUtility.setEnabled(mMenuHorFishEye, true);
            UIUtility.setEnabled(mMenuColor, true);
            UIUtility.setEnabled(mMenuFlashLight, true);
        }
    }
    
    private void controlPTZ(IWindowListener.Direction direction, boolean bDown)
    {
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        switch (direction)
        {
            case Left:
                // The second argument is the PTZ command code. Straight moves use 0 up, 1 down, 2
                // left and 3 right, with the step only in the fourth argument. Diagonals use 32 to
                // 35 and pass mPTZStep in both speed arguments. The step is cast to a byte, so
                // values above 127 wrap around.
                mPreviewManager.onPTZControl(windowIndex, 2, (byte)0, (byte)mPTZStep, bDown);
                break;
            case Right:
                mPreviewManager.onPTZControl(windowIndex, 3, (byte)0, (byte)mPTZStep, bDown);
                break;
            case Up:
                mPreviewManager.onPTZControl(windowIndex, 0, (byte)0, (byte)mPTZStep, bDown);
                break;
            case Down:
                mPreviewManager.onPTZControl(windowIndex, 1, (byte)0, (byte)mPTZStep, bDown);
                break;
            case Left_up:
                mPreviewManager.onPTZControl(windowIndex, 32, (byte)mPTZStep, (byte)mPTZStep, bDown);
                break;
            case Left_down:
                mPreviewManager.onPTZControl(windowIndex, 34, (byte)mPTZStep, (byte)mPTZStep, bDown);
                break;
            case Right_up:
                mPreviewManager.onPTZControl(windowIndex, 33, (byte)mPTZStep, (byte)mPTZStep, bDown);
                break;
            case Right_down:
                mPreviewManager.onPTZControl(windowIndex, 35, (byte)mPTZStep, (byte)mPTZStep, bDown);
                break;

            default:
                break;
        }
    }
    
    private void exitCloudMode(boolean isClearSecondPanel)
    {
        if (mIsCloudMode)
        {
            clearCloudView();
            int widnowindex = mPlayWindow.getSelectedWindowIndex();
            mPlayWindow.disablePTZ(widnowindex);
            mPlayWindow.disableEZoom(widnowindex);
           
            if (isClearSecondPanel)
            {
                if (!mIsMaxWhenPTZ)
                {
                    // mIsBecomeMaxOrMin marks the next resize as caused by this mode change. The
                    // window is restored only when PTZ or fish-eye mode itself maximised it; a
                    // page already showing one cell (mIsMaxWhenPTZ) is left as is.
                    mIsBecomeMaxOrMin = true;
                    mPlayWindow.resumeWindow(widnowindex);
                }
            }
            mIsCloudMode = false;
        }
    }
    
    private void exitFishEyeMode(boolean isClearSecondPanel)
    {
        if (mIsFishMode)
        {
            int widnowindex = mPlayWindow.getSelectedWindowIndex();
            mPlayWindow.disableFishEye(widnowindex);
            mPlayWindow.disableEZoom(widnowindex);
            mMenuFishEye.setSelected(false);
            mMenuHorFishEye.setSelected(false);
            
            if (isClearSecondPanel)
            {
                if (!mIsMaxWhenPTZ)
                {
                    mIsBecomeMaxOrMin = true;
                    mPlayWindow.resumeWindow(widnowindex);
                }
            }
            mIsFishMode = false;
        }
    }
    
    private void clearSecondPanel(boolean isCommonMode)
    {
        clearPreMenuIcon();
        exitCloudMode(isCommonMode);
        exitFishEyeMode(isCommonMode);
    }
    
    private void clearCloudView()
    {
        if (mIsCloudMode)
        {
            removeControlView();
            if (mPTZView.isShowing())
            {
                mPTZView.dismiss();
            }
            if (!mIsPortrait)
            {
                clearHorCloudPanel();
            }
        }
    }
    
    private void removeControlView()
    {
        // The tag records whether mContralView is currently attached to mPlayWindowParent, so the
        // view is never removed twice. The tag must be set to a Boolean before this runs, or the
        // unboxing fails.
        if ((Boolean) mContralView.getTag())
        {
            mPlayWindowParent.removeView(mContralView);
            mContralView.setTag(false);
        }
    }
    
    private void clearHorCloudPanel()
    {
        mMenuHorCloud.setSelected(false);
        Animation hideVerAnim= AnimationUtils.loadAnimation(mActivity, R.anim.top_to_bottom);
        startHideHorMenu();
        mHorCloudFunctionyout.setVisibility(View.GONE);
        mHorCloudFunctionyout.startAnimation(hideVerAnim);
        removeControlView();
    }
    
    private class HideHorMenuThread extends Thread
    {
        @Override
        public void run()
        {
            // The loop runs while mbHideHorMenu is true and counts seconds in mShowSecond. The
            // wide-screen menu is hidden only when the count reaches exactly 5, so resetting
            // mShowSecond to 0 (resetHideHorMenu) restarts the countdown. Once past 5 the thread
            // keeps counting without hiding again until it is reset.
            while (mbHideHorMenu)
            {
                mShowSecond++;
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if (mShowSecond == 5)
                {
                   // View changes must run on the UI thread, so the hide is posted to mHandler
                   // rather than done from this worker thread. Orientation is checked again
                   // because it may have changed during the wait.
                   mHandler.post(new Runnable()
                   {
                    
                    @Override
                    public void run()
                    {
                        if (!mIsPortrait){
                            mWidthScreenMenu.setVisibility(View.GONE);
                            mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
                        }
                    }
                });
                    
                }
            }
        }
    }
    
    private void startHideHorMenu()
    {
        if (!mIsPortrait){
            mShowSecond = 0;
            mbHideHorMenu = true;
            // A single worker thread is reused: a new one starts only when none is recorded.
            // stopHideHorMenu clears the flag and drops the reference, so the old loop ends after
            // its current sleep and the next start creates a fresh thread.
            if (mHideMenuThread == null)
            {
                mHideMenuThread = new HideHorMenuThread();
                mHideMenuThread.start();
            }
        }
    }
    
    private void stopHideHorMenu()
    {
        if (!mIsPortrait){
            mbHideHorMenu = false;
            mShowSecond = 0;
            mWidthScreenMenu.clearAnimation();
            mHideMenuThread = null;
        }
    }
    
    private void resetHideHorMenu()
    {
        if (!mIsPortrait){
            mHideHorMenuAnimation.reset();
            mShowSecond = 0;
        }
    }

    /**
     *@param splitIndex
     *          每页的窗口数
     *@param pageIndex
     *          当前图像窗口所在分页的索引
     */
    public void initWindowComponent(int splitIndex, int pageIndex)
    {
        // Window slots for the page are a half-open range [splitIndex*pageIndex,
        // splitIndex*(pageIndex+1)); e.g. 4 windows per page on page 2 covers 8..11. The loop maps
        // each slot through getWinIndex, so the slot number and the window index need not match.
        int startWinIndex = splitIndex * pageIndex;
        int endWinIndex = splitIndex * (pageIndex + 1);
        // Audio follows the selected window, not each window on the page, so it is opened once,
        // before the loop.
        mPreviewManager.openAudio(mPlayWindow.getSelectedWindowIndex());
        for (int i = startWinIndex; i < endWinIndex; ++i)
        {
            int windowIndex = mPlayWindow.getWinIndex(i);
            if (mPlayWindow.getCamera(windowIndex) != null)
            {
                // Player status 0 shows the playing view, 1 and 4 show refreshing, 3 shows
                // waiting, and any other value falls back to the open view, the same as a window
                // with no camera.
                switch (mPlayWindow.getPlayerStatus(windowIndex))
                {
                    case 0:
                        mPreviewManager.showPlayingWindow(windowIndex);
                        break;
                    case 1:
                    case 4:
                        mPreviewManager.showRefreshingWindow(windowIndex);
                        break;
                    case 3:
                        mPreviewManager.showWaitingWindow(windowIndex);
                        break;
                    default:
                        mPreviewManager.showOpenWindow(windowIndex);
                        break;
                }
            }
            else
            {
                mPreviewManager.showOpenWindow(windowIndex);
            }
        }
    }
    
    /**
     * 判断是否显示VTO功能
     * 
     * @return
     */
    private boolean isShowVTOFun()
    {
        // VTO features need both the OEM switch set to the exact string "true" and a call event
        // already received.
        return (OEMConfig.instance().getEnableVTO().equals("true") && mIsVTOPushEvent);
    }
    
    /**
     * 解锁查看是不是vto
     * 
     * @param windowIndex
     */
    private void checkUnlockAbility(int windowIndex)
    {
        // Only the selected window drives the unlock button, so events from other windows are
        // ignored.
        if (windowIndex != mPlayWindow.getSelectedWindowIndex())
        {
            return;
        }
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
        if (camera == null)
        {
            UIUtility.setEnabled(mMenuUnlock, false);
            return;
        }
        Channel channelObj = null;
        try
        {
            // The device ID is stored as a string and parsed here. If parsing fails, the button
            // keeps its previous state.
            channelObj = ChannelManager.instance().getChannelByDIDAndNum(Integer.valueOf(camera.loginParam.deviceID),
                camera.channel);
            if (channelObj == null)
            {
                UIUtility.setEnabled(mMenuUnlock, false);
                return;
            }
            if (channelObj.isVTO())
            {
                UIUtility.setEnabled(mMenuUnlock, true);
            }
            else
            {
                UIUtility.setEnabled(mMenuUnlock, false);
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 录像点击事件
     */
    private void onRecordClick()
    {
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        // A window whose stream is not playing takes the stop path even when it is not recording,
        // so recording only starts on a playing stream.
        if (mPlayWindow.isRecording(windowIndex) || !mPlayWindow.isStreamPlayed(windowIndex))
        {
            if (mPlayWindow.getFlag(windowIndex, "startTime") != null)
            {
                // A stop request within 1000 ms of the recorded start is dropped, so a quick
                // double tap cannot start and stop a recording at once. With no "startTime" flag
                // set, the stop goes ahead at once.
                long time = (Long) mPlayWindow.getFlag(windowIndex, "startTime");
                if (System.currentTimeMillis() - time < 1000)
                {
                    return;
                }
            }
            mPreviewManager.stopRecord(windowIndex, 2);
        }
        else
        {
            String path = SDCardUtil.getSDCardPath() + "/snapshot/video/";
            mPreviewManager.startRecord(windowIndex, path, 2);
            long startTime = System.currentTimeMillis();
            // The start time is stored per window, so the debounce above applies to each window
            // separately.
            mPlayWindow.addFlag(windowIndex, "startTime", startTime);
        }
    }
    
    /**
     * 语音对讲点击事件
     */
    private void onTalkClick(View view)
    {
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        if (mIsTalking)
        {
            showProgressDialog(R.string.common_msg_wait, false);
            stopTalk(true);
        }
        else
        {
            if (!mPreviewManager.isPlaying())
            {
                return;
            }
            showProgressDialog(R.string.common_msg_wait, false);
            // Live audio is stopped before talk starts. onAudioClick sets mIsOpenAudio after
            // stopping talk, so audio can come back once talk ends.
            mPreviewManager.stopAudio();
            Device device = mPreviewManager.getDevcieByCurWindow();
            Channel channel = mPreviewManager.getChannelByCurWindow();
            IN_StartTalkParam talkParam = new IN_StartTalkParam();
            talkParam.mIndex = windowIndex;
            talkParam.mLoginDevice = device;
            if (isShowVTOFun())
            {
                talkParam.mIsVTO = true;
                if (mCallID != null)
                {
                    // The call ID is converted to a UTF-8 byte array with 128 as the length
                    // argument. It is sent only when a call event supplied one.
                    talkParam.mCallID = StringUtility.StringToByteArray(mCallID, "UTF-8", 128);
                }
                // 如果设备有vto 通道数大于一并且点击的通道是vto 就是主子连接
                if (device.isHasVTO() && device.getChannelCount() > 1 && channel.isVTO())
                {
                    talkParam.mTalkWithChannel = true;
                    talkParam.mTargetID = mTarget; // 主连接传主序号
                }
                else
                {
                    talkParam.mTalkWithChannel = false;
                }
                talkParam.mCallStateCallBack = this;
            }
            else
            {
                talkParam.mIsVTO = false;
                talkParam.mTalkWithChannel = false;
            }
            TalkModule.instance().startTalk(talkParam);
        }
    }
    
    private void stopTalk(boolean isDisConnect){
        if (mIsTalking)
        {
            IN_StopTalkParam param = new IN_StopTalkParam();
            param.mTargetID = mTarget;
            if (isShowVTOFun())
            {
                param.mIsDisConnect = isDisConnect;
                if (mCallID != null)
                {
                    param.mCallId = StringUtility.StringToByteArray(mCallID, "UTF-8", 128);
                }
                param.mIsVTO = true;
            }
            TalkModule.instance().stopTalk(param);
        }
    }
    
    /**
     * 语音对讲长按事件，打开列表
     */
    private void onLongTalkClick()
    {
        // mIsOpenDialog keeps a second long press from opening the list twice. It must be cleared
        // when the result for request 122 comes back.
        if (!mIsOpenDialog)
        {
            Intent talkIntent = new Intent();
            talkIntent.putExtra("talkId", mTalkDeviceId);
            talkIntent.setClass(mActivity, DeviceTalkActivity.class);
            startActivityForResult(talkIntent, 122);
            mIsOpenDialog = true;
        }
    }
    
    /**
     * 开锁按钮点击事件
     */
    private void onUnlockClick()
    {
        // The unlock call runs off the UI thread. The toasts in the early returns are called from
        // this worker thread, while the result toast is posted back with runOnUiThread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
                if (camera == null)
                {
                    showToast(R.string.open_door_failed);
                    return;
                }
                Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(camera.loginParam.deviceID));
                if (device == null)
                {
                    showToast(R.string.open_door_failed);
                    return;
                }
                String channel = null;
                // A channel number is sent only for multi-channel VTO devices; otherwise it is
                // null. A return value of 0 means success.
                if (device.isHasVTO() && device.getChannelCount() > 1)
                {
                    channel = String.valueOf(camera.channel);
                }
                final int ret = mPreviewManager.unLock(device, channel, 0);
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (ret == 0)
                        {
                            showToast(R.string.open_door_success);
                        }
                        else
                        {
                            showToast(R.string.open_door_failed);
                        }
                    }
                });
            }
        }).start();
    }
    
    private void onAudioClick()
    {
        if (mIsTalking)
        {
            stopTalk(true);
            mIsOpenAudio = true;
        }
        else
        {
            mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
        }
    }
    
    private void onStreamClick(View view)
    {
        if (mPreviewManager.isZeroWindow())
        {
            return;
        }
        // Tapping the already-active menu icon closes its panel and returns to the home panel.
        if (mCurrentMenuView == view)
        {
            clearPreMenuIcon();
            showSecondHomePanel();
            return;
        }
        
        if (!mPreviewManager.isPlaying())
        {
            return;
        }
        
        // Any PTZ or fish-eye mode is left before the stream panel opens, so only one second-level
        // panel is active at a time.
        clearSecondPanel(true);
        mCurrentMenuView = (ImageView) view;
        view.setSelected(true);
        mMenuSecondStream.setVisibility(View.VISIBLE);
        mMenuSecondStream.startAnimation(mShowHorMenuAnimation);
    }
    
    private void onFishEyeClick(View view)
    {
        if (mPreviewManager.isZeroWindow())
        {
            return;
        }
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        if (view.isSelected())
        {
            clearPreMenuIcon();
            showSecondHomePanel();
            exitFishEyeMode(true);
            return;
        }
        if (!mPlayWindow.isStreamPlayed(windowIndex))
        {
            return;
        }
        // If enabling fish-eye fails, the current panels and modes are left untouched.
        boolean isEnableFishEye = mPlayWindow.enableFishEye(windowIndex);
        if (!isEnableFishEye)
        {
            return;
        }
        // false here keeps the window size, because fish-eye sets its own maximise state right
        // after.
        clearSecondPanel(false);
        showSecondHomePanel();
        mPlayWindow.setIdentity(windowIndex);
        mPlayWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
        mPlayWindow.disableEZoom(windowIndex);
        mIsFishMode = true;
        // In a single-cell layout the window is already full size, so it is not maximised, and
        // leaving the mode will not restore it.
        if (mPlayWindow.getPageCellNumber() == 1)
        {
            mIsMaxWhenPTZ = true;
        }
        else
        {
            mIsMaxWhenPTZ = false;
            mIsBecomeMaxOrMin = true;
            mPlayWindow.maximizeWindow(windowIndex);
        }
        view.setSelected(true);
        mCurrentMenuView = (ImageView) view;
    }

    private void onPorCloudClick(View view)
    {
        if (mPreviewManager.isZeroWindow())
        {
            return;
        }
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        if (mCurrentMenuView == view)
        {
            clearSecondPanel(true);
            showSecondHomePanel();
            return;
        }
        if (!mPlayWindow.isStreamPlayed(windowIndex))
        {
            return;
        }
        clearPreMenuIcon();
        // Fish-eye is left without restoring the window, since PTZ mode sizes it again below.
        exitFishEyeMode(false);
        mPlayWindow.setIdentity(windowIndex);
        mPlayWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
        mPlayWindow.disableEZoom(windowIndex);
        mPlayWindow.enablePTZ(windowIndex);
        mIsCloudMode = true;
        if (mPlayWindow.getPageCellNumber() == 1)
        {
            mIsMaxWhenPTZ = true;
        }
        else
        {
            mIsMaxWhenPTZ = false;
            mIsBecomeMaxOrMin = true;
            mPlayWindow.maximizeWindow(windowIndex);
        }
        view.setSelected(true);
        mHomeHome.setSelected(false);
        mCurrentMenuView = (ImageView) view;
        mMenuSecondCloud.setVisibility(View.VISIBLE);
        mMenuSecondCloud.startAnimation(mShowHorMenuAnimation);
    }
    
    private void onHorCloudClick(View view)
    {
        // The landscape home panel is cleared before any other check, even when the click does
        // nothing else.
        clearHorHomePanel();
        if (mPreviewManager.isZeroWindow())
        {
            return;
        }
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        if (view.isSelected())
        {
            clearHorCloudPanel();
            exitCloudMode(true);
            showSecondHorHomePanel();
            return;
        }
        if (!mPreviewManager.isPlaying())
        {
            return;
        }
        exitFishEyeMode(false);
        mPlayWindow.setIdentity(windowIndex);
        mPlayWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
        mPlayWindow.disableEZoom(windowIndex);
        mPlayWindow.enablePTZ(windowIndex);
        mIsCloudMode = true;
        if (mPlayWindow.getPageCellNumber() == 1)
        {
            mIsMaxWhenPTZ = true;
        }
        else
        {
            mIsMaxWhenPTZ = false;
            mIsBecomeMaxOrMin = true;
            mPlayWindow.maximizeWindow(windowIndex);
        }
        view.setSelected(true);
        Animation showVerAnim= AnimationUtils.loadAnimation(mActivity, R.anim.bottom_to_top);
        // The auto-hide timer is stopped while the landscape PTZ panel is open. clearHorCloudPanel
        // starts it again.
        stopHideHorMenu();
        mHorCloudFunctionyout.setVisibility(View.VISIBLE);
        mHorCloudFunctionyout.startAnimation(showVerAnim);
    }
}
