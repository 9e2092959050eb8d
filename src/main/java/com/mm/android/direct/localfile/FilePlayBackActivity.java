/*
 * Plays one local recording file in a single play window, with all playback work handed to
 * FilePlayManager. There are two sets of controls, one for portrait and one for landscape, and
 * both are always updated together. onCreate runs initData, initViewElement and startPlay in that
 * order. The start result and later player results go to mHandler as messages, while the
 * FilePlayCallback methods fill in the file time and the current play time on the UI thread.
 * Dragging either seek bar shows a time bubble and seeks when released. In landscape, a counting
 * thread slides the landscape menu away after five idle seconds.
 */
package com.mm.android.direct.localfile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

public class FilePlayBackActivity extends BaseActivity implements View.OnClickListener, FilePlayCallback, DVRSeekBar.OnDVRSeekBarChangeListener
{
    /**
     * Message codes for mHandler. They are sent by postHandle after startPlay or onPlayerResult,
     * and they differ from the hide-bar code 200.
     */
    private static final int MESSAGE_PLAY_SUCCESS = 102;
    
    private static final int MESSAGE_PLAY_FAILD = 103;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Static flag, so it is shared with every PlayWindow. It is cleared before super.onCreate
        // and before setContentView inflates this activity's window.
        PlayWindow.isDoorMode = false;
        super.onCreate(savedInstanceState);
        
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        UIUtility.checkInit(this);
        
        setContentView(R.layout.file_playback);
        
        // Order matters. initData creates mManager, initViewElement hands mManager to the
        // PlayWindow, and startPlay needs both of them.
        initData();
        
        initViewElement();
        
