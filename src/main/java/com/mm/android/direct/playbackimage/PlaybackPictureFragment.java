/*
 * Plays back recorded pictures from one device channel as a sequence of image files. They show in
 * one large source view or beside three zoomable gesture windows, with a time seek bar and
 * play/pause, snapshot, split and close controls in portrait and landscape variants.
 * openPlaybackVideo reads a channel and a time range from a Bundle, creates a
 * PlaybackPictureManager with this fragment as its callback, and starts playByPictures on a worker
 * thread. The manager then reports back through setProgressTime, startShowPicture, showPicture,
 * changeProgress, onplayStateChange, onFinish and notifyError, and most of these post their view
 * work to the UI thread. stop keeps the last arguments so a tap on the source view reopens them,
 * while close(false) clears everything and deletes the temporary picture directory.
 */
package com.mm.android.direct.playbackimage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.NET_TIME;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.push.PushEventsTabActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.GestureImageView;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;
import com.mm.progressbar.timebar.ClipRect;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class PlaybackPictureFragment extends BaseFragment implements View.OnClickListener, GestureImageView.OnGestureClickListener, PlaybackPictureCallBack,DVRSeekBar.OnDVRSeekBarChangeListener,CCTVMainActivity.OnExitListener {
	/**
	 * Base value for request codes; OPENDEVICE works out to 102.
	 */
	private static final int BASECOUNT = 100;
	/**
	 * Request code used by openDeviceList and checked in onActivityResult before a returned Bundle
	 * is opened.
	 */
	private static final int OPENDEVICE = BASECOUNT + 2;
	/**
	 * Parallel to VIEWIDS: index i gives the parent layout of gesture window i, while VIEWIDS[i]
	 * gives the view inside it.
	 */
	private static final int[] PARENTIDS = new int[] { R.id.gesture1_parent, R.id.gesture2_parent, R.id.gesture3_parent };
	private static final int[] VIEWIDS = new int[] { R.id.gesture1, R.id.gesture2, R.id.gesture3 };
	/**
	 * Loops index PARENTIDS, VIEWIDS and both view arrays up to this count, so it must match their
	 * lengths.
	 */
	private static final int WINDOWCOUNT = 3;
	/**
	 * Directory handed to the manager for downloaded pictures; close(false) deletes the files in
	 * it.
	 */
	private static final String TEMP_PATH = SDCardUtil.getSDCardPath() + "/snapshot/playback/";

	/**
	 * Size of one small window, computed by setConfiguration; the full-screen source view uses
	 * twice each value.
	 */
	private int mPictureWidth;
	private int mPictureHeight;

	private PopupWindow mPopupWindow; // SeekBar气泡
	private int mPopWindowY = 0; // 气泡Y坐标
	/**
	 * Zero means the drawables have not been measured yet; onStartTrackingTouch fills this and
	 * mPopHalfWidth on the first drag, and until then the half width stays at 40.
	 */
	private int mThumbWidth = 0; // SeekBar上滑块的宽度
	private int mPopHalfWidth = 40; // 气泡宽度的一半
	private int[] mLocation = new int[2]; // 存储SeekBar位置
	private TextView mCurrentTimeText; // 气泡TextView

	private MusicTool mMusicCapture;
	private Handler mHandler;
	private PlaybackPictureManager mManager; // 图片回放Manager
	private NET_TIME mStarTime;
	private NET_TIME mEndTime;
	/**
	 * Zero means no window is selected; values 1 to 3 select mGestureView[mChooseId - 1], the
	 * target of the zoom buttons.
	 */
	private int mChooseId = 0;
	/**
	 * Keeps openDeviceList from launching the list twice; onActivityResult clears it whatever the
	 * result.
	 */
	private boolean mIsOpenDialog = false;
	/**
	 * Arguments of the last open, kept so a tap on the refresh image after stop replays the same
	 * channel and time range.
	 */
	private Bundle mBundle;
	/**
	 * True when the host is not CCTVMainActivity; such an instance opens straight from its
	 * fragment arguments and greys out both close buttons.
	 */
	private boolean mIsPushEvent = false;
	private boolean mIsPortrait = true;
	/**
	 * True shows only the source view at double size; false shows the source view at single size
	 * plus the three gesture windows. The switch buttons toggle it.
	 */
	private boolean mIsFullScreen = true;
	private Bitmap mCurrentBitmap;
	/**
	 * Set by startShowPicture; snapshot, play/pause, the seek bubble text and seeking only act
	 * while it is true.
	 */
	private boolean mIsOpened = false;
	/**
	 * Set by stop and cleared by close(false) and by the title message; while true, a tap on the
	 * source view reopens mBundle.
	 */
	private boolean mIsRefresh = false;
	private LinearLayout[] mGestureLayout = new LinearLayout[WINDOWCOUNT];
	private GestureImageView[] mGestureView = new GestureImageView[WINDOWCOUNT];
	private LinearLayout mSourceLayout;
	private ImageView mSourceView;
	private View playbackHor;
	private LinearLayout mMenuLayout;
	private ImageView switchView;
	private LinearLayout mControlLayout;
	private ImageView captureView;
	private ImageView switchViewHor;
	private RelativeLayout twoMenuHor;
	private ImageView captureViewHor;
	private TextView mStartTimeView;
	private TextView mEndTimeView;
	private DVRSeekBar mSeekBar;
	private ImageView mCloseBtn;
	private ImageView mCloseBtnHor;
	private TextView mSmartPicText;
	private ImageView mZoomIn;
	private ImageView mZoomOut;
	private ImageView mZoomInHor;
	private ImageView mZoomOutHor;
	private ImageView mPlayButton;
	private TextView mStartTimeViewHor;
	private TextView mEndTimeViewHor;
	private DVRSeekBar mSeekBarHor;
	private ImageView mPlayButtonHor;
	
	private Animation mShowHorMenuAnimation;
	private Animation mHideHorMenuAnimation;
	private Thread mHideMenuThread;
	/**
	 * Loop flag of HideHorMenuThread; mShowSecond counts idle seconds, and the landscape menu
	 * starts hiding when it reaches 5.
	 */
	private boolean mbHideHorMenu;
	private int mShowSecond = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!(getActivity() instanceof CCTVMainActivity)) {
			mIsPushEvent = true;
		}
		// Registers this fragment with the main activity's static instance; clearAllListeners sets
		// it back to null.
		CCTVMainActivity.instance.setFlagment(this);
		super.setRequestedOrientation(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.smart_picture, container, false);
		// The handler must exist before playback can start, and initData must run before initUI
		// because setConfiguration reads mIsPortrait and the menu animations set there.
		initHandler();
		initData();
		initUI(mView);

		// Push-event instances start at once from their arguments; other instances wait for the
		// device-list result in onActivityResult.
		if (true == mIsPushEvent) {
			Bundle bundle = getArguments();
			if (null != bundle && !bundle.isEmpty()) {
				openPlaybackVideo(bundle);
			}
		}
		return mView;
	}

	@Override
	public void onResume() {
		mSourceView.invalidate();
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Stops a running playback but leaves the refresh image, so the user can tap to resume on
		// return.
		if(mIsOpened) {
			stop();
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Full close: it resets the views and deletes the temporary pictures.
		close(false);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Ends the hide-menu loop so the counting thread exits after its current sleep.
		mbHideHorMenu = false;
		super.setRequestedOrientation(false);
		clearAllListeners();
		if (mManager != null) {
			mManager.unInit();
		}
		super.onDestroy();
	}

	@Override
	public void onExit() {
		LogHelper.d("PlaybackPictureFragment", "", null);
		close(false);
		clearAllListeners();
		if (mManager != null) {
			mManager.unInit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared before the result checks so that a cancelled list can be opened again.
		mIsOpenDialog = false;

		// Ignores other request codes and cancelled or failed results.
		if (requestCode != OPENDEVICE || resultCode != Activity.RESULT_OK) {
			return;
		}
		Bundle bundle = data.getExtras();
		if (null != bundle && !bundle.isEmpty()) {
			openPlaybackVideo(bundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientations other than landscape or portrait keep the previous flag; setConfiguration
		// then recomputes sizes and the visible menus.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
		}
		setConfiguration();
		super.onConfigurationChanged(newConfig);
	}

	private void clearAllListeners() {
		if(mManager != null){
			// Detaches this fragment so the manager no longer calls into it after teardown.
			mManager.setCallback(null);
		}
		CCTVMainActivity.instance.setFlagment(null);
	}

	private void initHandler() {
		// Runs on the thread that created it in onCreateView. what is 0 for the title from
		// startShowPicture; other values are the flag passed to notifyError.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive while the fragment is not visible are dropped.
				if (isVisible()) {
					switch (msg.what) {
					case 0:
						String content = (String) msg.obj;
						mSmartPicText.setText(content);
						mIsRefresh = false;
						break;
					// The error code in arg1 is turned into text; close(true) only stops, so the
					// refresh image lets the user retry.
					case 3:
						int error = msg.arg1;
						showToast(ErrorHelper.getError(error, getActivity()));
						close(true);
						break;
					case 2:
						showToast(R.string.local_file_clould_download_failed);
						close(true);
						break;
					// No record found: full close, with no refresh image.
					case 1:
						showToast(R.string.pb_no_record);
						close(false);
						break;
					case 4:
						// close(false) goes first because its resetUI runs at once on this UI
						// thread and empties mSmartPicText; setting the text afterwards keeps the
						// message shown.
						close(false);
						mSmartPicText.setText(R.string.push_chn_not_exist);
						break;
					case 5:
						close(true);
						mSmartPicText.setText(R.string.dev_state_disconnected);
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);

			}
		};
	}

	private void initData() {
		MusicTool.get().SetRes(0, R.raw.capture);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A square screen counts as portrait.
		mIsPortrait = dm.widthPixels <= dm.heightPixels;

		mMusicCapture = new MusicTool(getActivity());
		mMusicCapture.SetRes(0, R.raw.capture);
		
		mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
		mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom);
		mHideHorMenuAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// When the hide animation ends in landscape, the menu is made gone and the countdown
			// stopped, which ends HideHorMenuThread's loop.
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!mIsPortrait){
					twoMenuHor.setVisibility(View.GONE);
					stopHideHorMenuThread();
				}
			}
		});
	}

	private void initUI(View view) {
		initSmartView(view);
		initSeekBar(view);
		initMenu(view);
		// Runs last because it resizes the views found by the three calls before it.
		setConfiguration();
	}

	private void initSmartView(View view) {
		mSourceLayout = (LinearLayout) view.findViewById(R.id.source_parent);
		mSourceLayout.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
		mSourceView = (ImageView) view.findViewById(R.id.source);
		mSourceView.setOnClickListener(this);
		if (mIsPushEvent) {
			mSourceView.setImageBitmap(null);
		}

		RelativeLayout view_back = (RelativeLayout) view.findViewById(R.id.smartpic_text_back);
		mSmartPicText = (TextView) view_back.findViewById(R.id.smartpic_text);
		// Each window gets a background and a click listener on its parent, and a gesture listener
		// on its image view.
		for (int i = 0; i < WINDOWCOUNT; i++) {
			mGestureLayout[i] = (LinearLayout) view.findViewById(PARENTIDS[i]);
			mGestureLayout[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
			mGestureLayout[i].setOnClickListener(this);
			mGestureView[i] = (GestureImageView) view.findViewById(VIEWIDS[i]);
			mGestureView[i].setOnGestureClickListener(this);
			mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
			resertViewSize(i);
		}
		// The sizes applied here use the initial zero dimensions; setConfiguration at the end of
		// initUI applies the real ones.
		resertViewSize(-1);
	}

	// 初始化Menu
	private void initMenu(View view) {
		mMenuLayout = (LinearLayout) view.findViewById(R.id.menu);
		captureView = (ImageView) view.findViewById(R.id.menucapture);
		captureView.setOnClickListener(this);
		mCloseBtn = (ImageView) view.findViewById(R.id.playback_menuclose);
		mCloseBtn.setOnClickListener(this);
		switchView = (ImageView) view.findViewById(R.id.menuswitch);
		switchView.setOnClickListener(this);
		if(mIsPushEvent){
			// Alpha 30*255/100 is 76 of 255, roughly 30 percent opaque.
			mCloseBtn.setEnabled(false);
			mCloseBtn.setAlpha(30*255/100);
		}
		
		playbackHor = view.findViewById(R.id.playback_hor);
		twoMenuHor = (RelativeLayout) view.findViewById(R.id.playback_twomenu_hor);
		twoMenuHor.setClickable(true);
		captureViewHor = (ImageView) view.findViewById(R.id.menucapture_hor);
		captureViewHor.setOnClickListener(this);
		mCloseBtnHor = (ImageView) view.findViewById(R.id.playback_menuclose_hor);
		mCloseBtnHor.setOnClickListener(this);
		switchViewHor = (ImageView) view.findViewById(R.id.menuswitch_hor);
		switchViewHor.setOnClickListener(this);
		if(mIsPushEvent){
			mCloseBtnHor.setEnabled(false);
			mCloseBtnHor.setAlpha(30*255/100);
		}
	}
	
	private void initSeekBar(View view) {
		mControlLayout = (LinearLayout) view.findViewById(R.id.playBackControl);
		mSeekBar = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mStartTimeView = (TextView) view.findViewById(R.id.playBackStartTime);
		mEndTimeView = (TextView) view.findViewById(R.id.playBackEndTime);
		// Bubble that shows the time under the thumb while the seek bar is dragged.
		mCurrentTimeText = new TextView(getActivity().getApplicationContext());
		mCurrentTimeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
		mCurrentTimeText.setGravity(Gravity.CENTER);
		mCurrentTimeText.setPadding(0, 0, 0, 20);
		mCurrentTimeText.setText("");
		mCurrentTimeText.setTextColor(Color.WHITE);
		mPopupWindow = new PopupWindow(mCurrentTimeText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPlayButton = (ImageView) view.findViewById(R.id.playBackPlay);
		mPlayButton.setOnClickListener(this);
		mZoomIn = (ImageView) view.findViewById(com.example.jazzyviewpager.R.id.zoomin);
		mZoomIn.setOnClickListener(this);
		mZoomOut = (ImageView) view.findViewById(com.example.jazzyviewpager.R.id.zoomout);
		mZoomOut.setOnClickListener(this);
		
		mSeekBarHor = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar_hor);
		// Both seek bars share this fragment as listener and always receive the same max, clip
		// rects and progress.
		mSeekBarHor.setOnSeekBarChangeListener(this);
		mStartTimeViewHor = (TextView) view.findViewById(R.id.playBackStartTime_hor);
		mEndTimeViewHor = (TextView) view.findViewById(R.id.playBackEndTime_hor);
		mPlayButtonHor = (ImageView) view.findViewById(R.id.playBackPlay_hor);
		mPlayButtonHor.setOnClickListener(this);
		mZoomInHor = (ImageView) view.findViewById(R.id.zoomin_hor);
		mZoomInHor.setOnClickListener(this);
		mZoomOutHor = (ImageView) view.findViewById(R.id.zoomout_hor);
		mZoomOutHor.setOnClickListener(this);
	}

	/**
	 * id -1 sizes the source view and sets which windows show for the current mIsFullScreen; ids 0
	 * to 2 size one gesture window.
	 */
	private void resertViewSize(int id) {
		if (id == -1) {
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mSourceLayout.getLayoutParams();
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mSourceView.getLayoutParams();
			// Full screen doubles the source, e.g. mPictureWidth 540 gives a source 1080 wide, and
			// hides the gesture windows.
			if (mIsFullScreen) {
				params1.width = mPictureWidth * 2;
				params1.height = mPictureHeight * 2;
				mSourceLayout.setLayoutParams(params1);
				params2.weight = params1.width - 4;
				params2.height = params1.height - 4;
				if (mCurrentBitmap != null) {
					mSourceView.setImageBitmap(null);
					if (!mCurrentBitmap.isRecycled()) {
						mSourceView.setImageBitmap(mCurrentBitmap);
					}
				}
				for (int i = 0; i < WINDOWCOUNT; i++) {
					mGestureLayout[i].setVisibility(View.GONE);
					mGestureView[i].setVisibility(View.GONE);
				}
			} else {
				params1.width = mPictureWidth;
				params1.height = mPictureHeight;
				mSourceLayout.setLayoutParams(params1);
				params2.weight = params1.width - 4;
				params2.height = params1.height - 4;
				if (mCurrentBitmap != null) {
					mSourceView.setImageBitmap(null);
					if (!mCurrentBitmap.isRecycled()) {
						mSourceView.setImageBitmap(mCurrentBitmap);
					}
				}
				// In split mode every gesture window shows the same current bitmap as the source
				// view.
				for (int i = 0; i < WINDOWCOUNT; i++) {
					mGestureLayout[i].setVisibility(View.VISIBLE);
					mGestureView[i].setVisibility(View.VISIBLE);
					if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
						mGestureView[i].setBitmap(mCurrentBitmap);
						mGestureView[i].setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
					}
				}
			}
			mSourceView.setLayoutParams(params2);
			mSourceView.setScaleType(ImageView.ScaleType.CENTER);
			// View bounds follow the image only while a live bitmap exists; otherwise the
			// placeholder icon stays centred.
			if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
				mSourceView.setAdjustViewBounds(true);
			} else {
				mSourceView.setAdjustViewBounds(false);
			}
			mSourceView.invalidate();
		} else {
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mGestureLayout[id].getLayoutParams();
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mGestureView[id].getLayoutParams();
			params1.width = mPictureWidth;
			params1.height = mPictureHeight;
			mGestureLayout[id].setLayoutParams(params1);
			params2.weight = params1.width - 4;
			params2.height = params1.height - 4;
			mGestureView[id].setLayoutParams(params2);
			// Gesture windows are made visible here only in split mode; in full screen they stay
			// hidden by the -1 branch.
			if (!mIsFullScreen) {
				mGestureLayout[id].setVisibility(View.VISIBLE);
				mGestureView[id].setVisibility(View.VISIBLE);
			}
		}
	}

	private void setConfiguration() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightpixels = dm.heightPixels;
		if (mIsPortrait) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Available height is the screen height minus the title, control bar and menu heights.
			int height = heightpixels;
			height = height - getResources().getDimensionPixelOffset(R.dimen.common_title_height);
			height = height - getResources().getDimensionPixelOffset(R.dimen.playback_controlbar_height);
			height = height - getResources().getDimensionPixelOffset(R.dimen.common_menu_height);
			// Example: 1080x1920 with 420 px of bars leaves 1500; width 540 and 1500/2-50 = 700,
			// but since 1500 > 1080 the height becomes 540-50 = 490.
			mPictureWidth = widthPixels / 2;
			mPictureHeight = height / 2 - 50;
			if (height > widthPixels) {
				mPictureHeight = mPictureWidth - 50;
			}
			getHeightScreen();
		} else {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Landscape: half the screen height minus half the text strip, so two rows of windows
			// plus the title strip fit.
			mPictureHeight = heightpixels / 2 - getActivity().getResources().getDimensionPixelOffset(R.dimen.playback_picture_text_height) / 2;
			mPictureWidth = widthPixels / 2;
			getWidthScreen();
		}
		// Starts at -1 so the source view is laid out and visibility settled before each gesture
		// window is sized.
		for (int i = -1; i < WINDOWCOUNT; i++) {
			resertViewSize(i);
		}
	}
	
	/**
	 * Landscape layout: hides the portrait menu and control bar, shows the overlay menu and starts
	 * its auto-hide countdown.
	 */
	private void getWidthScreen() {
		playbackHor.setVisibility(View.VISIBLE);
		mMenuLayout.setVisibility(View.GONE);
		mControlLayout.setVisibility(View.GONE);
		twoMenuHor.setVisibility(View.VISIBLE);
		twoMenuHor.startAnimation(mShowHorMenuAnimation);
		startHideHorMenuThread();
	}
	
	/**
	 * Portrait layout: shows the fixed menu and control bar, hides the overlay and stops the
	 * countdown.
	 */
	private void getHeightScreen() {
		playbackHor.setVisibility(View.GONE);
		mMenuLayout.setVisibility(View.VISIBLE);
		mControlLayout.setVisibility(View.VISIBLE);
		twoMenuHor.setVisibility(View.GONE);
		stopHideHorMenuThread();
	}

	private void openPlaybackVideo(Bundle bundle) {
		if (getActivity().isFinishing()) {
			return;
		}
		if (bundle == null) {
			return;
		}
		mBundle = bundle;
		// The previous run's bitmap is recycled before a new playback begins.
		if (mCurrentBitmap != null) {
			mCurrentBitmap.recycle();
			mCurrentBitmap = null;
		}
		// A missing channelId yields -1 and the other fields yield 0; an unknown channel ends the
		// open with a toast.
		int channelID = bundle.getInt("channelId", -1);
		final int channelNum = bundle.getInt("channelNum", 0);
		int year = bundle.getInt("year", 0);
		int month = bundle.getInt("month", 0);
		int day = bundle.getInt("day", 0);
		int startHour = bundle.getInt("startHour", 0);
		int startMinute = bundle.getInt("startMinute", 0);
		int startSecond = bundle.getInt("startSecond", 0);
		int endHour = bundle.getInt("endHour", 0);
		int endMinute = bundle.getInt("endMinute", 0);
		int endSecond = bundle.getInt("endSecond", 0);
		final Device device = DeviceManager.instance().getDeviceByChannelID(channelID);
		if (device == null) {
			showToast(R.string.push_chn_not_exist);
			return;
		}
		// Start and end share one date; only hour, minute and second differ.
		final NET_TIME startTime = new NET_TIME();
		startTime.dwYear = year;
		startTime.dwMonth = month;
		startTime.dwDay = day;
		startTime.dwHour = startHour;
		startTime.dwMinute = startMinute;
		startTime.dwSecond = startSecond;
		final NET_TIME endtTime = new NET_TIME();
		endtTime.dwYear = year;
		endtTime.dwMonth = month;
		endtTime.dwDay = day;
		endtTime.dwHour = endHour;
		endtTime.dwMinute = endMinute;
		endtTime.dwSecond = endSecond;
		// Stored for the seek bar, which measures every offset in seconds from mStarTime.
		mStarTime = startTime;
		mEndTime = endtTime;
		// Marks a pending request on a PushEventsTabActivity host; startShowPicture, stop and
		// close(false) clear it.
		setRequest(true);
		showProgressDialog(getString(R.string.common_msg_connecting), false);
		// A new manager is made on each open, and the progress dialog stays up until
		// startShowPicture or an error.
		mManager = new PlaybackPictureManager();
		mManager.setCallback(this);
		mManager.setBaseFilePath(TEMP_PATH);

		// playByPictures runs off the UI thread; its results come back through this fragment's
		// callback methods.
		new Thread(new Runnable() {
			public void run() {
				mManager.playByPictures(device, channelNum, startTime, endtTime);

			}
		}).start();
	}

	private void close(boolean flag) {
		// true only stops and keeps mBundle for a refresh; false also clears times, flags, the
		// bar, the title and the temporary files.
		if (flag) {
			stop();
		} else {
			if (mManager != null) {
				mManager.stopDownLoadAndShowPictures();
			}
			mShowSecond = 0;
			mStarTime = null;
			mEndTime = null;
			mBundle = null;
			mIsOpened = false;
			mIsRefresh = false;
			setRequest(false);
			resetUI();
			hindProgressDialog();
			UIUtility.deleteFilesOfDirectory(TEMP_PATH);
		}
	}

	private void stop() {
		if (mManager != null) {
			mManager.stopDownLoadAndShowPictures();
		}
		// Turns the source view into a refresh button that reopens mBundle through onWindowClick.
		mIsRefresh = true;
		mShowSecond = 0;
		setRequest(false);
		mCurrentBitmap = null;
		mSeekBar.setProgress(0);
		mSeekBarHor.setProgress(0);
		mSourceView.setImageBitmap(null);
		mSourceView.setImageResource(R.drawable.livepreview_body_refresh_n);
		mSourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
		for (int i = 0; i < WINDOWCOUNT; i++) {
			mGestureView[i].setBitmap(null);
			// Keeps the highlight on the selected window while clearing its image.
			if (i == mChooseId - 1) {
				mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
			} else {
				mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
			}
		}
		mSourceView.setScaleType(ImageView.ScaleType.CENTER);
		mSourceView.setAdjustViewBounds(false);
		mSourceView.invalidate();
		mPlayButton.setImageResource(R.drawable.playback_play_s);
		mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
		hindProgressDialog();

	}

	private void snapShot() {
		if (mManager != null) {
			// Only tried while playing; a false result from savePicture shows a failure toast.
			if (mIsOpened && !mManager.savePicture()) {
				showToast(R.string.preview_snapshot_failed);
			}
		}
	}

	private void playOrPaus() {
		if (mManager != null) {
			if (mIsOpened) {
				// The button icon changes later, when the manager calls onplayStateChange.
				mManager.playOrPause();
			}
		}
	}

	private void setRequest(boolean flag) {
		// Only a PushEventsTabActivity host is told; other hosts ignore the request flag.
		if (getActivity() instanceof PushEventsTabActivity) {
			((PushEventsTabActivity) getActivity()).setRequest(flag);
		}
	}

	private void openDeviceList() {
		if (!mIsOpenDialog) {
			ArrayList<Integer> cameras = new ArrayList<Integer>();
			Intent intent = new Intent();
			// Asks the device list for one channel with nothing already open; the result returns
			// under OPENDEVICE.
			intent.putIntegerArrayListExtra("openChannels", cameras);
			intent.putExtra("type", "singleopen");
			intent.putExtra("source", "playpitcure");
			intent.setClass(getActivity(), DeviceListActivity.class);
			// When nested, the request goes through the parent fragment, so the parent receives
			// the result.
			if (getParentFragment() == null) {
				startActivityForResult(intent, OPENDEVICE);
			} else {
				getParentFragment().startActivityForResult(intent, OPENDEVICE);
			}
			mIsOpenDialog = true;
		}
	}

	private void onWindowClick(View v) {
		// Checks run in order: the refresh case, then a source tap that opens the device list when
		// idle, then window selection for the parent layouts.
		if (v.getId() == R.id.source && mIsRefresh) {
			openPlaybackVideo(mBundle);
		} else if (v instanceof ImageView) {
			if (!mIsPushEvent && !mIsOpened) {
				openDeviceList();
			}
		} else {
			for (int i = 0; i < WINDOWCOUNT; i++) {
				if (v == mGestureLayout[i]) {
					// Example: selecting window 2 while window 1 is chosen highlights index 1,
					// resets index 0 and sets mChooseId to 2; tapping the chosen window again
					// changes nothing.
					if (mChooseId != (i + 1)) {
						mGestureLayout[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
						mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
						if (mChooseId != 0) {
							mGestureLayout[mChooseId - 1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
							mGestureView[mChooseId - 1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
						}
						mChooseId = i + 1;
					}
				}
			}
		}
		// In landscape, any tap on a window also toggles the overlay menu.
		if(!mIsPortrait){
			showOrHideHorMenuAtSurfaceClick();
		}
	}

	private void onSmartViewClick(View v) {
		for (int i = 0; i < WINDOWCOUNT; i++) {
			// Highlights the tapped gesture view's parent; with nothing selected before, the
			// source layout's background is reset instead.
			if (v == mGestureView[i]) {
				if (mChooseId != (i + 1)) {
					mGestureLayout[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
					if (mChooseId == 0) {
						mSourceLayout.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
					} else {
						mGestureLayout[mChooseId - 1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
					}
					mChooseId = i + 1;
					break;
				}
			}
		}
		if(!mIsPortrait){
			showOrHideHorMenuAtSurfaceClick();
		}
	}

	private Bitmap createBitmap(String path) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = null;
		BitmapFactory.Options opts = null;
		try {
			opts = new BitmapFactory.Options();
			// First pass reads only the dimensions; -1 means the file could not be decoded.
			opts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(path, opts);
			if (opts.outWidth == -1 || opts.outHeight == -1) {
				return null;
			}
			// Rejects images over 10*1024*1024 = 10,485,760 pixels, e.g. 4000x3000 = 12,000,000.
			if (opts.outWidth * opts.outHeight > 10 * 1024 * 1024) {
				return null;
			}
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			// On out-of-memory, decodes again at half width and height, a quarter of the pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private void showBitmap(final String path) {

		// A null path or an undecodable file leaves the views unchanged.
		mCurrentBitmap = createBitmap(path);
		if (mCurrentBitmap != null) {
			mSourceLayout.invalidate();
			if (!mCurrentBitmap.isRecycled()) {
				mSourceView.setImageBitmap(mCurrentBitmap);
			}
			mSourceView.setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
			mSourceView.setAdjustViewBounds(true);

			// Split mode mirrors the picture into all three gesture windows.
			if (!mIsFullScreen) {
				for (int i = 0; i < WINDOWCOUNT; i++) {
					if (!mCurrentBitmap.isRecycled()) {
						mGestureView[i].setBitmap(mCurrentBitmap);
						mGestureView[i].setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
					}
				}
			}
		}

	}

	private void resetUI() {
		// Runs on the UI thread; it recycles the bitmap and restores the open-video placeholder,
		// which push-event instances clear to empty.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (mCurrentBitmap != null) {
					mCurrentBitmap.recycle();
					mCurrentBitmap = null;
				}

				mStartTimeView.setText("");
				mStartTimeViewHor.setText("");
				mEndTimeView.setText("");
				mEndTimeViewHor.setText("");
				mSeekBar.clear();
				mSeekBarHor.clear();
				mSourceView.setImageBitmap(null);
				mSourceView.setImageResource(R.drawable.livepreview_body_openvideo_n);
				if (mIsPushEvent) {
					mSourceView.setImageBitmap(null);
				}
				mSourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
				for (int i = 0; i < WINDOWCOUNT; i++) {
					mGestureView[i].setBitmap(null);
					if (i == mChooseId - 1) {
						mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
					} else {
						mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
					}
				}
				mSourceView.setScaleType(ImageView.ScaleType.CENTER);
				mSourceView.setAdjustViewBounds(false);
				mSmartPicText.setText("");
				mPlayButton.setImageResource(R.drawable.playback_play_s);
				mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
			}
		});

	}

	/**
	 * Used when no start time is known, leaving both bars and their time labels empty.
	 */
	private void clesrSeekBar() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mSeekBar.clear();
				mSeekBarHor.clear();
				mStartTimeView.setText("");
				mStartTimeViewHor.setText("");
				mEndTimeView.setText("");
				mEndTimeViewHor.setText("");
				mSeekBar.invalidate();
				mSeekBarHor.invalidate();
			}
		});
	}

	private void updataSeekBar( NET_TIME startTime, NET_TIME endTime, ArrayList<Pair<NET_TIME,NET_TIME>> list) {
		if (startTime == null) {
			clesrSeekBar();
			return;
		}
		// Max is the span in seconds, e.g. 10:00:00 to 10:30:00 gives 1800.
		long startNetTime = TimeUtils.NetTimeToSecode(startTime);
		long endNetTime = TimeUtils.NetTimeToSecode(endTime);
		long scale = endNetTime - startNetTime;
		final String sTime = String.format(Locale.US, "", startTime.dwHour, startTime.dwMinute, startTime.dwSecond);
		final String eTime = String.format(Locale.US, "", endTime.dwHour, endTime.dwMinute, endTime.dwSecond);
		// Max and clip rects are set on the calling thread; only the labels and the redraw are
		// posted to the UI thread.
		mSeekBar.setMax(scale);
		mSeekBarHor.setMax(scale);
		ArrayList<ClipRect> rects = new ArrayList<ClipRect>();
		ClipRect rect = new ClipRect(0, 0);
		
		// Each recorded section becomes an offset from the start, e.g. 10:05:00 to 10:10:00 gives
		// ClipRect(300, 600).
		for(Pair<NET_TIME,NET_TIME>timeSection:list){
			int start = (int) (TimeUtils.NetTimeToSecode(timeSection.first)-startNetTime);
			int end = (int) (TimeUtils.NetTimeToSecode(timeSection.second)-startNetTime);
			rect = new ClipRect(start, end);
			rects.add(rect);
		}
		mSeekBar.setClipRects(rects);
		mSeekBarHor.setClipRects(rects);
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mStartTimeView.setText(sTime);
				mStartTimeViewHor.setText(sTime);
				mEndTimeView.setText(eTime);
				mEndTimeViewHor.setText(eTime);
				mSeekBar.invalidate();
				mSeekBarHor.invalidate();
			}
		});

	}

	private void updataProgress(final NET_TIME cuurTime) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Skipped while the portrait bar is pressed, so a drag is not overwritten; only
				// that bar's pressed state is checked.
				if(!mSeekBar.isPressed()){ //Drag status
					if(mStarTime != null){
						// Progress is the current time minus the start, in seconds.
						mSeekBar.setProgress(TimeUtils.NetTimeToSecode(cuurTime)-TimeUtils.NetTimeToSecode(mStarTime));
						mSeekBarHor.setProgress(TimeUtils.NetTimeToSecode(cuurTime)-TimeUtils.NetTimeToSecode(mStarTime));
					}
				}
			}
		});
	}

	private void updatePlayBtn(final int flag) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// 0 shows the pause icon while playing; 1 to 4 show the play icon; other values
				// change nothing.
				switch (flag) {
				case 0:
					mPlayButton.setImageResource(R.drawable.playback_pause_s);
					mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					mPlayButton.setImageResource(R.drawable.playback_play_s);
					mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Any click restarts the landscape auto-hide count.
		resetHideHorMenu();
		int id = v.getId();

		switch (id) {
		case R.id.gesture1:
		case R.id.gesture2:
		case R.id.gesture3:
			onSmartViewClick(v);
			break;
		case R.id.source:
		case R.id.gesture1_parent:
		case R.id.gesture2_parent:
		case R.id.gesture3_parent:
			onWindowClick(v);
			break;
		case R.id.playBackPlay:
		case R.id.playBackPlay_hor:
			playOrPaus();
			break;
		case R.id.playback_menuclose:
		case R.id.playback_menuclose_hor:
			close(false);
			break;
		case R.id.menuswitch:
		case R.id.menuswitch_hor:
			// Toggles between the double-size source view alone and the split layout.
			mIsFullScreen = !mIsFullScreen;
			resertViewSize(-1);
			break;
		case R.id.menucapture:
		case R.id.menucapture_hor:
			snapShot();
			break;
		case com.example.jazzyviewpager.R.id.zoomin:
		case R.id.zoomin_hor:
			// Zoom acts only on the selected gesture window and does nothing when none is chosen.
			if (mChooseId != 0) {
				mGestureView[mChooseId - 1].zoomIn();
			}
			break;
		case com.example.jazzyviewpager.R.id.zoomout:
		case R.id.zoomout_hor:
			if (mChooseId != 0) {
				mGestureView[mChooseId - 1].zoomOut();
			}
			break;
		}

	}

	@Override
	public void onProgressChanged(DVRSeekBar seekBar, float x,
			float touchpostion) {
		// The bubble follows the thumb: touch x plus the bar's screen x, minus half the bubble
		// width, plus half the thumb width.
		int popupWindowX = (int) x + mLocation[0] - mPopHalfWidth;
		mPopupWindow.update(popupWindowX + (mThumbWidth / 2), mPopWindowY, -1, -1);
		if (mIsOpened) {
			if (mStarTime == null) {
				return;
			}
			long time = (long) seekBar.getProgress();// 得到滑动时间节点
			// The label time is the start time in seconds plus the bar progress.
			time = (TimeUtils.NetTimeToSecode(mStarTime) + time);
			Time time2 = new Time(time);
			mCurrentTimeText.setText(time2.toShortString());
		}
	}

	@Override
	public void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y) {
		// Drawable sizes are read once, on the first drag.
		if (mThumbWidth == 0) {
			mPopHalfWidth = this.getResources()
					.getDrawable(R.drawable.playback_body_timebg_n)
					.getIntrinsicWidth() / 2;
			mThumbWidth = this.getResources().getDrawable(R.drawable.playback_body_slider_n).getIntrinsicWidth();
		}
		
		// The overlay stays up while dragging; onStopTrackingTouch restarts the countdown.
		stopHideHorMenuThread();
		seekBar.getLocationOnScreen(mLocation);
		int popupWindowX = (int) x + mLocation[0] - mPopHalfWidth;
		// 计算popupWindow的Y值
		mPopWindowY = mLocation[1] - 26 - mThumbWidth;
		mPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
				Gravity.TOP | Gravity.LEFT, popupWindowX + (mThumbWidth / 2),
				mPopWindowY);
		if (mIsOpened) {
			if (mStarTime == null) {
				return;
			}
			long time = (long) seekBar.getProgress();// 得到滑动时间节点
			time = (TimeUtils.NetTimeToSecode(mStarTime) + time);
			Time time2 = new Time(time);
			mCurrentTimeText.setText(time2.toShortString());
		}
	}

	@Override
	public void onStopTrackingTouch(DVRSeekBar seekBar) {
		startHideHorMenuThread();
		mPopupWindow.dismiss();
		if (mIsOpened && mManager != null) {
			long time = (long) seekBar.getProgress();// 得到滑动时间节点
			// Seeks to the absolute time, e.g. a start of 10:00:00 with progress 90 seeks to
			// 10:01:30 in seconds.
			time = (TimeUtils.NetTimeToSecode(mStarTime) + time);
			mManager.seekBar((int)time);
		}
	}

	@Override
	public void setProgressTime(ArrayList<Pair<NET_TIME,NET_TIME>> list) {
		// Section times are converted against the range stored by openPlaybackVideo.
		updataSeekBar(mStarTime, mEndTime, list);
	}

	@Override
	public void notifyError(int flag,int error) {
		// Routed through mHandler so that the toast and the close happen on the UI thread; flag
		// becomes what and error becomes arg1.
		Message msg = mHandler.obtainMessage();
		msg.what = flag;
		msg.arg1 = error;
		mHandler.sendMessage(msg);
	}

	@Override
	public void startShowPicture(Device device, int channelNum) {
		// Playback counts as open and the request is cleared even when the device or channel
		// lookup below fails.
		mIsOpened = true;
		hindProgressDialog();
		setRequest(false);
		if (device == null) {
			return;
		}
		Channel channel = ChannelManager.instance().getChannelByDIDAndNum(device.getId(), channelNum);
		if (channel == null) {
			return;
		}
		// The title is "device name-channel name", posted as message 0, which also clears
		// mIsRefresh.
		String title = device.getDeviceName() + "-" + channel.getName();
		Message msg = mHandler.obtainMessage();
		msg.what = 0;
		msg.obj = title;
		mHandler.sendMessage(msg);
	}

	@Override
	public void showPicture(final String path) {
		// The file is decoded and shown on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showBitmap(path);
			}
		});
	}

	@Override
	public void changeProgress(int seq, NET_TIME time) {
		// seq is not used; only the time moves the bars.
		updataProgress(time);
	}

	@Override
	public void onFinish() {
		// When playback ends, the play icon returns and the bars go back to the start.
		updatePlayBtn(1);
		updataProgress(mStarTime);
	}

	@Override
	public void onplayStateChange(boolean state) {
		// true means playing, so the pause icon shows.
		if (state == true) {
			updatePlayBtn(0);
		} else {
			updatePlayBtn(2);
		}
		
	}

	private class HideHorMenuThread extends Thread {
		@Override
		public void run() {
			// Counts idle seconds while the flag is set; the post fires only when the count
			// reaches exactly 5, and later seconds pass it by until something resets the count to
			// 0.
			while (mbHideHorMenu) {
				mShowSecond++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(mShowSecond == 5) {
					mHandler.post(new Runnable() {						
						@Override
						public void run() {	
							if(!mIsPortrait) {
								// The hide animation's listener then hides the menu and clears the
								// flag, which ends this loop.
								twoMenuHor.startAnimation(mHideHorMenuAnimation);
							}
						}
					});
				}
			}
		}

	}
	
	/**
	 * Only in landscape; it resets the count and starts a thread only when none is referenced.
	 */
	private synchronized void startHideHorMenuThread() {
		if(!mIsPortrait) {
			mShowSecond = 0;
			mbHideHorMenu = true;
			if (mHideMenuThread == null) {
				mHideMenuThread = new HideHorMenuThread();
				mHideMenuThread.start();
			}
		}
	}

	private synchronized void stopHideHorMenuThread() {
		// The flag lets the loop exit after its current sleep; dropping the reference lets the
		// next start create a new thread.
		mbHideHorMenu = false;
		mShowSecond = 0;
		twoMenuHor.clearAnimation();
		mHideMenuThread = null;
	}
	
	private void resetHideHorMenu() {
		if(!mIsPortrait) {
			// Resetting the count to 0 gives the overlay another five seconds.
			mHideHorMenuAnimation.reset();
			mShowSecond = 0;
		}
	}
	
	private void showOrHideHorMenuAtSurfaceClick() {
		if(!mIsPortrait) {
			// A visible menu is hidden through the animation, whose end handler sets it gone; a
			// hidden menu is shown and the countdown restarted.
			if(twoMenuHor.getVisibility() == View.VISIBLE) {
				twoMenuHor.startAnimation(mHideHorMenuAnimation);
			} else {
				twoMenuHor.setVisibility(View.VISIBLE);
				twoMenuHor.startAnimation(mShowHorMenuAnimation);
				startHideHorMenuThread();
			}
		}
	}
}
