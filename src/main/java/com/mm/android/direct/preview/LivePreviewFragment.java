package com.mm.android.direct.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.buss.color.ColorModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.params.IN_StartTalkParam;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class LivePreviewFragment extends BaseFragment implements View.OnClickListener,
        PreviewCallback,ColorModule.ColorCallBack,TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,FavoriteListAdapter.PlayGroupCallBack {

    private static final String IS_FIRST_LIVEPREVIEW = "first_livepreview";
    public static final  String TAG                  = "LivePreviewFragment";

    // 每个分组默认显示窗口个数
    public static final int DEFAULT_WIN_COUNT = 4;
    public static final int MAX_WIN_COUNT     = 16;
    private static final int STREAM_PLAYED     = 1001;
    private static final int PLAYBACK_SUCCUSS = 1002;
    private static final int PLAYBACK_FAIL    = 1003;
    private static final String IS_FIRST_CLOUD   = "first_cloud";
    private static final String IS_FIRST_PLAYVIEW_1= "first_playview_1";
    private static final String IS_FIRST_PLAYVIEW_2= "first_playview_2";

    private static final int BASECOUNT       = 1000;
    private static final int COLOR_BRIGHTNESS = 4;
    private static final int COLOR_CONTRAST   = 5;
    private static final int COLOR_CHROMA    = 6;
    private static final int COLOR_SATURATION = 7;
    private static final int COLOR_RESET      = 8;

    private static final int PTZ_ZOOM    = 1;
    private static final int PTZ_FOCUS   = 2;
    private static final int PTZ_APERTURE = 3;

    private static final int MENU_SECOND_CLOUD_UP           = 0;
    private static final int MENU_SECOND_CLOUD_LEFT         = 1;
    private static final int MENU_SECOND_CLOUD_ZOOM_ADD     = 2;
    private static final int MENU_SECOND_CLOUD_FOCUS_ADD    = 3;
    private static final int MENU_SECOND_CLOUD_APERTURE_ADD = 4;
    private static final int MENU_SECOND_CLOUD_DOWN         = 5;
    private static final int MENU_SECOND_CLOUD_RIGHT        = 6;
    private static final int MENU_SECOND_CLOUD_ZOOM_DEC     = 7;
    private static final int MENU_SECOND_CLOUD_FOCUS_DEC    = 8;
    private static final int MENU_SECOND_CLOUD_APERTURE_DEC = 9;
    private static final int MENU_SECOND_CLOUD_EPTZ         = 10;
    private static final int MENU_SECOND_CLOUD_PTZ_PTZ      = 11;

    private static final int    WIN_MODE_ONE      = 1;
    private static final int    WIN_MODE_FOUR     = 4;
    private static final int    WIN_MODE_NINE     = 9;
    private static final int    WIN_MODE_SIXTEEN  = 16;

    /**
     * Starts at four windows, the same as DEFAULT_WIN_COUNT and WIN_MODE_FOUR.
     */
    private              int     currentWinModel   = 4;

    private ViewPager cloundControlViewPager;
    private List<View>          viewList               = new ArrayList<View>();
    private MyViewPagerAdapter  cloudViewPagerAdapter;
    private ImageView           cloudControlUp;
    private ImageView           cloudControlRight;
    private ImageView           cloudControlLeft;
    private ImageView           cloudControlDown;
    private ImageView           cloudControlZoomAdd;
    private ImageView           cloudControlZoomDec;
    private ImageView           cloudControlFocusAdd;
    private ImageView           cloudControlFocusDec;
    private ImageView           cloudControlApertAdd;
    private ImageView           cloudControlApertDec;
    private ImageView           cloudControlPTZPTZ;
    private ImageView           cloudControlEPTZ;
    private boolean             isEPTZOpen             = true;


    private Activity            mActivity;
    private View                mRootView;

    private RelativeLayout      mHeightScreenMenu;
    private RelativeLayout      mPlayWindowParent;
    private PlayWindow          mPlayWindow;

    private RelativeLayout      mTitleLayout;
    private ImageView           mRightButton;
    private RelativeLayout      mFunctionLayout;
    private RelativeLayout      mParentFunctionLayout;
    private LinearLayout        mWidthMenu;
    private RelativeLayout      mWidthScreenLayout;
    private RelativeLayout      mWidthScreenMenu;
    private View                mHorMenus;
    private ImageView           mCurrentMenuView;

    private ImageView           mHomeHome;
    private ImageView           mHomeFavorit;
    private ImageView           mHomeCloseOneWindow;
    private ImageView           mHomeCloseAllWindow;
    private ImageView           mHomeWindow1;
    private ImageView           mHomeWindow4;
    private ImageView           mHomeWindow9;
    private ImageView           mHomeWindow16;

    private ImageView           mMenuStream;
    private ImageView           mMenuSnap;
    private ImageView           mMenuRecord;
    private ImageView           mMenuSound;
    private ImageView           mMenuTalk;
    private ImageView           mMenuCloud;
    private ImageView           mMenuColor;
    private ImageView           mMenuAlarm;
    private ImageView           mMenuFishEye;
    private ImageView           mMenuFlashLight;
    private ImageView           mMenuPlayback;
    private ImageView           mMenuUnlock;
    private ImageView           mMemorySwitch;

    private ImageView           mMenuHorHome;
    private ImageView           mMenuHorFavorite;
    private ImageView           mMenuHorWindowMode;
    private ImageView           mMenuHor1window;
    private ImageView           mMenuHor4window;
    private ImageView           mMenuHor9window;
    private ImageView           mMenuHor16window;
    private ImageView           mMenuHorCloseOnewindow;
    private ImageView           mMenuHorCloseAllwindow;
    private ImageView           mMenuHorCamram;
    private ImageView           mMenuHorRecord;
    private ImageView           mMenuHorrRecord;
    private ImageView           mMenuHorSound;
    private ImageView           mMenuHorrSound;
    private ImageView           mMenuHorTalk;
    private ImageView           mMenuHorrTalk;
    private ImageView           mMenuHorCloud;
    private ImageView           mMenuHorAlarm;
    private ImageView           mMenuHorFishEye;
    private ImageView           mMenuHorPlayback;

    private View                mMenuSecondHome;
    private View                mMenuSecondStream;
    private View                mMenuSecondCloud;
    private View                mMenuSecondColor;
    private View                mMenuSecondFlashlight;
    private PopupWindow         mMenuSecondFavorite;
    private PopupWindow         mPTZView;
    private PopupWindow         mStreamSettingView;

    private ImageView           mColorBri;
    private ImageView           mColorCon;
    private ImageView           mColorHue;
    private ImageView           mColorSat;

    // color数据
    private Color_module[]      mColors                = new Color_module[256];

    private String              mPushMsg               = null;
    private boolean             mIsPushEvent           = false;
    private boolean             mIsPush4Window         = false;
    private boolean             mIsPortrait            = true;
    private boolean             mIsSecPlaybackReq      = false;
    private boolean             mIsTalking             = false;
    private boolean             mIsOpenDialog          = false;
    private boolean             mIsOpenAudio           = false;

    private boolean             mbHideHorMenu          = false;
    private boolean             mIsCloudMode           = false;
    private boolean             mIsFishMode            = false;
    private boolean             mIsMaxWhenPTZ          = false;
    private boolean             mIsBecomeMaxOrMin      = false;
    private boolean             mIsFirst               = true;
    private boolean             mIsDestroy             = false;

    private List<Group>         mGroupList             = new ArrayList<Group>();
    private Animation           mShowHorMenuAnimation;
    private Animation           mHideHorMenuAnimation;
    private AlarmPopWindow      mAlarmPopwindow;
    private PopupWindow         mDeleteWindow;
    private FavoriteListAdapter mFavAdapter;
    private FlashPopWindow      mFlashPopWindow;
    private View                mContralView;
    private int                 mControlViewWidrh;
    private int                 mCurrentIndex = 0;
    private int                 mCaptureMode           = 0;
    private int                 mPTZStep               = 5;
    private int                 mPrePlaybackTime       = 30;
    /**
     * -1 means no talk target is set.
     */
    private int                 mTalkIndex             = -1;
    private int                 mTalkDeviceId          = -1;
    private int                 mShowSecond            = 0;
    
    private LivePreviewManager  mPreviewManager;

    private Thread mHideMenuThread;
    private PageTips mPageTips;
    private LinearLayout mHorCloudFunctionyout;
    private ImageView cloudControlHorUp;
    private ImageView cloudControlHorRight;
    private ImageView cloudControlHorLeft;
    private ImageView cloudControlHorDown;
    private ImageView cloudControlHorZoomAdd;
    private ImageView cloudControlHorZoomDec;
    private ImageView cloudControlHorFocusAdd;
    private ImageView cloudControlHorFocusDec;
    private ImageView cloudControlHorApertAdd;
    private ImageView cloudControlHorApertDec;
    private ImageView cloudControlHorPTZPTZ;
    private ImageView cloudControlHorEPTZ;
    private LinearLayout mHorClondImagLayout;
    private int mScrollRightEdg = 0;
    private SharedPreferences mGuidConfig;
    private SharedPreferences.Editor mGuidEditor;
    private View guideLivePreviewLayout;
    private View guideCloudLayout;
    private View guidePlayViewLayout1;
    private View guidePlayViewLayout2;

    public static   LivePreviewFragment instance;

    private boolean             mIsVTOPushEvent        = false;
    private String mTarget = null;
    private String mCallID = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static instance is set before initData and doPlayEvent, so code those calls reach
        // can already find this fragment. onDestroy sets it back to null.
        LivePreviewFragment.instance = this;
        initData();
        doPlayEvent();
        // The orientation request comes after playback setup has started.
        super.setRequestedOrientation(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Door mode is global on PlayWindow, so it is reset every time this view is built to undo
        // a door screen that set it earlier.
        PlayWindow.isDoorMode = false;
        LogHelper.d(TAG ,toString() + ":onCreateView" ,null);
        mRootView = inflater.inflate(R.layout.preview32, container, false);
        initViewElement(mRootView);
        showPushTips();
        // Push-triggered entry limits the menus to the push mode set, after the views exist.
        if (mIsPushEvent){
            enableMenuByMode(MenuMode.PUSH_WINDOW);
        }
        // Color and talk modules are singletons with one callback each, so building this view
        // takes them over from any earlier owner.
        ColorModule.instance().setCallback(this);
        TalkModule.instance().setCallback(this);
        return mRootView;
    }

    private void showPushTips(){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The hint is shown until the user confirms it once; dismissing it any other way shows it
        // again next time.
        boolean hasshow = preferences.getBoolean("isFirstPush", true);
        if (hasshow){
            new AlertDialog.Builder(mActivity)
                    .setTitle(getResources().getString(R.string.common_msg_title))
                    .setMessage(getResources().getString(R.string.push_hint))
                    .setPositiveButton(getResources().getString(R.string.device_add_kown_tag),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("isFirstPush", false);
                                    editor.commit();
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }
    
    @Override
    public void onResume() {
        LogHelper.d(TAG ,toString() + ":onResume" ,null);
        super.onResume();
        // Each return to this screen starts with the device list closed.
        mPreviewManager.setShowDevList(false);
    }

    @Override
    public void onStart() {
        LogHelper.d(TAG ,toString() + ":onStart" ,null);

        // The first onStart follows onCreate, which already starts playback, so only later
        // restarts replay the current page. The call is posted so it runs after the start finishes
        // instead of inside the lifecycle callback.
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mPlayWindow.playCurPageAsync();
                }
            });

        }
        super.onStart();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        LogHelper.d(TAG ,toString() + "onActivityResult" ,null);
        mIsOpenDialog = false;
        super.onActivityResult(requestCode, resultCode, data);
        // Request 120 returns a channel choice. RESULT_OK carries one "channelId" for the selected
        // window, and the custom result code 1 carries an id list "gIds" that replaces the whole
        // page. A missing "channelId" arrives as -1.
        if (requestCode == 120
                && resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK) {
                int channelId = data.getIntExtra("channelId", -1);
                mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), channelId);
            } else if (resultCode == 1) {
                ArrayList<Integer> channelIds = data.getIntegerArrayListExtra("gIds");
                // An active talk is stopped and the second-level menu reset before a multi-channel
                // play, because the new channels replace the windows the talk and menu were bound
                // to.
                if(mIsTalking){
                    showProgressDialog(R.string.common_msg_wait, false);
                    stopTalk(true);
                }
                if(mCurrentMenuView != null){
                    clearSecondPanel(true);
                    showSecondHomePanel();
                }
                mPreviewManager.playChannels(channelIds);
               
            }
        } else if (requestCode == 5){
            mIsOpenDialog = false;
            if (resultCode == Activity.RESULT_OK) {
                mGroupList.clear();
                mGroupList.addAll(GroupManager.instance().getAllGroups());
                mFavAdapter.notifyDataSetChanged();
                showToast(R.string.fav_channel_success);
            }
        }else if(requestCode == 122){
            if(resultCode == Activity.RESULT_OK){
                // Talk starts only after the RECORD_AUDIO permission is granted. Deny and close
                // leave the state unchanged, and live audio is stopped first because talk and
                // listening share the audio path.
                HiPermission.create(getActivity()).checkSinglePermission("android.permission.RECORD_AUDIO", new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        showProgressDialog(
                                getString(R.string.common_msg_connecting), false);
                        mPreviewManager.stopAudio();
                        // A missing "talkId" gives -1 and is passed to getDeviceByID as is. If a
                        // talk is already running it is swapped for the new device instead of
                        // being started a second time.
                        int talkId = data.getIntExtra("talkId", -1);
                        Device device = DeviceManager.instance().getDeviceByID(talkId);
                        if(mIsTalking){
                            TalkModule.instance().stopAndStartTalk(device,-1);
                        }else {
                            IN_StartTalkParam param = new IN_StartTalkParam();
                            param.mCallStateCallBack = null;
                            param.mIndex = -1;
                            param.mLoginDevice = device;
                            param.mTalkWithChannel = false;
                            param.mIsVTO = false;
                            param.mTargetID = null;
                            TalkModule.instance().startTalk(param);
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pop-ups and cloud or fish-eye modes are closed before the layout switches, because their
        // views belong to the old orientation's menu layout. Both mode flags are then forced false
        // in case the exit calls leave them set.
        removeControlView();
        clearCloudView();
        exitCloudMode(false);
        exitFishEyeMode(false);
        dismissAllPop();
        mIsCloudMode = false;
        mIsFishMode = false;
        // Orientations other than landscape or portrait leave mIsPortrait unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsPortrait = true;
        }
        setConfiguration();
        setPageTips();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.d(TAG ,toString() + ":onStop" ,null);
        // Order matters here: snapshotting and talk are stopped and the menus reset before
        // playback on the playback window reverts to preview, and only then is the current page
        // stopped, so no window is left in playback when the fragment comes back.
        mPreviewManager.stopSnapShoting();
        stopTalk(true);
        clearSecondPanel(false);
        showSecondHomePanel();

        mPreviewManager.stopPlaybackAndStartPreView(
                mPreviewManager.getPlaybackIndex(), true);

        mPlayWindow.stopCurPageAsync();
        dismissAllPop();
    }

    @Override
    public void onDestroy() {
        // This is set first so that callbacks arriving during teardown can see the fragment is
        // going away.
        this.mIsDestroy = true;

        LogHelper.d(TAG ,toString() + ":onDestroy" ,null);

        // Listeners are cleared before the manager is shut down so that no callback reaches a
        // fragment whose manager is already uninitialised. The static instance is cleared last.
        clearAllListeners();
        mPreviewManager.stopAudio();
        mPreviewManager.saveAndcloseAll();
        mPreviewManager.unInit();

        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LivePreviewFragment.instance = null;

        System.gc();
        super.onDestroy();
    }


    /**
     * Handler built with no Looper argument binds to the thread that creates the fragment, so
     * every case below runs on the UI thread and may touch views directly. Messages can still
     * arrive after the fragment is hidden or torn down, which is why the visibility check comes
     * first.
     */
    private Handler                 mHandler               = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 当操作fragment的时候可能还会有消息发送过来，所以过滤掉这些不必要的消息
            if (!isVisible()) {
                return;
            }

            switch (msg.what) {
            // Message 102 reports a window that has just become ready. In cloud mode, electronic
            // zoom and PTZ compete for the same gestures, so zoom is switched off and PTZ on for
            // that window.
            case 102: {
                // refresh unlock ability, PTZ state and the guide layers of the window
                int index = msg.arg1;
                if (mPreviewManager.checkInCurrentPage(index)) {
                    checkUnlockAbility(index);
                    if (mIsCloudMode) {
                        mPlayWindow.disableEZoom(index);
                        mPlayWindow.enablePTZ(index);
                    }
                    // Guide layers are never shown over push-triggered playback. With more than
                    // one page the second guide is used, otherwise the first; each shows only
                    // while its preference flag is true.
                    if (!mIsPushEvent) {
                        if (mPlayWindow.getPageCount() > 1) {
                            if (mGuidConfig.getBoolean(IS_FIRST_PLAYVIEW_2, false)) {
                                guidePlayViewLayout2.setVisibility(View.VISIBLE);
                            } else {
                                guidePlayViewLayout2.setVisibility(View.GONE);
                            }
                        } else if (mGuidConfig.getBoolean(IS_FIRST_PLAYVIEW_1, false)) {
                            guidePlayViewLayout1.setVisibility(View.VISIBLE);
                        } else {
                            guidePlayViewLayout1.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case 103: {
                int index = msg.arg1;
                String errorText = (String) msg.obj;

                if (mPreviewManager.checkInCurrentPage(index)) {
                    mPreviewManager.playFaild(index, errorText);
                }
                break;
            }
            case 105: {
                // Unlike 103, this failure carries its window index and text in the data bundle
                // under "num" and "textName" rather than in arg1 and obj.
                int index = msg.getData().getInt("num");
                if (mPreviewManager.checkInCurrentPage(index)) {
                    String textName = msg.getData().getString("textName");
                    mPreviewManager.playFaild(index, textName);
                }
                break;
            }
            case 106: {
                int index = msg.arg1;
                String errorText = (String) msg.obj;

                // Stops the flashing of toolbar button 2 on that window and shows the error. This
                // case skips the page check, so it also fires for windows off the current page.
                mPlayWindow.stopToolbarBtnFlash(index, 2,
                        IWindowComponent.FlashMode.Normal);
                showToast(errorText);
                break;
            }
            case STREAM_PLAYED: {
                int index = msg.arg1;
                String errorText = (String) msg.obj;

                // Results for a window that has scrolled off the current page are dropped, because
                // the play window only holds views for the visible page.
                if (!mPreviewManager.checkInCurrentPage(index)) {
                    break;
                }

                mPreviewManager.playSuccess(index, errorText);
                break;
            }
            case PLAYBACK_SUCCUSS: {
                hindProgressDialog();
                int index = msg.arg1;
                String errorText = (String) msg.obj;

                // The progress dialog is hidden before this page check on purpose, so a result for
                // an off-page window still clears the spinner even though nothing else is updated.
                if (!mPreviewManager.checkInCurrentPage(index)) {
                    break;
                }

                mPlayWindow.disableEZoom(index);
                // The playback index must be recorded before changleMenuState, since the menu
                // state and onStop's stopPlaybackAndStartPreView both read it back from the
                // manager.
                mPreviewManager.setPlaybackIndex(index);

                mIsSecPlaybackReq = false;
                changleMenuState(true, index);
                mPreviewManager.playSuccess(index, errorText);
                break;
            }
            case PLAYBACK_FAIL: {
                hindProgressDialog();
                Bundle bundle = msg.getData();
                int index = bundle.getInt("num");
                String errorMsg = bundle.getString("error");
                String textName = bundle.getString("textName");
                // The toast below shows only the raw "error" text; the combined "error - textName"
                // string goes to the window overlay. If "error" is absent, concatenation yields
                // the text "null".
                errorMsg += " - " + textName;

                if (!mPreviewManager.checkInCurrentPage(index)) {
                    break;
                }

                mPreviewManager.playFaild(index, errorMsg);

                showToast(bundle.getString("error"));

                mIsSecPlaybackReq = false;
                // A failed playback falls back to live preview on the same window, and clearing
                // mIsSecPlaybackReq first lets a new playback request be accepted.
                mPreviewManager.stopPlaybackAndStartPreView(index, true);
                break;
            }
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Pages are built ahead of time. The same view objects are added and removed as the pager
     * moves, so each one must have no parent when instantiateItem adds it.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        private List<View> viewList = new ArrayList<View>();

        private MyViewPagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // A page's key is its own view, so identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    }

    /**
     * Chooses which menu buttons are enabled. PUSH_WINDOW is used when the screen was opened from
     * a push event.
     */
    private enum MenuMode {
        /** 非推送模式下的菜单模式 */
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        /** 有推送时的菜单模式 */
        PUSH_WINDOW
    }

}