        startPlay();
    }
    
    ///---------- 销毁对象，退出activity---------------///
    protected void onDestroy()
    {
        // Both seek bars are released and nulled before the activity is torn down.
        if (mSeekBar != null)
        {
            mSeekBar.unInit();
            mSeekBar = null;
        }
        
        if (mSeekBarHor != null)
        {
            mSeekBarHor.unInit();
            mSeekBarHor = null;
        }
        
        // Detaching the listener stops the PlayWindow from forwarding window events to the manager
        // after destruction.
        if (mPlayWindow != null)
        {
            mPlayWindow.setWindowListener(null);
        }
        
        // exit() has already called unInit and set mIsExited, so this guard keeps the manager from
        // being uninitialised a second time when leaving through a back button.
        if (!mIsExited && mManager != null)
        {
            mIsExited = true;
            mManager.unInit();
        }
        
        super.onDestroy();
    }
    
    protected void onStop()
    {
        
        super.onStop();
    }
    
    /**
     * The back key goes through exit() so it does the same teardown as the title back image, and
     * returning true consumes the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            exit();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
        
    }
    
    //Configuration.ORIENTATION_LANDSCAPE横屏
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Fish mode is left and the hide countdown stopped before the orientation flag changes.
        // stopHide still sees the old orientation, so rotating away from landscape ends the
        // countdown. Orientations other than landscape and portrait leave mIsPortrait as it was.
        mManager.exitFishMode(false);
        stopHide();
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mIsPortrait = false;
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mIsPortrait = true;
        }
        
        setConfiguration();
    }
    
    private void initData()
    {
        mManager = new FilePlayManager();
        mManager.setCallBack(this);
        
        // The capture mode is read once from the "dss_config" preferences, defaulting to 0, and is
        // passed to every capture click.
        SharedPreferences sp = getSharedPreferences("dss_config", 0);
        mCaptureMode = sp.getInt("captureMode", 0);
        
        // Sound resource given to the manager for snapshots.
        MusicTool captureMusicTool = new MusicTool(this);
        captureMusicTool.SetRes(0, R.raw.capture);
        mManager.setCaptureMusicTool(captureMusicTool);
        
        //当前屏幕
        Display display = this.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        
        // A square or tall display counts as portrait. For example, 720x1280 gives portrait and
        // 1280x720 gives landscape.
        if (width <= height)
        {
            mIsPortrait = true;
        }
        else
        {
            mIsPortrait = false;
        }
        
        Intent intent = getIntent();
        
        // When the "fileName" extra is absent, mFilePath stays null and startPlay falls back to
        // the path of the intent's data URI.
        mFilePath = intent.getStringExtra("fileName");
        mToolBarText = intent.getStringExtra("name");
        
        // The slide-out animation hides the landscape menu. Its end listener hides the menu and
        // stops the countdown only if the screen is still landscape.
        mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_to_bottom);
        mAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            
            @Override
            public void onAnimationStart(Animation animation)
            {   
            
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {   
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
                if(!mIsPortrait)
                {
                    mTwoMenuHor.setVisibility(View.GONE);
                    stopHide();
                }
                
            }
        });
    }
    
    /**
     * setPlayWindowLayout runs here and again inside setConfiguration. setConfiguration also sets
     * the fullscreen flag and chooses which control panel is visible.
     */
    private void initViewElement()
    {
        initTitle();
        // 实例化PlayWindow
        initPlayWindow();
        initMenu();
        initControlPanel();
        setPlayWindowLayout();
        setConfiguration();
    }
    
    private void initTitle()
    {
        mRootView = (RelativeLayout) findViewById(R.id.file_playBackRoot);
        
        mTitleLayout = (RelativeLayout) findViewById(R.id.file_playback_title);
        mTitleLayout.setVisibility(View.VISIBLE);
        ImageView mBackImage = (ImageView) findViewById(R.id.title_left_image);
        mBackImage.setBackgroundResource(R.drawable.title_btn_back);
        mBackImage.setOnClickListener(this);
        
        TextView tv_center = (TextView) findViewById(R.id.title_center);
        // The title shows the first entry of the string array.
        String[] array = getResources().getStringArray(R.array.push_display_type);
        tv_center.setText(array[0]);
    }
    
    private void initPlayWindow()
    {
        mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
        mPlayWindow.init(1, 1, 0);
        mPlayWindow.setWindowListener(mManager);
        mPlayWindow.setPlayerEventListener(mManager);
        // Only one cell exists, so window index 0 is the one selected, and the manager receives
        // both window and player events.
        mPlayWindow.setCellSelected(0);
        
        // 单通道模式
        mPlayWindow.setUIControlMode(0, 1);
        
        mManager.setPlayWindow(mPlayWindow);
        mManager.setType(1);
        
    }
    
    /**
     * Each menu action has a portrait view and a landscape view. onClick handles each id pair in
     * one case.
     */
    private void initMenu()
    {
        mMenuLayut = (LinearLayout) findViewById(R.id.file_playBack_menu);
        
        mMenuSound = (ImageView) findViewById(R.id.file_hor_menusound);
        mMenuSound.setOnClickListener(this);
        
        mMenuCamera = (ImageView) findViewById(R.id.file_hor_menucamera);
        mMenuCamera.setOnClickListener(this);

        mMenuFishEye = (ImageView) findViewById(R.id.file_hor_menufisheye);
        mMenuFishEye.setOnClickListener(this);

        mTwoMenuHor = (RelativeLayout)findViewById(R.id.playback_twomenu_hor);
        
        mMenuSoundHor = (ImageView) findViewById(R.id.file_playback_menusound_hor);
        mMenuSoundHor.setOnClickListener(this);
        
        mMenuCameraHor = (ImageView) findViewById(R.id.file_playback_menucamera_hor);
        mMenuCameraHor.setOnClickListener(this);
        
        mMenuFishEyeHor = (ImageView) findViewById(R.id.file_playBackFishEye_hor);
        mMenuFishEyeHor.setOnClickListener(this);
    }
    
    private void initControlPanel()
    {
        // little screen
        mSeekBarPanel = (RelativeLayout) findViewById(R.id.file_playBack_seekbarPanel);
        
        mSeekBar = (DVRSeekBar) findViewById(R.id.file_playBack_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);
        
        mStartTimeView = (TextView) findViewById(R.id.file_playBack_startTime);
        
        mCurrentTimeView = (TextView) findViewById(R.id.file_playBack_currentTime);
        
        mEndTimeView = (TextView) findViewById(R.id.file_playBack_endTime);
        
        mPlayPauseView = (ImageView) findViewById(R.id.file_playback_play);
        mPlayPauseView.setOnClickListener(this);
        
        mFlowView = (ImageView) findViewById(R.id.file_playback_slow);
        mFlowView.setOnClickListener(this);
        
        mFastView = (ImageView) findViewById(R.id.file_playback_fast);
        mFastView.setOnClickListener(this);
        
        mFrameView = (ImageView) findViewById(R.id.file_playback_frame);
        mFrameView.setOnClickListener(this);
        
        // hor screen
        mFilePlaybackHor = (RelativeLayout)findViewById(R.id.file_playback_hor);
        
        mSeekBarHor = (DVRSeekBar) findViewById(R.id.file_playBackSeekBar_hor);
        mSeekBarHor.setOnSeekBarChangeListener(this);
        
        mStartTimeViewHor = (TextView) findViewById(R.id.file_playBackStartTime_hor);
        mEndTimeViewHor = (TextView) findViewById(R.id.file_playBackEndTime_hor);
        mCurrentTimeViewHor = (TextView) findViewById(R.id.file_playBackCurrentTime_hor);
        
        mPlayPauseViewHor = (ImageView) findViewById(R.id.file_playBackPlay_hor);
        mPlayPauseViewHor.setOnClickListener(this);
        
        mFrameViewHor = (ImageView) findViewById(R.id.file_playBackframe_hor);
        mFrameViewHor.setOnClickListener(this);
        
        mFastViewHor = (ImageView) findViewById(R.id.file_playBackfast_hor);
        mFastViewHor.setOnClickListener(this);
        
        mFlowViewHor = (ImageView) findViewById(R.id.file_playBackslow_hor);
        mFlowViewHor.setOnClickListener(this);
        
        // popwidow
        mPopTimeText = new TextView(getApplicationContext());
        mPopTimeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
        mPopTimeText.setGravity(Gravity.CENTER);
        mPopTimeText.setPadding(0, 0, 0, 20);
        mPopTimeText.setText("00:00:00");
        mPopTimeText.setTextColor(Color.WHITE);
        
        // The popup wraps the text view's size. It is shown, moved and dismissed by the three seek
        // bar listener methods.
        mPopupWindow = new PopupWindow(mPopTimeText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        mPopupWindow.setOutsideTouchable(true);
    }
    
    /**
     * Landscape goes fullscreen and hides the title. Portrait clears fullscreen, then the play
     * window size and panel visibility are redone for the current orientation.
     */
    private void setConfiguration()
    {
        if (mIsPortrait)
        {//竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {//横屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        setPlayWindowLayout();
        getSeekBarAndMenuLayout();
    }
    
    private void setPlayWindowLayout()
    {
        if (mIsPortrait)
        {
            mTitleLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mTitleLayout.setVisibility(View.GONE);
        }
        
        // The display size is read again on every call, so after a rotation it reflects the new
        // orientation.
        Display display = this.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        
        int BAR_HEIGHT = 0;
        // A 60 px reserve applies only to screens smaller than 480x800 in either orientation, such
        // as 320x480. Larger screens reserve nothing.
        if (width < 480 && height < 800 || width < 800 && height < 480)
        {
            BAR_HEIGHT = 60;
        }
        
        int playLayoutHeight = 0;
        if (mIsPortrait)
        {
            // In portrait the window is about square. 720x1280 gives 720x720, while a small
            // 320x480 screen gives 320x260. In landscape it fills the display, so 1280x720 stays
            // 1280x720.
            playLayoutHeight = width - BAR_HEIGHT;
        }
        else
        {
            playLayoutHeight = height;
        }
        
        RelativeLayout.LayoutParams playLayoutParams = new RelativeLayout.LayoutParams(width, playLayoutHeight);
        mPlayWindow.setLayoutParams(playLayoutParams);
    }
    
    /**
     * getHeightScreen shows the portrait menu and seek bar panel, and getWidthScreen shows the
     * landscape layout instead.
     */
    private void getSeekBarAndMenuLayout()
    {
        if (mIsPortrait)
        {
            getHeightScreen();
        }
        else
        {
            getWidthScreen();
        }
    }
    
    private void getWidthScreen()
    {
        mMenuLayut.setVisibility(View.GONE);
        mSeekBarPanel.setVisibility(View.GONE);
        
        mFilePlaybackHor.setVisibility(View.VISIBLE);
    }
    
    private void getHeightScreen()
    {
        mMenuLayut.setVisibility(View.VISIBLE);
        mSeekBarPanel.setVisibility(View.VISIBLE);
        
        mFilePlaybackHor.setVisibility(View.GONE);
    }
    
    // ------------------onCreate完成所需函数----------------------//
    
    protected void startPlay()
    {
        // ret starts at -1, so a path that is never played (no extra, and not a .dav file) falls
        // through to the failure message.
        int ret = -1;
        String path = null;
        
        if (null != mFilePath)
        {
            ret = mManager.playFile(mFilePath);
        }
        else
        {
            // Only .dav files are played from a data URI. Any other extension shows a notice toast
            // and still posts the failure message.
            path = getIntent().getData().getPath();
            
            if (path.endsWith(".dav"))
            {
                // The title becomes the file name without folder or extension. For example,
                // "/sdcard/rec/cam1.dav" gives "cam1".
                mToolBarText = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                ret = mManager.playFile(path);
            }
            else
            {
                Toast toast = Toast.makeText(this, R.string.davplayer_notice, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        
        // A null title becomes empty so the success message always carries a string.
        if (null == mToolBarText)
        {
            mToolBarText = "";
        }
        
        // 处理结果
        if (1 == ret)
        {
            postHandle(0, mToolBarText, MESSAGE_PLAY_SUCCESS);
        }
        else
        {
            postHandle(0, ErrorHelper.getError(ret, this), MESSAGE_PLAY_FAILD);
        }
    }
    
    /**
     * Status 0 is the state in which onPause pauses playback, so the button shows the pause image.
     * Any other status shows the play image on both buttons.
     */
    private void updatePlayBtn(int windowIndex)
    {
        int status = mPlayWindow.getPlayerStatus(windowIndex);
        
        if (0 == status)
        {
            mPlayPauseView.setImageResource(R.drawable.playback_pause_s);
            mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_pause_s);
        }
        else
        {
            mPlayPauseView.setImageResource(R.drawable.playback_play_s);
            mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
        }
    }
    
    /**
     * Unlike updatePlayBtn, only statuses 1 to 4 switch to the play image. An unknown status
     * leaves both icons unchanged.
     */
    private void updatePlayBtnAsync(int status)
    {
        switch (status)
        {
            case 0:
                mPlayPauseView.setImageResource(R.drawable.playback_pause_s);
                mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_pause_s);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                mPlayPauseView.setImageResource(R.drawable.playback_play_s);
                mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
                break;
            default:
                break;
        }
    }
    
    // 更新时间，以及刷新seekbar
    private void updateTime(Time begineTime, Time endTime)
    {
        // 设置时间
        long duration = endTime.toSeconds() - begineTime.toSeconds();
        
        // The duration is in seconds. For example, a 10:00:00 to 10:30:00 file gives a maximum of
        // 1800. The maximums are set on the calling thread and the labels are posted to the UI
        // thread.
        final String sTime = begineTime.toShortString();
        final String eTime = endTime.toShortString();
        
        mSeekBar.setMax(duration);
        mSeekBarHor.setMax(duration);
        
        this.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                mSeekBar.setDVR(false);
                mSeekBarHor.setDVR(false);
                
                mSeekBar.setProgress(0);
                mSeekBarHor.setProgress(0);
                
                mStartTimeView.setText(sTime);
                mStartTimeViewHor.setText(sTime);
                
                mEndTimeView.setText(eTime);
                mEndTimeViewHor.setText(eTime);
                
                // The current-time label starts at the file's start time until the first
                // onPlayerTime arrives.
                mCurrentTimeView.setText(sTime);
                mCurrentTimeViewHor.setText(sTime);
                
                mSeekBar.invalidate();
                mSeekBarHor.invalidate();
            }
        });
    }
    
    private void resetSeekBar()
    {
        // Puts both bars back at 0 and clears the painted range, but keeps the time labels, unlike
        // clearSeekBar.
        mHandler.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                mSeekBar.setProgress(0);
                mSeekBarHor.setProgress(0);
                
                mSeekBar.clear();
                mSeekBarHor.clear();
            }
        });
    }
    
    private void clearSeekBar()
    {
        // Runs through mHandler, so it works from any thread. It wipes the bars and resets all six
        // time labels.
        mHandler.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                mSeekBar.clear();
                mSeekBarHor.clear();
                
                mStartTimeView.setText("00:00:00");
                mStartTimeViewHor.setText("00:00:00");
                
                mEndTimeView.setText("00:00:00");
                mEndTimeViewHor.setText("00:00:00");
                
                mCurrentTimeView.setText("00:00:00");
                mCurrentTimeViewHor.setText("00:00:00");
                
                mSeekBar.invalidate();
                mSeekBarHor.invalidate();
            }
        });
    }
    
    private void updateProgress(final Time time)
    {
        this.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                // Progress is seconds since the file start, cast to int. For example, start
                // 10:00:00 and time 10:05:30 give 330. It reads mBegineTime when the runnable
                // runs, not when it is posted.
                int readSize = (int) (time.toSeconds() - mBegineTime.toSeconds());
                
                ArrayList<ClipRect> readRects = new ArrayList<ClipRect>();
                // One clip from 0 to the current second marks the part already played.
                ClipRect readRect = new ClipRect(0, readSize);
                readRects.add(readRect);
                
                mSeekBar.setClipRects(readRects);
                mSeekBarHor.setClipRects(readRects);
                
                mSeekBar.setProgress(readSize);
                mSeekBarHor.setProgress(readSize);
                
                mCurrentTimeView.setText(time.toShortString());
                mCurrentTimeViewHor.setText(time.toShortString());
            }
        });
    }
    
    /**
     * The listener is detached first so no window events arrive during teardown. mIsExited is set
     * after unInit so onDestroy does not repeat it.
     */
    private void exit()
    {
        if (mPlayWindow != null)
        {
            mPlayWindow.setWindowListener(null);
        }
        stopHide();
        clearSeekBar();
        mManager.unInit();
        mIsExited = true;
        finish();
    }
    
    // ------------------------handle---------------------//
    private int mPopWindowY = 0;
    
    /**
     * Zero until the first seek bar touch measures the thumb drawable.
     */
    private int mThumbWidth = 0;
    
    private int mPopHalfWidth = 40;
    
    /**
     * Seconds counted by the hide thread. Setting it back to 0 restarts the five-second countdown.
     */
    private int mShowSecond = 0;
    
    /**
     * Screen position of the touched seek bar, filled when a drag starts and reused while moving.
     */
    private int[] mLocation = new int[2];
    
    /**
     * True while the user drags, which stops onPlayerTime from moving the bar under the finger.
     */
    private boolean mIsTouchSeekBar = false;
    
    /**
     * Set by exit() or onDestroy so the manager's unInit runs only once across both paths.
     */
    private boolean mIsExited = false;
    
    /**
     * Packs the window index into arg1, the hint into obj and the type into what. mHandler was
     * created on the main thread, so handling happens there.
     */
    private void postHandle(int windowIndex, String hint, int messageType)
    {
        Message msg = mHandler.obtainMessage();
        msg.what = messageType;
        msg.arg1 = windowIndex;
        msg.obj = hint;
        mHandler.sendMessage(msg);
    }
    
    // -------------------------横屏时候 延迟隐藏和显示的功能---------------//
    private boolean mIsPortrait = true; // 默认为竖屏
    
    /**
     * Landscape only. Clearing mIsHideBar ends the thread's loop after its current sleep, and
     * nulling mHideThread lets startHide create a fresh thread.
     */
    private void stopHide()
    {
        if (!mIsPortrait)
        {
            mIsHideBar = false;
            mShowSecond = 0;
            
            mTwoMenuHor.clearAnimation();
            
            mHideThread = null;
        }
    }
    
    /**
     * Any click in landscape shows the menu again and zeroes the counter, so it stays up for
     * another five seconds.
     */
    private void resetHide()
    {
        if (!mIsPortrait)
        {
            if (mTwoMenuHor.getVisibility() == View.GONE)
            {
                mTwoMenuHor.setVisibility(View.VISIBLE);
            }
            mAnimation.reset();
            mShowSecond = 0;
        }
    }
    
    /**
     * A new thread is started only when none is referenced. Otherwise the running loop simply
     * restarts its count from zero.
     */
    private void startHide()
    {
        if (!mIsPortrait)
        {
            mShowSecond = 0;
            mIsHideBar = true;
            if (null == mHideThread)
            {
                mHideThread = new HideControlBarThread();
                mHideThread.start();
            }
        }
    }
    
    /**
     * A tap on the video toggles the landscape menu. A visible menu slides out, and a hidden one
     * is shown and its countdown starts.
     */
    private void showOrHideHorMenuAtSurfaceClick()
    {
        if(!mIsPortrait)
        {
            if (mTwoMenuHor.getVisibility() == View.VISIBLE)
            {
                mTwoMenuHor.startAnimation(mAnimation);
            }
            else
            {
                mTwoMenuHor.setVisibility(View.VISIBLE);
                
                startHide();
        
            }
        }
    }
    
    /**
     * Toolbar index whose flashing is stopped when playback finishes.
     */
    public final static int TOOLBAR_EPTZ_INDEX = 0;
    
    /*******内部类*******/
    // -------------------------5秒后隐藏控制栏------------------------------//
    private class HideControlBarThread extends Thread
    {
        /**
         * The counter rises once per second, and the message is sent only when it equals 5. That
         * is one hide per countdown, after five sleeps. The loop keeps running past 5 until
         * mIsHideBar is cleared.
         */
        @Override
        public void run()
        {
            while (mIsHideBar)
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
                    mHandler.sendEmptyMessage(HideControlBarThread.HIDECONTROLBAR);
                }
            }
        }
        
        /**
         * Shares mHandler with the play result codes 102 and 103.
         */
        private static final int HIDECONTROLBAR = 200;
    }
    
    /*******控制线程完成参数********/
    private boolean mIsHideBar = false;
    
    private HideControlBarThread mHideThread;
    
    private Animation mAnimation;

    /********
     * mRootView---------------->根节点
     * 
     * mStartTimeView---------->开始时间
     * mCurrentTimeView-------->当前进度时间
     * mEndTimeView------------>结束时间
     * mSeekBar---------------->进度条
     * 
     * mPlayPauseView, mFlowView, mFastView, mFrameView--------------->播放，慢放，快进，帧放
     * 
     * mPopupWindow------------>显示当前进度的popupwindow
     * mPopTimeText------------>popupwindow中的textview
     * 
     * mPlayWindow-------------->插放窗口
     * 
     * mTitleLayout------------->title
     * 
     * 横屏时候用到的控件
     * 
     * mFilePlaybackHor---------->横屏整体layout
     * mSeekBarHor--------------->进度条
     * mStartTimeViewHor--------->开始时间
     * mEndTimeViewHor------------>结束时间
     * mCurrentTimeViewHor------------->当前播放进度的时间显示
     * mPlayPauseViewHor, mFlowViewHor, mFastViewHor, mFrameViewHor---------->播放，慢放，快进，帧放
     * 
     * mTwoMenuHor
     ***/
    private RelativeLayout mRootView, mTwoMenuHor;
    
    private LinearLayout mMenuLayut;
    
    private RelativeLayout mSeekBarPanel, mFilePlaybackHor;;
    
    private TextView mStartTimeView, mCurrentTimeView, mEndTimeView;
    
    private ImageView mPlayPauseView, mFlowView, mFastView, mFrameView, mMenuSound, mMenuCamera, mMenuCameraHor, mMenuFishEye, mMenuFishEyeHor,
    
    mMenuSoundHor;
    
    private PopupWindow mPopupWindow;
    
    private TextView mPopTimeText;
    
    private DVRSeekBar mSeekBar;
    
    private PlayWindow mPlayWindow;
    
    private RelativeLayout mTitleLayout;
    
    /**
     * Set by onFileTime. While it is null, the seek bar handlers and onPlayerTime do nothing.
     */
    private Time mBegineTime;
    
    private Time mEndTime;
    
    private FilePlayManager mManager;
    
    private TextView mStartTimeViewHor, mCurrentTimeViewHor, mEndTimeViewHor;
    
    private DVRSeekBar mSeekBarHor;
    
    private ImageView mPlayPauseViewHor, mFrameViewHor, mFastViewHor, mFlowViewHor;
    
    private String mFilePath;
    
    private String mToolBarText;
    
    private int mCaptureMode = 0;
    
    private Handler mHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            // Messages that arrive after the activity starts finishing are dropped.
            if (isFinishing())
            {
                return;
            }
            
            int arg1 = msg.arg1;
            String hint = null;
            switch (msg.what)
            {
                case MESSAGE_PLAY_SUCCESS:
                    hint = (String) msg.obj;
                    // The hint is the title on success, or null when it comes from onPlayerResult.
                    // The button is then refreshed from the real player status.
                    mManager.playSuccess(arg1, hint);
                    updatePlayBtn(arg1);
                    break;
                case MESSAGE_PLAY_FAILD:
                    hint = (String) msg.obj;
                    mManager.playFaild(arg1, hint);
                    clearSeekBar();
                    break;
                case HideControlBarThread.HIDECONTROLBAR:
                    // The hide message is ignored if the device rotated to portrait in the
                    // meantime.
                    if (!mIsPortrait)
                    {
                        mTwoMenuHor.startAnimation(mAnimation);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
        
    };

    @Override
    public void onClick(View v)
    {
        // Runs before the switch, so every click, including the back image, restarts the landscape
        // hide countdown.
        resetHide(); // 重置隐藏
        
        switch (v.getId())
        {
            case R.id.file_hor_menusound:
            case R.id.file_playback_menusound_hor:
                mManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.file_hor_menucamera:
            case R.id.file_playback_menucamera_hor:
                // A fast second tap on capture is ignored.
                if (UIUtility.isFastDoubleClick())
                {
                    return;
                }
                mManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.file_hor_menufisheye:
            case R.id.file_playBackFishEye_hor:
                mManager.onFishEyeClick(mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.file_playback_play:
            case R.id.file_playBackPlay_hor:
                // Every action targets the selected window, which is always index 0 with the
                // single-cell layout.
                mManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.file_playBackfast_hor:
            case R.id.file_playback_fast:
                mManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), true);
                break;
            case R.id.file_playBackslow_hor:
            case R.id.file_playback_slow:
                mManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), false);
                break;
            case R.id.file_playback_frame:
            case R.id.file_playBackframe_hor:
                mManager.playOneFrame(mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.title_left_image:
                exit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisConnect(String devSn, int windowIndex, int msgid)
    {
        
    }

    @Override
    public void onPlayerResult(int windowIndex, int resultCode, int mediaPlayerState)
    {
        
        // If no FileCamera is attached to the window, it is reported as a play failure with the
        // given code.
        FileCamera camera = (FileCamera) mPlayWindow.getCamera(windowIndex);
        if (null == camera)
        {
            postHandle(windowIndex, ErrorHelper.getError(resultCode, this), MESSAGE_PLAY_FAILD);
            return;
        }
        // 录像回访播放的事件，单独响应
        switch (resultCode)
        {
            // Code 1 counts as success only when the player state is 0. Code 1 with any other
            // state is ignored, and every other code is reported as failure.
            case 1:
                if (0 == mediaPlayerState)
                {
                    postHandle(windowIndex, null, MESSAGE_PLAY_SUCCESS);
                }
                break;
            default:
                postHandle(windowIndex, ErrorHelper.getError(resultCode, this), MESSAGE_PLAY_FAILD);
                break;
            
        }
    }

    @Override
    public void onRecordResult(int windowIndex, boolean isSuccess, int recordMsgId)
    {
        
    }

    @Override
    public void onRecordStop(int windowIndex, int reason)
    {
        
    }

    @Override
    public void onPlayFinished(final int winIndex)
    {
        // Nothing is touched once the activity is finishing.
        if (isFinishing())
        {
            return;
        }
        resetSeekBar(); // 归位
        this.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                // Stops and hides window 0, resets the speed icon to 1.0, stops the toolbar flash,
                // corrects the play button, switches the icons to replay mode and leaves fish
                // mode.
                mPlayWindow.stop(0);
                mPlayWindow.hidePlayRander(0);
                
                mManager.upDateSpeedIcon(winIndex, 2, 1.0f);
                
                mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
                // 播放按钮状态修正
                updatePlayBtn(winIndex);
                mManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY, 0, null);
                mManager.exitFishMode(false);
            }
        });
        
    }
    
    @Override
    public void onFileTime(int windowIndex, Time begintime, Time endTime)
    {
        // Storing both times enables seeking and progress updates. updateTime then sizes the bars
        // to the file length.
        mBegineTime = begintime;
        mEndTime = endTime;
        updateTime(begintime, endTime);
    }
    
    @Override
    public void onMoveWindowBegin(int windowIndex)
    {

    }

    @Override
    public boolean onMoveWindowEnd(int windowIndex, float x, float y)
    {
        return false;
    }

    @Override
    public void onMovingWindow(int windowIndex, float x, float y)
    {

    }

    @Override
    public void onOpenDeviceList(int windowIndex)
    {

    }

    @Override
    public void onPageChange(int newPage, int oldPage, int cellNumber)
    {

    }

    @Override
    public void onPlayStatusChanged(int windowIndex, int playStatus)
    {
        // Status changes go through the async mapping, where unknown values leave the icon as it
        // is.
        updatePlayBtnAsync(playStatus);
    }

    @Override
    public void onQueryReordFaild(int windowIndex, int recordMsgId)
    {

    }

    @Override
    public void onReflash(int windowIndex)
    {

    }

    @Override
    public void onSeekBarChange(int windowIndex)
    {

    }

    @Override
    public void onSelectWinIndexChange(int newSelectedIndex, int oldSelectedIndex)
    {

    }

    @Override
    public void onSnapResult(boolean success, int resultCode)
    {
        // Only failures show a toast built from the result code.
        if (!success)
        {
            showToast(resultCode);
        }
    
    }

    @Override
    public void onStreamPlayed(int windowIndex)
    {

    }

    @Override
    public void onStreamStartRequest(int windowIndex)
    {

    }

    @Override
    public void onWindowSelected(int windowIndex)
    {
        // A tap on the video toggles the landscape menu.
        showOrHideHorMenuAtSurfaceClick();
    }
    
    public void onAudioChange(boolean sound)
    {
        // The portrait icon swaps its image, while the landscape icon only changes its selected
        // state.
        if (sound)
        {
            mMenuSound.setImageResource(R.drawable.liveperview_soundon_s);
            mMenuSoundHor.setSelected(true);
        }
        else
        {
            mMenuSound.setImageResource(R.drawable.liveperview_soundoff_s);
            mMenuSoundHor.setSelected(false);
        }
    }

    @Override
    public void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y)
    {
        // A drag before the file times are known shows no bubble and does not block progress
        // updates.
        if (null == mBegineTime)
        {
            return;
        }
        mIsTouchSeekBar = true;
        // Drawable sizes are read only on the first touch. A zero mThumbWidth marks that they have
        // not been measured yet.
        if (mThumbWidth == 0)
        {
            Drawable drawable = getResources().getDrawable(R.drawable.playback_body_timebg_n);
            // mPopHalfWidth holds half the width of the time background. Its default of 40 is used
            // only until this first measurement.
            mPopHalfWidth = drawable.getIntrinsicWidth() / 2;
            
            drawable = getResources().getDrawable(R.drawable.thumb);
            mThumbWidth = drawable.getIntrinsicWidth();
        }
        
        // The hide countdown is stopped so the landscape menu stays up during the drag.
        // onStopTrackingTouch restarts it.
        stopHide();
        
        seekBar.getLocationOnScreen(mLocation);
        // Shifting left by mPopHalfWidth (half the time background's width) keeps the time bubble
        // centred over the touch point rather than starting at it.
        int showPopX = (int) x + mLocation[0] - mPopHalfWidth;
        
        // The bubble sits 26 px plus one thumb width above the bar's top edge.
        mPopWindowY = mLocation[1] - 26 - mThumbWidth;
        
        // Half a thumb is added to x. For example, touch x 100, bar left 20, half width 40 and
        // thumb 30 give 100 + 20 - 40 + 15 = 95.
        mPopupWindow.showAtLocation(mRootView, Gravity.TOP | Gravity.LEFT, showPopX + mThumbWidth / 2, mPopWindowY);
        
    }

    @Override
    public void onProgressChanged(DVRSeekBar seekBar, float x, float y)
    {
        if (null == mBegineTime)
        {
            return;
        }
        int showPopX = (int) x + mLocation[0] - mPopHalfWidth;
        long progress = (long) seekBar.getProgress();
        // The bubble shows absolute file time. For example, start 10:00:00 and progress 90 show
        // 10:01:30.
        long timeSecond = mBegineTime.toSeconds() + progress;
        Time time = new Time(timeSecond);
        String text = time.toShortString();
        mPopTimeText.setText(text);
        // -1 keeps the current popup size
        mPopupWindow.update(showPopX + mThumbWidth / 2, mPopWindowY, -1, -1);
    }

    @Override
    public void onStopTrackingTouch(DVRSeekBar seekBar)
    {
        if (null == mBegineTime)
        {
            return;
        }
        long progress = (long) seekBar.getProgress();
        long timeSecond = mBegineTime.toSeconds() + progress;
        // Seeks window 0 to an absolute time in seconds, worked out the same way as the bubble
        // text.
        mManager.seek(0, timeSecond);
        
        // Cleared after the seek so onPlayerTime can move the bar again.
        mIsTouchSeekBar = false;
        
        startHide();
        mPopupWindow.dismiss();
    }

    @Override
    public void onPlayerTime(int windowIndex, Time time)
    {
        if (null == mBegineTime || null == mEndTime)
        {
            return;
        }
        
        // While dragging, player time updates are skipped so the thumb follows the finger.
        if (mIsTouchSeekBar)
        {
            return;
        }
        
        updateProgress(time);
    }
    
    @Override
    public void onClearTimeBar(int windowIndex)
    {
        clearSeekBar();
    }

    @Override
    public void notifyFishBtn(boolean isEanbled)
    {
        // Both fish-eye icons mirror the manager's state.
        mMenuFishEye.setSelected(isEanbled);
        mMenuFishEyeHor.setSelected(isEanbled);
    }
    
    @Override
    protected void onPause()
    {   
        super.onPause();
        
        // Only a playing window (status 0) is paused. The icons are set to play directly rather
        // than waiting for a status callback.
        if(mPlayWindow.getPlayerStatus(mPlayWindow.getSelectedWindowIndex()) == 0)
        {
            mManager.pause(mPlayWindow.getSelectedWindowIndex());
            // 播放按钮状态修正
            mPlayPauseView.setImageResource(R.drawable.playback_play_s);
            mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
        }
        
    }
    
}
