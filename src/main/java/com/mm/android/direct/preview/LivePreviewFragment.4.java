package com.mm.android.direct.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.buss.color.ColorModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * 实时预览,包括横竖屏切换,视窗切换，对讲等操作
 */
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback, ColorModule.ColorCallBack,
		TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack {
	private Activity mActivity;
	private RelativeLayout mTitleLayout;
	private RelativeLayout mHeightScreenMenu, mWidthScreenLayout;
	private RelativeLayout mParentFunctionLayout;

	private LinearLayout mHorCloudFunctionyout;
	
	private RelativeLayout mWidthScreenMenu;
	// 是否竖屏
	private boolean mIsPortrait = true;
	private PopupWindow mDeleteWindow;
	private PlayWindow mPlayWindow;
	private RelativeLayout mPlayWindowParent;
	private PageTips mPageTips;
	private ImageView mMenuRecord, mMenuColor, mMenuFishEye, mMenuFlashLight, mMenuPlayback, mMenuStream;
	private ImageView mMenuHorFavorite, mMenuHorHome, mMenuHorRecord, mMenuHorPlayback, mMenuHorFishEye;
	private ImageView mRightButton;
	private ImageView mHomeWindow4, mHomeWindow9, mHomeWindow16, mHomeHome, mHomeFavorit;
	private ImageView mMemorySwitch;
	private ImageView mMenuHorWindowMode, mMenuCloud;

	// 当前用户点击过的菜单，方便再次点击切换消失显示
	private ImageView mCurrentMenuView;

	private View mMenuSecondHome, mMenuSecondCloud, mMenuSecondStream;
	private View mMenuSecondColor;
	private View mMenuSecondFlashlight;

	private ImageView mMenuHorCloud;
	private PopupWindow mMenuSecondFavorite;
	private View mHorMenus;

	private LivePreviewManager mPreviewManager;
	private Color_module[] mColors = new Color_module[256];
	private AlarmPopWindow mAlarmPopwindow;

	// 首页菜单的几种模式
	private static enum MenuMode {
		NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
	}

	private PopupWindow mStreamSettingView, mPTZView;

	private boolean mIsPushEvent = false;
	// 横屏菜单动画
	private Animation mShowHorMenuAnimation;

	public static enum WindowMode {
		CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
	}

	/**
	 * Runs only while the colour menu is the current menu. It reads the colour settings of the
	 * selected window's device, or falls back to the home panel if that window is not playing.
	 */
	private void getColorState() {
		// 颜色设置
		if (mCurrentMenuView == mMenuColor) {
			int windowIndex = mPlayWindow.getSelectedWindowIndex();
			if (mPlayWindow.isStreamPlayed(windowIndex)) {
				showProgressDialog(R.string.common_msg_wait, false);
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(windowIndex);
				// Integer.parseInt throws NumberFormatException if the login parameter's device ID
				// is not a decimal integer.
				int deviceID = Integer.parseInt(camera.loginParam.deviceID);
				Device device = DeviceManager.instance().getDeviceByID(deviceID);
				// mColors is indexed by window index and has 256 slots, so the selected window
				// index must stay below 256.
				mColors[windowIndex].getColorConfig(device, camera.channel);
			} else {
				// With no playing stream there is nothing to read colours from, so the menu is
				// reset to the home panel.
				clearPreMenuIcon();
				showSecondHomePanel();
			}
		}
	}

	/**
	 * Hides every second-level panel. The selected state and control view are cleared only when
	 * some menu was current.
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

	/**
	 * Always clears the current menu first. EPTZ is opened only when the home panel goes from
	 * hidden to visible, so a repeated call does not open it again.
	 */
	private void showSecondHomePanel() {
		resetCurrentMenuView();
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
	 * Does nothing for an empty window or when the camera already uses the requested stream type,
	 * so playback is not restarted needlessly.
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

		// The order matters: playback stops before the stream type changes, and the camera is
		// added back before the async replay. saveAllPlayer(false) then stores the new state.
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
		// The play window size is set before the portrait or landscape menus are shown, so both
		// layouts measure against the new size.
		setPlayWindowLayout(mIsPortrait);
		if (mIsPortrait) {
			getHeightScreen();

			RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtility.dip2px(mActivity, 17));
			mParam.addRule(RelativeLayout.BELOW, R.id.livepreview_relativelayout);
			mParam.setMargins(0, UIUtility.dip2px(mActivity, 2), 0, 0);
			mPageTips.setLayoutParams(mParam);
			mPageTips.setTextSize(10);
			mPageTips.bringToFront();
		} else {
			// In landscape the activity goes full screen, and the page tips sit at the top centre,
			// over the video.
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

			// The landscape home button is selected unless the playback menu is selected. The
			// landscape menus are made visible in every case except when they are already showing
			// without playback.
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
		// Page tips are refreshed last, because the page count decides whether they are visible at
		// all.
		setPageTips();
	}

	private void setPlayWindowLayout(boolean mIsPortrait2) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// A small screen is one below 480x800 in either orientation. Example: 320x480 gives
		// decreaseHeight 45, so the portrait window is 320 wide and 275 high. 480x800 gives 0, so
		// the window is a 480x480 square.
		boolean isK88 = width < 480 && height < 800 || width < 800 && height < 480;
		int decreaseHeight = isK88 ? 45 : 0;

		RelativeLayout.LayoutParams mParams;
		if (mIsPortrait2) {
			LogHelper.d("LivePreviewFragment", "lowSizeHeight:" + decreaseHeight, null);
			// In portrait the window height follows the screen width, making it square apart from
			// the small-screen reduction.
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
		// An open delete window is moved above the play window, offset by minus its width, because
		// the title bar it normally anchors to is hidden in landscape.
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mPlayWindow, 0, -mPlayWindow.getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// Landscape menus start their auto-hide as soon as they are shown.
		startHideHorMenu();
	}

	/**
	 * 在竖屏的时候显示相关的功能菜单，并隐藏横屏的菜单
	 */
	private void getHeightScreen() {

		// For a push event the title bar stays hidden, and the add button, if present, opens the
		// device list in multi-open mode.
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
			// In portrait the delete window is anchored back to the title bar.
			mDeleteWindow.update(mTitleLayout, 0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		clearPreMenuIcon();
		showSecondHomePanel();
		stopHideHorMenu();

		// During playback the menu state is reapplied for the selected window, because
		// showSecondHomePanel has just reset the menus.
		if (mPreviewManager.isPlayback()) {
			int windowIndex = mPlayWindow.getSelectedWindowIndex();
			changleMenuState(mPreviewManager.isPlayback(), windowIndex);
		}
	}

	private void changeHorWindowMode() {
		// A single-window layout also shows the 4-window icon. Any other cell count leaves the
		// icon as it was.
		switch (mPlayWindow.getPageCellNumber()) {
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
		// Alpha 255 means enabled and 50 means dimmed. In PLAYBACK_WINDOW, mHomeHome stays
		// clickable even though it is dimmed. PUSH_WINDOW changes only the views it lists and
		// leaves the rest in their previous state.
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
			// This repeats the two lines above and has no further effect.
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
		// Acts only in landscape while the menu is hidden. Auto-hide is not restarted while the
		// landscape cloud function layout is visible, so the menu stays up during that
		// interaction.
		if (!mIsPortrait && mWidthScreenMenu.getVisibility() != View.VISIBLE) {
			mWidthScreenMenu.setVisibility(View.VISIBLE);
			mWidthScreenMenu.startAnimation(mShowHorMenuAnimation);

			if (mHorCloudFunctionyout.getVisibility() == View.GONE) {
				startHideHorMenu();
			}
		}
	}

	/**
	 * Sends the channel IDs of all cameras now placed in the play window, so the device list can
	 * mark them as open. Cameras that map to no channel are skipped. The result comes back with
	 * request code 120.
	 */
	private void openDeviceList(String isMu) {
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
		startActivityForResult(intent, 120);
	}


	/**
	 * These overloads differ only in how the payload is carried: a Bundle, arg1 with obj, arg1
	 * alone, or a Bundle built from num, textName and error. All of them deliver to mHandler
	 * asynchronously.
	 */
	private void postHandle(int what, Bundle data) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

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
	 * Does nothing for null or hidden windows. After dismissal the content view's selected state
	 * is cleared.
	 */
	private void dismissPopWindow(PopupWindow pw) {
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
			View view = pw.getContentView();
			view.setSelected(false);
		}
	}

	/**
	 * mAlarmPopwindow is dismissed without an isShowing check, unlike the other popups.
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
		// The current page is zero-based, so it is shifted by one for display. With a single page
		// the tips are hidden.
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
		// Fish-eye mode is exited before the cell count is compared, so even a request for the
		// current count leaves fish-eye mode.
		exitFishEyeMode(false);// 先退出鱼眼模式

		int cellNumber = mPlayWindow.getPageCellNumber();
		if (cellNumber == splitMode)
			return;

		mPlayWindow.setSplitMode(splitMode);
		// Player state is saved only when the split count actually changed.
		mPreviewManager.saveAllPlayer(true);
	}

	private void setSplitMode(WindowMode splitType) {
		setSplitMode(getShowWindowCount(splitType));
	}

	/**
	 * CLOUDMODE uses a single window, like ONE. NONE, and any unlisted value, return 0.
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

}
