/*
 * Runs live video preview over a paged grid of play windows. It builds the portrait and landscape
 * menus and routes each button to a helper for split mode, PTZ, fish-eye, color, stream, alarm,
 * flashlight, talk, recording, unlock or instant playback, while per-window playback work goes to
 * a LivePreviewManager. Play results and errors from other threads become Messages on mHandler,
 * which drops them while the fragment is hidden and mostly acts only for windows on the current
 * page. onCreate reads settings and launch arguments, onCreateView builds the views, onStart
 * replays the page after the first start, and onStop or onDestroy/onExit tear playback down.
 * Panels share mCurrentMenuView and the mIsCloudMode/mIsFishMode flags, which are cleared before
 * another panel opens.
 */
package com.mm.android.direct.preview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.FreamSettingView;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.android.direct.widget.scrollview.CustomHorizontalScrollView;
import com.mm.android.direct.widget.wheel.PTZWheel;
import com.mm.buss.color.ColorModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * 实时预览,包括横竖屏切换,视窗切换，对讲等操作
 */
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener,
        PreviewCallback,ColorModule.ColorCallBack,TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,FavoriteListAdapter.PlayGroupCallBack {

    /**
     * Key in the "preview_guide" preferences for the first guide layer; initGuidView and
     * setGuideListener use the same key written out as a literal.
     */
    private static final String IS_FIRST_LIVEPREVIEW = "first_livepreview";
    public static final  String TAG                  = "LivePreviewFragment";

    // 每个分组默认显示窗口个数
    public static final int DEFAULT_WIN_COUNT = 4;
    /**
     * Largest number of cells on one page, the same as the 16-window split.
     */
    public static final int MAX_WIN_COUNT     = 16;
    /**
     * Message codes handled by mHandler: STREAM_PLAYED is posted by onStreamPlayed, and the two
     * playback codes by onPlayerResult for instant-playback window indexes.
     */
    private static final int STREAM_PLAYED     = 1001;
    private static final int PLAYBACK_SUCCUSS = 1002;
    private static final int PLAYBACK_FAIL    = 1003;
    /**
     * Guide keys are read with a default of false, so a guide layer appears only while its key
     * holds true; clicking the layer writes false and hides it.
     */
    private static final String IS_FIRST_CLOUD   = "first_cloud";
    private static final String IS_FIRST_PLAYVIEW_1= "first_playview_1";
    private static final String IS_FIRST_PLAYVIEW_2= "first_playview_2";

    private static final int BASECOUNT       = 1000;
    /**
     * Color control types; the same values 4 to 8 are passed as literals to
     * ShowColorControlListener and ColorClickListener, where 8 means reset.
     */
    private static final int COLOR_BRIGHTNESS = 4;
    private static final int COLOR_CONTRAST   = 5;
    private static final int COLOR_CHROMA    = 6;
    private static final int COLOR_SATURATION = 7;
    private static final int COLOR_RESET      = 8;

    private static final int PTZ_ZOOM    = 1;
    private static final int PTZ_FOCUS   = 2;
    private static final int PTZ_APERTURE = 3;

    /**
     * Type codes 0 to 11 that ShowCloudControlListener translates into PTZ command numbers.
     */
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

    /**
     * Cells per page for each split layout, matching the counts handled by switchWinModelAndPage
     * and changeHorWindowMode.
     */
    private static final int    WIN_MODE_ONE      = 1;
    private static final int    WIN_MODE_FOUR     = 4;
    private static final int    WIN_MODE_NINE     = 9;
    private static final int    WIN_MODE_SIXTEEN  = 16;

    /**
     * Starts at four windows, the same as DEFAULT_WIN_COUNT and WIN_MODE_FOUR.
     */
    // 当前分屏模式 (为保存分组所用)
    private              int     currentWinModel   = 4;

    // the cloudControl View of TitlePopWindow
    private ViewPager cloundControlViewPager;
    // Use this list to save all pager page views
    private List<View>          viewList               = new ArrayList<View>();
    private MyViewPagerAdapter  cloudViewPagerAdapter;
    /** view pager content view **/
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
    /**
     * A single flag for the whole fragment, not one per window; the one-argument
     * setEPTZOpenOrClose decides whether to enable or disable e-zoom on the selected window from
     * it alone.
     */
    private boolean             isEPTZOpen             = true;


    /**
     * Captured in initData during onCreate; background threads and SDK callbacks use it for
     * runOnUiThread.
     */
    private Activity            mActivity;
    private View                mRootView;

    /**
     * 屏幕中间手机菜单
     */
    private RelativeLayout      mHeightScreenMenu;
    /**
     * Its size is set by setPlayWindowLayout on each orientation change, and the PTZ control
     * overlay is added to and removed from it.
     */
    private RelativeLayout      mPlayWindowParent;
    /**
     * Every window index used in this fragment refers to a cell of this view, usually the one from
     * getSelectedWindowIndex.
     */
    private PlayWindow          mPlayWindow;

    private RelativeLayout      mTitleLayout;
    private ImageView           mRightButton;
    private RelativeLayout      mFunctionLayout;
    // the structure of view
    private RelativeLayout      mParentFunctionLayout;
    private LinearLayout        mWidthMenu;
    private RelativeLayout      mWidthScreenLayout;
    private RelativeLayout      mWidthScreenMenu;
    /**
     * Landscape home row; its visibility together with mMenuHorHome's selected state tells whether
     * the landscape home panel is showing.
     */
    private View                mHorMenus;
    // 当前用户点击过的菜单，方便再次点击切换消失显示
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
    /**
     * Hidden when the OEM config's VTO flag is "false"; otherwise it starts disabled and
     * checkUnlockAbility enables it only for a VTO channel in the selected window.
     */
    private ImageView           mMenuUnlock;
    /**
     * Its image switches to the close-all picture in onOpenEvent and back to open-all in
     * onCloseAll.
     */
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
    /**
     * Looked up inside mHorMenus, while mMenuHorRecord below is looked up from the root view by
     * the same id.
     */
    private ImageView           mMenuHorrRecord;
    private ImageView           mMenuHorSound;
    private ImageView           mMenuHorrSound;
    private ImageView           mMenuHorTalk;
    private ImageView           mMenuHorrTalk;
    private ImageView           mMenuHorCloud;
    private ImageView           mMenuHorAlarm;
    private ImageView           mMenuHorFishEye;
    private ImageView           mMenuHorPlayback;

    // the second Panel
    private View                mMenuSecondHome;
    private View                mMenuSecondStream;
    private View                mMenuSecondCloud;
    private View                mMenuSecondColor;
    private View                mMenuSecondFlashlight;
    /**
     * 底部手机画面选择，色彩，一键回放等模块
     */
    private PopupWindow         mMenuSecondFavorite;
    /**
     * Popup holding the PTZ preset wheel; its confirm button sends the chosen preset number to the
     * selected window.
     */
    private PopupWindow         mPTZView;
    private PopupWindow         mStreamSettingView;

    private ImageView           mColorBri;
    private ImageView           mColorCon;
    private ImageView           mColorHue;
    private ImageView           mColorSat;

    // color数据
    private Color_module[]      mColors                = new Color_module[256];

    /**
     * Push payload from the launch arguments, split on "::" in openPushRealPlay; close-window
     * actions also pass it to savePlayers so the push window list is stored.
     */
    private String              mPushMsg               = null;
    /**
     * 是否是推送事件
     */
    private boolean             mIsPushEvent           = false;
    /**
     * Set by checkPush when the saved list for this push has more than one channel; initPlayView
     * then builds four cells instead of one.
     */
    private boolean             mIsPush4Window         = false;
    // 是否竖屏
    private boolean             mIsPortrait            = true;
    /**
     * Allows one stream-type swap retry in onPlayerResult for a failing instant playback; cleared
     * again when the playback succeeds or finally fails.
     */
    private boolean             mIsSecPlaybackReq      = false;
    // 判断是否开启intercom
    private boolean             mIsTalking             = false;
    //防止重复打开对讲列表
    private boolean             mIsOpenDialog          = false;
    // 是否开启过音频
    private boolean             mIsOpenAudio           = false;

    /**
     * Loop condition of HideHorMenuThread; set by startHideHorMenu and cleared by stopHideHorMenu
     * on the UI thread.
     */
    private boolean             mbHideHorMenu          = false;
    // 判断是否在云台控制
    private boolean             mIsCloudMode           = false;
    // 鱼眼控制
    private boolean             mIsFishMode            = false;
    /**
     * True when the page already had a single cell as cloud or fish-eye mode started; the exit
     * methods then skip resumeWindow so the layout is left as it was.
     */
    private boolean             mIsMaxWhenPTZ          = false;
    // 是否刚从全屏到单屏或者多屏返回(为了处理双击事件导致由多屏变全屏后自动又变回单屏的问题设置的标记)
    private boolean             mIsBecomeMaxOrMin      = false;
    /**
     * Lets onStart skip the first start, because onCreate already arranged playback through its
     * arguments.
     */
    private boolean             mIsFirst               = true;
    /**
     * Set first in onDestroy so the posted push runnable in checkPush does not start playback
     * afterwards.
     */
    private boolean             mIsDestroy             = false;

    /**
     * Shared with FavoriteListAdapter; it is refreshed in place with clear and addAll so the
     * adapter sees the new groups after notifyDataSetChanged.
     */
    private List<Group>         mGroupList             = new ArrayList<Group>();
    // 横屏菜单动画
    private Animation           mShowHorMenuAnimation;
    private Animation           mHideHorMenuAnimation;
    private AlarmPopWindow      mAlarmPopwindow;
    private PopupWindow         mDeleteWindow;
    // Favorite List Adapter
    private FavoriteListAdapter mFavAdapter;
    private FlashPopWindow      mFlashPopWindow;
    /**
     * Overlay added over the play window; its Boolean tag records whether it is attached, and
     * removeControlView casts that tag, so it is set to false right after inflating.
     * initCloudPanel inflates it again, and the flashlight and color panels built after that use
     * this second instance.
     */
    private View                mContralView;
    private int                 mControlViewWidrh;
    /**
     * Last selected window from onSelectWinIndexChange; openPushRealPlay plays into it, so it is 0
     * until a selection change arrives.
     */
    private int                 mCurrentIndex = 0;
    /**
     * Read from the "dss_config" preferences and passed unchanged to the manager's capture call.
     */
    private int                 mCaptureMode           = 0;
    // 云台控制步长
    private int                 mPTZStep               = 5;
    /**
     * Derived in initData from a stored index rather than stored directly; handed to the manager's
     * onRealTimeClick.
     */
    private int                 mPrePlaybackTime       = 30;
    /**
     * Window whose talk button flashes; -1 when the current talk is not tied to a window.
     */
    private int                 mTalkIndex             = -1;
    /**
     * Talk id reported by onStartTalkResult; onDisConnect compares it with the lost login id, and
     * the long-press talk list receives it.
     */
    private int                 mTalkDeviceId          = -1;
    /**
     * Seconds counted by HideHorMenuThread; any user action resets it to 0, and the landscape menu
     * hides when it reaches 5.
     */
    private int                 mShowSecond            = 0;
    
    // manager object operate in this  fragment
    private LivePreviewManager  mPreviewManager;

    /**
     * At most one hide thread is started while this is non-null; stopHideHorMenu sets it to null
     * after clearing the loop flag so the next start creates a new thread.
     */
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
    /**
     * Right edge of the portrait menu strip, computed once by getHorScrollWith and then reused
     * while it is positive.
     */
    private int mScrollRightEdg = 0;
    private SharedPreferences mGuidConfig;
    private SharedPreferences.Editor mGuidEditor;
    private View guideLivePreviewLayout;
    private View guideCloudLayout;
    private View guidePlayViewLayout1;
    private View guidePlayViewLayout2;

    /**
     * Points to the most recently created preview; onDestroy and clearAllListeners compare it with
     * this so an older fragment does not clear a newer one's registrations.
     */
    public static   LivePreviewFragment instance;

    /**
     * Set when the push type is 3; together with the OEM VTO flag it makes isShowVTOFun true.
     */
    private boolean             mIsVTOPushEvent        = false;
    /**
     * Target and call id taken from fields 8 and 9 of the push payload when VTO functions apply;
     * they are sent with talk start and stop requests.
     */
    private String mTarget = null;
    private String mCallID = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static instance is set before initData so that later teardown can tell whether this
        // fragment is still the current one; doPlayEvent only posts its playback work because
        // mPlayWindow is not created until onCreateView.
        super.onCreate(savedInstanceState);
        LivePreviewFragment.instance = this;
        initData();
        doPlayEvent();
        super.setRequestedOrientation(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the shared door-mode flag of PlayWindow, then builds the views; the push menu
        // state is applied only after initViewElement because it changes menu views created there.
        PlayWindow.isDoorMode = false;
        LogHelper.d(TAG ,toString() + ":onCreateView" ,null);
        mRootView = inflater.inflate(R.layout.preview32, container, false);
        initViewElement(mRootView);
        showPushTips();
        if (mIsPushEvent){
            enableMenuByMode(MenuMode.PUSH_WINDOW);
        }
        ColorModule.instance().setCallback(this);
        TalkModule.instance().setCallback(this);
        return mRootView;
    }

    private void showPushTips(){
        // Shows a one-time hint gated by "isFirstPush" in the default preferences, which defaults
        // to true; only the positive button writes false, so a dialog closed any other way appears
        // again on the next view creation.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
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
        // Tells the manager that the device list is no longer in front once this fragment resumes.
        mPreviewManager.setShowDevList(false);
    }

    @Override
    public void onStart() {
        LogHelper.d(TAG ,toString() + ":onStart" ,null);

        // The first start is skipped because playback was already arranged from onCreate; later
        // starts replay the current page that onStop stopped with stopCurPageAsync.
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
        // Every request code handled here comes from a screen guarded by mIsOpenDialog, so the
        // flag is reset before branching.
        mIsOpenDialog = false;
        super.onActivityResult(requestCode, resultCode, data);
        // Code 120 comes from openDeviceList: RESULT_OK carries one "channelId" for the selected
        // window, result code 1 carries a "gIds" list that replaces the shown channels.
        if (requestCode == 120
                && resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK) {
                int channelId = data.getIntExtra("channelId", -1);
                mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), channelId);
            } else if (resultCode == 1) {
                ArrayList<Integer> channelIds = data.getIntegerArrayListExtra("gIds");
                // Talk is stopped and open panels are closed before new channels replace the
                // windows, so no talk or PTZ state is left on a window that is reused.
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
                        // Live audio is stopped first because talk and preview sound are not kept
                        // on at the same time in this fragment.
                        mPreviewManager.stopAudio();
                        int talkId = data.getIntExtra("talkId", -1);
                        Device device = DeviceManager.instance().getDeviceByID(talkId);
                        if(mIsTalking){
                            TalkModule.instance().stopAndStartTalk(device,-1);
                        }else {
                            // An index of -1 ties this talk to no window, so onStartTalkResult
                            // only stops an earlier flashing window instead of flashing a new one.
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

        // Overlays and popups are placed for the old orientation, so they are removed first;
        // clearCloudView must run before exitCloudMode because it only acts while mIsCloudMode is
        // still true.
        removeControlView();
        clearCloudView();
        exitCloudMode(false);
        exitFishEyeMode(false);
        dismissAllPop();
        mIsCloudMode = false;
        mIsFishMode = false;
        // An orientation that is neither landscape nor portrait leaves mIsPortrait unchanged, and
        // the layout is rebuilt from its old value.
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
        // Stops snapshotting and talk, returns to the home panel and turns any instant-playback
        // window back into live preview before the page itself is stopped; onStart replays the
        // page later.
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
        // mIsDestroy is set first so a push runnable still waiting on mHandler skips its work.
        this.mIsDestroy = true;
        mbHideHorMenu = false;

        LogHelper.d(TAG ,toString() + ":onDestroy" ,null);

        // Listeners are cleared before the manager is shut down, so popups and play-window events
        // cannot call back into a fragment whose manager is gone.
        clearAllListeners();
        mPreviewManager.stopAudio();
        mPreviewManager.saveAndcloseAll();
        mPreviewManager.unInit();

        // The keep-screen-on flag is cleared only by the current instance, since a newer preview
        // set the same flag on the same window in its initData and still relies on it.
        if (LivePreviewFragment.instance == this) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            LivePreviewFragment.instance = null;
        }

        System.gc();
        super.onDestroy();
    }


    /**
     * Handler bound to the looper of the thread creating the fragment; results from the manager
     * and SDK callbacks reach the UI through the postHandle helpers and are handled here.
     */
    private Handler                 mHandler               = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 当操作fragment的时候可能还会有消息发送过来，所以过滤掉这些不必要的消息
            if (!isVisible()) {
                return;
            }

            switch (msg.what) {
            case 102: {
                // refresh unlock ability, PTZ state and the guide layers of the window
                int index = msg.arg1;
                // Success result for a preview window; work is done only when the window is on the
                // page being shown.
                if (mPreviewManager.checkInCurrentPage(index)) {
                    checkUnlockAbility(index);
                    if (mIsCloudMode) {
                        mPlayWindow.disableEZoom(index);
                        mPlayWindow.enablePTZ(index);
                    }
                    if (!mIsPushEvent) {
                        // The second guide layer is used when the layout has more than one page,
                        // the first otherwise; push previews show neither.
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
            // Failure posted with the window index in arg1 and the message text in obj.
            case 103: {
                int index = msg.arg1;
                String errorText = (String) msg.obj;

                if (mPreviewManager.checkInCurrentPage(index)) {
                    mPreviewManager.playFaild(index, errorText);
                }
                break;
            }
            // Bundle-based failure with the index under "num" and the text under "textName", such
            // as messages forwarded by onError.
            case 105: {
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

                // Stops the flashing of the record button on that window and shows the error. This
                // case skips the page check, so it also fires for windows off the current page.
                mPlayWindow.stopToolbarBtnFlash(index, LivePreviewManager.TOOLBAR_RECORD_INDEX,
                        IWindowComponent.FlashMode.Normal);
                showToast(errorText);
                break;
            }
            // Posted by onStreamPlayed with the "device-channel" name as its text.
            case STREAM_PLAYED: {
                int index = msg.arg1;
                String errorText = (String) msg.obj;

                if (!mPreviewManager.checkInCurrentPage(index)) {
                    break;
                }

                mPreviewManager.playSuccess(index, errorText);
                break;
            }
            case PLAYBACK_SUCCUSS: {
                // The progress dialog is hidden before the page check, so it is dismissed even
                // when the playback window has left the page.
                hindProgressDialog();
                int index = msg.arg1;
                String errorText = (String) msg.obj;

                if (!mPreviewManager.checkInCurrentPage(index)) {
                    break;
                }

                mPlayWindow.disableEZoom(index);
                // Records which window is in instant playback, clears the retry flag, and switches
                // the menus to their playback state for that window.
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
                // The window shows "error - name", while the toast shows only the error text.
                errorMsg += " - " + textName;

                if (!mPreviewManager.checkInCurrentPage(index)) {
                    break;
                }

                mPreviewManager.playFaild(index, errorMsg);

                showToast(bundle.getString("error"));

                mIsSecPlaybackReq = false;
                // After a failed instant playback the window is returned to live preview.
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
	 * Dismiss listeners and the adapter callback are removed from every fragment; the main
	 * activity, color and talk registrations are removed only by the current instance.
	 */
	private void clearAllListeners() {
		if (mPlayWindow != null)
			mPlayWindow.setWindowListener(null);
		if (mPTZView != null) {
			mPTZView.setOnDismissListener(null);
		}
		if (mStreamSettingView != null) {
			mStreamSettingView.setOnDismissListener(null);
		}
		if (mMenuSecondFavorite != null) {
			mMenuSecondFavorite.setOnDismissListener(null);
		}

		if (mStreamSettingView != null)
			mStreamSettingView.setOnDismissListener(null);

		if (mFlashPopWindow != null)
			mFlashPopWindow.setOnDismissLinstener(null);

		if (mDeleteWindow != null)
			mDeleteWindow.setOnDismissListener(null);
		if (mFavAdapter != null)
			mFavAdapter.setCallBack(null);
		// A newer preview (the menu's Live preview replaces this one) has already taken the main
		// activity's fragment and the modules' callbacks over by the time this one is destroyed.
		if (LivePreviewFragment.instance != this) {
			return;
		}
		CCTVMainActivity.instance.setFlagment(null);
		ColorModule.instance().setCallback(null);
		TalkModule.instance().setCallback(null);
	}

	/**
	 * 初始化Fragment数据
	 */
	private void initData() {
		mActivity = getActivity();
		mPreviewManager = new LivePreviewManager();
		mPreviewManager.setCallBack(this);
		if (CCTVMainActivity.instance != null)
			CCTVMainActivity.instance.setFlagment(this);
		mActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// "dss_config" holds the capture mode, the PTZ step and the stored index for the
		// instant-playback value.
		SharedPreferences config = mActivity.getSharedPreferences("dss_config",
				Context.MODE_PRIVATE);
		mCaptureMode = config.getInt("captureMode", 0);
		mPTZStep = config.getInt("ptz", 5);

		mGuidConfig = getActivity().getSharedPreferences("preview_guide",
				Context.MODE_PRIVATE);
		mGuidEditor = mGuidConfig.edit();
		// The stored value is an index: n from 0 to 11 becomes 5 * (n + 1), for example 3 becomes
		// 20; a missing key uses index 5, giving 30, and any other stored number gives 15.
		switch (config.getInt("prePlaybackTime", 5)) {
		case 0:
			mPrePlaybackTime = 5;
			break;
		case 1:
			mPrePlaybackTime = 10;
			break;
		case 2:
			mPrePlaybackTime = 15;
			break;
		case 3:
			mPrePlaybackTime = 20;
			break;
		case 4:
			mPrePlaybackTime = 25;
			break;
		case 5:
			mPrePlaybackTime = 30;
			break;
		case 6:
			mPrePlaybackTime = 35;
			break;
		case 7:
			mPrePlaybackTime = 40;
			break;
		case 8:
			mPrePlaybackTime = 45;
			break;
		case 9:
			mPrePlaybackTime = 50;
			break;
		case 10:
			mPrePlaybackTime = 55;
			break;
		case 11:
			mPrePlaybackTime = 60;
			break;
		default:
			mPrePlaybackTime = 15;
			break;
		}
        // The capture sound is handed to the manager, which plays it for snapshots.
        MusicTool capture = new MusicTool(mActivity);
        capture.SetRes(0, R.raw.capture);
		mPreviewManager.setCaptureMusicTool(capture);

		Display display = mActivity.getWindowManager().getDefaultDisplay();
		// A display whose width does not exceed its height counts as portrait, so a square display
		// is treated as portrait.
		mIsPortrait = display.getWidth() <= display.getHeight();
		mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.right_to_left);
		mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_left);

		mControlViewWidrh = getResources().getDimensionPixelOffset(
				R.dimen.control_view_width);

		// Groups are loaded here so mGroupList is filled before the favorite panel's adapter is
		// created in onCreateView.
		mGroupList.addAll(GroupManager.instance().getAllGroups());
	}

	private void doPlayEvent() {
		// Without arguments the fragment opens as a plain preview with no channels started.
		Bundle bundle = getArguments();
		if (bundle == null)
			return;
		// 检查被动的预览设备
		checkFastPreview(bundle);
		// 检查是否被动的PUSH INFO预览(PUSHLIST)
		checkPush(bundle);
	}

	private void checkFastPreview(Bundle bundle) {
		// "gIds" holds the channel ids to open at once; a missing or empty list starts nothing.
		final ArrayList<Integer> channelIds = bundle.getIntegerArrayList("gIds");
		if (channelIds == null || channelIds.isEmpty())
			return;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mPreviewManager.playChannels(channelIds);

			}
		});
	}

	@SuppressWarnings("unchecked")
	private void checkPush(Bundle bundle) {
		// A non-push launch leaves all push fields at their defaults.
		mIsPushEvent = bundle.getBoolean("isPushEvent", false);
		if (!mIsPushEvent)// Push 预览
			return;
		mPushMsg = bundle.getString("msg");
		// The push type defaults to 2 when absent; only 3 turns on the VTO push handling.
		int pushType = bundle.getInt("pushType", 2);
		if(pushType == 3){
			mIsVTOPushEvent = true;
		}
		// When "isFirstPush" is false, the windows saved for this push message are replayed; more
		// than one channel uses the four-window layout, one channel the single window.
		if (!bundle.getBoolean("isFirstPush", true)) {// 新列表 , 不用重新开启预览
			final List channels = mPreviewManager.getPlayer(
					getActivity(), mPushMsg);
			if (channels != null) {
				if (channels.size() > 1) {
					mIsPush4Window = true;
				} else {
					// 仅仅只有一个窗口,切为一窗口
					mIsPush4Window = false;
					currentWinModel = 1;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPreviewManager.playChannels(channels);
					}
				});
			} else {// 本地通道列表没有这个设备
				// With no saved channel list the layout switches to one window and nothing is
				// played.
				currentWinModel = 1;
			}
		} else {// 第一次推送 , 需要重新开启预览
			// A first push starts playback from the payload itself, posted so it runs after the
			// views exist and skipped if the fragment is destroyed meanwhile.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mIsDestroy) {
						currentWinModel = 1;
						openPushRealPlay();
					}
				}
			});
		}
	}

	private void openPushRealPlay() {
		LogHelper.d("pushReaPlay", "监视推送信息：" + mPushMsg, null);
		// Fields 1 and 2 of the payload are the device id and channel number, so "a::5::2" plays
		// channel 2 of device 5; the payload needs at least three fields, or ten when VTO
		// functions apply, and parseInt throws on non-numeric values.
		String[] detach = mPushMsg.split("::");
		String deviceId = detach[1];
		String channelId = detach[2];
		if(isShowVTOFun()){
			// The literal "NULL" in field 8 means no target, which leaves mTarget null for the
			// talk requests.
			if("NULL".equals(detach[8])){
				mTarget = null;
			}else{
				mTarget = detach[8];
			}
			mCallID = detach[9];
			LogHelper.d("door", "mTarget:"+mTarget+",mCallID:"+mCallID, null);
		}
		Channel channel = ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(deviceId), Integer.parseInt(channelId));
		// A channel missing from the local list is reported as failure code 103 on the selected
		// window.
		if (channel == null) {
			String string = mActivity.getString(R.string.push_chn_not_exist);
			postHandle(mPlayWindow.getSelectedWindowIndex(), string, 103);
			return;
		}
		int chnId = channel.getId();

		mPreviewManager.playChannel(mCurrentIndex, chnId);
	}

	/**
	 * 初始化预览需要的控件
	 * 
	 * @param main
	 */
	private void initViewElement(View main) {
		// Order matters: the play window must exist before the menus and panels, since setPageTips
		// and the flashlight panel read it, and setConfiguration runs last because it touches
		// views from every group.
		InitTitle(main);
		initGuidView(main);
		initPlayView(main);
		initDeletePopWindow();
		initMenu(main);
		initSecondPanel(main);
		initLandscapeView(main);
		setConfiguration();
	}


	/**
	 * 主布局菜单
	 * @param main
	 */
	private void initMenu(final View main) {
		// Binds the portrait menu buttons to onClick, and the scroll listener of the menu strip
		// controls the two pull arrows.
		mHeightScreenMenu = (RelativeLayout) main.findViewById(R.id.menu_layout);
		mHeightScreenMenu.bringToFront();
		mMenuPlayback = (ImageView) main.findViewById(R.id.menu_playback);
		mMenuPlayback.setOnClickListener(this);

		mMenuCloud = (ImageView) main.findViewById(R.id.menu_cloud);
		mMenuCloud.setOnClickListener(this);

		mMenuFishEye = (ImageView) main.findViewById(R.id.menu_fisheye);
		mMenuFishEye.setOnClickListener(this);

		mMenuStream = (ImageView) main.findViewById(R.id.menu_stream);
		mMenuStream.setOnClickListener(this);

		mMenuAlarm = (ImageView) main.findViewById(R.id.menu_alarm);
		mMenuAlarm.setOnClickListener(this);

		mMenuUnlock = (ImageView) main.findViewById(R.id.menu_unlock);
		// Only the exact string "false" hides the unlock button; any other value keeps it visible
		// but disabled until checkUnlockAbility runs.
		if (OEMConfig.instance().getEnableVTO().equals("false")) {
			mMenuUnlock.setVisibility(View.GONE);
		} else {
			UIUtility.setEnabled(mMenuUnlock, false);
		}
		mMenuUnlock.setOnClickListener(this);

		mMenuFlashLight = (ImageView) main.findViewById(R.id.menu_flash);
		mMenuFlashLight.setOnClickListener(this);

		mMenuColor = (ImageView) main.findViewById(R.id.menu_color);
		mMenuColor.setOnClickListener(this);
		final CustomHorizontalScrollView hScroll = (CustomHorizontalScrollView) main
				.findViewById(R.id.hscroll_layout);
		final ImageView img_left = (ImageView) main
				.findViewById(R.id.leftpull);
		final ImageView img_right = (ImageView) main
				.findViewById(R.id.rightpull);
		hScroll.setSmoothScrollingEnabled(true);
		hScroll.setHandler(mHandler);
		hScroll.setOnScrollStateChangedListener(new CustomHorizontalScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(CustomHorizontalScrollView.ScrollType scrollType) {
				// Idle and touch-scroll states refresh the cached right edge; all three branches
				// set both pull arrows to GONE, so they stay hidden at every scroll position.
				switch (scrollType) {
				case IDLE:
				case TOUCH_SCROLL: {
					final Rect r = new Rect();
					hScroll.getDrawingRect(r);
					int right = r.right;
					// 计算并缓存右侧边界
					getHorScrollWith(hScroll);
					if (hScroll.getScrollX() <= 50) {
						img_left.setVisibility(View.GONE);
						img_right.setVisibility(View.GONE);
					}else if (right >= mScrollRightEdg) {
						img_left.setVisibility(View.GONE);
						img_right.setVisibility(View.GONE);
					} else {
						img_left.setVisibility(View.GONE);
						img_right.setVisibility(View.GONE);
					}
					break;
				}
				default:
					break;
				}
			}
		});

	}

	/**
	 * 获取横向的滚动条距离
	 * @param hScroll
	 * @return
	 */
	private int getHorScrollWith(HorizontalScrollView hScroll) {
		// The edge is computed once and cached; a value of 0 or less, as when the strip has not
		// been laid out yet, is recomputed on the next call.
		if (mScrollRightEdg > 0) {
			return mScrollRightEdg;
		}
		// The edge is the strip's content width minus half of 82 dp; if 82 dp converts to 246 px
		// and the content is 1200 px wide, the edge is 1200 - 123 = 1077.
		mScrollRightEdg = ((LinearLayout) hScroll.getChildAt(0)).getWidth();
		mScrollRightEdg = mScrollRightEdg
				- UIUtility.dip2px(mActivity, 82.0F) / 2;
		return mScrollRightEdg;
	}

	/**
	 * 初始化实时预览标题符，注意返回按钮制定单击事件
	 * @param main
	 */
	private void InitTitle(View main) {
		mTitleLayout = (RelativeLayout) main.findViewById(R.id.title_layout);
		TextView tvTitle = (TextView) main.findViewById(R.id.title_center);
		tvTitle.setText(R.string.fun_preview);
		ImageView back = (ImageView) main.findViewById(R.id.title_left_image);
		back.setVisibility(View.VISIBLE);
		// The back image opens the app's left main menu instead of closing the fragment.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				UIUtility.showLeftMainMenu(LivePreviewFragment.this);
			}
		});

		mRightButton = (ImageView) main.findViewById(R.id.title_right_image);
		mRightButton.setVisibility(View.VISIBLE);
		// The right title button opens the multi-select device list with request code 120.
		mRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDeviceList("multiopen");
			}
		});
	}

	/**
	 * 实时预览引导页
	 * @param main
	 */
	private void initGuidView(View main) {
		guideLivePreviewLayout = (View) main
				.findViewById(R.id.guide_livepreview_layout);
		guidePlayViewLayout1 = (View) main
				.findViewById(R.id.guide_playview_layout_1);
		guidePlayViewLayout2 = (View) main
				.findViewById(R.id.guide_playview_layout_2);
		guideCloudLayout = (View) main.findViewById(R.id.guide_cloud_layout);
		// The key defaults to false, so the first guide layer is shown only while the preference
		// holds true.
		boolean isFirst = mGuidConfig.getBoolean("first_livepreview", false);
		if (isFirst) {
			guideLivePreviewLayout.setVisibility(View.VISIBLE);
		} else {
			guideLivePreviewLayout.setVisibility(View.GONE);
		}
		setGuideListener();
	}

	/**
	 * 设置引导层事件
	 */
	private void setGuideListener() {
		guideLivePreviewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each guide click writes false with a synchronous commit and hides the layer, so
				// it does not return on later visits.
				mGuidEditor.putBoolean("first_livepreview", false);
				mGuidEditor.commit();
				guideLivePreviewLayout.setVisibility(View.GONE);
			}
		});

		guideCloudLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mGuidEditor.putBoolean("first_cloud", false);
				mGuidEditor.commit();
				guideCloudLayout.setVisibility(View.GONE);
			}
		});

		guidePlayViewLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mGuidEditor.putBoolean("first_playview_1", false);
				mGuidEditor.commit();
				guidePlayViewLayout1.setVisibility(View.GONE);
			}
		});

		guidePlayViewLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mGuidEditor.putBoolean("first_playview_2", false);
				mGuidEditor.commit();
				guidePlayViewLayout2.setVisibility(View.GONE);
			}
		});
	}

	/**
	 *默认的实时预览窗口
	 * @param main
	 */
	private void initPlayView(View main) {
		mPlayWindowParent = (RelativeLayout) main
				.findViewById(R.id.playwindow_parent);
		mPlayWindow = (PlayWindow) main.findViewById(R.id.playwindow);
		// The push flags are set in onCreate, before this runs, so the cell setup can follow the
		// push mode: 16 and 4 normally, 4 and 4 for a multi-channel push, 4 and 1 for a single
		// push.
		if (mIsPushEvent) {
			if (mIsPush4Window) {
				mPlayWindow.init(4, 4, 0);
			} else {
				// 单窗口
				mPlayWindow.init(4, 1, 0);
			}
		} else {
			mPlayWindow.init(16, 4, 0);
		}
		// The manager receives both window and player events, and gets mHandler for the results it
		// posts.
		mPlayWindow.setWindowListener(mPreviewManager);
		mPlayWindow.setPlayerEventListener(mPreviewManager);
		mPlayWindow.setWindowPolicy(new CustomPolicy());
		mPlayWindow.setCellSelected(0);
		mPreviewManager.setPlayWindow(mPlayWindow);
		mPreviewManager.setHandler(mHandler);
	}

	/**
	 * 长按窗口删除对话框
	 */
	private void initDeletePopWindow() {
		View view = View.inflate(getActivity(), R.layout.preview_delete_window,
				null);
		int width = LayoutParams.MATCH_PARENT;
		int height =LayoutParams.WRAP_CONTENT;
		// The content view's selected state is the "drop here to close" signal: onMovingWindow
		// sets it, onMoveWindowEnd reads it, and dismissing the popup clears it.
		mDeleteWindow = new PopupWindow(view, width, height);
		mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mDeleteWindow.getContentView().setSelected(false);
			}
		});
	}

	/**
	 * 初始化横屏展示UI
	 * @param main
	 */
	private void initLandscapeView(View main) {
		mWidthScreenLayout = (RelativeLayout) main
				.findViewById(R.id.preview_landscape);
		mWidthScreenMenu = (RelativeLayout) main
				.findViewById(R.id.preview32_landscape);
		mWidthMenu = (LinearLayout) main.findViewById(R.id.preview32_land_menu);
		mHorCloudFunctionyout = (LinearLayout) main
				.findViewById(R.id.menu_hor_layout_cloud);

		// The landscape home row starts visible; its buttons share the portrait click handler
		// through onClick.
		mHorMenus = (LinearLayout) main.findViewById(R.id.menu_hor_layout_menu);
		mHorMenus.setVisibility(View.VISIBLE);
		mMenuHor1window = (ImageView) mHorMenus
				.findViewById(R.id.menu_hor_1window);
		mMenuHor9window = (ImageView) mHorMenus
				.findViewById(R.id.menu_hor_9windows);
		mMenuHorCloseOnewindow = (ImageView) mHorMenus
				.findViewById(R.id.menu_hor_close_1window);
		mMenuHorrSound = (ImageView) mHorMenus.findViewById(R.id.menu_hor_sound);
		mMenuHorCamram = (ImageView) mHorMenus.findViewById(R.id.menu_hor_camra);
		mMenuHor4window = (ImageView) mHorMenus
				.findViewById(R.id.menu_hor_4windows);
		mMenuHor16window = (ImageView) mHorMenus
				.findViewById(R.id.menu_hor_16windows);
		mMenuHorCloseAllwindow = (ImageView) mHorMenus
				.findViewById(R.id.menu_hor_close_allwindows);
		mMenuHorrTalk = (ImageView) mHorMenus.findViewById(R.id.menu_hor_talk);
		mMenuHorrRecord = (ImageView) mHorMenus
				.findViewById(R.id.menu_hor_record);
		mMenuHor1window.setOnClickListener(this);
		mMenuHor9window.setOnClickListener(this);
		mMenuHorCloseOnewindow.setOnClickListener(this);
		mMenuHorrSound.setOnClickListener(this);
		mMenuHorCamram.setOnClickListener(this);
		mMenuHor4window.setOnClickListener(this);
		mMenuHor16window.setOnClickListener(this);
		mMenuHorCloseAllwindow.setOnClickListener(this);
		mMenuHorrTalk.setOnClickListener(this);
		mMenuHorrRecord.setOnClickListener(this);

		// The landscape cloud panel gets the same kind of touch listeners as the portrait view
		// pager, so both sets of buttons send the same commands.
		mHorClondImagLayout = (LinearLayout) mHorCloudFunctionyout
				.findViewById(R.id.menu_hor_cloud_function);
		initCloudControlImage(mHorClondImagLayout);

		mMenuHorWindowMode = (ImageView) main
				.findViewById(R.id.menu_hor_window_mode);
		mMenuHorWindowMode.setOnClickListener(this);
		mMenuHorCloud = (ImageView) main.findViewById(R.id.menu_hor_cloud);
		mMenuHorCloud.setOnClickListener(this);
		mMenuHorFishEye = (ImageView) main.findViewById(R.id.menu_hor_fisheye);
		mMenuHorFishEye.setOnClickListener(this);
		mMenuHorFavorite = (ImageView) main
				.findViewById(R.id.menu_hor_favorite);
		mMenuHorFavorite.setOnClickListener(this);
		mMenuHorSound = (ImageView) main.findViewById(R.id.menu_hor_sound);
		mMenuHorSound.setSelected(false);

		mMenuHorSound.setOnClickListener(this);
		mMenuHorTalk = (ImageView) main.findViewById(R.id.menu_hor_talk);
		mMenuHorTalk.setOnClickListener(this);
		mMenuHorAlarm = (ImageView) main.findViewById(R.id.menu_hor_alarm);
		mMenuHorAlarm.setOnClickListener(this);
		mMenuHorPlayback = (ImageView) main.findViewById(R.id.menu_hor_playback);
		mMenuHorPlayback.setOnClickListener(this);
		mMenuHorHome = (ImageView) main.findViewById(R.id.home_hor_home);
		mMenuHorHome.setOnClickListener(this);
		mMenuHorHome.setSelected(true);
		mMenuHorRecord = (ImageView) main.findViewById(R.id.menu_hor_record);
		mMenuHorRecord.setOnClickListener(this);

	}

    /**
     * Pager over a fixed list of page views; instantiateItem adds and returns the view itself,
     * which is why isViewFromObject compares by identity.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        /**
         * Replaced by the list passed to the constructor, so the adapter and the fragment share
         * one list.
         */
        private List<View> viewList = new ArrayList<View>();

        private MyViewPagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));

            return viewList.get(position);

        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(viewList.get(position));
        }

    }

    /**
     * slide up menu layout
     *
     * @param view
     */
    private void initCloudControlImage(LinearLayout view) {

        // Landscape PTZ buttons; each gets its own touch listener, which sends a start command on
        // press and a stop command on release.
        cloudControlHorUp = (ImageView) view.findViewById(R.id.menu_cloud_hor_up);
        cloudControlHorUp.setImageResource(R.drawable.ptz_control_up_bg_select);
        cloudControlHorDown = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_down);
        cloudControlHorLeft = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_left);
        cloudControlHorRight = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_right);
        cloudControlHorZoomAdd = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_zoom_add);
        cloudControlHorZoomDec = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_zoom_dec);
        cloudControlHorFocusAdd = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_focus_add);
        cloudControlHorFocusDec = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_focus_dec);
        cloudControlHorApertAdd = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_aperture_add);
        cloudControlHorApertDec = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_aperture_dec);
        cloudControlHorEPTZ = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_eptz);
        cloudControlHorPTZPTZ = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_ptz_ptz);
        cloudControlHorEPTZ.setOnClickListener(new View.OnClickListener() {
            // The window index is read on each click, so e-zoom toggles on the window that is
            // selected at that moment.
            @Override
            public void onClick(View v) {
                setEPTZOpenOrClose(mPlayWindow.getSelectedWindowIndex());
            }
        });
        cloudControlHorUp.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorDown
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorLeft
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorRight
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorZoomAdd
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorZoomDec
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorFocusAdd
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorFocusDec
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorApertAdd
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorApertDec
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorUp.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorPTZPTZ
                .setOnTouchListener(new OnCloudControlTochListener());

    }

    /**
     * 用于切换电子放大的开启/关闭
     *
     * @param index 那个视频框的电子放大
     */
    private void setEPTZOpenOrClose(int index) {
        // Flips the fragment-wide isEPTZOpen flag: when it is true, e-zoom is disabled on the
        // given window and the flag becomes false; the next call enables it again.
        if (!isEPTZOpen) {
            mPlayWindow.enableEZoom(index);
            isEPTZOpen = true;
        } else {
            mPlayWindow.disableEZoom(index);
            isEPTZOpen = false;
        }
    }

    /**
     * 打开或者关闭电子放大
     *
     * @param isOpen
     * @param index
     */
    private void setEPTZOpenOrClose(boolean isOpen, int index) {
        // Sets e-zoom directly without reading or changing isEPTZOpen; showSecondHomePanel uses it
        // to turn e-zoom back on.
        if (isOpen) {
            mPlayWindow.enableEZoom(index);
        } else {
            mPlayWindow.disableEZoom(index);
        }
    }

    /**
     * set cloud image not hot
     */
    public void setCloudImageNhot() {
        // Resets every portrait and landscape PTZ image to its normal drawable, so both the pager
        // pages and the landscape panel must be built before any touch arrives.
        cloudControlUp.setImageResource(R.drawable.ptz_arrow_up_n);
        cloudControlHorUp.setImageResource(R.drawable.ptz_arrow_up_n);

        cloudControlDown.setImageResource(R.drawable.ptz_down_n_phone);
        cloudControlHorDown.setImageResource(R.drawable.ptz_down_n_phone);

        cloudControlLeft.setImageResource(R.drawable.ptz_arrow_left_n);
        cloudControlHorLeft.setImageResource(R.drawable.ptz_arrow_left_n);

        cloudControlRight.setImageResource(R.drawable.ptz_right_n_phone);
        cloudControlHorRight.setImageResource(R.drawable.ptz_right_n_phone);

        cloudControlZoomAdd.setImageResource(R.drawable.ptz_zoom_add_n);
        cloudControlHorZoomAdd.setImageResource(R.drawable.ptz_zoom_add_n);

        cloudControlZoomDec.setImageResource(R.drawable.ptz_zoom_des_n);
        cloudControlHorZoomDec.setImageResource(R.drawable.ptz_zoom_des_n);

        cloudControlFocusAdd.setImageResource(R.drawable.ptz_focus_add_n);
        cloudControlHorFocusAdd.setImageResource(R.drawable.ptz_focus_add_n);

        cloudControlFocusDec.setImageResource(R.drawable.ptz_focus_des_n);
        cloudControlHorFocusDec.setImageResource(R.drawable.ptz_focus_des_n);

        cloudControlApertAdd.setImageResource(R.drawable.ptz_aperture_add_n);
        cloudControlHorApertAdd.setImageResource(R.drawable.ptz_aperture_add_n);

        cloudControlApertDec.setImageResource(R.drawable.ptz_aperture_des_n);
        cloudControlHorApertDec.setImageResource(R.drawable.ptz_aperture_des_n);

        cloudControlPTZPTZ.setImageResource(R.drawable.ptz_point_n);
        cloudControlHorPTZPTZ.setImageResource(R.drawable.ptz_point_n);
    }

    /**
     * initializing secondpanel
     *
     * @param root
     */
    private void initSecondPanel(View root) {
        mParentFunctionLayout = (RelativeLayout) root.findViewById(R.id.parent_fuction_layout);
        mFunctionLayout = (RelativeLayout) root.findViewById(R.id.function_layout);
        mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
        // The Boolean tag must be set before removeControlView runs, since that method casts the
        // tag without a null check.
        mContralView.setTag(false);

        initHomeFunctionPanel(root);
        initCloudPanel(root);
        initStreamPanel(root);
        initFavoritePanel(root);
        initFlashLightPanel(root);
        initAlarmOutPanel();
        initColorPanel(root);
    }

    private void initHomeFunctionPanel(View root) {
        mMenuSecondHome = root.findViewById(R.id.menu_second_home);
        mHomeCloseOneWindow = (ImageView) mMenuSecondHome
                .findViewById(R.id.home_close_one_window);
        mHomeCloseOneWindow.setOnClickListener(this);

        mHomeCloseAllWindow = (ImageView) mMenuSecondHome
                .findViewById(R.id.home_close_all_windows);
        mHomeCloseAllWindow.setOnClickListener(this);

        mHomeWindow1 = (ImageView) mMenuSecondHome
                .findViewById(R.id.home_one_windows);
        mHomeWindow1.setOnClickListener(this);

        mHomeWindow4 = (ImageView) mMenuSecondHome
                .findViewById(R.id.home_four_windows);
        mHomeWindow4.setOnClickListener(this);

        mHomeWindow9 = (ImageView) mMenuSecondHome
                .findViewById(R.id.home_nine_windows);
        mHomeWindow9.setOnClickListener(this);

        mHomeWindow16 = (ImageView) mMenuSecondHome
                .findViewById(R.id.home_sixteen_windows);
        mHomeWindow16.setOnClickListener(this);

        mMenuSound = (ImageView) mMenuSecondHome.findViewById(R.id.menu_sound);
        //mMenuSound可以播放声音
        mMenuSound.setOnClickListener(this);

        mMenuSnap = (ImageView) mMenuSecondHome.findViewById(R.id.menu_capture);
        mMenuSnap.setOnClickListener(this);

        mMenuRecord = (ImageView) mMenuSecondHome.findViewById(R.id.menu_record);

        mMenuRecord.setOnClickListener(this);

        mMenuTalk = (ImageView) mMenuSecondHome.findViewById(R.id.menu_talk);
        //mMenuTalk可以进行对讲

        mMenuTalk.setOnClickListener(this);
        // Push previews keep long press inactive; returning false leaves the long press
        // unconsumed, so the ordinary click handler can still run when the finger lifts.
        mMenuTalk.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mIsPushEvent) {
                    return false;
                }
                onLongTalkClick();
                return false;
            }
        });

        mMemorySwitch = (ImageView) mMenuSecondHome.findViewById(R.id.home_memory_switch);

        mMemorySwitch.setOnClickListener(this);

        mHomeFavorit = (ImageView) root.findViewById(R.id.home_favorite);

        mHomeFavorit.setOnClickListener(this);

        mHomeHome = (ImageView) root.findViewById(R.id.home_home);

        mHomeHome.setOnClickListener(this);

        mPageTips = (PageTips) root.findViewById(R.id.preview_pageTips);
        // Page tips read the play window, so this depends on initPlayView having run earlier in
        // initViewElement.
        setPageTips();
    }

    private void initColorPanel(View root) {
        // All 256 modules are created up front so any window index below 256 finds one.
        for (int i = 0; i < 256; i++) {
            Color_module color_module = new Color_module();
            mColors[i] = color_module;
        }

        mMenuSecondColor = root.findViewById(R.id.color_layout);
        mColorBri = (ImageView) root.findViewById(R.id.color_bri);
        // Each color button opens the plus/minus overlay bound to its type: 4 brightness, 5
        // contrast, 7 saturation, and 6 for the hue button.
        mColorBri.setTag(50);
        mColorBri.setOnClickListener(new ShowColorControlListener(
                mContralView, 4));

        mColorCon = (ImageView) root.findViewById(R.id.color_con);
        mColorCon.setTag(50);
        mColorCon.setOnClickListener(new ShowColorControlListener(
                mContralView, 5));

        mColorSat = (ImageView) root.findViewById(R.id.color_sat);
        mColorSat.setTag(50);
        mColorSat.setOnClickListener(new ShowColorControlListener(
                mContralView, 7));

        mColorHue = (ImageView) root.findViewById(R.id.color_hue);
        mColorHue.setTag(50);
        mColorHue.setOnClickListener(new ShowColorControlListener(
                mContralView, 6));
        ((ImageView) root.findViewById(R.id.color_resert))
                .setOnClickListener(new ColorClickListener(8, false));
    }

    private void initAlarmOutPanel() {
        mAlarmPopwindow = new AlarmPopWindow(mActivity);
        // The dismiss callback clears mIsOpenDialog, which onAlarmOutClick set, so the popup can
        // be opened again.
        mAlarmPopwindow.setDismissListener(new AlarmPopWindow.AlarmOutCallBack() {

            @Override
            public void onResult() {
                hindProgressDialog();
            }

            @Override
            public void onDismiss() {
                mIsOpenDialog = false;
                mMenuAlarm.setSelected(false);
                mMenuHorAlarm.setSelected(false);
                startHideHorMenu();
            }
        });
    }

    private void initFlashLightPanel(View root) {
        mMenuSecondFlashlight = root.findViewById(R.id.menu_second_flashlight);
        mFlashPopWindow = new FlashPopWindow(mActivity, mMenuSecondFlashlight, mPlayWindow, mContralView);
        // Dismissing the flashlight popup closes all second panels and returns to the home panel;
        // a result only hides the progress dialog.
        mFlashPopWindow.setOnDismissLinstener(new FlashPopWindow.CallBack() {

            @Override
            public void OnDismiss() {
                clearPreMenuIcon();
                showSecondHomePanel();
            }

            @Override
            public void onResult() {
                hindProgressDialog();
            }
        });
    }

    private void initStreamPanel(View root) {
        // -------------------------menu_second_stream
        mMenuSecondStream = root.findViewById(R.id.menu_second_stream);
        LinearLayout streamHD = (LinearLayout) mMenuSecondStream
                .findViewById(R.id.stream_hd);
        LinearLayout streamSD = (LinearLayout) mMenuSecondStream
                .findViewById(R.id.stream_sd);
        LinearLayout streamHDSet = (LinearLayout) mMenuSecondStream
                .findViewById(R.id.stream_hd_edit);
        LinearLayout streamSdSet = (LinearLayout) mMenuSecondStream
                .findViewById(R.id.stream_sd_edit);

        // Main-stream and sub-stream rows pass stream types 2 and 3, the same codes
        // GetStreamCnfigListener uses for the edit rows.
        streamHD.setOnClickListener(new ChangeStreamRateListener(2));
        streamSD.setOnClickListener(new ChangeStreamRateListener(3));

        View streamSetting = View.inflate(mActivity, R.layout.fream_setting,
                null);
        mStreamSettingView = new PopupWindow(streamSetting,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mStreamSettingView.setOutsideTouchable(true);
        mStreamSettingView.setBackgroundDrawable(new BitmapDrawable());

        streamHDSet.setOnClickListener(new GetStreamCnfigListener(2));
        streamSdSet.setOnClickListener(new GetStreamCnfigListener(3));
    }

    private void initFavoritePanel(View root) {
        View favoriteSettingView;
        favoriteSettingView = View.inflate(mActivity,
                R.layout.menu_second_favorite, null);
        LinearLayout saveFav = (LinearLayout) favoriteSettingView
                .findViewById(R.id.add);
        saveFav.setOnClickListener(this);

        final ListView favoriteList = (ListView) favoriteSettingView
                .findViewById(R.id.favorite_list);

        // The list is sized for five 48 dp rows; a blank header view is added before the adapter
        // is set.
        int realHeight = UIUtility.dip2px(mActivity, 48.0f) * 5;
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, realHeight);
        favoriteList.setLayoutParams(listParams);

        // Add headerView to listView
        favoriteList.setHeaderDividersEnabled(true);
        View headerView = new View(this.getActivity());
        favoriteList.addHeaderView(headerView);


        mFavAdapter = new FavoriteListAdapter(mActivity, mGroupList);
        mFavAdapter.setCallBack(this);
        favoriteList.setAdapter(mFavAdapter);
        favoriteSettingView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mMenuSecondFavorite.isShowing()) {
                    mMenuSecondFavorite.dismiss();
                }
                // Closing with cancel resets the delete and save buttons of the list items, as
                // onAddGroupClick and onPlayGroup also do.
                initFavItemDeleteBtn(mFavAdapter.getGoneList());
                showSaveBtns(mFavAdapter.getVisabList());
            }
        });

        Display mDisplay = mActivity.getWindowManager().getDefaultDisplay();
        int width = mDisplay.getWidth();
        int height = mDisplay.getHeight();
        // The popup width is the shorter display side, so it keeps its portrait width in
        // landscape: 1080x1920 and 1920x1080 both give 1080.
        int useWidth = width;
        if (width > height) {
            useWidth = height;
        }
        mMenuSecondFavorite = new PopupWindow(favoriteSettingView,
                useWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuSecondFavorite.setBackgroundDrawable(new BitmapDrawable());
        mMenuSecondFavorite.setOutsideTouchable(true);
        mMenuSecondFavorite.setFocusable(true);
    }

    private void initCloudPanel(View root) {
        mMenuSecondCloud = root.findViewById(R.id.menu_second_cloud);
        // initialize cloud control
        mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
        mContralView.setTag(false);

        // initialize the view of wheelView
        final View ptzView = View.inflate(mActivity, R.layout.ptz_view, null);
        mPTZView = new PopupWindow(ptzView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPTZView.setBackgroundDrawable(new BitmapDrawable());
        mPTZView.setOutsideTouchable(true);
        final PTZWheel ptzWheel = new PTZWheel(mActivity, ptzView);
        LinearLayout conform = (LinearLayout) ptzView.findViewById(R.id.conform);

        conform.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = mPlayWindow.getSelectedWindowIndex();
                boolean StreamPlayed = mPlayWindow
                        .isStreamPlayed(index);
                // The preset is sent only while the selected window is playing; otherwise the
                // popup stays open.
                if (StreamPlayed) {
                    // 10: go to the preset chosen on the wheel
                    mPreviewManager.onPTZControl(index,
                            10, (byte) 0x00,
                            (byte) ptzWheel.getCurrentNum());
                    mPTZView.dismiss();
                }
            }

        });

        // initialize the cloud control viewpager
        cloundControlViewPager = (ViewPager) mMenuSecondCloud.findViewById(R.id.second_cloud_viewpager);

        initViewPager();
    }

    /**
     * 云台和电子放大的view pager
     */
    private void initViewPager() {
        // The first page carries direction, zoom, focus and aperture buttons, the second page the
        // e-zoom switch and the preset button.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View firtPageView = inflater.inflate(R.layout.cloud_control_viewpager_first_view, null);
        View secondPageView = inflater.inflate(R.layout.cloud_control_viewpager_second_view, null);

        firtPageView.bringToFront();
        cloudControlUp = (ImageView) firtPageView.findViewById(R.id.up);
        cloudControlLeft = (ImageView) firtPageView.findViewById(R.id.left);
        cloudControlZoomAdd = (ImageView) firtPageView.findViewById(R.id.zoom_add);
        cloudControlFocusAdd = (ImageView) firtPageView.findViewById(R.id.focus_add);
        cloudControlApertAdd = (ImageView) firtPageView.findViewById(R.id.apture_add);
        cloudControlDown = (ImageView) firtPageView.findViewById(R.id.down);
        cloudControlRight = (ImageView) firtPageView.findViewById(R.id.right);
        cloudControlZoomDec = (ImageView) firtPageView.findViewById(R.id.zoom_des);
        cloudControlFocusDec = (ImageView) firtPageView.findViewById(R.id.focus_des);
        cloudControlApertDec = (ImageView) firtPageView.findViewById(R.id.apture_des);

        cloudControlEPTZ = (ImageView) secondPageView.findViewById(R.id.eptz);
        cloudControlPTZPTZ = (ImageView) secondPageView.findViewById(R.id.ptzptz);

        cloudControlUp.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlLeft.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlZoomAdd.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlFocusAdd.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlApertAdd.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlDown.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlRight.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlZoomDec.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlFocusDec.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlApertDec.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlPTZPTZ.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlEPTZ.setOnClickListener(new View.OnClickListener() {
            // The window index is read on each click, so e-zoom toggles on the window that is
            // selected at that moment.
            @Override
            public void onClick(View v) {
                setEPTZOpenOrClose(mPlayWindow.getSelectedWindowIndex());
            }

        });

        viewList.add(firtPageView);
        viewList.add(secondPageView);

        PagerAdapter adapter = new MyViewPagerAdapter(viewList);
        cloundControlViewPager.setAdapter(adapter);
        cloundControlViewPager.setCurrentItem(0);
    }

	/**
	 * Runs only when the color menu is the current one: for a playing window it asks the window's
	 * Color_module to load the device's color settings, and onGetColorConfig hides the progress
	 * dialog; a window that is not playing closes the panel.
	 */
	private void getColorState() {
		// 颜色设置
		if (mCurrentMenuView == mMenuColor) {
			int windowIndex = mPlayWindow.getSelectedWindowIndex();
			if (mPlayWindow.isStreamPlayed(windowIndex)) {
				showProgressDialog(R.string.common_msg_wait, false);
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(windowIndex);
				// The device id is stored as a string in the camera's login parameters and parsed
				// here; a non-numeric value throws.
				int deviceID = Integer.parseInt(camera.loginParam.deviceID);
				Device device = DeviceManager.instance().getDeviceByID(deviceID);
				mColors[windowIndex].getColorConfig(device, camera.channel);
			} else {
				clearPreMenuIcon();
				showSecondHomePanel();
			}
		}
	}

	/**
	 * Hides every second panel, the home panel included, and detaches the overlay; callers follow
	 * it with showSecondHomePanel, which also clears mCurrentMenuView.
	 */
	private void clearPreMenuIcon() {
		mMenuSecondHome.setVisibility(View.GONE);
		mMenuSecondCloud.setVisibility(View.GONE);
		mMenuSecondStream.setVisibility(View.GONE);
		mMenuSecondColor.setVisibility(View.GONE);
		mMenuSecondFlashlight.setVisibility(View.GONE);

		if (mCurrentMenuView != null) {
			mCurrentMenuView.setSelected(false);
			removeControlView();
		}
	}

	private void showSecondHomePanel() {
		resetCurrentMenuView();
		// E-zoom is enabled again only when the home panel was hidden, that is when coming back
		// from another panel that had turned it off.
		if (mMenuSecondHome.getVisibility() == View.VISIBLE) {
			mHomeHome.setSelected(true);
		} else {
			mMenuSecondHome.setVisibility(View.VISIBLE);
			mHomeHome.setSelected(true);
			setEPTZOpenOrClose(true, mPlayWindow.getSelectedWindowIndex());
		}
	}

	// 对点击前一个操作进行恢复
	private void resetCurrentMenuView() {
		if (mCurrentMenuView != null) {
			mCurrentMenuView.setSelected(false);
			mCurrentMenuView = null;
		}
	}

	/**
	 * Does nothing when the window is empty or already uses the requested stream type; otherwise
	 * the window is stopped, the camera re-added with the new type and replayed, and the window
	 * layout saved.
	 */
	private void changeStreamType(int selectedWindow, int streamType, View menu) {
		// 切换码流类型并重新播放
		DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(selectedWindow);
		if (camera == null) {
			return;
		}
		if (camera.getStreamType() == streamType) {
			return;
		}

		mPlayWindow.stop(selectedWindow);
		camera.setStreamType(streamType);
		mPlayWindow.addCamera(selectedWindow, camera);
		mPlayWindow.playAsync(selectedWindow);
		mPreviewManager.saveAllPlayer(false);
	}

	/**
	 * 横竖屏切换时设置相关界面的显示隐藏
	 */
	private void setConfiguration() {
		setPlayWindowLayout(mIsPortrait);
		// Portrait places the page tips under the preview with a 17 dp height, 2 dp top margin and
		// 10-point text; landscape centers them at the top with a 5 dp margin, 12-point text and a
		// background.
		if (mIsPortrait) {
			getHeightScreen();

			RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtility.dip2px(mActivity, 17));
			mParam.addRule(RelativeLayout.BELOW, R.id.livepreview_relativelayout);
			mParam.setMargins(0, UIUtility.dip2px(mActivity, 2), 0, 0);
			mPageTips.setLayoutParams(mParam);
			mPageTips.setTextSize(10);
			mPageTips.bringToFront();
		} else {
			// Landscape turns on full-screen mode and shows the landscape menus, starting the
			// auto-hide timer.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWidthScreen();
			mPageTips.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, UIUtility.dip2px(mActivity, 17));
			mParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			mParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			mParam.setMargins(0, UIUtility.dip2px(mActivity, 5), 0, 0);

			mPageTips.setLayoutParams(mParam);
			mPageTips.setBackGroud(R.drawable.horizontal_switching_bg);
			mPageTips.setTextSize(12);
			mPageTips.setTipsBgRes(R.drawable.livepreview_body_selected_n, R.drawable.livepreview_body_selected_h);
			mPageTips.bringToFront();

			// In landscape the home button is selected unless instant playback is selected, in
			// which case the home row is shown with home unselected.
			if (mHorMenus.getVisibility() == View.VISIBLE && !mMenuHorPlayback.isSelected()) {
				mMenuHorHome.setSelected(true);
			} else if (mMenuHorPlayback.isSelected()) {
				mHorMenus.setVisibility(View.VISIBLE);
				mMenuHorHome.setSelected(false);
			} else {
				mHorMenus.setVisibility(View.VISIBLE);
				mMenuHorHome.setSelected(true);
			}
		}
		setPageTips();
	}

	private void setPlayWindowLayout(boolean mIsPortrait2) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// && binds tighter than ||, so this reads (width < 480 and height < 800) or (width < 800
		// and height < 480), catching small screens in either orientation.
		boolean isK88 = width < 480 && height < 800 || width < 800 && height < 480;
		int decreaseHeight = isK88 ? 45 : 0;

		RelativeLayout.LayoutParams mParams;
		if (mIsPortrait2) {
			LogHelper.d("LivePreviewFragment", "lowSizeHeight:" + decreaseHeight, null);
			// Portrait uses a square box: a 720x1280 display gives 720x720, while a 320x480
			// display is small and gives 320x275.
			mParams = new RelativeLayout.LayoutParams(width, width-decreaseHeight);
		} else {
			mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		mPlayWindowParent.setLayoutParams(mParams);
	}

	/**
	 * 隐藏标题栏并且显示横屏的菜单
	 */
	private void getWidthScreen() {
		mTitleLayout.setVisibility(View.GONE);
		mHeightScreenMenu.setVisibility(View.GONE);
		mParentFunctionLayout.setVisibility(View.GONE);
		mWidthScreenLayout.setVisibility(View.VISIBLE);
		mWidthScreenMenu.bringToFront();
		mWidthScreenMenu.setVisibility(View.VISIBLE);

		changeHorWindowMode();
		// An open delete popup is moved to sit over the play window in the new layout.
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mPlayWindow, 0, -mPlayWindow.getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		startHideHorMenu();
	}

	/**
	 * 在竖屏的时候显示相关的功能菜单，并隐藏横屏的菜单
	 */
	private void getHeightScreen() {

		// Push previews hide this fragment's title and bind the hosting activity's add button, if
		// present, to the multi-select device list.
		if (mIsPushEvent) {
			mTitleLayout.setVisibility(View.GONE);
			Button mBtnAddChannel = (Button) getActivity().findViewById(R.id.title_add);
			if (mBtnAddChannel != null)
				mBtnAddChannel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openDeviceList("multiopen");
					}
				});
		} else {
			mTitleLayout.setVisibility(View.VISIBLE);
		}

		mHeightScreenMenu.setVisibility(View.VISIBLE);
		mParentFunctionLayout.setVisibility(View.VISIBLE);
		mWidthScreenLayout.setVisibility(View.GONE);
		mWidthScreenMenu.setVisibility(View.GONE);
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mTitleLayout, 0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// Portrait always returns to the home panel and stops the landscape auto-hide timer; the
		// playback menu state is then reapplied for the selected window.
		clearPreMenuIcon();
		showSecondHomePanel();
		stopHideHorMenu();

		if (mPreviewManager.isPlayback()) {
			int windowIndex = mPlayWindow.getSelectedWindowIndex();
			changleMenuState(mPreviewManager.isPlayback(), windowIndex);
		}
	}

	private void changeHorWindowMode() {
		switch (mPlayWindow.getPageCellNumber()) {
		// One cell shows the four-window icon because pressing the button from one cell goes to
		// four in onHorWindowModeClick.
		case 1:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 4:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 9:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
			break;
		case 16:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
			break;
		default:
		}
	}

	/**
	 * 根据不同的模式设置菜单状态
	 */
	private void enableMenuByMode(MenuMode pm) {
		// Enabled controls use alpha 255 and disabled ones 50; NORMAL enables all listed controls,
		// the two playback modes disable layout, grouping and PTZ controls, and PUSH_WINDOW
		// disables grouping, home, playback and the landscape layout and favorite buttons.
		switch (pm) {
		case NORMAL:
			mMenuSecondHome.setEnabled(true);
			mHomeWindow4.setEnabled(true);
			mHomeWindow4.setAlpha(255);

			mHomeWindow9.setEnabled(true);
			mHomeWindow9.setAlpha(255);

			mHomeWindow16.setEnabled(true);
			mHomeWindow16.setAlpha(255);

			mMemorySwitch.setEnabled(true);
			mMemorySwitch.setAlpha(255);

			mHomeFavorit.setEnabled(true);
			mHomeFavorit.setAlpha(255);

			mHomeHome.setEnabled(true);
			mHomeHome.setAlpha(255);

			mMenuRecord.setEnabled(true);
			mMenuRecord.setAlpha(255);

			mMenuCloud.setEnabled(true);
			mMenuCloud.setAlpha(255);

			mMenuFishEye.setEnabled(true);
			mMenuFishEye.setAlpha(255);

			mMenuStream.setEnabled(true);
			mMenuStream.setAlpha(255);

			mMenuColor.setEnabled(true);
			mMenuColor.setAlpha(255);

			mMenuFlashLight.setEnabled(true);
			mMenuFlashLight.setAlpha(255);

			mMenuPlayback.setSelected(false);
			mRightButton.setEnabled(true);
			mRightButton.setAlpha(255);
			mMenuHorWindowMode.setEnabled(true);
			mMenuHorWindowMode.setAlpha(255);
			mMenuHorFavorite.setEnabled(true);
			mMenuHorFavorite.setAlpha(255);
			mMenuHorCloud.setEnabled(true);
			mMenuHorCloud.setAlpha(255);

			mMenuHorFishEye.setEnabled(true);
			mMenuHorFishEye.setAlpha(255);

			mMenuHorRecord.setEnabled(true);
			mMenuHorRecord.setAlpha(255);
			break;
		case PLAYBACK_WINDOW:
			mMenuSecondHome.setEnabled(false);
			mHomeWindow4.setEnabled(false);
			mHomeWindow4.setAlpha(50);

			mHomeWindow9.setEnabled(false);
			mHomeWindow9.setAlpha(50);

			mHomeWindow16.setEnabled(false);
			mHomeWindow16.setAlpha(50);

			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(50);

			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(50);

			// The home button stays enabled in PLAYBACK_WINDOW but is drawn dimmed.
			mHomeHome.setEnabled(true);
			mHomeHome.setAlpha(50);

			mMenuRecord.setEnabled(false);
			mMenuRecord.setAlpha(50);

			mMenuCloud.setEnabled(false);
			mMenuCloud.setAlpha(50);

			mMenuFishEye.setEnabled(false);
			mMenuFishEye.setAlpha(50);

			mMenuStream.setEnabled(false);
			mMenuStream.setAlpha(50);

			mMenuColor.setEnabled(false);
			mMenuColor.setAlpha(50);

			mMenuFlashLight.setEnabled(false);
			mMenuFlashLight.setAlpha(50);

			mMenuPlayback.setSelected(true);
			mRightButton.setEnabled(false);
			mRightButton.setAlpha(50);
			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(50);

			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(50);

			mMenuHorCloud.setEnabled(false);
			mMenuHorCloud.setAlpha(50);

			mMenuHorFishEye.setEnabled(false);
			mMenuHorFishEye.setAlpha(50);

			mMenuHorRecord.setEnabled(false);
			mMenuHorRecord.setAlpha(50);
			break;
		case PLAYBACK_OTHER_WINDOW:
			mMenuSecondHome.setEnabled(false);
			mHomeWindow4.setEnabled(false);
			mHomeWindow4.setAlpha(50);

			mHomeWindow9.setEnabled(false);
			mHomeWindow9.setAlpha(50);

			mHomeWindow16.setEnabled(false);
			mHomeWindow16.setAlpha(50);

			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(50);

			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(50);

			mHomeHome.setEnabled(false);
			mHomeHome.setAlpha(50);

			mMenuCloud.setEnabled(false);
			mMenuCloud.setAlpha(50);

			mMenuRecord.setEnabled(true);
			mMenuRecord.setAlpha(255);

			mMenuStream.setEnabled(true);
			mMenuStream.setAlpha(255);

			mMenuColor.setEnabled(true);
			mMenuColor.setAlpha(255);

			mMenuFlashLight.setEnabled(true);
			mMenuFlashLight.setAlpha(255);

			mMenuPlayback.setSelected(false);
			mRightButton.setEnabled(false);
			mRightButton.setAlpha(50);
			mRightButton.setEnabled(false);
			mRightButton.setAlpha(50);

			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(50);

			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(50);

			mMenuHorCloud.setEnabled(false);
			mMenuHorCloud.setAlpha(50);

			mMenuHorRecord.setEnabled(true);
			mMenuHorRecord.setAlpha(255);
			break;
		case PUSH_WINDOW:
			mMenuSecondHome.setEnabled(false);
			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(50);

			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(50);

			mHomeHome.setEnabled(false);
			mHomeHome.setAlpha(50);

			mMenuPlayback.setEnabled(false);
			mMenuPlayback.setAlpha(50);

			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(50);

			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(50);
			break;
		default:
			break;
		}

	}

	private void showOrHideHorMenu() {
		// Only in landscape, and only when the menu is hidden: it slides the menu back in and
		// restarts the auto-hide timer unless the landscape cloud panel is open.
		if (!mIsPortrait && mWidthScreenMenu.getVisibility() != View.VISIBLE) {
			mWidthScreenMenu.setVisibility(View.VISIBLE);
			mWidthScreenMenu.startAnimation(mShowHorMenuAnimation);

			if (mHorCloudFunctionyout.getVisibility() == View.GONE) {
				startHideHorMenu();
			}
		}
	}

	private void openDeviceList(String isMu) {
		// Collects the channel ids of all windows whose camera maps to a known channel, so the
		// device list can mark them as open; windows without a channel are skipped.
		ArrayList<Integer> openChannels = new ArrayList<Integer>();
		Map<Integer, Camera> map = mPlayWindow.getAllCameras();
		Set<Integer> keys = map.keySet();
		for (Integer key : keys) {
			DirectBaseCamera camera = (DirectBaseCamera) map.get(key);
			Channel channel = LivePreviewManager.cameraToChannel(camera);
			if (channel == null)
				continue;
			openChannels.add(channel.getId());
		}

		Intent intent = new Intent();
		intent.putExtra("type", isMu);
		intent.putExtra("source", "live");
		intent.putIntegerArrayListExtra("openChannels", openChannels);
		intent.setClass(mActivity, DeviceListActivity.class);
		// Request code 120 is handled in onActivityResult, where "multiopen" results replace the
		// windows and a single choice plays into the selected window.
		startActivityForResult(intent, 120);
	}


	/**
	 * Each postHandle form sends a Message to mHandler so work started on any thread is handled on
	 * the handler's thread; this form carries a whole Bundle, as used for onError.
	 */
	private void postHandle(int what, Bundle data) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Form used for codes 102, 103, 106 and the stream and playback success codes: arg1 is the
	 * window index and obj the text.
	 */
	private void postHandle(int arg1, String obj, int what) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	private void postHandle(int arg1, int what) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		mHandler.sendMessage(msg);
	}

	/**
	 * Form used for PLAYBACK_FAIL: the Bundle holds "num", "textName" and "error", which the
	 * handler joins into one message.
	 */
	private void postHandle(int num, String error, String textName, int what) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		Bundle data = new Bundle();
		data.putInt("num", num);
		data.putString("textName", textName);
		data.putString("error", error);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Dismisses only a showing popup and clears its content's selected state, which resets the
	 * delete popup's drop flag.
	 */
	private void dismissPopWindow(PopupWindow pw) {
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
			View view = pw.getContentView();
			view.setSelected(false);
		}
	}

	/**
	 * The alarm popup is dismissed through its own method because it is not a PopupWindow field
	 * here.
	 */
	private void dismissAllPop() {
		dismissPopWindow(mStreamSettingView);
		dismissPopWindow(mMenuSecondFavorite);
		dismissPopWindow(mDeleteWindow);
		dismissPopWindow(mPTZView);
		if (mAlarmPopwindow != null) {
			mAlarmPopwindow.dismiss();
		}
	}

	private void setPageTips() {
		// Pages are zero-based in the play window but shown one-based: the first of three pages
		// shows as 1 of 3, and a single page hides the tips.
		int currPage = mPlayWindow.getCurrentPage() + 1;
		int totalPage = mPlayWindow.getPageCount();
		mPageTips.setCurrentTip(totalPage, currPage, mIsPortrait);
		if (totalPage == 1) {
			mPageTips.setVisibility(View.GONE);
		} else {
			mPageTips.setVisibility(View.VISIBLE);
		}
	}

	//---------------------------------------------------视窗数量处理----------------------------------------------------------------------
	private void setSplitMode(int splitMode) {
		// Fish-eye mode is left before the comparison, so asking for the current cell count still
		// ends fish-eye even though the layout is unchanged.
		exitFishEyeMode(false);// 先退出鱼眼模式

		int cellNumber = mPlayWindow.getPageCellNumber();
		if (cellNumber == splitMode)
			return;

		mPlayWindow.setSplitMode(splitMode);
		// Saves the window layout after a real split change.
		mPreviewManager.saveAllPlayer(true);
	}

	private void setSplitMode(WindowMode splitType) {
		setSplitMode(getShowWindowCount(splitType));
	}

	/**
	 * CLOUDMODE and ONE both map to one cell, and NONE gives 0.
	 */
	private int getShowWindowCount(WindowMode splitType) {
		int showWindowCount = 0;
		switch (splitType) {
		case ONE:
		case CLOUDMODE:
			showWindowCount = 1;
			break;
		case Four:
			showWindowCount = 4;
			break;
		case Nine:
			showWindowCount = 9;
			break;
		case SixTeen:
			showWindowCount = 16;
			break;
		default:
			break;
		}
		return showWindowCount;
	}
    
    private void changleMenuState(boolean isPlaybackPage, int windowIndex)
    {
        // In playback, the live-only menus are disabled only when the window being handled is both
        // the playback window and the selected one: with playback on window 2, selecting 2
        // disables them and selecting 3 enables them again.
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
    
    /**
     * Sends a PTZ command for the selected window: Up 0, Down 1, Left 2, Right 3 with the step as
     * the second value, and the diagonals 32 to 35 with the step in both values; bStop false
     * starts the move, true stops it.
     */
    private void controlPTZ(IWindowListener.Direction direction, boolean bStop)
    {
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        switch (direction)
        {
            case Left:
                mPreviewManager.onPTZControl(windowIndex, 2, (byte)0, (byte)mPTZStep, bStop);
                break;
            case Right:
                mPreviewManager.onPTZControl(windowIndex, 3, (byte)0, (byte)mPTZStep, bStop);
                break;
            case Up:
                mPreviewManager.onPTZControl(windowIndex, 0, (byte)0, (byte)mPTZStep, bStop);
                break;
            case Down:
                mPreviewManager.onPTZControl(windowIndex, 1, (byte)0, (byte)mPTZStep, bStop);
                break;
            case Left_up:
                mPreviewManager.onPTZControl(windowIndex, 32, (byte)mPTZStep, (byte)mPTZStep, bStop);
                break;
            case Left_down:
                mPreviewManager.onPTZControl(windowIndex, 34, (byte)mPTZStep, (byte)mPTZStep, bStop);
                break;
            case Right_up:
                mPreviewManager.onPTZControl(windowIndex, 33, (byte)mPTZStep, (byte)mPTZStep, bStop);
                break;
            case Right_down:
                mPreviewManager.onPTZControl(windowIndex, 35, (byte)mPTZStep, (byte)mPTZStep, bStop);
                break;

            default:
                break;
        }
    }
    
    private void exitCloudMode(boolean isClearSecondPanel)
    {
        // Does nothing unless cloud mode is on; PTZ and e-zoom are turned off on the selected
        // window.
        if (mIsCloudMode)
        {
            clearCloudView();
            int widnowindex = mPlayWindow.getSelectedWindowIndex();
            mPlayWindow.disablePTZ(widnowindex);
            mPlayWindow.disableEZoom(widnowindex);
           
            if (isClearSecondPanel)
            {
                // mIsBecomeMaxOrMin is set before resumeWindow so the selection callback caused by
                // restoring the grid is ignored; a page that was already single is left as is.
                if (!mIsMaxWhenPTZ)
                {
                    mIsBecomeMaxOrMin = true;
                    mPlayWindow.resumeWindow(widnowindex);
                }
            }
            mIsCloudMode = false;
        }
    }
    
    private void exitFishEyeMode(boolean isClearSecondPanel)
    {
        // Mirrors exitCloudMode for fish-eye: fish-eye and e-zoom are turned off, both fish-eye
        // buttons deselected, and the grid restored only if it was maximized for fish-eye.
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
        // isCommonMode decides whether a window maximized for cloud or fish-eye mode is restored
        // to the grid.
        clearPreMenuIcon();
        exitCloudMode(isCommonMode);
        exitFishEyeMode(isCommonMode);
    }
    
    private void clearCloudView()
    {
        // Acts only while mIsCloudMode is still true, so callers run it before the flag is
        // cleared.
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
        // The tag tracks whether the overlay is attached, so calling this twice is harmless;
        // ShowColorControlListener sets it to true when it adds the view.
        if ((Boolean) mContralView.getTag())
        {
            mPlayWindowParent.removeView(mContralView);
            mContralView.setTag(false);
        }
    }
    
    private void clearHorCloudPanel()
    {
        // Hiding the landscape cloud panel restarts the menu auto-hide timer that onHorCloudClick
        // stopped.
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
            // The counter is raised before each one-second sleep and the hide is posted when it
            // reaches exactly 5, about five seconds after a reset; it keeps counting past 5
            // without hiding again until reset to 0, and the loop ends once mbHideHorMenu is
            // cleared.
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
                   mHandler.post(new Runnable()
                   {
                    
                    @Override
                    public void run()
                    {
                        // The hide is skipped if the device turned to portrait while the thread
                        // slept.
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
        // Only landscape uses auto-hide; each call restarts the five-second count, and a thread is
        // started only when none is recorded.
        if (!mIsPortrait){
            mShowSecond = 0;
            mbHideHorMenu = true;
            if (mHideMenuThread == null)
            {
                mHideMenuThread = new HideHorMenuThread();
                mHideMenuThread.start();
            }
        }
    }
    
    private void stopHideHorMenu()
    {
        // Clearing the flag ends the thread's loop on its next check; the reference is dropped so
        // startHideHorMenu can create a new thread.
        mbHideHorMenu = false;
        mShowSecond = 0;
        mWidthScreenMenu.clearAnimation();
        mHideMenuThread = null;
    }
    
    private void resetHideHorMenu()
    {
        // Called on user actions so the landscape menu stays up for another five seconds.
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
        // Covers positions splitIndex * pageIndex up to, not including, splitIndex * (pageIndex +
        // 1): four cells on page 2 give positions 8 to 11, each mapped to a window index by
        // getWinIndex.
        int startWinIndex = splitIndex * pageIndex;
        int endWinIndex = splitIndex * (pageIndex + 1);
        // Audio follows the selected window, so it is reopened before the cells are redrawn.
        mPreviewManager.openAudio(mPlayWindow.getSelectedWindowIndex());
        for (int i = startWinIndex; i < endWinIndex; ++i)
        {
            int windowIndex = mPlayWindow.getWinIndex(i);
            if (mPlayWindow.getCamera(windowIndex) != null)
            {
                // Player status 0 shows the playing state, 1 and 4 the refreshing state, 3 the
                // waiting state, and any other status, or an empty cell, the open state.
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
        // Both the OEM switch and a VTO push launch are needed; the push flag is set only in
        // checkPush.
        return (OEMConfig.instance().getEnableVTO().equals("true") && mIsVTOPushEvent);
    }
    
    /**
     * 解锁查看是不是vto
     * 
     * @param windowIndex
     */
    private void checkUnlockAbility(int windowIndex)
    {
        // Only the selected window decides the unlock button, so results for other windows are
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
            // The button is enabled only when the window's channel exists and is a VTO channel; a
            // non-numeric device id leaves it unchanged.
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
        // A window that is recording, or not playing, takes the stop branch.
        if (mPlayWindow.isRecording(windowIndex) || !mPlayWindow.isStreamPlayed(windowIndex))
        {
            // A stop within one second of the start is ignored: a recording started at time t and
            // tapped at t + 800 ms keeps running.
            if (mPlayWindow.getFlag(windowIndex, "startTime") != null)
            {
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
            // Recordings go to "snapshot/video/" on the SD card path, and the start time is stored
            // on the window for the one-second check above.
            String path = SDCardUtil.getSDCardPath() + "/snapshot/video/";
            mPreviewManager.startRecord(windowIndex, path, 2);
            long startTime = System.currentTimeMillis();
            mPlayWindow.addFlag(windowIndex, "startTime", startTime);
        }
    }
    
    /**
     * 语音对讲点击事件
     */
    private void onTalkClick(View view)
    {
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        // A second tap while talking stops the talk; a new talk needs a playing window and stops
        // live audio first.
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
                    // The call id is sent as a 128-byte UTF-8 array.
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
                // VTO talks register this fragment for call-state events, which arrive in invoke.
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
        // Nothing is sent unless the talk module has reported a running talk; the VTO fields are
        // filled only in VTO mode, and the result arrives in onStopTalkResult.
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
        // mIsOpenDialog stops a second talk list from opening until onActivityResult clears it.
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
        // The unlock request runs on a new thread, and its result is shown back on the UI thread;
        // a device with VTO and more than one channel gets the window's channel number, other
        // devices a null channel.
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
                        // A return value of 0 counts as success, any other value as failure.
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
        // Sound tapped during talk stops the talk and marks audio to be turned on once the stop is
        // confirmed.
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
        // Tapping the active stream button closes the panel; a window that is not playing opens
        // nothing.
        if (mPreviewManager.isZeroWindow())
        {
            return;
        }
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
        // Tapping the selected fish-eye button leaves fish-eye mode and restores the grid.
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
        // Fish-eye starts only if the play window accepts it for this stream; the window's zoom is
        // reset and e-zoom turned off first.
        boolean isEnableFishEye = mPlayWindow.enableFishEye(windowIndex);
        if (!isEnableFishEye)
        {
            return;
        }
        clearSecondPanel(false);
        showSecondHomePanel();
        mPlayWindow.setIdentity(windowIndex);
        mPlayWindow.stopToolbarBtnFlash(windowIndex, LivePreviewManager.TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.disableEZoom(windowIndex);
        mIsFishMode = true;
        // A single-cell page is left as is; otherwise the window is maximized, with the flag set
        // first so the resulting selection callback is ignored.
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
        // A second tap on the active cloud button leaves cloud mode and returns to the home panel.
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
        // Panels and fish-eye are cleared before PTZ is enabled, so only one control mode is
        // active on the window.
        clearPreMenuIcon();
        exitFishEyeMode(false);
        mPlayWindow.setIdentity(windowIndex);
        mPlayWindow.stopToolbarBtnFlash(windowIndex, LivePreviewManager.TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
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
        // The landscape home row is hidden even when the method returns early below.
        clearHorHomePanel();
        if (mPreviewManager.isZeroWindow())
        {
            return;
        }
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        // The selected state of the landscape button, not mCurrentMenuView, decides whether this
        // tap closes cloud mode.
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
        mPlayWindow.stopToolbarBtnFlash(windowIndex, LivePreviewManager.TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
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
        // The auto-hide timer is stopped so the landscape menu stays while the cloud panel is
        // open.
        stopHideHorMenu();
        mHorCloudFunctionyout.setVisibility(View.VISIBLE);
        mHorCloudFunctionyout.startAnimation(showVerAnim);
    }

    private void clearHorHomePanel() {
        if (mHorMenus.getVisibility() == View.VISIBLE) {
            mMenuHorHome.setSelected(false);
            mHorMenus.setVisibility(View.GONE);
        }
    }

    private void onHorLocateClick() {
        // The overlay is removed so it does not sit under the preset popup.
        removeControlView();
        mPTZView.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void onColorClick(View v) {
        if (mPreviewManager.isZeroWindow()) {
            return;
        }
        if (!mPreviewManager.isPlaying()) {
            return;
        }
        // A second tap closes the color panel; otherwise the panel opens and the window's current
        // color settings are requested.
        if (mCurrentMenuView == v) {
            clearPreMenuIcon();
            this.showSecondHomePanel();
        } else {
            this.clearSecondPanel(true);
            mCurrentMenuView = (ImageView) v;
            v.setSelected(true);
            this.getColorState();

            mMenuSecondColor.setVisibility(View.VISIBLE);

            mMenuSecondColor.startAnimation(mShowHorMenuAnimation);
        }

    }

    private void onRealTimeClick(View v) {
        if (mPreviewManager.isZeroWindow()) {
            return;
        }
        // The manager's onRealTimeClick runs in both branches, so a second tap that deselects the
        // button also reaches the manager.
        if (mCurrentMenuView == v) {
            resetCurrentMenuView();
        } else {
            if (!mPreviewManager.isPlaying()) {
                return;
            }
            clearSecondPanel(true);
            showSecondHomePanel();
            mCurrentMenuView = (ImageView) v;
            v.setSelected(true);
        }
        mPreviewManager.onRealTimeClick(mPrePlaybackTime);
    }

    private void onAlarmOutClick(View v) {
        // Requires a camera in the selected window and no other dialog open; the flag is cleared
        // by the alarm popup's dismiss callback.
        if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null && !mIsOpenDialog) {
            showProgressDialog(R.string.common_msg_get_cfg, false);
            v.setSelected(true);
            int deviceId = Integer.valueOf(((DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex())).loginParam.deviceID);

            mAlarmPopwindow.setDeviceId(deviceId);

            if (mIsPortrait) {
                int right = mPlayWindow.getWidth();

                // In portrait the popup is 430 px high and raised above the menu: with a 200 px
                // menu the y offset is -630.
                int bottom = mHeightScreenMenu.getHeight() + 430;
                mAlarmPopwindow.showPopWindow(mRootView, right, 430, 0, -bottom);
                stopHideHorMenu();
                mIsOpenDialog = true;
            } else {
                int right = mPlayWindow.getWidth();
                mAlarmPopwindow.showPopWindow(mHorMenus, right, 430, 0, 0);
                stopHideHorMenu();
                mIsOpenDialog = true;
            }
        }
    }

    private void onFlashLightClick(View v) {
        if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) == null) {
            return;
        } else {
            if (mPreviewManager.isZeroWindow()) {
                return;
            }
        }

        // clearSecondPanel deselects the current button but keeps mCurrentMenuView, so the
        // comparison below still tells a second tap from a first.
        this.clearSecondPanel(true);
        if (mCurrentMenuView == v) {
            this.showSecondHomePanel();
        } else {
            this.showProgressDialog(R.string.common_msg_get_cfg, false);
            mCurrentMenuView = (ImageView) v;
            v.setSelected(true);
            mMenuSecondFlashlight.setVisibility(View.VISIBLE);

            int deviceId = Integer.valueOf(((DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex())).loginParam.deviceID);
            mFlashPopWindow.setDeviceId(deviceId);
            mFlashPopWindow.showPopWindow();
        }
    }

    private void onHorWindowModeClick(View view) {
        this.exitCloudMode(false);
        this.exitFishEyeMode(false);
        int count = mPlayWindow.getPageCellNumber();
        // The landscape layout button cycles 1 to 4, 4 to 9, 9 to 16 and 16 back to 4; leaving one
        // cell also restores the maximized window.
        switch (count) {
            case 16:
                mPlayWindow.setSplitMode(4);
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            case 9:
                mPlayWindow.setSplitMode(16);
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
                break;
            case 4:
                mPlayWindow.setSplitMode(9);
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
                break;
            case 1:
                mPlayWindow.setSplitMode(4);
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(mPlayWindow.getSelectedWindowIndex());
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            default:
                break;
        }
        this.resetHideHorMenu();
    }

    private void onFavoriteClick() {
        mMenuSecondFavorite.showAtLocation(mPlayWindow, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A group can be saved only when the selected window's camera maps to a channel;
     * DialogActivity gets the selected channel, all open channels and the current layout, and
     * answers with request code 5.
     */
    private void onAddGroupClick() {
        initFavItemDeleteBtn(mFavAdapter.getGoneList());

        showSaveBtns(mFavAdapter.getVisabList());

        DirectBaseCamera currentCamera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
        if (currentCamera == null)
            return;
        Channel currentChanel = LivePreviewManager.cameraToChannel(currentCamera);
        if (currentChanel == null)
            return;
        if (!mIsOpenDialog) {
            Intent intent = new Intent();
            intent.putExtra("type", 5);

            Bundle bundle = new Bundle();
            // The selected window already has a channel, so getCurrentAllChannels returns a
            // non-empty list here rather than null.
            if (getCurrentAllChannels().size() > 0) {
                bundle.putSerializable("channels", getCurrentAllChannels()); // 当前已添加的所有的通道
            }
            intent.putExtras(bundle);

            intent.putExtra("channel_id", currentChanel.getId());
            intent.putExtra("group_model", currentWinModel);
            Log.i("currentWinModel", "-------------" + currentWinModel);
            intent.setClass(mActivity, DialogActivity.class);
            startActivityForResult(intent, 5);
            mIsOpenDialog = true;

        }
    }

    /**
     * 单击响应事件
     */
    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped, and each accepted tap restarts the landscape auto-hide
        // count.
        if (UIUtility.isFastDoubleClick())
            return;

        int vid = v.getId();
        resetHideHorMenu();
        switch (vid) {
            case R.id.home_one_windows:
            case R.id.menu_hor_1window:

                // While a cell is maximized, the single-window button jumps to the page of the
                // selected window instead of changing the split.
                if (mPlayWindow.getPageHandle().isMaxingCell()) {
                    mPlayWindow.switchToPage(mPlayWindow.getSelectedWindowIndex());
                } else {
                    switchWinModelAndPage(1);
                }
                break;

            case R.id.home_four_windows:
            case R.id.menu_hor_4windows:
                switchWinModelAndPage(4);
                break;

            case R.id.home_nine_windows:
            case R.id.menu_hor_9windows:
                switchWinModelAndPage(9);
                break;

            case R.id.home_sixteen_windows:
            case R.id.menu_hor_16windows:
                switchWinModelAndPage(16);
                break;

            case R.id.menu_fisheye:
            case R.id.menu_hor_fisheye:// 鱼眼模式
                onFishEyeClick(v);
                break;

            case R.id.home_close_one_window:
            case R.id.menu_hor_close_1window:
                mPlayWindow.stopAsync(mPlayWindow.getSelectedWindowIndex());
                mPlayWindow.removeCamera(mPlayWindow.getSelectedWindowIndex());

                // Push previews save their window list after a window is closed, so the saved push
                // list matches what is shown.
                if (mPreviewManager != null && mIsPushEvent) {
                    mPreviewManager.savePlayers(getActivity(), mPushMsg, true);
                }
                break;

            case R.id.home_close_all_windows:
            case R.id.menu_hor_close_allwindows:
                mPlayWindow.stopCurPageAsync();
                mPlayWindow.clearCameras();
                // 更新图片显示
                mPlayWindow.getPageWin().initPageWindow(mPlayWindow.getPageIndex(), mPlayWindow.getPageCellNumber());
                setPageTips();

                if (mPreviewManager != null && mIsPushEvent) {
                    mPreviewManager.savePlayers(getActivity(), mPushMsg, true);
                }
                break;

            case R.id.menu_color://色彩界面

                this.onColorClick(v);
                break;

            case R.id.menu_capture:
            case R.id.menu_hor_camra:
                mPreviewManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
                break;

            case R.id.menu_flash://闪光灯

                onFlashLightClick(v);
                break;

            case R.id.menu_alarm:
            case R.id.menu_hor_alarm:
                // 手动告警
                this.onAlarmOutClick(v);
                break;

            case R.id.menu_hor_ptz_locate:// 定位功能
                onHorLocateClick();
                break;

            case R.id.menu_stream:
                this.onStreamClick(v);
                break;

            case R.id.menu_sound:
            case R.id.menu_hor_sound:

                onAudioClick();

                break;

            case R.id.menu_playback:
            case R.id.menu_hor_playback:
                onRealTimeClick(v);
                break;

            case R.id.menu_talk:
            case R.id.menu_hor_talk:
                // 语音对讲
                HiPermission.create(getActivity())
                        .checkSinglePermission(Manifest.permission.RECORD_AUDIO, new PermissionCallback() {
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
                                onTalkClick(v);
                            }
                        });

                break;

            case R.id.menu_unlock:
                // 远程开锁
                this.onUnlockClick();

                break;

            case R.id.menu_hor_cloud:
                this.onHorCloudClick(v);

                break;

            case R.id.menu_cloud://云台菜单

                this.onPorCloudClick(v);
                break;

            case R.id.menu_hor_favorite:
            case R.id.home_favorite:
                onFavoriteClick();
                break;

            case R.id.add:
                onAddGroupClick();

                break;

            case R.id.menu_record:
            case R.id.menu_hor_record:
                // 本地录像
                this.onRecordClick();

                break;

            case R.id.menu_hor_window_mode:
                //横屏状态切换画面的按钮响应事件
                onHorWindowModeClick(v);

                break;

            case R.id.home_hor_home:

                this.onHorHomeClick(v);

                break;

            case R.id.home_home://打开摄像头命令选项界面

                this.onHomeClick(v);
                break;

            case R.id.home_memory_switch:
                mPreviewManager.onMemorySwitchClick();
                break;

            default:

                break;
        }
    }

    /**
     * When the page shows a different cell count, the split changes and the count is stored for
     * saving groups; when it already shows this count and the stored count agrees, the view jumps
     * to the selected window's page instead.
     */
    private void switchWinModelAndPage(int i) {

        switch (i) {
            case 16:

                if (mPlayWindow.getPageCellNumber() != 16) {
                    this.setSplitMode(16);
                    this.currentWinModel = 16;
                } else if (this.currentWinModel == 16) {
                    mPlayWindow.switchToPage(mPlayWindow.getSelectedWindowIndex());
                }
                break;

            case 9:

                if (mPlayWindow.getPageCellNumber() != 9) {
                    this.setSplitMode(9);
                    this.currentWinModel = 9;
                } else if (this.currentWinModel == 9) {
                    mPlayWindow.switchToPage(mPlayWindow.getSelectedWindowIndex());
                }
                break;

            case 4:

                if (mPlayWindow.getPageCellNumber() != 4) {
                    this.setSplitMode(4);
                    this.currentWinModel = 4;
                } else if (this.currentWinModel == 4) {
                    mPlayWindow.switchToPage(mPlayWindow.getSelectedWindowIndex());
                }
                break;

            case 1:

                if (mPlayWindow.getPageCellNumber() != 1) {
                    this.setSplitMode(1);
                    this.currentWinModel = 1;
                } else if (this.currentWinModel == 1) {
                    mPlayWindow.switchToPage(mPlayWindow.getSelectedWindowIndex());
                }
                break;

            default:
                break;
        }
    }

    private void onHorHomeClick(View v) {
        // Nothing happens when the home row is already showing or instant playback is selected,
        // nor when no window is playing.
        if (mMenuHorHome.isSelected() && mHorMenus.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mMenuHorPlayback.isSelected()) {
            return;
        }
        if (mPreviewManager.isZeroWindow()) {
            return;
        } else {
            if (!mPreviewManager.isPlaying()) {
                return;
            }
        }

        clearHorCloudPanel();
        clearSecondPanel(true);
        showSecondHorHomePanel();
        mCurrentMenuView = (ImageView) v;
        v.setSelected(true);
    }

    private void showSecondHorHomePanel() {
        // The row is animated in only when it is not already shown with home selected.
        if (mHorMenus.getVisibility() == View.VISIBLE && mMenuHorHome.isSelected()) {
            return;
        }
        mMenuHorHome.setSelected(true);
        mHorMenus.setVisibility(View.VISIBLE);
        Animation ainm = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.bottom_to_top);
        mHorMenus.startAnimation(ainm);
    }

    private void onHomeClick(View v) {
        // The home button does nothing while it is already selected or while instant playback
        // holds the menu.
        if (mHomeHome.isSelected() || mMenuPlayback.isSelected()) {
            return;
        }

        if (mPreviewManager.isZeroWindow()) {
            return;
        }

        if (mCurrentMenuView == v) {
            resetCurrentMenuView();
        } else {
            if (!mPreviewManager.isPlaying()) {
                return;
            }
            clearSecondPanel(true);
            showSecondHomePanel();
            mCurrentMenuView = (ImageView) v;
            v.setSelected(true);
        }
    }

    @Override
    public void onOpenDeviceList(int winIndex) {
        // A tap on an empty window opens the single-select device list, whose result plays into
        // the selected window.
        this.openDeviceList("singleopen");
    }

    @Override
    public void onReflash(int winIndex) {
        mPlayWindow.playAsync(winIndex);
    }

    @Override
    public void onPlayerResult(final int winIndexs, final int result, final int type) {
        // getRealIndex maps the raw index to a window index; the raw value is kept to tell
        // instant-playback results apart.
        final int winIndex = mPreviewManager.getRealIndex(winIndexs);

        LogHelper.d("LivePreviewFragment", "播放结果回调，index：" + winIndex + "type=" + type, null);

        int selectIndex = mPlayWindow.getSelectedWindowIndex();

        // Type 1 stops talk and instant playback on that window on the UI thread, and push
        // previews save their window list.
        if (type == 1) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTalkIndex == winIndex) {
                        stopTalk(true);
                    }

                    // 索引不小于10000表示即时回放窗口
                    if (winIndexs >= 10000 && mPreviewManager.isPlayback()) {
                        mPreviewManager.stopPlaybackAndStartPreView(winIndex, false);
                        mPlayWindow.switchPlayer(winIndex, false);
                    }
                    mPlayWindow.stopToolbarBtnFlash(winIndex, LivePreviewManager.TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
                }
            });

            if (mPreviewManager != null && mIsPushEvent) {
                mPreviewManager.savePlayers(getActivity(), mPushMsg, true);
            }
        }

        final DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);

        // An empty window is reported as failure code 103 with the error text for the result.
        if (camera == null) {
            postHandle(winIndex, ErrorHelper.getError(result, getActivity()), 103);
            return;
        }

        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        final Channel chn = LivePreviewManager.cameraToChannel(camera);
        Device dev = DeviceManager.instance().getDeviceByID(deviceId);

        if (chn != null && dev != null) {
            String name = dev.getDeviceName() + "-" + chn.getName();


            if (winIndexs >= 10000) {
                // 即时回放
                if (result == 1) {
                    // An instant-playback success marks the cell as playing back, moves audio to
                    // it when it is selected, and posts PLAYBACK_SUCCUSS.
                    if (type == 0) {
                        mPreviewManager.getPreviewWinCell(winIndex).setPlayBack(true);
                        if (selectIndex == winIndex) {
                            mPreviewManager.openAudio(winIndex);
                        }
                        LogHelper.d("playback", "即时回放成功", null);
                        postHandle(winIndex, name, PLAYBACK_SUCCUSS);
                    }
                } else if (result == -2147483624) {
                    if (!mIsSecPlaybackReq) {
                        mIsSecPlaybackReq = true;
                        DirectPBCamera pbCamera = (DirectPBCamera) mPlayWindow.getCamera(winIndex);
                        LogHelper.d("playback", "即时回放，切换码流", null);
                        // 码流对调
                        pbCamera.setStreamType(pbCamera.getStreamType() == 1 ? 2 : 1);
                        mPlayWindow.switchPlayer(winIndex, false);

                        mPlayWindow.addBrotherCamera(winIndex, 10000, pbCamera);
                        mPlayWindow.switchPlayer(winIndex, false);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPlayWindow.playAsync(winIndex);
                            }
                        });
                    } else {
                        String error = ErrorHelper.getError(result, getActivity());
                        postHandle(winIndex, error, name, PLAYBACK_FAIL);
                    }
                } else {
                    String error = ErrorHelper.getError(result, getActivity());
                    postHandle(winIndex, error, name, PLAYBACK_FAIL);
                }
            } else {
                // 预览
                if (result == 1) {
                    // A preview success moves audio to the window only when it is selected, then
                    // posts code 102.
                    if (type == 0) {
                        if (selectIndex == winIndex) {
                            mPreviewManager.openAudio(winIndex);
                        }
                        postHandle(winIndex, name, 102);

                        if (mPreviewManager != null && mIsPushEvent) {
                            mPreviewManager.savePlayers(getActivity(), mPushMsg, true);
                        }
                    }
                } else {
                    String error = ErrorHelper.getError(result, getActivity());
                    postHandle(winIndex, error + " - " + name, 103);
                }
            }
        } else {
            // A camera whose device or channel is missing from the local lists is reported as a
            // missing push channel.
            postHandle(winIndex, getString(R.string.push_chn_not_exist), 103);
        }
    }

    @Override
    public void onSnapResult(boolean result, int resultCode) {
    	// Only failures are reported; success shows nothing.
    	if(!result){
    		showToast(resultCode);
    	}
    }

    @Override
    public void onRecordResult(int winIndex, boolean result, int resultCode) {
    	if(!result){
    		showToast(resultCode);
    	}
    }

    @Override
    public void onMoveWindowBegin(int windowIndex) {
        // The delete bar is not offered in cloud, fish-eye or push mode; otherwise it appears over
        // the top of the play window while a window is dragged.
        if (mIsCloudMode) {
            return;
        }
        if(mIsFishMode){
        	return;
        }

        if (mIsPushEvent) {
            return;
        }
        mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
    }

    @Override
    public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
        LogHelper.d("LivePreviewFragment", "onMoveWindowEnd:" + windowIndex, null);
        if (getActivity().isFinishing()) {
            return true;
        }
        // Dropping on the selected delete bar closes the window, saves the layout, ends talk or
        // playback tied to it and returns true; any other drop returns false.
        if (mDeleteWindow != null && mDeleteWindow.getContentView().isSelected()) {
            if (mTalkIndex == windowIndex) {
                stopTalk(true);
            }
            mPreviewManager.closeWindow(windowIndex, "");
            mPreviewManager.saveAllPlayer(false);
            dismissPopWindow(mDeleteWindow);

            if (mPreviewManager.isPlayback() && mPreviewManager.getPlaybackIndex() ==  windowIndex) {
                mPreviewManager.stopPlaybackAndStartPreView(windowIndex, false);
            }
            if (mCurrentMenuView != null) {
                clearPreMenuIcon();
                showSecondHomePanel();
            }

            checkUnlockAbility(windowIndex);
            return true;
        }
        dismissPopWindow(mDeleteWindow);
        return false;
    }

    @Override
    public void onMovingWindow(int windowIndex, float x, float y) {
        if (!mDeleteWindow.isShowing()) {
            return;
        }
        // The window counts as over the delete bar when y is within the bar's height below the
        // play window's top: with the top at 300 and a 120 px bar, y up to 420 selects it.
        int[] wLocation = new int[2];
        mPlayWindow.getLocationOnScreen(wLocation);
        if (y <= wLocation[1] + mDeleteWindow.getContentView().getHeight()) {
            mDeleteWindow.getContentView().setSelected(true);
        } else {
            mDeleteWindow.getContentView().setSelected(false);
        }
    }

    @Override
    public void onWindowSelected(int windowIndex) {
        LogHelper.d("LivePreviewFragment", "onWindowSelected:" + windowIndex, null);
    }

    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
        LogHelper.d("LivePreviewFragment", "onSelectWinIndexChange:newWinIndex:" + newWinIndex + ",oldWinIndex:" + oldWinIndex, null);
        // The index is recorded before the flag check, so even selection changes caused by
        // maximizing or restoring update it.
        mCurrentIndex  = newWinIndex;
        // Selection changes caused by maximizing or restoring are consumed here once; the flag is
        // set just before those calls.
        if (mIsBecomeMaxOrMin) {
            mIsBecomeMaxOrMin = false;
            return;
        }
        // Tapping the already selected window toggles the landscape menu; a new selection
        // refreshes the menus, moves audio and checks the unlock button.
        if (newWinIndex == oldWinIndex) {
            showOrHideHorMenu();
        } else {
            if (!mIsPortrait && mWidthScreenMenu.getVisibility() == View.VISIBLE) {
                resetHideHorMenu();
            }
            changleMenuState(mPreviewManager.isPlayback(),newWinIndex);
            if (mCurrentMenuView != null) {
                clearPreMenuIcon();
                showSecondHomePanel();
            }
            mPreviewManager.openAudio(newWinIndex);
            checkUnlockAbility(newWinIndex);
        }
    }

    @Override
    public void onAudioChange(boolean enable) {
        if (enable) {
            mMenuSound.setImageResource(R.drawable.menu_first_soundon);
            mMenuHorSound.setSelected(true);
        } else {
            mMenuSound.setImageResource(R.drawable.menu_first_soundoff);
            mMenuHorSound.setSelected(false);
        }
    }

    @Override
    public void onPageChange(int newPage, int oldPage, int cellNumber) {
        LogHelper.d("changepage", "onpaggeChange\u951f\u65a4\u62f7 newPage\u951f\u65a4\u62f7" + newPage +" ,  oldPage:"+oldPage, null);
        // Redraws the cell states of the new page and updates the page tips.
        initWindowComponent(mPlayWindow.getPageCellNumber(), newPage);
        setPageTips();
    }

    @Override
    public void onStreamPlayed(int winIndex) {
        // Posts STREAM_PLAYED with the "device-channel" name, or code 103 when the device or
        // channel is missing.
        int realIndex = mPreviewManager.getRealIndex(winIndex);
        DirectBaseCamera camBase = (DirectBaseCamera) mPlayWindow.getCamera(realIndex);
        if (camBase == null) {
            return;
        }
        int deviceID = Integer.valueOf(camBase.loginParam.deviceID);
        Channel channel = LivePreviewManager.cameraToChannel(camBase);
        Device device = DeviceManager.instance().getDeviceByID(deviceID);
        if (channel == null || device == null) {
            postHandle(realIndex, getString(R.string.push_chn_not_exist), 103);
            return;
        }
        postHandle(realIndex, device.getDeviceName() + "-" + channel.getName(), STREAM_PLAYED);
    }

    @Override
    public void onRecordStop(int winIndex, int errorCode) {
        int realIndex = mPreviewManager.getRealIndex(winIndex);
        String info = getString(R.string.pb_record_finish);
        // Both outcomes use code 106, which stops the record button's flashing; error code 0 shows
        // the finish message, any other the SD-card-full message.
        if(errorCode == 0){
        	postHandle(realIndex, info, 106);
        }else{
        	info = getString(R.string.common_msg_sdcard_full);
        	postHandle(realIndex, info, 106);
        }
    }

    @Override
    public void onClearTimeBar(int winIndex) {
        // DO NOTHING
    }

    @Override
    public void onStreamStartRequest(int winIndex) {
        LogHelper.d("LivePreviewFragment", "onStreamStartRequest:" + winIndex, null);
        // Shows the progress state on the window as soon as its stream is requested.
        mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, winIndex, null);
    }

    @Override
    public void onChangeMenuState(final boolean mode, final int winIndex) {
        // Runs on the UI thread because the manager may report from another thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changleMenuState(mode, winIndex);
                hindProgressDialog();
            }
        });
    }


    @Override
    public void onSlippingBegin(IWindowListener.Direction direction) {
        int selectedWinIndex = mPlayWindow.getSelectedWindowIndex();
        // A swipe starts a PTZ move for the selected window, and the end of the swipe stops it
        // through controlPTZ.
        mPlayWindow.notifyPTZEvent(selectedWinIndex, direction);
        controlPTZ(direction, false);
    }

    @Override
    public void onSlippingEnd(IWindowListener.Direction direction) {
        controlPTZ(direction, true);
    }

    @Override
    public void onPTZZoomBegin(int winIndex) {
        // DO NOTHING
    }

    @Override
    public void onPTZZoomEnd(int winIndex, IWindowListener.ZoomType type) {
        // Zoom in sends command 5 and zoom out command 4, through the overload without a stop
        // flag.
        if (type == IWindowListener.ZoomType.ZOOM_IN) {
            mPreviewManager.onPTZControl(winIndex, 5, (byte) 0, (byte) mPTZStep);
        } else if (type == IWindowListener.ZoomType.ZOOM_OUT) {
            mPreviewManager.onPTZControl(winIndex, 4, (byte) 0, (byte) mPTZStep);
        }
    }

    @Override
    public void onCloseAll() {
        // Closing all windows stops talk, leaves cloud and fish-eye modes, resets the talk and
        // memory buttons and returns any playback window to preview.
        stopTalk(true);
        resetCurrentMenuView();
        exitCloudMode(true);
        exitFishEyeMode(true);
        mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
        mMenuHorTalk.setSelected(false);
        mMemorySwitch.setImageResource(R.drawable.menu_home_openall);
        mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), false);
        setPageTips();
        checkUnlockAbility(mPlayWindow.getSelectedWindowIndex());
    }

    @Override
    public void onChangeSplit(final int split) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A split of 1 maximizes window 0 instead of changing the layout; other values go
                // through setSplitMode on the handler's thread.
                if (split == 1) {
                    mIsBecomeMaxOrMin = true;
                    mPlayWindow.maximizeWindow(0);
                } else {
                    setSplitMode(split);
                }
            }
        });
    }

    @Override
    public void onOpenEvent() {
        mMemorySwitch.setImageResource(R.drawable.menu_home_closeall);
        mPreviewManager.saveAllPlayer(false);
        setPageTips();
    }

    @Override
    public boolean onWindowDBClick(int winIndex, int windowCount) {
        LogHelper.d("LivePreviewFragment", "onWindowDBClick:" + winIndex + ",type:" + windowCount, null);
        // Set first so the selection change caused by the double tap is ignored.
        mIsBecomeMaxOrMin = true;

        // 当缩放比例大于1的时候进行恢复
        if (mPlayWindow.getScale(winIndex) > 1) {
            mPlayWindow.setIdentity(winIndex);
            mPlayWindow.stopToolbarBtnFlash(winIndex, LivePreviewManager.TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
            return true;
        }
        // Leaving a single cell while in cloud or fish-eye mode also ends that mode.
        if (windowCount == 1 && (mIsCloudMode || mIsFishMode )) {
            clearSecondPanel(false);
            showSecondHomePanel();
        }
        setPageTips();
        return false;
    }

    @Override
    public void onMaximineWindowSize(int windowCount, int w, int h) {
        // The layout is saved after maximizing or restoring, and again in onResumeWindowSize.
        mPreviewManager.saveAllPlayer(true);
        setPageTips();
    }

    @Override
    public void onResumeWindowSize(int windowCount, int w, int h) {
        mPreviewManager.saveAllPlayer(true);
        setPageTips();
    }

    @Override
    public boolean onWindowLongPressBegin(int windowCount, IWindowListener.Direction direction) {
        // 云台或鱼眼控制时拦截长按
        if (mIsCloudMode || mIsFishMode) {
            // Returning true blocks long press, and so dragging windows, in cloud, fish-eye and
            // push modes.
            return true;
        }
        // 事件推送过来时也拦截长按
        if (mIsPushEvent) {
            return true;
        }
        return false;
    }

    @Override
    public void onSwapCell(int moveCell, int surfaceIndex) {
        LogHelper.d("LivePreviewFragment", "moveWinIndex:" + moveCell + ",desWinIndex:" + surfaceIndex, null);
        // The new window order is saved after cells are swapped.
        mPreviewManager.saveAllPlayer(true);
    }

    @Override
    public void onSplitNumber(int realNumber, int page, int upCount, int height) {
        // Redraws the cell states for the new split and page.
        initWindowComponent(realNumber, page);
        setPageTips();
    }

    @Override
    public void onDisConnect(String ip, int port, final int loginId) {
        LogHelper.d("LivePreviewFragment", "\u951f\u622a\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6096\u7334\u62f7\u749e\u9769\u62f7\u8bad\u951f\u65a4\u62f7\u64b8\u951f\ufffd" +ip , null);
        // Cleanup runs on the UI thread: panels and popups close, talk stops only when it belongs
        // to the lost login, then the manager drops its windows and the login is logged out.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mCurrentMenuView != null) {
                    clearPreMenuIcon();
                    showSecondHomePanel();
                }
                dismissAllPop();
                if (mIsTalking) {
                    if (mTalkDeviceId == loginId) {
                        stopTalk(true);
                    }
                }
                mPreviewManager.disconnect(loginId, mActivity);
                LoginModule.instance().logOut(loginId);
            }
        });
    }

    @Override
    public void onError(int what, Bundle data) {
        // Forwards the manager's error straight to mHandler with its code and Bundle.
        postHandle(what, data);
    }

    @Override
    public void onAutoTalkStop(long loginHandle) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignored when no talk is running; otherwise the talk is stopped without
                // disconnecting.
                if (!mIsTalking) {
                    return;
                }
                showProgressDialog(R.string.common_msg_wait, false);
                stopTalk(false);
            }
        });

    }

    @Override
    public void onAutoTalkFalid(long loginHandle) {
        // Stopping and the failure toast are delayed by one second on mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopTalk(false);
                showToast(R.string.preview_talk_failed);
            }
        }, 1000);
    }

    @Override
    public void onStartTalkResult(int errorCode, int winIndex, int talkId, TalkOutParam talkOutParam) {
        // Results arriving while the fragment is hidden are ignored, leaving mIsTalking unchanged.
        if (!isVisible()) {
            return;
        }
        LogHelper.d("door", "onStartTalkResult:" + errorCode, null);
        hindProgressDialog();
        if (errorCode == 0) {
            mIsTalking = true;
            mMenuTalk.setImageResource(R.drawable.menu_first_talkon);
            mMenuHorTalk.setSelected(true);

            // A window index of -1 means the talk is not tied to a cell, so only an earlier
            // flashing cell is stopped.
            if (winIndex == -1) {
                if (mTalkIndex != -1) {
                    mPlayWindow.stopToolbarBtnFlash(mTalkIndex, LivePreviewManager.TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
                }
            } else {
                mPreviewManager.getPreviewWinCell(winIndex).setTalking(true);
                mPlayWindow.startToolbarBtnFlash(winIndex, LivePreviewManager.TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
            }
            mTalkIndex = winIndex;
            mTalkDeviceId = talkId;
        } else {
            mIsTalking = false;
            mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
            mMenuHorTalk.setSelected(false);

            if (mTalkIndex != -1) {
                mPlayWindow.stopToolbarBtnFlash(mTalkIndex, LivePreviewManager.TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
            }

            // Error code -3 uses the general error text for the talk module's error code, other
            // codes the talk-specific text.
            if (errorCode == -3) {
                showToast(ErrorHelper.getError(talkOutParam.errorCode, mActivity));
            } else {
                showToast(ErrorHelper.getTalkError(talkOutParam.errorCode, mActivity));
            }
            mTalkIndex = -1;
            mTalkDeviceId = -1;
        }
    }

    @Override
    public void onStopTalkResult(int errorCode) {
        if (!isVisible()) {
            return;
        }
        LogHelper.d("door", "onStopTalkResult:" + errorCode, null);
        hindProgressDialog();
        // A failed stop leaves the talk state and buttons as they were.
        if (errorCode == 0) {
            mIsTalking = false;
            mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
            mMenuHorTalk.setSelected(false);
            if (mTalkIndex != -1) {
                mPreviewManager.getPreviewWinCell(mTalkIndex).setTalking(false);
                mPlayWindow.stopToolbarBtnFlash(mTalkIndex, LivePreviewManager.TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
            }
            mTalkIndex = -1;
            mTalkDeviceId = -1;

            if (mIsOpenAudio) {
                mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
                mIsOpenAudio = false;
            }
        }
    }

    @Override
    public void onGetColorConfig(int errorCode) {
        hindProgressDialog();
        // Any nonzero result shows the generic get-config error toast; onSetColorConfig does the
        // same with the set-config error.
        if (errorCode != 0) {
            showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, mActivity));
        }
    }

    @Override
    public void onSetColorConfig(int errorCode) {
        hindProgressDialog();
        if (errorCode != 0) {
            showToast(ErrorHelper.getError(ErrorHelper.SET_CONFIG_ERROR, mActivity));
        }
    }

    @Override
    public void onExit() {
        LogHelper.d("LivePreviewFragment", "\u951f\u65a4\u62f7\u951f\u622a\u7877\u62f7\u951f\u527f\u7b79\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6c10\u951f\u65a4\u62f7\u951f\u7ede\u51f3\u618b\u62f7\u951f\u65a4\u62f7\u548f\u951f\u65a4\u62f7\u951f\ufffd" , null);
        // The same teardown as onDestroy, but it clears the keep-screen-on flag and the static
        // instance regardless of which fragment is current.
        clearAllListeners();

        mPreviewManager.stopAudio();
        mPreviewManager.saveAndcloseAll();
        mPreviewManager.unInit();

        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        instance = null;
        System.gc();
    }

    @Override
    public void invoke(long lLoginID, NET_VTP_CALL_STATE_INFO msg) {
        LogHelper.d("door", "VTO\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u63ed\u8bb9\u62f7,emCallState:" + msg.emCallState, null);
        // Only call states 1 and 7 end the talk; the work is moved to the UI thread because this
        // callback comes from the SDK.
        if (msg.emCallState != 1 && msg.emCallState != 7) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.common_msg_wait, false);
                stopTalk(false);
            }
        });
    }

    @Override
    public void onPlayGroup(Group group) {
        // Resets the list items' buttons before anything else, even if the group turns out to be
        // empty.
        initFavItemDeleteBtn(mFavAdapter.getGoneList());
        showSaveBtns(mFavAdapter.getVisabList());

        if (group.getChannelIds().size() <= 0) {
            return;
        }

        // Talk is stopped and panels closed before the group's channels replace the windows.
        if (mIsTalking) {
            showProgressDialog(R.string.common_msg_wait, false);
            stopTalk(true);
        }

        if (mCurrentMenuView != null) {
            clearSecondPanel(true);
            showSecondHomePanel();
        }

        List<Integer> channelIds = group.getChannelIds();
        int count = channelIds.size();
        if (count == 0) {
            return;
        }

        // A stored layout of -1 means the layout follows the channel count: 1 gives one cell, 2 to
        // 4 give four, 5 to 9 give nine and more give sixteen, so six channels use nine cells.
        if (group.getGroupWinModel() == -1) {
            if (count == 1) {
                setSplitMode(1);
                currentWinModel = 1;
            } else if (count > 1 && count  <= 4) {
                setSplitMode(4);
                currentWinModel = 4;
            } else if (count  > 4 && count <= 9) {
                setSplitMode(9);
                currentWinModel = 9;
            } else if (count > 9 && count <= 16) {
                setSplitMode(16);
                currentWinModel = 16;
            } else {
                setSplitMode(16);
                currentWinModel = 16;
            }
        } else {
            setSplitMode(group.getGroupWinModel());
            currentWinModel = group.getGroupWinModel();
        }

        if(mMenuSecondFavorite.isShowing()){
        	mMenuSecondFavorite.dismiss();
        }
        mPreviewManager.playChannels(channelIds);
    }

    @Override
    public void onDeleteGroupCallBack(final Group group) {
        AlertDialog.Builder dialog =  new AlertDialog.Builder(mActivity);
        dialog.setTitle(R.string.common_msg_title)
            .setMessage(R.string.common_msg_del_confirm);
        dialog.setPositiveButton(R.string.common_confirm, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After confirmation the group is deleted and the list reloaded in place; cancel
                // leaves it untouched.
                GroupManager.instance().delGroupById(group.getGroupId());
                List<Group> groups = GroupManager.instance().getAllGroups();
                mGroupList.clear();
                mGroupList.addAll(groups);
                mFavAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton(R.string.common_cancel, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    @Override
    public void onSaveGroupCallBack(Group group) {
        // Saving replaces the group: the old id is deleted and a new group with the same name, the
        // current layout and the open channels is added.
        ArrayList<Integer> currentAllChannels = getCurrentAllChannels();
        Group temp = new Group();
        temp.setGroupName(group.getGroupName());
        temp.setGroupWinModel(currentWinModel);
        // When no window has a known channel nothing is stored, no toast is shown, and the old
        // group is kept.
        if (currentAllChannels != null) {
            //每次保存前先删除之前组
            GroupManager.instance().delGroupById(group.getGroupId());
            GroupManager.instance().addGroupWithChannels(temp, currentAllChannels);
            List<Group> result = GroupManager.instance().getAllGroups();
            mGroupList.clear();
            mGroupList.addAll(result);
            if (mFavAdapter != null) {
                // The list is redrawn only while the favorite popup is showing.
                if (mMenuSecondFavorite != null && mMenuSecondFavorite.isShowing()) {
                    mFavAdapter.notifyDataSetChanged();
                }
            }
            showToast(R.string.fav_channel_success);
        }
    }

    private ArrayList<Integer> getCurrentAllChannels() {
        // Returns the channel ids of all windows in the order the map gives them, or null when no
        // window has a known channel.
        ArrayList<Integer> chnResult = new ArrayList<>();
        Map<Integer, Camera> cameras = mPlayWindow.getAllCameras();
        List<Camera> cameraList = new ArrayList<>();
        for (Map.Entry<Integer, Camera> entry : cameras.entrySet()) {
            cameraList.add(entry.getValue());
        }
        // Cameras without a channel are skipped, and later cameras are still collected.
        for (Camera cam : cameraList) {
            Channel channel = LivePreviewManager.cameraToChannel((DirectBaseCamera) cam);
            if (channel == null) {
                continue;
            }
            chnResult.add(channel.getId());
        }
        return chnResult.size() > 0 ? chnResult : null;
    }

    /**
     * <p> 删除显示全部消失 </p>

     */
    public void initFavItemDeleteBtn(List<View> goneList) {
        // Hides the delete buttons that the favorite adapter collected.
        if (goneList.size() > 0) {
            for (View btn : goneList) {
                btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * <p> 保存按钮全部显示 </p>

     */
    private void showSaveBtns(List<View> visibleList) {
        // Shows the save buttons that the favorite adapter collected.
        if (visibleList.size() > 0) {
            for (View btn : visibleList) {
                btn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves a color value by 10 and keeps it within 0 to 100: 95 up gives 100 and 5 down gives 0.
     */
    private int getProgress(int v, boolean up) {
        if (up) {
            v += 10;
        } else {
            v -= 10;
        }

        if (v > 100) {
            v = 100;
        }
        if (v < 0) {
            v = 0;
        }
        return v;
    }

    @Override
    public void onQueryReordFaild(int index, int errorID) {
    }

    /**
     * Opens the encode settings editor for the selected window; subType is the stream type code, 2
     * or 3.
     */
    class GetStreamCnfigListener implements View.OnClickListener {
        private int subType;

        public GetStreamCnfigListener(int subType) {
            this.subType = subType;
        }

        public void onClick(View v) {
            // Nothing opens unless the selected window is playing; a missing device or a negative
            // channel also stops it.
            if (!mPlayWindow.isStreamPlayed(mPlayWindow.getSelectedWindowIndex())) {
                return;
            }
            View v1 = mStreamSettingView.getContentView();
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
            int deviceID = Integer.valueOf(camera.getLoginParam().deviceID);
            int channelId = camera.getChannel();
            Device device = DeviceManager.instance().getDeviceByID(deviceID);
            if (device == null || channelId < 0) {
                return;
            }
            // A new settings view is built on each click over the popup's content view and loads
            // the current encode settings; dismissing the popup removes its callback.
            final FreamSettingView mFreamSettingView = new FreamSettingView(mActivity, device, channelId, subType, v1);
            mFreamSettingView.setCallback(new FreamSettingView.FrameSettingCallback() {
                @Override
                public void onSetConfigResult(int result) {
                    if (result == 0) {
                        showToast(R.string.common_msg_save_cfg_success);
                    } else {
                        showToast(R.string.common_msg_save_cfg_failed);
                    }
                }

                @Override
                public void onGetConfigResult(int result) {
                    showToast(R.string.common_msg_get_cfg_failed);
                }
            });
            mFreamSettingView.getEncodeInfo();
            mStreamSettingView.showAtLocation(mPlayWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mStreamSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mFreamSettingView.setCallback(null);
                }
            });
        }
    }

    /**
     * Switches the selected window to stream type subType; while recording, a confirm dialog first
     * stops the recording and then changes the stream.
     */
    class ChangeStreamRateListener implements View.OnClickListener {
        private int subType;

        public ChangeStreamRateListener(int subType) {
            this.subType = subType;
        }

        public void onClick(final View v) {
            final int index = mPlayWindow.getSelectedWindowIndex();
            if (!mPreviewManager.isPlaying()) {
                return ;
            }
            if (mPreviewManager.isRecording()) {
                new AlertDialog.Builder(mActivity).setMessage(R.string.preview_recoding)
                .setTitle(R.string.common_msg_title)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                mPreviewManager.stopRecord(index, 2);
                                changeStreamType(index, subType, v);
                            }
                        });
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                changeStreamType(index, subType, v);
            }
        }
    }



    /**
     * One class serves the portrait and landscape PTZ buttons: the view id picks the command and
     * highlights both copies of the pressed button, a press sends the start command and a release
     * sends the stop command.
     */
    private class OnCloudControlTochListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stays 0 for any id not listed, the same value the up buttons send.
            int action = 0;
            int windowIndex = mPlayWindow.getSelectedWindowIndex();
            switch (v.getId()) {
            case R.id.zoom_add:
            case R.id.menu_cloud_hor_zoom_add:
                action = 4;
                setCloudImageNhot();
                cloudControlZoomAdd.setImageResource(R.drawable.ptz_zoom_add_h);
                cloudControlHorZoomAdd.setImageResource(R.drawable.ptz_zoom_add_h);
                break;
            case R.id.zoom_des:
            case R.id.menu_cloud_hor_zoom_dec:
                action = 5;
                setCloudImageNhot();
                cloudControlZoomDec.setImageResource(R.drawable.ptz_zoom_des_h);
                cloudControlHorZoomDec.setImageResource(R.drawable.ptz_zoom_des_h);
                break;
            case R.id.focus_add:
            case R.id.menu_cloud_hor_focus_add:
                action = 6;
                setCloudImageNhot();
                cloudControlFocusAdd.setImageResource(R.drawable.ptz_focus_add_h);
                cloudControlHorFocusAdd.setImageResource(R.drawable.ptz_focus_add_h);
                break;
            case R.id.focus_des:
            case R.id.menu_cloud_hor_focus_dec:
                action = 7;
                setCloudImageNhot();
                cloudControlFocusDec.setImageResource(R.drawable.ptz_focus_des_h);
                cloudControlHorFocusDec.setImageResource(R.drawable.ptz_focus_des_h);
                break;
            case R.id.apture_add:
            case R.id.menu_cloud_hor_aperture_add:
                action = 8;
                setCloudImageNhot();
                cloudControlApertAdd.setImageResource(R.drawable.ptz_aperture_add_h);
                cloudControlHorApertAdd.setImageResource(R.drawable.ptz_aperture_add_h);
                break;
            case R.id.apture_des:
            case R.id.menu_cloud_hor_aperture_dec:
                action = 9;
                setCloudImageNhot();
                cloudControlApertDec.setImageResource(R.drawable.ptz_aperture_des_h);
                cloudControlHorApertDec.setImageResource(R.drawable.ptz_aperture_des_h);
                break;
            case R.id.menu_cloud_hor_up:
            case R.id.up:
                // "up" is command 0
                setCloudImageNhot();
                cloudControlHorUp.setImageResource(R.drawable.ptz_arrow_up_h);
                cloudControlUp.setImageResource(R.drawable.ptz_arrow_up_h);
                break;
            case R.id.down:
            case R.id.menu_cloud_hor_down:
                action = 1;
                setCloudImageNhot();
                cloudControlDown.setImageResource(R.drawable.ptz_down_h);
                cloudControlHorDown.setImageResource(R.drawable.ptz_down_h);
                break;
            case R.id.menu_cloud_hor_right:
            case androidx.fragment.R.id.right:
                action = 3;
                setCloudImageNhot();
                cloudControlRight.setImageResource(R.drawable.ptz_right_h);
                cloudControlHorRight.setImageResource(R.drawable.ptz_right_h); 
                break;
            case androidx.fragment.R.id.left:
            case R.id.menu_cloud_hor_left:
                action = 2;
                setCloudImageNhot();
                cloudControlLeft.setImageResource(R.drawable.ptz_arrow_left_h);
                cloudControlHorLeft.setImageResource(R.drawable.ptz_arrow_left_h);
                break;
            case R.id.ptzptz:
            case R.id.menu_cloud_hor_ptz_ptz:
                // The preset button also opens the preset wheel, above the portrait menu or at the
                // bottom in landscape.
                action = 11;
                setCloudImageNhot();
                cloudControlPTZPTZ.setImageResource(R.drawable.ptz_point_h);
                cloudControlHorPTZPTZ.setImageResource(R.drawable.ptz_point_h);
                removeControlView();
                if (mIsPortrait) {
                    mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, mHeightScreenMenu.getHeight());
                } else {
                	mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                }
                break;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Press starts the command and release, cancel or an outside touch stops it and resets
            // the images; returning true keeps the events coming to this button.
            case MotionEvent.ACTION_DOWN:
                LogHelper.d("cloud", "ACTION_DOWN", null);
                mPreviewManager.onPTZControl(windowIndex, action, (byte) 0, (byte) mPTZStep, false);
                break;
            case MotionEvent.ACTION_MOVE:
                LogHelper.d("cloud", "ACTION_MOVE", null);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                LogHelper.d("cloud", "ACTION_UP", null);
                mPreviewManager.onPTZControl(windowIndex, action, (byte) 0, (byte) mPTZStep, true);
                setCloudImageNhot();
                break;
            }
            return true;
        }
    }

    /**
     * Layout choices converted to cell counts by getShowWindowCount.
     */
    public enum WindowMode {
        CLOUDMODE,
        ONE,
        Four,
        Nine,
        SixTeen,
        NONE
    }

    /**
     * Maps a menu type to a PTZ command, for example 1 to 2, 5 to 1 and 10 to 14; a click installs
     * a CloudClickListener with that command on the overlay view.
     */
    private class ShowCloudControlListener implements View.OnClickListener {

        private View cloudContralView;
        private ImageView icon;
        private int chageType;

        public ShowCloudControlListener(View cloudContralView, int type) {
            this.cloudContralView = cloudContralView;
            this.cloudContralView.bringToFront();

            switch (type) {
            case 0:
                chageType = 0;
                break;
            case 1:
                chageType = 2;
                break;
            case 2:
                chageType = 4;
                break;
            case 3:
                chageType = 6;
                Log.d("111", "------3");
                break;
            case 4:
                chageType = 8;
                break;
            case 5:
                chageType = 1;
                break;
            case 6:
                chageType = 3;
                break;
            case 7:
                chageType = 5;
                break;
            case 8:
                chageType = 7;
                break;
            case 9:
                chageType = 9;
                break;
            case 10:
                chageType = 14;
                break;
            case 11:
                chageType = 11;
                break;
            default:
                break;
            }

        }

        public void onClick(View v) {
        	this.cloudContralView.setOnTouchListener(new CloudClickListener(chageType));
		}
    }

    /**
     * Sends the command on press and the stop command on release for the selected window.
     */
    private class CloudClickListener implements View.OnTouchListener {

    	private int mCommand;
    	private Thread mPTZThread;
    	
    	public CloudClickListener(int command) {
			this.mCommand = command;
		}
    	
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int windowIndex = mPlayWindow.getSelectedWindowIndex();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LogHelper.d("cloud", "ACTION_DOWN", null);
                mPreviewManager.onPTZControl(windowIndex, mCommand, (byte) 0, (byte) mPTZStep, false);
                break;
            case MotionEvent.ACTION_MOVE:
                LogHelper.d("cloud", "ACTION_MOVE", null);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                LogHelper.d("cloud", "ACTION_UP", null);
                mPreviewManager.onPTZControl(windowIndex, mCommand, (byte) 0, (byte) mPTZStep, true);
                break;
            }
            return false;
        }

    }

    /**
     * Changes one color value of the selected window by 10 and sends it to the device; type 8
     * resets the window's colors instead and returns without sending.
     */
    private class ColorClickListener implements View.OnClickListener {

        int controlType;
        boolean add;

        public ColorClickListener(int controlType, boolean add) {
            this.controlType = controlType;
            this.add = add;
        }

		@Override
        public void onClick(View v) {
            int index = mPlayWindow.getSelectedWindowIndex();
            // Requires a module for the window and a playing stream; the progress dialog is closed
            // by onSetColorConfig.
            if (mColors[index] == null) {
                return;
            }
            if (!mPlayWindow.isStreamPlayed(index)) {
                return;
            }
            showProgressDialog(R.string.common_msg_wait, false);
            // The value is changed in place on the module's color object, so setColorConfig sends
            // the new value.
            AV_CFG_VideoColor pictureValue = mColors[index].getVideoColor();
            switch (controlType) {
            case 4:
                pictureValue.nBrightness = getProgress(pictureValue.nBrightness, add);
                break;
            case 5:
                pictureValue.nContrast = getProgress(pictureValue.nContrast, add);
                break;
            case 6:
                pictureValue.nHue = getProgress(pictureValue.nHue, add);
                break;
            case 7:
                pictureValue.nSaturation = getProgress(pictureValue.nSaturation, add);
                break;
            case 8:
                mColors[index].resert();
                return;
            }
            mColors[index].setColorConfig();
        }

    }

    /**
     * Shows the plus/minus overlay for one color type and rebinds its buttons to that type on
     * every click.
     */
    private class ShowColorControlListener implements View.OnClickListener {

        private View colorContralView;
        private RelativeLayout.LayoutParams params;
        private int controlType;
        private ImageView child_plus, child_minus;
        private int upResource, downResource;

        public ShowColorControlListener(View colorControlView, int controlType) {
            this.colorContralView = colorControlView;
            this.controlType = controlType;
            child_plus = (ImageView) colorControlView.findViewById(R.id.child_plus);
            child_minus = (ImageView) this.colorContralView.findViewById(R.id.child_minus);
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.colorContralView.bringToFront();

            switch (controlType) {
                case 4:
                    upResource = R.drawable.contrast_brightness_big;
                    downResource = R.drawable.contrast_brightness_reduce;
                    break;
                case 5:
                    upResource = R.drawable.contrast_contrast_big;
                    downResource = R.drawable.contrast_contrast_reduce;
                    break;
                case 6:
                    upResource = R.drawable.contrast_chroma_big;
                    downResource = R.drawable.contrast_chroma_reduce;
                    break;
                case 7:
                    upResource = R.drawable.contrast_saturation_big;
                    downResource = R.drawable.contrast_saturation_reduce;
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            // The overlay is added once, at the bottom right of the play window's parent, and
            // marked attached through its tag; the bottom margin adds the text height in portrait
            // or the landscape menu height in landscape.
            if (!(Boolean) colorContralView.getTag()) {
                int rightMargin = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
                int margin = 0;
                if (mIsPortrait) {
                    margin = rightMargin + LivePreviewManager.TEXTHEIGHT;
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(params.leftMargin, params.topMargin, rightMargin,
                            margin);
                } else {
                    margin = rightMargin + mWidthMenu.getHeight();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(params.leftMargin, params.topMargin, rightMargin,
                            margin);
                }
                ((RelativeLayout) mPlayWindow.getParent()).addView(colorContralView,
                        params);
                colorContralView.setTag(true);
            }
            child_plus.setOnClickListener(new ColorClickListener(controlType, true));
            child_plus.setBackgroundResource(upResource);
            child_minus.setOnClickListener(new ColorClickListener(controlType, false));
            child_minus.setBackgroundResource(downResource);
        }
    }

	@Override
	public void onPlaySpeedChanged(int windowId, float speed) {
	}
	
	@Override
	public void onPlayerTime(int index, Time time) {
		
	}


	@Override
	public void onPlayStatusChanged(int index, int errorCode) {
	}

    /**
     * Menu states applied by enableMenuByMode.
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
