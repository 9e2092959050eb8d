/*
 * Plays recorded video from device channels in a multi-cell PlayWindow and keeps the portrait and
 * landscape controls in step with it. Channel and time choices come back from the device-list and
 * search activities through onActivityResult and go to a PlaybackManager, which queries recordings
 * and drives the players. Player and window events return through the PlaybackCallback and
 * DateSeekBar listener methods, and results that touch views go through mHandler as messages 102
 * (play succeeded), 103 (play failed) and 106 (recording stopped). Each window's state lives in
 * PlayWindow flags: "winCell" holds a PlaybackWinCell with the record files, start date, scale and
 * position that the time bar draws, and "startTime" holds the recording start. onCreate must build
 * the manager before onCreateView attaches it to the window, and onDestroy or onExit close every
 * window and uninitialise it.
 */
package com.mm.android.direct.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.interfaces.OnSearchButtonClickListener;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts playback for one screen and acts as the listener for its buttons, both seek bars, the
 * manager's callbacks and the main activity's exit hook.
 */
public class PlaybackFragment extends BaseFragment implements
        View.OnClickListener,
        DateSeekBar.OnDateSeekBarChangeListener,
        PlaybackCallback,
        CCTVMainActivity.OnExitListener {
    /**
     * Made in initData and registered in initPlayView as the window and player event listener, so
     * it has to exist before the view is inflated; it reports back through setCallBack(this).
     */
    private PlaybackManager mPlaybackManager;
    /**
     * Read from the "dss_config" preferences under "captureMode" (0 when absent) and passed
     * unchanged to every capture call.
     */
    private int mCaptureMode = 0;
    private PlayWindow mPlayWindow;

    private LinearLayout mMenuLayout;
    private ImageView mCloseBtn;
    private ImageView mCameraBtn;
    private ImageView mRecordBtn;
    private ImageView mSoundBtn;
    private ImageView mFishEyeBtn;
    private ImageView mPlaybackSearch;
    private View mPlaybackHor;
    private RelativeLayout mMenuLayoutHor;
    private RelativeLayout mControlLayoutHor;
    private ImageView mCameraBtnHor;
    private ImageView mCloseBtnHor;
    private ImageView mFishEyeBtnHor;
    private ImageView mSoundBtnHor;
    private ImageView mRecordBtnHor;
    private ImageView mPlaybackSearchHor;
    /**
     * Decides which control set, seek bar and window size are used; set from the display size in
     * initData and from the new orientation in onConfigurationChanged.
     */
    private boolean mIsPortrait = true;
    /**
     * Taken from the "isPushEvent" argument; in push mode the window opens maximised on cell 0,
     * stopped cells return to the NONE icon instead of NORMAL, and players are saved when the view
     * is destroyed.
     */
    private boolean mIsPushEvent = false;
    private LinearLayout mControlLayout;
    private DateSeekBar mSeekBar;
    private ImageView mPlayButton;
    private ImageView mSeekFrame;
    private ImageView mSeekFast;
    private ImageView mSeekSlow;
    private ImageView mPlayButtonHor;
    private ImageView mSeekFrameHor;
    private ImageView mSeekFastHor;
    private ImageView mSeekSlowHor;
    private DateSeekBar mSeekBarHor;
    private PopupWindow mDeleteWindow;
    /**
     * Set by onDestroy and onExit; the posted push-open task reads it so no channel is opened
     * after teardown.
     */
    private boolean mIsDestroy;

    /**
     * Holds the running auto-hide timer; stopHideHorMenuThread only drops this reference and
     * clears mbHideHorMenu, so the thread ends after its current one-second sleep rather than at
     * once.
     */
    private Thread mHideMenuThread;
    /**
     * Loop condition of HideHorMenuThread; written on the main thread and read on the timer
     * thread.
     */
    private boolean mbHideHorMenu;
    /**
     * Seconds since the landscape menu was last shown or touched; reset to 0 on each click or
     * seek-bar touch, and the timer hides the menu when it reaches exactly 5.
     */
    private int mShowSecond = 0;
    private Animation mHideHorMenuAnimation;
    private Animation mShowHorMenuAnimation;
    public OnSearchButtonClickListener onSearchButtonCallback;
    /**
     * Key passed to getPlayer and savePlayers so a later push with the same message can restore
     * the players saved for it.
     */
    private String mMessage;
    /**
     * Query range built from the last search result; every queued query for that result shares
     * this pair.
     */
    private NET_TIME startTime;
    private NET_TIME endTime;
    /**
     * Channels requested so far; when filled from a search result, position in the list equals the
     * window index.
     */
    private ArrayList<Integer> channelIds = new ArrayList<Integer>();
    /**
     * Static, so it outlives any one fragment instance; maps channel id to window index and is
     * read by onDateChangeRefreshWindows to seek each channel's window.
     */
    private static HashMap<Integer, Integer> mChannelMap = new HashMap<Integer, Integer>();
    /**
     * Static map of channel id to the end of its query range, cleared when a new search result
     * arrives.
     */
    private static HashMap<Integer, NET_TIME> mChannelEndTime = new HashMap<Integer, NET_TIME>();
    private ArrayList<Integer> openChannelList = new ArrayList<Integer>();
    /**
     * Counts results received since the last seek, from 0 to 3, used to resend the seek task.
     */
    private int seekIndex = 0;
    /**
     * Position from the last seek-bar release, kept so beginSeek and the resends in onPlayerResult
     * use the same value.
     */
    private long curSeconds;
    /**
     * Absolute time built in onDateChangeRefreshWindows from the bar's date and time strings.
     */
    private NET_TIME startPlaytTime;
    /**
     * True from a seek-bar release until three follow-up player results have resent the seek task.
     */
    private boolean isSeek = false;

    /**
     * Toolbar button positions passed to stopToolbarBtnFlash and upDateSpeedIcon.
     */
    public static final int TOOLBAR_EPTZ_INDEX = 0;
    public static final int TOOLBAR_RECORD_INDEX = 1; // record button
    public static final int TOOLBAR_SPEED_INDEX = 2; // speed button

    /**
     * Cell counts used in normal mode; push mode passes the literal values 4 and 4 to init
     * instead.
     */
    public static final int DEFAULT_WIN_COUNT = 4;
    public static final int MAX_WIN_COUNT = 4;


    /**
     * Keeps the host as the search-button callback; a host that does not implement
     * OnSearchButtonClickListener fails at attach time with a ClassCastException naming the host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnSearchButtonClickListener so we can send events to the host
            onSearchButtonCallback = (OnSearchButtonClickListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + "you must implements OnSearchButtonClickListener");
        }
    }

    /**
     * initData must come before doPlayEvent, because checkPush hands the push flag to the manager
     * and, for a repeat push, asks it for saved players; both run before onCreateView so the view
     * code finds the manager ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        doPlayEvent();
        super.setRequestedOrientation(true);
    }

    /**
     * Clears the static PlayWindow.isDoorMode flag before the layout holding the PlayWindow is
     * inflated, then wires every view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlayWindow.isDoorMode = false;
        View view = inflater.inflate(R.layout.playback_layout, container, false);
        initViewElement(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlaybackManager.setShowDevList(false);
    }

    /**
     * Releases each cell of the current page when the fragment stops: cells still querying records
     * are closed and given the NONE icon in push mode or NORMAL otherwise, while other cells stop
     * their EPTZ flash, are stopped, and the play buttons show the play icon through status 1.
     */
    @Override
    public void onStop() {
        mPlaybackManager.stopSnapShoting();
        mPlaybackManager.exitFishMode(false);
        // 当前页的通道全部关闭
        for (int i = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber(); i < mPlayWindow
                .getCurrentPage() * mPlayWindow.getPageCellNumber()
                + mPlayWindow.getPageCellNumber(); i++) {
            // i runs over the positions of the current page, so page 1 with 4 cells covers 4 to 7;
            // getWinIndex turns a position into a window index, while setIconMode is given the
            // position i itself.
            int winIndex = mPlayWindow.getWinIndex(i);
            if (mPlaybackManager.isQueryRecord(winIndex)) {
                mPlaybackManager.closeWindow(winIndex, "");
                // modify window state
                if (mIsPushEvent) {
                    mPlaybackManager.setIconMode(
                            PlayWindowControl.WIN_STATES.NONE, i,
                            "");
                } else {
                    mPlaybackManager.setIconMode(
                            PlayWindowControl.WIN_STATES.NORMAL, i,
                            "");
                }
            } else {
                mPlayWindow.stopToolbarBtnFlash(winIndex,
                        TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
                mPlaybackManager.stopWindow(winIndex, "");
                updatePlayBtnAsync(1);
            }
        }
        super.onStop();
    }

    /**
     * Exit hook from the main activity: marks the fragment destroyed, detaches listeners, closes
     * every window and uninitialises the manager, the same steps onDestroy takes apart from the
     * menu flag.
     */
    @Override
    public void onExit() {
        LogHelper.d("PlaybackFragment", "onExit", null);
        mIsDestroy = true;
        clearAllListeners();
        mPlaybackManager.closeAll();
        mPlaybackManager.unInit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogHelper.d("PlaybackFragment", "onDetach", null);
    }

    /**
     * In push mode the current players are stored under mMessage before the view goes, which is
     * what checkPush reads back for a push that is not the first.
     */
    @Override
    public void onDestroyView() {
        LogHelper.d("PlaybackFragment", "onDestroyView", null);
        if (mIsPushEvent) {
            mPlaybackManager.savePlayers(getActivity(), mMessage);
        }
        super.onDestroyView();
    }

    /**
     * Clearing mbHideHorMenu lets the timer loop end; listeners are detached before every window
     * is closed and the manager uninitialised.
     */
    @Override
    public void onDestroy() {
        mIsDestroy = true;
        mbHideHorMenu = false;
        LogHelper.d("PlaybackFragment", "onDestroy", null);
        clearAllListeners();
        mPlaybackManager.closeAll();
        mPlaybackManager.unInit();
        super.onDestroy();
    }

    /**
     * Handles two results: request 120 from openDeviceList, which places one channel in the
     * selected window, and result code 0x96 from the search list, which replaces all windows with
     * several channels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Opens the returned channel and time range in the currently selected window.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                openChannel(bundle);
            }

        }
        // Matched on the result code alone, whatever the request code; audio is closed and every
        // camera cleared before the new channels are laid out.
        if (resultCode == 0x96 && data != null) {
            mPlayWindow.closeAllAudio();
            mPlayWindow.clearCameras();
            channelIds = new ArrayList<Integer>();
            channelIds = data.getIntegerArrayListExtra("gIds");
            final Bundle bundle = data.getBundleExtra("data");
            if (bundle != null && !bundle.isEmpty() && channelIds.size() > 0) {
                int i = 0;
                // Window index follows list order, so gIds [7, 3, 9] maps channel 7 to window 0, 3
                // to window 1 and 9 to window 2.
                mChannelMap = new HashMap<Integer, Integer>();
                for (Integer channelId : channelIds) {
                    mChannelMap.put(channelId, i);
                    i++;
                }
                // run() is called directly, so this body executes at once on the calling thread
                // rather than being posted or started on another thread.
                new Runnable() {
                    @Override
                    public void run() {
                        int year = bundle.getInt("year", 0);
                        int month = bundle.getInt("month", 0);
                        int day = bundle.getInt("day", 0);
                        int startHour = bundle.getInt("startHour", 0);
                        int startMinute = bundle.getInt("startMinute", 0);
                        int startSecond = bundle.getInt("startSecond", 0);
                        int endHour = bundle.getInt("endHour", 0);
                        int endMinute = bundle.getInt("endMinute", 0);
                        int endSecond = bundle.getInt("endSecond", 0);
                        // Every channel gets the same day, and start and end differ only in their
                        // hour, minute and second.
                        startTime = TimeUtils.toNetTime(year, month, day, startHour, startMinute, startSecond);
                        endTime = TimeUtils.toNetTime(year, month, day, endHour, endMinute, endSecond);
                        // Queues a query for channel j in window j and shows the progress icon on
                        // each of those windows.
                        for (int j = 0; j < channelIds.size(); j++) {
                            PlaybackManager.mPlaybackQuerys.add(new PlaybackQuerys(j, Integer.valueOf(channelIds.get(j)), startTime, endTime, true));
                            mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, j, null);
                        }
                        mChannelEndTime.clear();
                        mPlaybackManager.cleanQueryTask();
                        // only the first channel starts now, the remaining queries stay queued
                        int channelid = Integer.valueOf(channelIds.get(0));
                        mChannelEndTime.put(channelid, endTime);
                        mPlaybackManager.addChannel(mChannelMap.get(channelid), channelid, startTime, endTime);
                        // Index 0 is the query just started by addChannel, so removing it leaves
                        // channels 1 and up queued; after each play success, play failure or query
                        // failure this fragment calls onAddQueryTaskSync on the manager.
                        PlaybackManager.mPlaybackQuerys.remove(0);
                    }
                }.run();
            }
        }
    }

    /**
     * Leaves fish mode before relayout; an orientation that is neither landscape nor portrait
     * keeps the previous mIsPortrait, and setConfiguration then swaps the control sets and resizes
     * the window.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        mPlaybackManager.exitFishMode(false);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsPortrait = false;

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsPortrait = true;
        }
        setConfiguration();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Detaches the window, both seek bars, the delete popup and the hide animation, and
     * unregisters from the main activity; each view is null-checked so this also works if the
     * views were never built.
     */
    private void clearAllListeners() {
        if (mPlayWindow != null) {
            mPlayWindow.setWindowListener(null);
        }
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(null);
        }
        if (mSeekBarHor != null) {
            mSeekBarHor.setOnSeekBarChangeListener(null);
        }
        if (mDeleteWindow != null) {
            mDeleteWindow.setOnDismissListener(null);
        }
        if (mHideHorMenuAnimation != null) {
            mHideHorMenuAnimation.setAnimationListener(null);
        }
        CCTVMainActivity.instance.setFlagment(null);
    }

    /**
     * Creates the manager and registers this fragment with the main activity, which
     * clearAllListeners undoes; the capture sound is loaded into slot 0 and handed to the manager.
     */
    private void initData() {
        mPlaybackManager = new PlaybackManager();
        mPlaybackManager.setCallBack(this);
        CCTVMainActivity.instance.setFlagment(this);
        SharedPreferences dssConfig = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        mCaptureMode = dssConfig.getInt("captureMode", 0);

        MusicTool mCaptureMusic = new MusicTool(getActivity());
        mCaptureMusic.SetRes(0, R.raw.capture);
        mPlaybackManager.setCaptureMusicTool(mCaptureMusic);

        // A display whose width is not greater than its height counts as portrait, so a square
        // screen starts in portrait.
        Display dispaly = getActivity().getWindowManager().getDefaultDisplay();
        if (dispaly.getWidth() <= dispaly.getHeight()) {
            mIsPortrait = true;
        } else {
            mIsPortrait = false;
        }
        // Both animations are loaded once here and reused for every show and hide of the landscape
        // menu.
        mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.slide_top_to_bottom);
        mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
    }

    /**
     * Without arguments the fragment starts idle and push handling is skipped.
     */
    private void doPlayEvent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            checkPush(bundle);
        }
    }

    /**
     * Reads the push arguments and passes the push flag to the manager; for a repeat push the
     * saved players are reopened instead of the bundle's channel, and any other push opens the
     * bundle's channel in the selected window.
     */
    private void checkPush(final Bundle bundle) {
        mIsPushEvent = bundle.getBoolean("isPushEvent", false);
        mMessage = bundle.getString("msg");
        boolean isFirstPush = bundle.getBoolean("isFirstPush", true);
        if (mPlaybackManager != null) {
            mPlaybackManager.setPushEvent(mIsPushEvent);
        }
        if (mIsPushEvent) {
            // A push that is not the first returns here once the manager exists, even when
            // getPlayer gives null and nothing is reopened.
            if (!isFirstPush) {
                if (mPlaybackManager != null) {
                    final List<PlayBackInfo> infos = mPlaybackManager.getPlayer(getActivity(), mMessage);
                    if (infos != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each saved player i is turned back into the bundle keys
                                // openChannelInWindow reads and opened in window i.
                                for (int i = 0; i < infos.size(); i++) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("channelId", infos.get(i).channelID);
                                    // The end time reuses the start's year, month and day, since
                                    // the bundle has no keys for an end date.
                                    bundle.putInt("year", (int) infos.get(i).startTime.dwYear);
                                    bundle.putInt("month", (int) infos.get(i).startTime.dwMonth);
                                    bundle.putInt("day", (int) infos.get(i).startTime.dwDay);
                                    bundle.putInt("startHour", (int) infos.get(i).startTime.dwHour);
                                    bundle.putInt("startMinute", (int) infos.get(i).startTime.dwMinute);
                                    bundle.putInt("startSecond", (int) infos.get(i).startTime.dwSecond);
                                    bundle.putInt("endHour", (int) infos.get(i).endTime.dwHour);
                                    bundle.putInt("endMinute", (int) infos.get(i).endTime.dwMinute);
                                    bundle.putInt("endSecond", (int) infos.get(i).endTime.dwSecond);
                                    openChannelInWindow(bundle, i);
                                    Log.e("push playback channelid", infos.get(i).channelID + "");
                                }

                            }
                        });
                    }

                    return;

                }
            }
            // Posted so openChannel runs in a later turn of the handler's message loop, after
            // onCreate has returned; mIsDestroy covers teardown in between.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!mIsDestroy) {
                        LogHelper.d("PlaybackFragment", "open push", null);
                        openChannel(bundle);
                    } else {
                        LogHelper.d("PlaybackFragment", "already destroyed", null);
                    }

                }
            });

        }
    }

    /**
     * Views must all be found before setConfiguration, which toggles both control sets and
     * refreshes the time bar for the selected window.
     */
    private void initViewElement(View view) {
        initPlayView(view);
        initDeletePopWindow();
        initControlPanel(view);
        initMenu(view);
        initLandscapeView(view);
        setConfiguration();
        // When the hide animation ends in landscape, the menu is set to GONE and the timer
        // stopped, so the menu stays hidden until a tap on the window shows it again.
        mHideHorMenuAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mIsPortrait) {
                    mMenuLayoutHor.setVisibility(View.GONE);
                    stopHideHorMenuThread();
                }
            }
        });

        // In push mode the activity's title add button opens the single-channel device list.
        if (mIsPushEvent) {
            Button button = (Button) getActivity().findViewById(R.id.title_add);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openDeviceList();
                    }
                });
            }
        }
    }

    /**
     * Push mode lays out 4 cells with cell 0 maximised and puts a new DirectPBCamera in window 0
     * with the progress icon; normal mode uses DEFAULT_WIN_COUNT and MAX_WIN_COUNT.
     */
    private void initPlayView(View view) {
        //initialize play window.
        mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);
        if (mIsPushEvent) {
            mPlayWindow.init(4, 4, 0);
            mPlayWindow.maximizeWindow(0);
        } else {
            mPlayWindow.init(DEFAULT_WIN_COUNT, MAX_WIN_COUNT, 0);
        }

        // The manager receives both window and player events and forwards them to this fragment
        // through the callback set in initData.
        mPlayWindow.setWindowListener(mPlaybackManager);
        mPlayWindow.setPlayerEventListener(mPlaybackManager);
        mPlayWindow.setWindowPolicy(new CustomPolicy());
        mPlayWindow.setCellSelected(0);
        mPlayWindow.setUIControlMode(3, 1);
        //Set stream play callback work mode.
        mPlayWindow.addStrategy(1002, 0, 102);
        mPlayWindow.addStrategy(1002, 1, 106);
        mPlayWindow.addStrategy(1003, 0, 103);
        mPlaybackManager.setPlayWindow(mPlayWindow);
        mPlaybackManager.setType(0);
        if (mIsPushEvent) {
            DirectPBCamera phoneCamera = new DirectPBCamera();
            mPlayWindow.addCamera(0, phoneCamera);
            mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, mPlayWindow.getSelectedWindowIndex(), null);
        }
    }

    /**
     * The delete bar appears while a window is dragged; its content view's selected state marks
     * that a drop will close the window, and dismissal always clears that state.
     */
    private void initDeletePopWindow() {
        View view = View.inflate(getActivity(), R.layout.preview_delete_window, null);
        mDeleteWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mDeleteWindow.getContentView().setSelected(false);
            }
        });
    }

    /**
     * Wires the portrait control row; the seek bar starts bound to window 0 and dated today at
     * midnight.
     */
    private void initControlPanel(View view) {
        mControlLayout = (LinearLayout) view.findViewById(R.id.playBackControl);
        //Set time bar callback.
        mSeekBar = (DateSeekBar) view.findViewById(R.id.playBackSeekBar);
        mSeekBar.setWinIndex(0);
        // The deprecated setters work in local time and leave milliseconds alone, so 14:23:05.678
        // becomes 00:00:00.678.
        Date date = new Date(System.currentTimeMillis());
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        mSeekBar.setStartDate(date);
        mSeekBar.setOnSeekBarChangeListener(this);

        mPlayButton = (ImageView) view.findViewById(R.id.playBackPlay);
        mPlayButton.setOnClickListener(this);
        mSeekFrame = (ImageView) view.findViewById(R.id.playBackframe);
        mSeekFrame.setOnClickListener(this);
        mSeekFast = (ImageView) view.findViewById(R.id.playBackfast);
        mSeekFast.setOnClickListener(this);
        mSeekSlow = (ImageView) view.findViewById(R.id.playBackslow);
        mSeekSlow.setOnClickListener(this);
    }

    /**
     * Wires the portrait menu buttons plus both search buttons, including the landscape one, all
     * to onClick.
     */
    private void initMenu(View view) {
        mMenuLayout = (LinearLayout) view.findViewById(R.id.playBackMenu);

        mCloseBtn = (ImageView) view.findViewById(R.id.playback_menuclose);
        mCloseBtn.setOnClickListener(this);

        mCameraBtn = (ImageView) view.findViewById(R.id.playback_menucamera);
        mCameraBtn.setOnClickListener(this);

        mRecordBtn = (ImageView) view.findViewById(R.id.playback_menurecord);
        mRecordBtn.setOnClickListener(this);

        mSoundBtn = (ImageView) view.findViewById(R.id.playback_menusound);
        mSoundBtn.setOnClickListener(this);

        mFishEyeBtn = (ImageView) view.findViewById(R.id.playback_menufisheye);
        mFishEyeBtn.setOnClickListener(this);

        mPlaybackSearch = (ImageView) view.findViewById(R.id.playback_search);
        mPlaybackSearch.setOnClickListener(this);

        mPlaybackSearchHor = (ImageView) view.findViewById(R.id.playback_search_hor);
        mPlaybackSearchHor.setOnClickListener(this);
    }

    /**
     * Mirrors the portrait controls for landscape; both seek bars report to this fragment, and
     * onClick handles the two id variants alike.
     */
    private void initLandscapeView(View view) {
        mPlaybackHor = view.findViewById(R.id.playback_hor);
        mMenuLayoutHor = (RelativeLayout) view.findViewById(R.id.playback_twomenu_hor);
        mControlLayoutHor = (RelativeLayout) view.findViewById(R.id.playBackControl_hor);

        mCameraBtnHor = (ImageView) view.findViewById(R.id.playback_menucamera_hor);
        mCameraBtnHor.setOnClickListener(this);

        mPlayButtonHor = (ImageView) view.findViewById(R.id.playBackPlay_hor);
        mPlayButtonHor.setOnClickListener(this);

        mSeekFrameHor = (ImageView) view.findViewById(R.id.playBackframe_hor);
        mSeekFrameHor.setOnClickListener(this);

        mSeekFastHor = (ImageView) view.findViewById(R.id.playBackfast_hor);
        mSeekFastHor.setOnClickListener(this);

        mSeekSlowHor = (ImageView) view.findViewById(R.id.playBackslow_hor);
        mSeekSlowHor.setOnClickListener(this);

        mCloseBtnHor = (ImageView) view.findViewById(R.id.playback_menuclose_hor);
        mCloseBtnHor.setOnClickListener(this);

        mFishEyeBtnHor = (ImageView) view.findViewById(R.id.playback_menufisheye_hor);
        mFishEyeBtnHor.setOnClickListener(this);

        mSoundBtnHor = (ImageView) view.findViewById(R.id.playback_menusound_hor);
        mSoundBtnHor.setOnClickListener(this);

        mRecordBtnHor = (ImageView) view.findViewById(R.id.playback_menurecord_hor);
        mRecordBtnHor.setOnClickListener(this);

        mSeekBarHor = (DateSeekBar) view.findViewById(R.id.playBackSeekBar_hor);
        mSeekBarHor.setWinIndex(0);
        Date date = new Date(System.currentTimeMillis());
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        mSeekBarHor.setStartDate(date);
        mSeekBarHor.setOnSeekBarChangeListener(this);
    }

    /**
     * Portrait stops the auto-hide timer, leaves fullscreen and shows the portrait set; landscape
     * goes fullscreen, shows the landscape set and starts the timer; both then resize the window
     * and refresh the bar.
     */
    @SuppressWarnings("deprecation")
    private void setConfiguration() {
        if (mIsPortrait) {
            stopHideHorMenuThread();

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHeightScreen();
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWidthScreen();
        }
        setPlayWindowLayout(mIsPortrait);

        upDateTimeBar(mPlayWindow.getSelectedWindowIndex());
    }

    /**
     * Portrait gives the window the full width and the height left after the title, control bar
     * and menu; landscape lets it fill its parent.
     */
    private void setPlayWindowLayout(boolean portrait) {
        Display dispaly = getActivity().getWindowManager().getDefaultDisplay();
        int width = dispaly.getWidth();
        int height = dispaly.getHeight();
        RelativeLayout.LayoutParams layoutParams = null;

        if (portrait) {
            // For example a 1080 by 1920 screen with 150, 200 and 150 pixel bars leaves 1420,
            // which the cap below cuts to 1080.
            int windowHeight = height
                    - this.getResources().getDimensionPixelOffset(R.dimen.common_title_height)
                    - this.getResources().getDimensionPixelOffset(R.dimen.playback_controlbar_height)
                    - this.getResources().getDimensionPixelOffset(R.dimen.common_menu_height);
            // Caps the height at the width, so the portrait window is never taller than it is
            // wide.
            if (windowHeight > width) {
                windowHeight = width;
            }
            layoutParams = new RelativeLayout.LayoutParams(width, windowHeight);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mPlayWindow.setLayoutParams(layoutParams);
    }

    /**
     * Shows the landscape controls with the slide-in animation and starts the countdown that hides
     * them.
     */
    private void getWidthScreen() {
        mPlaybackHor.setVisibility(View.VISIBLE);
        mMenuLayout.setVisibility(View.GONE);
        mControlLayout.setVisibility(View.GONE);
        mControlLayoutHor.setVisibility(View.VISIBLE);
        mMenuLayoutHor.setVisibility(View.VISIBLE);
        mMenuLayoutHor.startAnimation(mShowHorMenuAnimation);

        startHideHorMenuThread();
    }

    /**
     * Shows the portrait controls, hides the landscape ones and stops the countdown.
     */
    private void getHeightScreen() {
        mPlaybackHor.setVisibility(View.GONE);
        mMenuLayout.setVisibility(View.VISIBLE);
        mControlLayout.setVisibility(View.VISIBLE);
        mControlLayoutHor.setVisibility(View.GONE);
        mMenuLayoutHor.setVisibility(View.GONE);

        stopHideHorMenuThread();
    }

    /**
     * Only runs in landscape; while a thread is held this just resets the counter and sets the
     * flag, so no second thread is started.
     */
    private void startHideHorMenuThread() {
        if (!mIsPortrait) {
            mShowSecond = 0;
            mbHideHorMenu = true;
            // A new thread starts only when the reference is null, which stopHideHorMenuThread
            // sets.
            if (mHideMenuThread == null) {
                mHideMenuThread = new HideHorMenuThread();
                mHideMenuThread.start();
            }
        }

    }

    /**
     * Does not interrupt the thread; it exits after its sleep when it sees the cleared flag.
     */
    private void stopHideHorMenuThread() {
        mbHideHorMenu = false;
        mShowSecond = 0;

        // Cancels any show or hide animation in progress on the landscape menu.
        mMenuLayoutHor.clearAnimation();

        mHideMenuThread = null;
    }

    /**
     * Restarts the five-second countdown on each click or seek-bar touch so the landscape menu
     * stays up while it is used.
     */
    private void resetHideHorMenu() {
        if (!mIsPortrait) {
            mHideHorMenuAnimation.reset();
            mShowSecond = 0;
        }
    }

    /**
     * A tap on the window in landscape hides a visible menu through the hide animation, whose end
     * listener sets it GONE, or shows a hidden menu and restarts the countdown.
     */
    private void showOrHideHorMenuAtSurfaceClick() {
        if (!mIsPortrait) {
            if (mMenuLayoutHor.getVisibility() == View.VISIBLE) {
                mMenuLayoutHor.startAnimation(mHideHorMenuAnimation);
            } else {
                mMenuLayoutHor.setVisibility(View.VISIBLE);
                mMenuLayoutHor.startAnimation(mShowHorMenuAnimation);

                startHideHorMenuThread();
            }
        }

    }

    /**
     * Starts the single-open device list with the currently opened channels; its result arrives as
     * request 120, and a nested fragment lets its parent start it.
     */
    private void openDeviceList() {
        Intent openIntent = new Intent();
        openIntent.putExtra("type", "singleopen");
        openIntent.putExtra("source", "playback");
        openIntent.putIntegerArrayListExtra("openChannels",
                mPlaybackManager.getOpenedChannels());
        openIntent.setClass(getActivity(), DeviceListActivity.class);
        // Without a parent fragment this fragment starts the activity itself.
        if (getParentFragment() == null) {
            startActivityForResult(openIntent, 120);
        } else {
            getParentFragment().startActivityForResult(openIntent, 120);
        }
    }

    /**
     * Opens one channel in the selected window: missing keys default to 0, and a missing channel
     * id becomes -1.
     */
    private void openChannel(Bundle data) {
        mPlaybackManager.setIconMode(
                PlayWindowControl.WIN_STATES.PROGRESS,
                mPlayWindow.getSelectedWindowIndex(), null);

        // Start and end share the same date and differ only in their times.
        int channelId = data.getInt("channelId", -1);
        int year = data.getInt("year", 0);
        int month = data.getInt("month", 0);
        int day = data.getInt("day", 0);
        int startHour = data.getInt("startHour", 0);
        int startMinute = data.getInt("startMinute", 0);
        int startSecond = data.getInt("startSecond", 0);
        int endHour = data.getInt("endHour", 0);
        int endMinute = data.getInt("endMinute", 0);
        int endSecond = data.getInt("endSecond", 0);

        NET_TIME startTime = TimeUtils.toNetTime(year, month, day, startHour, startMinute, startSecond);
        NET_TIME endTime = TimeUtils.toNetTime(year, month, day, endHour, endMinute, endSecond);

        // A channel already in the list is not added again, but its window and end time are still
        // overwritten.
        if (!channelIds.contains(Integer.valueOf(channelId))) {
            channelIds.add(Integer.valueOf(channelId));
        }
        mChannelMap.put(channelId, mPlayWindow.getSelectedWindowIndex());
        mChannelEndTime.put(channelId, endTime);

        mPlaybackManager.addChannel(
                mPlayWindow.getSelectedWindowIndex(), channelId, startTime, endTime);
    }

    /**
     * Same as openChannel but places the channel in window i, used when restoring saved push
     * players in order.
     */
    private void openChannelInWindow(Bundle data, int i) {
        mPlaybackManager.setIconMode(
                PlayWindowControl.WIN_STATES.PROGRESS,
                mPlayWindow.getSelectedWindowIndex(), null);

        int channelId = data.getInt("channelId", -1);
        int year = data.getInt("year", 0);
        int month = data.getInt("month", 0);
        int day = data.getInt("day", 0);
        int startHour = data.getInt("startHour", 0);
        int startMinute = data.getInt("startMinute", 0);
        int startSecond = data.getInt("startSecond", 0);
        int endHour = data.getInt("endHour", 0);
        int endMinute = data.getInt("endMinute", 0);
        int endSecond = data.getInt("endSecond", 0);

        NET_TIME startTime = TimeUtils.toNetTime(year, month, day, startHour, startMinute, startSecond);
        NET_TIME endTime = TimeUtils.toNetTime(year, month, day, endHour, endMinute, endSecond);

        if (!channelIds.contains(Integer.valueOf(channelId))) {
            channelIds.add(Integer.valueOf(channelId));
        }
        mChannelMap.put(channelId, i);
        mChannelEndTime.put(channelId, endTime);

        mPlaybackManager.addChannel(
                i, channelId, startTime, endTime);
    }

    /**
     * record button selected status changed call method
     */
    private void onRecordClick() {
        int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
        if (mPlayWindow.isRecording(selectedWindowIndex)
                || !mPlayWindow.isStreamPlayed(selectedWindowIndex)) {
            // ignore a stop request within one second of starting
            if (mPlayWindow.getFlag(selectedWindowIndex, "startTime") != null) {
                long lastRecordTime = (Long) mPlayWindow.getFlag(selectedWindowIndex,
                        "startTime");
                if (System.currentTimeMillis() - lastRecordTime < 1000) {
                    return;
                }
            }
            mPlaybackManager.stopRecord(
                    selectedWindowIndex, 1);
        } else {
            // Files go to snapshot/video under the SD card path; the stored start time lets a stop
            // within 1000 ms be ignored, so a click 600 ms after starting does nothing while one
            // at 1500 ms stops.
            String save_dir = SDCardUtil.getSDCardPath() + "/snapshot/video/";
            mPlaybackManager.startRecord(selectedWindowIndex, save_dir, 1);
            long longSeconds = System.currentTimeMillis();
            mPlayWindow.addFlag(mPlayWindow.getSelectedWindowIndex(), "startTime", longSeconds);
        }
    }

    /**
     * Posted to mHandler so it can be called from any thread; clears both bars and shows the play
     * icon on both buttons.
     */
    private void clearTimeBar() {
        mHandler.post(new Runnable() {
                          @Override
                          public void run() {
                              if (mSeekBar != null) {
                                  mSeekBar.clear();
                              }
                              if (mSeekBarHor != null) {
                                  mSeekBarHor.clear();
                              }
                              if (mPlayButton != null) {
                                  mPlayButton.setImageResource(R.drawable.playback_play_s);
                              }
                              if (mPlayButtonHor != null) {
                                  mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
                              }
                          }
                      }
        );
    }

    /**
     * Refreshes the bar only for the selected window and never while the user is pressing either
     * bar.
     */
    private void upDateTimeBar(final int windowIndex) {
        if (windowIndex != mPlayWindow.getSelectedWindowIndex()) {
            return;
        }

        // Skipped while a finger is on the bar so its drag position is not overwritten.
        if (mSeekBar == null || mSeekBar.isPressed()) {
            //not refresh time bar
            return;
        }
        if (mSeekBarHor == null || mSeekBarHor.isPressed()) {
            //not refresh time bar
            return;
        }

        // A window without a camera still binds both bars to its index, so later seeks name the
        // right window.
        if (!mPlayWindow.isCameraExist(windowIndex)) {
            mSeekBar.setWinIndex(windowIndex);
            mSeekBarHor.setWinIndex(windowIndex);
            clearTimeBar();
            return;
        }
        if (mPlayWindow.getFlag(windowIndex, "winCell") != null) {
            final PlaybackWinCell windoWinCell = (PlaybackWinCell) mPlayWindow
                    .getFlag(windowIndex, "winCell");
            if (windoWinCell == null) {
                mSeekBar.setWinIndex(windowIndex);
                mSeekBarHor.setWinIndex(windowIndex);
                clearTimeBar();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clip rectangles are offsets in seconds from the cell's start date,
                        // matching the bar's own start date.
                        ArrayList<ClipRect> clipRects =
                                getTimeSlices(windoWinCell.getRecordfiles(),
                                        windoWinCell.getStartDate());

                        // Only the bar for the current orientation is updated; the other one is
                        // refreshed when setConfiguration runs after a rotation.
                        if (mIsPortrait) {
                            mSeekBar.setWinIndex(windowIndex);
                            mSeekBar.setStartDate(windoWinCell.getStartDate());
                            mSeekBar.setClipRects(clipRects);
                            mSeekBar.setScale(windoWinCell.getmCurScale());
                            mSeekBar.setProgress(windoWinCell.getCurPos());
                        } else {
                            mSeekBarHor.setWinIndex(windowIndex);
                            mSeekBarHor.setStartDate(windoWinCell.getStartDate());
                            mSeekBarHor.setClipRects(clipRects);
                            mSeekBarHor.setScale(windoWinCell.getmCurScale());
                            mSeekBarHor.setProgress(windoWinCell.getCurPos());
                        }
                    }
                });
            }
        } else {
            clearTimeBar();
        }
    }

    /**
     * Both buttons show pause while the window's player status is 0 and play for any other status.
     */
    private void updatePlayBtn(int windowIndex) {
        // status 0 means the player is playing
        if (mPlayWindow.getPlayerStatus(windowIndex) == 0) {
            mPlayButton.setImageResource(R.drawable.playback_pause_s);
            mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
        } else {
            mPlayButton.setImageResource(R.drawable.playback_play_s);
            mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
        }
    }

    /**
     * 0 shows pause, and 1 to 4 show play. Any other status leaves the icons unchanged.
     */
    private void updatePlayBtnAsync(int status) {
        // Sets the icons directly on the calling thread rather than posting them.
        switch (status) {
            case 1:
            case 2:
            case 3:
            case 4:
                mPlayButton.setImageResource(R.drawable.playback_play_s);
                mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
                break;
            case 0:
                mPlayButton.setImageResource(R.drawable.playback_pause_s);
                mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
                break;
        }
    }

    /**
     * Turns each record file into a clip of seconds from startDate; with a midnight start, a file
     * from 01:30:00 to 02:00:00 becomes (5400, 7200). A null list gives null.
     */
    private ArrayList<ClipRect> getTimeSlices(List<NET_RECORDFILE_INFO> recordfiles, Date startDate) {
        if (recordfiles == null) {
            return null;
        }
        ArrayList<ClipRect> clipRectList = new ArrayList<ClipRect>();
        for (NET_RECORDFILE_INFO fileInfo : recordfiles) {
            // Files that begin before startDate give negative offsets.
            long startTime = (TimeUtils.NetTimeToData(fileInfo.starttime).getTime() - startDate
                    .getTime()) / 1000;
            long endTime = (TimeUtils.NetTimeToData(fileInfo.endtime).getTime() - startDate
                    .getTime()) / 1000;
            clipRectList.add(new ClipRect(startTime, endTime));
        }
        return clipRectList;
    }

    /**
     * Counts seconds while mbHideHorMenu is set and posts the hide animation to the main thread;
     * an interrupt is printed and the loop goes on.
     */
    private class HideHorMenuThread extends Thread {
        @Override
        public void run() {
            while (mbHideHorMenu) {
                mShowSecond++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Fires only at exactly 5, so once past 5 the menu is not hidden again until a
                // reset sets the counter back to 0.
                if (mShowSecond == 5) {// 显示数秒后隐藏
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!mIsPortrait) {
                                mMenuLayoutHor.startAnimation(mHideHorMenuAnimation);
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Each portrait button and its landscape twin share a case, so both act the same on the
     * selected window.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Every click restarts the landscape auto-hide countdown first.
        resetHideHorMenu();

        switch (id) {
            case R.id.playback_search:
            case R.id.playback_search_hor:
                openSearchDeviceList("multiopen");
                break;
            case R.id.playback_menuclose:
            // Closes every window, clears the bar, sets the buttons from window 0's status and
            // cleans the saved players.
            case R.id.playback_menuclose_hor:
                mPlaybackManager.closeAll();
                clearTimeBar();
                updatePlayBtn(0);
                mPlaybackManager.cleanPlayers();
                break;
            case R.id.playback_menucamera:
            case R.id.playback_menucamera_hor:
                // A second tap too soon after the first is dropped so one tap makes one capture.
                if (UIUtility.isFastDoubleClick()) {
                    return;
                }
                mPlaybackManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.playback_menurecord:
            case R.id.playback_menurecord_hor:
                onRecordClick();
                break;
            case R.id.playback_menufisheye:
            case R.id.playback_menufisheye_hor:
                mPlaybackManager.onFishEyeClick(mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.playback_menusound:
            case R.id.playback_menusound_hor:
                // Audio is switched only when the selected window's stream is playing.
                if (mPlayWindow.isStreamPlayed(mPlayWindow.getSelectedWindowIndex())) {
                    mPlaybackManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
                }
                break;
            case R.id.playBackfast:
            case R.id.playBackfast_hor:
                mPlaybackManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), true);
                break;
            case R.id.playBackslow:
            case R.id.playBackslow_hor:
                mPlaybackManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), false);
                break;
            case R.id.playBackPlay:
            case R.id.playBackPlay_hor:
                mPlaybackManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.playBackframe:
            case R.id.playBackframe_hor:
                mPlaybackManager.playOneFrame(mPlayWindow.getSelectedWindowIndex());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the search list with the given open type ("multiopen" from the search buttons) and the
     * opened channels under request code 150.
     */
    public void openSearchDeviceList(String type) {
        Intent openIntent = new Intent();
        openIntent.putExtra("type", type);
        openIntent.putExtra("source", "playback");
        openIntent.putIntegerArrayListExtra(
                "openChannels",
                mPlaybackManager.getOpenedChannels());
        openIntent.setClass(getActivity(), PlaybackSearchVidoListActivity.class);
        if (getParentFragment() == null) {
            startActivityForResult(openIntent,
                    150);
        } else {
            getParentFragment().startActivityForResult(openIntent,
                    150);
        }
    }

    /**
     * While the bar is dragged, the only effect is keeping the landscape menu up.
     */
    @Override
    public void onProgressChanged(DateSeekBar seekBar, float progress,
                                  float curSeconds) {
        resetHideHorMenu();
    }

    /**
     * Snapshotting stops when a drag starts.
     */
    @Override
    public void onStartTrackingTouch(DateSeekBar seekBar, float progress,
                                     float curSeconds) {
        mPlaybackManager.stopSnapShoting();
        resetHideHorMenu();
    }


    /**
     * flag is passed to beginSeek as the window index; the position is kept and isSeek set so the
     * next player results can resend the seek task.
     */
    @Override
    public void onStopTrackingTouch(DateSeekBar seekBar, final long curSeconds, int flag) {
        isSeek = true;
        this.curSeconds = curSeconds;
        beginSeek(flag);
    }

    /**
     * Seeks only windows that have a camera and a winCell; otherwise nothing happens.
     */
    private void beginSeek(int winIndex) {
        if (mPlayWindow.getCamera(winIndex) == null) {
            return;
        }
        final PlaybackWinCell winCell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex, "winCell");
        if (winCell == null) {
            return;
        }
        // getSeekTime returns -1 when no seek is made, and then the portrait bar is moved back to
        // the cell's current position.
        long seekSecond = mPlaybackManager.getSeekTime(curSeconds, winCell);
        if (seekSecond == -1) {
            mSeekBar.setProgress(winCell.getCurPos());
            return;
        }
        mPlaybackManager.seek(winIndex, seekSecond);
    }

    /**
     * Saves the new zoom in the selected window's cell so upDateTimeBar restores it when the
     * window is shown again.
     */
    @Override
    public void onStopZoom(DateSeekBar seekBar, float scale) {
        int winIndex = mPlayWindow.getSelectedWindowIndex();
        if (mPlayWindow.getCamera(winIndex) != null) {
            PlaybackWinCell winCell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex, "winCell");
            if (winCell == null) {
                return;
            }
            winCell.setmCurScale(scale);
        }
    }

    @Override
    public void onSeekBarChange(final int msgId) {
    }

    @Override
    public void onPageChange(int newPage, int oldPage, int cellNumber) {

    }

    /**
     * A request from a window to add a channel opens the single-open device list.
     */
    @Override
    public void onOpenDeviceList(int winIndex) {
        openDeviceList();
    }

    /**
     * Replays the window asynchronously.
     */
    @Override
    public void onReflash(int winIndex) {
        mPlayWindow.playAsync(winIndex);
    }

    /**
     * Closes the window with the localised error, resets the icon to NONE in push mode, then
     * starts the next queued query on the UI thread.
     */
    @Override
    public void onQueryReordFaild(int winIndex, int errorId) {
        mPlaybackManager.closeWindow(winIndex, ErrorHelper.getError(errorId, getActivity()));
        if (mIsPushEvent) {
            mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.NONE, winIndex, null);
        }
        // The next queued query is started on the UI thread even when this callback arrives on
        // another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPlaybackManager != null) {
                    mPlaybackManager.onAddQueryTaskSync();
                }
            }
        });
    }

    @Override
    public void onStreamPlayed(int winIndex) {
    }

    /**
     * Titles the window "device-channel" from the camera's login device id and channel; error 1
     * with sub 0 sends success (102), other errors send failure (103) with the error text, and
     * error 1 with another sub sends nothing.
     */
    @Override
    public void onPlayerResult(int winIndex, int error, int sub) {
        DirectPBCamera lCamera = (DirectPBCamera) mPlayWindow.getCamera(winIndex);
        if (lCamera == null) {
            // 1 is success: the stop that closeWindow asked for before it removed the camera
            if (error != 1) {
                postHandle(winIndex,
                        ErrorHelper.getError(error, getActivity()), 103);
            }
            return;
        }
        // The device id is parsed with Integer.valueOf, so a non-numeric id throws
        // NumberFormatException.
        int deviceId = Integer.valueOf(lCamera.loginParam.deviceID).intValue();
        int channelId = lCamera.channel;
        Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, channelId);
        Device device = DeviceManager.instance().getDeviceByID(deviceId);
        if (channel == null || device == null) {
            postHandle(winIndex, getString(R.string.push_chn_not_exist), 103);
            return;
        }

        // Example: device "Gate" and channel "Cam2" give the title "Gate-Cam2".
        String windowName = device.getDeviceName() + "-" + channel.getName();
        if (error == 1) {
            if (sub == 0) {
                postHandle(winIndex, windowName, 102);
            }
        } else {
            postHandle(winIndex, ErrorHelper.getError(error, getActivity()) + " - " + windowName, 103);
        }
        // after a seek, the seek task is re-sent for up to three further results
        if (isSeek) {
            // seekIndex goes 1, 2, 3 on the first three results after a seek, resending the task
            // each time; the fourth result resets it to 0 and ends the seek.
            if (seekIndex < 3) {
                seekIndex++;
                mSeekBar.changeSeekTask(seekIndex, curSeconds);
            } else {
                seekIndex = 0;
                isSeek = false;
            }
        }
    }

    /**
     * Only a failed snapshot gives feedback, a toast for the error id.
     */
    @Override
    public void onSnapResult(boolean result, int errorId) {
        if (!result) {
            showToast(errorId);
        }
    }

    /**
     * A recording window locks both bars when selected so no seek happens during a recording; a
     * failed start unlocks them, and the 106 message unlocks them when recording stops.
     */
    @Override
    public void onRecordResult(int winIndex, boolean result, int errorId) {
        if (!result) {
            showToast(errorId);
            if (winIndex == mPlayWindow.getSelectedWindowIndex()) {
                mSeekBar.setCanTouch(true);
                mSeekBarHor.setCanTouch(true);
            }
        } else {
            if (winIndex == mPlayWindow.getSelectedWindowIndex()) {
                mSeekBar.setCanTouch(false);
                mSeekBarHor.setCanTouch(false);
            }
        }
    }

    /**
     * The portrait sound button swaps its image, while the landscape one uses its selected state.
     */
    @Override
    public void onAudioChange(boolean isOpen) {
        if (isOpen) {
            mSoundBtn.setImageResource(R.drawable.liveperview_soundon_s);
            mSoundBtnHor.setSelected(true);
        } else {
            mSoundBtn.setImageResource(R.drawable.liveperview_soundoff_s);
            mSoundBtnHor.setSelected(false);
        }
    }

    /**
     * A negative offset equal to the window height lifts the drop-down from below the window to
     * its top edge.
     */
    @Override
    public void onMoveWindowBegin(int winIndex) {
        mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
    }

    /**
     * While the activity is finishing this returns true at once; a drop on the selected delete bar
     * closes the window and returns true, and any other drop dismisses the bar and returns false.
     */
    @Override
    public boolean onMoveWindowEnd(int winIndex, float x, float y) {
        if (getActivity().isFinishing())
            return true;
        if (mDeleteWindow == null) {
            return false;
        }
        if (!mDeleteWindow.getContentView().isSelected()) {
            dismissPopWindow(mDeleteWindow);
        } else {
            mPlaybackManager.closeWindow(winIndex, "");
            dismissPopWindow(mDeleteWindow);
            return true;
        }
        return false;
    }

    /**
     * The delete bar is selected while the finger is inside its height from the window's top on
     * screen.
     */
    @Override
    public void onMovingWindow(int winIndex, float x, float y) {
        if (!mDeleteWindow.isShowing()) {
            return;
        }
        int[] location = new int[2];
        mPlayWindow.getLocationOnScreen(location);
        // For example, with the window top at 200 and a 120-pixel bar, y up to 320 selects it.
        if (y <= location[1] + mDeleteWindow.getContentView().getHeight()) {
            mDeleteWindow.getContentView().setSelected(true);
        } else {
            mDeleteWindow.getContentView().setSelected(false);
        }
    }

    /**
     * Equal indexes are ignored; the newly selected window's bar is cleared or refreshed as below.
     */
    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {
        if (newIndex == oldIndex) {
            return;
        }
        // A newly selected window with no camera, or with player status 1 or 4, gets a cleared bar.
        // Otherwise the bar becomes untouchable while that window records.
        if (mPlayWindow.getCamera(newIndex) == null
                || (mPlayWindow.getPlayerStatus(newIndex) == 1)
                || (mPlayWindow.getPlayerStatus(newIndex) == 4)) {
            mSeekBar.setWinIndex(newIndex);
            mSeekBarHor.setWinIndex(newIndex);
            clearTimeBar();
        } else {
            if (mPlayWindow.isRecording(newIndex)) {
                mSeekBar.setCanTouch(false);
                mSeekBarHor.setCanTouch(false);
            } else {
                mSeekBar.setCanTouch(true);
                mSeekBarHor.setCanTouch(true);
            }
            upDateTimeBar(newIndex);
        }
        // The play button always follows the newly selected window, whichever branch ran.
        updatePlayBtn(newIndex);
    }

    /**
     * A tap on a window toggles the landscape menu; in portrait nothing happens.
     */
    @Override
    public void onWindowSelected(int winIndex) {
        showOrHideHorMenuAtSurfaceClick();
    }

    @Override
    public void onPlayStatusChanged(int winIndex, int status) {
        updatePlayBtn(winIndex);
    }

    /**
     * -1 clears the bar for any window; otherwise only the selected window's bar is cleared.
     */
    @Override
    public void onClearTimeBar(int winIndex) {
        if (winIndex == -1 || winIndex == mPlayWindow.getSelectedWindowIndex()) {
            clearTimeBar();
        }
    }

    @Override
    public void onStreamStartRequest(int winIndex) {

    }

    /**
     * Stores the position in the cell for every window, but moves the bars only for the selected
     * window and not while either bar is pressed.
     */
    @Override
    public void onPlayerTime(int winIndex, Time time) {
        final PlaybackWinCell winCell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex, "winCell");
        if (winCell == null) {
            return;
        }
        // Seconds from the cell's start date: with a midnight start, a player time of 01:00:30
        // gives 3630.
        final float curPos = time.toSeconds() - winCell.getStartDate().getTime() / 1000;
        winCell.setCurPos(curPos);
        // The position is already stored in the cell, so it is shown when this window is selected
        // again.
        if (mSeekBar.isPressed() || mSeekBarHor.isPressed()) {
            return;
        }
        if (winIndex != mPlayWindow.getSelectedWindowIndex()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setProgress(curPos);
                mSeekBarHor.setProgress(curPos);
            }
        });
    }

    /**
     * Resets the cell to the start of its first record file, so a replay starts from there; with a
     * midnight start, a file starting at 08:00 gives 28800.
     */
    @Override
    public void onPlayFinished(final int winIndex) {
        final PlaybackWinCell curCell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex, "winCell");
        if (curCell == null) {
            return;
        }
        // Stops the window, resets speed to 1.0, refreshes the button and bar, stops the EPTZ
        // flash and shows the replay icon, all on the main thread.
        curCell.setCurPos(TimeUtils.NetTimeToSecode(curCell.getRecordfiles().get(0).starttime) - curCell.getStartDate().getTime() / 1000);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayWindow.stopAsync(winIndex);
                mPlaybackManager.upDateSpeedIcon(
                        winIndex,
                        TOOLBAR_SPEED_INDEX, 1.0F);
                updatePlayBtn(winIndex);
                upDateTimeBar(winIndex);
                mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
                mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY, winIndex, null);
            }
        });
    }

    /**
     * Reason 0 reports a normal finish, and any other reason reports a full SD card; the message
     * goes out as 106.
     */
    @Override
    public void onRecordStop(int winIndex, int reason) {
        String result = getString(R.string.pb_record_finish);
        if (reason != 0) {
            result = getString(R.string.common_msg_sdcard_full);
        }
        postHandle(winIndex, result, 106);
    }

    /**
     * Callback for starting the next queued record query, matching the manager method this
     * fragment calls after each play result.
     */
    public interface IAddQueryTaskSync {
        public void onAddQueryTaskSync();
    }

    /**
     * On the UI thread, every cell of the current page whose camera belongs to the lost device is
     * stopped with a "disconnected - device - channel" text.
     */
    @Override
    public void onDisConnect(final String address, int port, final int deviceId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlaybackManager.exitFishMode(false);
                for (int i = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber(); i < mPlayWindow
                        .getCurrentPage() * mPlayWindow.getPageCellNumber()
                        + mPlayWindow.getPageCellNumber(); i++) {
                    int winIndex = mPlayWindow.getWinIndex(i);
                    DirectBaseCamera lCamera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);

                    if (lCamera != null) {
                        Device device = DeviceManager.instance().getDeviceByID(deviceId);
                        // Cells of other devices are left playing, and nothing stops if the device
                        // is missing from DeviceManager or the channel is unknown.
                        if (device != null && Integer.valueOf(lCamera.loginParam.deviceID).intValue() == deviceId) {
                            Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, lCamera.channel);
                            if (channel != null) {
                                String sub = getActivity().getString(R.string.dev_state_disconnected) +
                                        " - " + device.getDeviceName() + " - " + channel.getName();
                                mPlaybackManager.stopWindow(winIndex, sub);
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Packs the code, window index and text into a message so the view work runs in handleMessage
     * on the handler's thread.
     */
    private void postHandle(int winIndex, String message, int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = winIndex;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    /**
     * Clears the selected state after dismissing so the next drag starts unselected.
     */
    private void dismissPopWindow(PopupWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
            window.getContentView().setSelected(false);
        }
    }

    /**
     * Created on the thread that builds the fragment and handles the 102, 103 and 106 messages
     * from postHandle.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped while the fragment is hidden, along with their
            // onAddQueryTaskSync call; runnables posted to this handler skip this check.
            if (!isVisible()) {
                return;
            }
            int winIndex;
            String message;
            // Both play outcomes start the next queued query, so a multi-channel search opens its
            // channels one after another.
            switch (msg.what) {
                case 103: // stream play failed
                    winIndex = msg.arg1;
                    message = (String) msg.obj;
                    mPlaybackManager.playFaild(winIndex, message);
                    if (winIndex == mPlayWindow.getSelectedWindowIndex()) {
                        clearTimeBar();
                    }
                    if (mPlaybackManager != null) {
                        mPlaybackManager.onAddQueryTaskSync();
                    }
                    break;
                case 102: // stream play succeeded
                    winIndex = msg.arg1;
                    message = (String) msg.obj;
                    mPlaybackManager.playSuccess(winIndex, message);
                    updatePlayBtn(winIndex);
                    upDateTimeBar(winIndex);
                    if (mPlaybackManager != null) {
                        mPlaybackManager.onAddQueryTaskSync();
                    }
                    break;
                case 106: // recording stopped
                    winIndex = msg.arg1;
                    message = (String) msg.obj;
                    mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
                    showToast(message);
                    if (winIndex == mPlayWindow.getSelectedWindowIndex()) {
                        mSeekBar.setCanTouch(true);
                        mSeekBarHor.setCanTouch(true);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Both fish-eye buttons show selected exactly when the window supports fish mode.
     */
    @Override
    public void notifyFishBtn(boolean support) {
        mFishEyeBtn.setSelected(support);
        mFishEyeBtnHor.setSelected(support);
    }

    /**
     * Seeks every requested channel's window to the chosen date and time.
     */
    @Override
    public void onDateChangeRefreshWindows(DateSeekBar seekBar, String preDate, String newDate) {
        // preDate is the date part and newDate the time part, so "2020-01-02" and "08:30:00" parse
        // together to one absolute time.
        startPlaytTime = TimeUtils.String2NetTime(preDate + " " + newDate, "yyyy-MM-dd HH:mm:ss");
        if (channelIds.size() > 0) {
            for (Integer channelId : channelIds) {
                mPlaybackManager.seek(mChannelMap.get(channelId), TimeUtils.NetTimeToSecode(startPlaytTime));
            }
        }
    }
}
