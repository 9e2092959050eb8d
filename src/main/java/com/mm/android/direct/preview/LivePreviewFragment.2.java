package com.mm.android.direct.preview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.scrollview.CustomHorizontalScrollView;
import com.mm.buss.color.ColorModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

public class LivePreviewFragment extends BaseFragment implements View.OnClickListener,
		PreviewCallback, ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener,
		CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack {
	private RelativeLayout mHeightScreenMenu;
	private RelativeLayout mTitleLayout;

	private ImageView mMenuHorSound;
	private ImageView mMenuHorrSound;
	private ImageView mMenuHorRecord;
	private ImageView mMenuHorrRecord;
	private ImageView mMenuHorTalk;
	private ImageView mMenuHorrTalk;
	private ImageView mMenuHor1window;
	private ImageView mMenuHor9window;
	private ImageView mMenuHor4window;
	private ImageView mMenuHor16window;
	private ImageView mMenuHorCamram;
	private ImageView mMenuHorCloseAllwindow;
	private ImageView mMenuHorCloseOnewindow;

	private Activity mActivity;
	private LivePreviewManager mPreviewManager;
	public static LivePreviewFragment instance;
	private ImageView mMenuColor;
	private ImageView mMenuFishEye;
	private ImageView mMenuAlarm;
	private int currentWinModel = 4;

	private int mPTZStep = 5;
	private int mPrePlaybackTime = 30;

	private PlayWindow mPlayWindow;
	private RelativeLayout mPlayWindowParent;
	private ImageView mRightButton;

	private SharedPreferences mGuidConfig;
	private SharedPreferences.Editor mGuidEditor;
	private View guideLivePreviewLayout;
	private View guidePlayViewLayout1;
	private View guidePlayViewLayout2;
	private View guideCloudLayout;

	private String mPushMsg = null;
	private boolean mIsPushEvent = false;
	private boolean mIsPush4Window = false;
	private boolean mIsPortrait = true;

	private boolean mIsDestroy = false;

	private List<Group> mGroupList = new ArrayList<Group>();
	private Animation mHideHorMenuAnimation;
	private Animation mShowHorMenuAnimation;

	private RelativeLayout mWidthScreenLayout;
	private RelativeLayout mWidthScreenMenu;
	private LinearLayout mWidthMenu;
	private LinearLayout mHorCloudFunctionyout;
	private LinearLayout mHorClondImagLayout;
	private View mHorMenus;

	private PopupWindow mPTZView;
	private PopupWindow mStreamSettingView;
	private FlashPopWindow mFlashPopWindow;
	private PopupWindow mDeleteWindow;
	private int mCurrentIndex = 0;

	private ImageView mMenuPlayback;
	private ImageView mMenuCloud;
	private ImageView mMenuUnlock;

	private FavoriteListAdapter mFavAdapter;
	private PopupWindow mMenuSecondFavorite;
	private int mScrollRightEdg = 0;
	private ImageView mMenuStream;
	private ImageView mMenuFlashLight;
	private ImageView mMenuHorWindowMode;
	private ImageView mMenuHorCloud;
	private ImageView mMenuHorFishEye;
	private ImageView mMenuHorFavorite;
	private ImageView mMenuHorPlayback;
	private ImageView mMenuHorHome;
	private int mControlViewWidrh;

	private int mCaptureMode = 0;

	private boolean mIsVTOPushEvent = false;
	private String mTarget = null;
	private String mCallID = null;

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
		// Unlike initData, this line does not check CCTVMainActivity.instance for null, so that
		// instance must still exist whenever listeners are cleared.
		CCTVMainActivity.instance.setFlagment(null);
		// The shared color and talk modules outlive this fragment. Dropping their callbacks keeps
		// them from calling back into a finished fragment.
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
		// Registration with the main activity happens only if it already exists.
		if (CCTVMainActivity.instance != null)
			CCTVMainActivity.instance.setFlagment(this);
		mActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SharedPreferences config = mActivity.getSharedPreferences("dss_config",
				Context.MODE_PRIVATE);
		mCaptureMode = config.getInt("captureMode", 0);
		mPTZStep = config.getInt("ptz", 5);

		mGuidConfig = getActivity().getSharedPreferences("preview_guide",
				Context.MODE_PRIVATE);
		mGuidEditor = mGuidConfig.edit();
		// The stored value is an index, not seconds. Index n maps to (n + 1) * 5 seconds, so index
		// 3 gives 20 and index 11 gives 60. A missing key reads as index 5, which gives 30
		// seconds. Any index outside 0..11 falls back to 15 seconds.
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
        MusicTool capture = new MusicTool(mActivity);
        capture.SetRes(0, R.raw.capture);
		mPreviewManager.setCaptureMusicTool(capture);

		Display display = mActivity.getWindowManager().getDefaultDisplay();
		// A square display counts as portrait.
		mIsPortrait = display.getWidth() <= display.getHeight();
		mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.right_to_left);
		mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_left);

		mControlViewWidrh = getResources().getDimensionPixelOffset(
				R.dimen.control_view_width);

		// Groups are appended, not replaced, so calling this twice would list each group twice.
		mGroupList.addAll(GroupManager.instance().getAllGroups());
	}

	private void doPlayEvent() {
		Bundle bundle = getArguments();
		if (bundle == null)
			return;
		// 检查被动的预览设备
		checkFastPreview(bundle);
		// 检查是否被动的PUSH INFO预览(PUSHLIST)
		checkPush(bundle);
	}

	private void checkFastPreview(Bundle bundle) {
		// A null or empty id list means there is no fast preview. Playback is posted rather than
		// run inline so the play window is set up first.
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
		// Only bundles that explicitly flag a push event change state here. Everything below
		// leaves the fast-preview path untouched.
		mIsPushEvent = bundle.getBoolean("isPushEvent", false);
		if (!mIsPushEvent)// Push 预览
			return;
		mPushMsg = bundle.getString("msg");
		int pushType = bundle.getInt("pushType", 2);
		if(pushType == 3){
			mIsVTOPushEvent = true;
		}
		// A missing "isFirstPush" counts as a first push, so the preview is reopened from the
		// message.
		if (!bundle.getBoolean("isFirstPush", true)) {// 新列表 , 不用重新开启预览
			final List channels = mPreviewManager.getPlayer(
					getActivity(), mPushMsg);
			if (channels != null) {
				// More than one resolved channel keeps the four-window layout. A single channel
				// switches to one window so it fills the view.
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
				currentWinModel = 1;
			}
		} else {// 第一次推送 , 需要重新开启预览
			// Playback is posted to the handler so it runs after the views exist. The mIsDestroy
			// check skips it if the fragment was torn down in between.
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
		// The push message is a "::"-separated record: field 1 is the device id and field 2 the
		// channel number, and both must parse as integers or parseInt throws. The VTO branch also
		// needs at least ten fields, reading fields 8 and 9.
		String[] detach = mPushMsg.split("::");
		String deviceId = detach[1];
		String channelId = detach[2];
		if(isShowVTOFun()){
			// The literal text "NULL" in field 8 means no target, so it is stored as a Java null
			// rather than as the string.
			if("NULL".equals(detach[8])){
				mTarget = null;
			}else{
				mTarget = detach[8];
			}
			mCallID = detach[9];
			LogHelper.d("door", "mTarget:"+mTarget+",mCallID:"+mCallID, null);
		}
		Channel channel = ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(deviceId), Integer.parseInt(channelId));
		// No local channel matches the device and channel pair, so an error text with code 103 is
		// posted to the selected window and nothing is played.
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
		// The order matters: the guide view reads mGuidConfig from initData, and setConfiguration
		// runs last, once every view field is bound.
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
		// VTO is hidden only when the OEM value is exactly "false". Otherwise the unlock button is
		// shown but starts disabled. Its click listener is attached in both cases.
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
				switch (scrollType) {
				// IDLE falls through to TOUCH_SCROLL, so both recompute the arrow state. Every
				// other scroll type is ignored.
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
		// The edge is cached only once it is positive. Before layout the child width is 0, so the
		// value can come out zero or negative and is computed again on the next scroll.
		if (mScrollRightEdg > 0) {
			return mScrollRightEdg;
		}
		mScrollRightEdg = ((LinearLayout) hScroll.getChildAt(0)).getWidth();
		// Half of an 82dp width is taken off the content width. For example, a 1000px child at
		// density 2 gives 1000 - 164 / 2 = 918.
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
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The back image opens the left main menu instead of finishing the fragment.
				UIUtility.showLeftMainMenu(LivePreviewFragment.this);
			}
		});

		mRightButton = (ImageView) main.findViewById(R.id.title_right_image);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right title button opens the device list in "multiopen" mode.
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
		// The default is false, so the guide shows only when the key was stored as true.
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
				// Dismissing a guide writes its key as false, so that guide no longer shows on
				// later visits.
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
		// The push flags are read here, so checkPush must already have run for a push layout to
		// take effect. The second argument, 4 or 1, follows the window count chosen there.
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
		// The preview manager gets both the window and player events and a reference back to the
		// window, so it drives playback for every cell.
		mPlayWindow.setWindowListener(mPreviewManager);
		mPlayWindow.setPlayerEventListener(mPreviewManager);
		mPlayWindow.setWindowPolicy(new CustomPolicy());
		// The first cell is selected up front, so actions that use the selected window index have
		// a valid target before the user taps anything.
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
		mDeleteWindow = new PopupWindow(view, width, height);
		// The selected state of the content view is cleared on every dismiss, so the next long
		// press starts from the unselected look.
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

		// The horizontal menu container is forced visible. Its child buttons are looked up inside
		// it, not in the whole layout, because some ids repeat elsewhere.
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

		mHorClondImagLayout = (LinearLayout) mHorCloudFunctionyout
				.findViewById(R.id.menu_hor_cloud_function);
		// The cloud control images are built from the landscape cloud function layout, so they
		// exist before any PTZ action in landscape.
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
		// Sound starts unselected, matching audio being off when preview opens.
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
		// Home starts selected, so the landscape bar opens on the home entry.
		mMenuHorHome.setSelected(true);
		mMenuHorRecord = (ImageView) main.findViewById(R.id.menu_hor_record);
		mMenuHorRecord.setOnClickListener(this);

	}

}
