/*
 * Hosts the app's main screen: a sliding-menu layout with a left function list, a right menu, and
 * a central area into which switchContent swaps fragments. onCreate and onNewIntent route on
 * intent extras: a VIP extra opens live preview for one channel, a push flag goes through
 * openPush, and otherwise live preview opens. openPush records the message as read in per-channel
 * SharedPreferences, then either shows the push fragment for storage alarms or checks external
 * storage before opening the push message fragment. mCurrentFragment tracks the shown fragment and
 * is consulted by onResume, the back key and the exit dialog. The static instance is set in
 * onCreate and cleared only by exit.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.interfaces.OnSearchButtonClickListener;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.playback.PlaybackFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushDeviceMessageFragment;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.slidingmenu.BaseSlidingFragmentActivity;
import com.mm.android.direct.widget.slidingmenu.SlidingMenu;
import com.mm.buss.login.LoginModule;

public class CCTVMainActivity extends BaseSlidingFragmentActivity implements
		OnSearchButtonClickListener, View.OnClickListener {

	/**
	 * Left menu fragment; refresh and setSelectedMenu cast it to FunctionListFragment.
	 */
	private Fragment mMenuFrag;
	protected SlidingMenu mSlidingMenu;
	public static CCTVMainActivity instance;
	/**
	 * Last fragment passed to switchContent or setFlagment; pushDisk does not update it.
	 */
	private Fragment mCurrentFragment;
	private View mPopWindowBg;
	/**
	 * Set from the NoAnswerCall extra; when true, the push type is forced to 3.
	 */
	private boolean isNoAnswerCall = false;


	/**
	 * Called on the current fragment just before the app exits from the back-key dialog.
	 */
	public interface OnExitListener {
		public void onExit();
	}

	/**
	 * Implemented by content fragments to see back presses. Returning false means the fragment
	 * handled it; returning true lets the exit dialog appear.
	 */
	public interface OnKeyDownListener {
		public boolean onKeyDown(int keyCode, KeyEvent event);
	}
	
	/**
	 * Requires the content fragment to be a PlayBackTabFragment whose current tab is a
	 * PlaybackFragment. Any other fragment causes a ClassCastException.
	 */
	public void OnSearchButtonClick() {
		PlayBackTabFragment tabFrag = (PlayBackTabFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
		PlaybackFragment mPlaybackFragment = (PlaybackFragment) tabFrag.getCurrentFragment();
		mPlaybackFragment.openSearchDeviceList("multiopen");
	}

	private Toast mToast;

	/**
	 * Safe to call from any thread because the work is posted to the UI thread. It does nothing
	 * once the activity is finishing.
	 */
	private void showToast(final int resId) {
		if (isFinishing()) {
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				// A single Toast is reused, so a new message replaces the one on screen. It is
				// created LONG, but the duration is reset to SHORT on every show.
				if (mToast == null) {
					mToast = Toast.makeText(CCTVMainActivity.this, resId,
							Toast.LENGTH_LONG);
				}
				mToast.setText(resId);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.show();
			}
		});

	}

	@Override
	public void onCreate(Bundle arg0) 
	{
		// The static reference is published before super.onCreate, so it is already set while the
		// base class and fragments initialise.
		instance = this;
		super.onCreate(arg0);
		
		LogHelper.d("fragement", "CCTVMainActivity.onCreate", null);

		getWindow().setFormat(PixelFormat.RGBA_8888); 
		setContentView(R.layout.main_center_layout); 
		mPopWindowBg = (View) findViewById(R.id.popWindow_bg);

		// Menus must be set up before any content fragment is switched in, because switchContent
		// closes the sliding menu.
		initSlidingMenu();

		if (getIntent().getBooleanExtra("type", false)) {

			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification was posted with app_name as its id, so this clears it once the user
			// opens it.
			nm.cancel(R.string.app_name);
			String msg = getIntent().getStringExtra("msg");
			int pushType = getIntent().getIntExtra("pushType", 0);
			isNoAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
			if (isNoAnswerCall) {
				pushType = 3;
			}
			openPush(msg, pushType);
		} else {
			openLivePreview();

		}
		// Removes the push flag from the stored intent so that later reads of getIntent no longer
		// treat it as a push.
		this.getIntent().removeExtra("type");

	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("fragement", "onNewIntent");
		super.onNewIntent(intent);
		// Replaces the stored intent, so onActivityResult reads channel extras from this newest
		// intent.
		this.setIntent(intent);
		
		// VIP is checked first, so an intent carrying both VIP and type opens live preview rather
		// than the push view.
		if (getIntent().getBooleanExtra("VIP", false)) {
			int channelId = getIntent().getIntExtra("channelId", -1);
			int channelNum = getIntent().getIntExtra("channelNum", 0);
			// Missing extras concatenate as the text "null", e.g. "null - Cam1".
			String channelName = getIntent().getStringExtra("deviceName") + " - "
					+ getIntent().getStringExtra("channelName");
			openLivePreview(channelId, channelName, channelNum);
					
		} else if (getIntent().getBooleanExtra("type", false)) {	
			
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(R.string.app_name);
			String msg = getIntent().getStringExtra("msg");
			int pushType = getIntent().getIntExtra("pushType", 0);
			isNoAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
			if (isNoAnswerCall) {
				pushType = 3;
			}
			openPush(msg, pushType);
			
		}
	}

	private void openLivePreview() {
		Fragment newContent = new LivePreviewFragment();
		switchContent(newContent);
	}

	/**
	 * isFirst becomes the fragment's isGoToPushTab argument.
	 */
	private void openPushMessageFragment(boolean isFirst, String msg, int type) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPushEvent", true);
		bundle.putBoolean("isGoToPushTab", isFirst);
		bundle.putString("msg", msg);
		bundle.putInt("pushType", type);
		Fragment newContent = new PushDeviceMessageFragment();
		newContent.setArguments(bundle);
		switchContent(newContent);
		// The fragment is hidden in a second transaction right after being switched in; onResume
		// shows it again because it is now mCurrentFragment.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.hide(newContent);
		ft.commitAllowingStateLoss();
	}

	private void openLivePreview(int channelId,
			String channelName, int channelNum) {
		Bundle bundle = new Bundle();
		bundle.putInt("channelId", channelId);
		// The single channel is also passed as a one-element group id list.
		bundle.putIntegerArrayList("gIds", new java.util.ArrayList<Integer>(java.util.Collections.singletonList(channelId)));
		bundle.putInt("channelNum", channelNum);
		bundle.putString("textName", channelName);
		bundle.putBoolean("VIP", true);
		Fragment newContent = new LivePreviewFragment();
		newContent.setArguments(bundle);
		switchContent(newContent);
	}

	/**
	 * msg is a "::"-separated record. Field 0 is the device id, 1 the channel (also the prefs
	 * suffix), 3 the status, 7 the start time, and the last field the read flag. Any exception,
	 * such as fewer than 8 fields, a null msg or a non-numeric channel, is caught and flow
	 * continues to checkPushEvent.
	 */
	private void openPush(String msg, int type) {
		try {
			String setArr[] = msg.split("::");
			String startTime = setArr[7];
			SharedPreferences sp = getSharedPreferences("pushMessage_"
					+ setArr[1], Activity.MODE_PRIVATE);
			// mark the message as read
			setArr[setArr.length - 1] = "1";
			// Rejoins the fields with "::" and then drops the trailing separator, e.g. "a::b::1::"
			// becomes "a::b::1".
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < setArr.length; i++) {
				sb.append(setArr[i]);
				sb.append("::");
			}
			sb.delete(sb.length() - 2, sb.length());
			String contentValue = sb.toString();
			
			SharedPreferences.Editor editor = sp.edit();
			
			// A store with no "first" key is new. Its first message goes under key "0", with
			// first=0 and last=1.
			if (sp.getInt("first", -1) == -1) {
				editor.putString(String.valueOf(0), contentValue);
				editor.putInt("first", 0);
				editor.putInt("last", 1);				
			}

			else {
				// For an existing store, the message is written under its start time, overwriting
				// any entry already there.
				String content = sp.getString(startTime, null);			
				if (content == null) {
					editor.putString(startTime, contentValue);
				} else {					
					editor.putString(startTime, contentValue);
				}
			}

			Log.e("opend new Message", contentValue);
			editor.commit();
			
			// Storage alarms go to pushDisk and return early, skipping the storage check and
			// checkPushEvent.
			String chechStatus = setArr[3];
			if (chechStatus.equals("StorageNotExist")
					|| chechStatus.equals("StorageLowSpace")
					|| chechStatus.equals("StorageFailure")) {
				int channelId = Integer.parseInt(setArr[1]);
				String deviceId = setArr[0];
				pushDisk(channelId, deviceId);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		checkPushEvent(msg, type);	
	}

	private void checkPushEvent(String msg, int type) {
		// Decides whether the push tab is selected. Type 0 needs mounted storage with space, but
		// an unmounted card still selects the tab after a toast. Type 1 needs mounted storage.
		// Every other type, including the forced 3, selects it.
		boolean isGoToPushTab = false;
		switch (type) {
		case 0:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Mounted but failing the SD check: warn that it is full and leave the tab
				// unselected.
				if (!UIUtility.checkSDCard()) {
					showToast(R.string.common_msg_sdcard_full);
				} else {
					isGoToPushTab = true;
				}
			} else {
				showToast(R.string.pb_sdcard_not_exist);
				isGoToPushTab = true;
			}
			break;
		case 1:
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				showToast(R.string.pb_sdcard_not_exist);
			} else {
				isGoToPushTab = true;
			}
			break;
		default:
			isGoToPushTab = true;
			break;
		}
		openPushMessageFragment(isGoToPushTab, msg, type);	
	}
	
	private void pushDisk(int channelId, String deviceId) {

		// Reveals a push fragment that openPushMessageFragment may have hidden before it is
		// replaced below.
		if (mCurrentFragment != null
				&& mCurrentFragment instanceof PushDeviceMessageFragment) {
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			trans.show(mCurrentFragment);
			trans.commitAllowingStateLoss();
		}

		// The new fragment gets only isPushEvent, with no message or type.
		PushDeviceMessageFragment pushDviceFragment = new PushDeviceMessageFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPushEvent", true);
		pushDviceFragment.setArguments(bundle);
		
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.main_content_fragment, pushDviceFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-shows a push fragment hidden when it was opened, since the hide is committed in
		// openPushMessageFragment.
		if (mCurrentFragment != null
				&& mCurrentFragment instanceof PushDeviceMessageFragment) {
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			trans.show(mCurrentFragment);
			trans.commitAllowingStateLoss();
		}
		
		
		// Records "CCTV" as the current screen through SharedPreferUtility.
		SharedPreferUtility.setInMemoryPosition(getApplicationContext(),"CCTV");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initSlidingMenu() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Menu sizes scale with screen width. At 1080 px the shadow is 27 px and the content keeps
		// a 135 px strip visible when the menu is open.
		int ScreenW = displaymetrics.widthPixels;
		setBehindContentView(R.layout.main_left_layout);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		mMenuFrag = new FunctionListFragment();
		ft.replace(R.id.main, mMenuFrag);
		ft.commit();
		mSlidingMenu = getSlidingMenu();
		// A right menu is attached, but mode LEFT and TOUCHMODE_NONE mean swipes do not open
		// menus; onClick opens each side explicitly.
		mSlidingMenu.setSecondaryMenu(R.layout.main_right_layout);
		FragmentTransaction rightFt = getSupportFragmentManager()
				.beginTransaction();
		Fragment rightMenuFragment = new RightFragment();
		rightFt.replace(R.id.main_right_fragment, rightMenuFragment);
		rightFt.commit();

		mSlidingMenu.setMode(SlidingMenu.LEFT);

		// here we only want the left sliding menu
		mSlidingMenu.setShadowWidth(ScreenW / 40);
		mSlidingMenu.setBehindOffset(ScreenW / 8);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		mSlidingMenu
				.setSecondaryShadowDrawable(R.drawable.right_shadow);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.333f);
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			public void onOpened() {
			}
		});

		mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			public void onClosed() {
			}
		});

	}

	/**
	 * Title-bar buttons: the left one opens the function list and the right one opens the
	 * secondary menu.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			mSlidingMenu.showMenu(true);
			break;
		case R.id.ivTitleBtnRigh:
			mSlidingMenu.showSecondaryMenu(true);
			break;
		}
	}

	/**
	 * 切换fragment
	 * 
	 * @descrip fragment切换帮助函数
	 * 
	 * @param fragment
	 * 
	 */

	public void switchContent(Fragment fragment) {
		// Must run on a thread with a Looper, because the Handler below binds to the calling
		// thread.
		mCurrentFragment = fragment;
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.main_content_fragment, fragment);
		ft.commitAllowingStateLoss();

		Handler handler = new Handler();
		// After 50 ms the sliding menu closes so the new content is visible once the replace has
		// been queued.
		handler.postDelayed(new Runnable() {
			public void run() {
				getSlidingMenu().showContent();
			}
		}, 50);
	}

	// 刷新左侧导航菜单
	public void refresh() {
		((FunctionListFragment) mMenuFrag).refresh();
	}

	// 设置左侧菜单被点选中
	public void setSelectedMenu(int section, int index) {
		((FunctionListFragment) mMenuFrag).setSelectedMenu(section, index);
	}

	public SlidingMenu getSlidMenu() {
		return mSlidingMenu;
	}

	// 记录当前被切换的Fragment变量
	public void setFlagment(Fragment fragment) {
		// Lets fragments record themselves as current without a replace, which affects back-key
		// and resume handling.
		mCurrentFragment = fragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open menu; only with the menu closed does it reach the fragment
			// or the exit dialog.
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showContent();
				return true;
			}

			boolean bConsume = false;
			if (mCurrentFragment != null
					&& mCurrentFragment instanceof OnKeyDownListener) {
				bConsume = !((OnKeyDownListener) mCurrentFragment).onKeyDown(
						keyCode, event);
			}

			if (bConsume) {
				return true;
			} else {
				// Exit confirmation is not cancelable by touching outside, so the user must pick
				// confirm or cancel.
				new AlertDialog.Builder(this)
						.setMessage(R.string.common_msg_exit_app)
						.setTitle(R.string.common_msg_title)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										if (mCurrentFragment != null
												&& mCurrentFragment instanceof OnExitListener) {
											((OnExitListener) mCurrentFragment)
													.onExit();
										}
										exit(true);
									}
								})
						.setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										dialoginterface.dismiss();
									}
								}).show();
			}
			// Back is always consumed here, whether or not the dialog is shown.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Request code for the VIP check handled in onActivityResult.
	 */
	private static final int CHECKVIP = 113;

	/**
	 * Logs out of all devices, clears the static instance and the NetSDK, finishes this and the
	 * main activity, then ends the process. It does nothing when bExitApp is false.
	 */
	private void exit(boolean bExitApp) {
		if (bExitApp) {
			LoginModule module = LoginModule.instance();
			module.logOutAll();
			instance = null;
			INetSDK.Cleanup();
			this.finish();

			Activity act = MyApplication.getInstance().getMainActivity();
			if (act != null) {
				act.finish();
			}
			System.exit(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// The switch is on resultCode, so a CHECKVIP request that returns 100 takes the first
		// branch. Result 100 opens live preview only if none exists.
		switch (resultCode) {

		case 100:			
			if (LivePreviewFragment.instance == null) {
				openLivePreview();
			}
			break;
		default:
			if (requestCode == CHECKVIP) {
				if (resultCode == Activity.RESULT_OK) {
					// Channel data comes from the stored intent, which is the latest one set by
					// onNewIntent.
					int channelId = getIntent().getIntExtra("channelId", -1);
					int channelNum = getIntent().getIntExtra("channelNum", 0);
					String channelName = getIntent().getStringExtra("deviceName") + " - "
							+ getIntent().getStringExtra("channelName");
					
					openLivePreview(channelId, channelName, channelNum);
				} else {
					// A failed VIP check finishes the activity and ends the process.
					finish();
					System.exit(0);
				}

			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("start", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("fragement", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void showPopBg() {
		// The overlay view may be absent from the layout, so both methods guard against null.
		if (mPopWindowBg != null) {
			mPopWindowBg.setVisibility(View.VISIBLE);
		}
	}

	public void hindPopBg() {
		if (mPopWindowBg != null && mPopWindowBg.getVisibility() == View.VISIBLE) {
			mPopWindowBg.setVisibility(View.GONE);
		}
	}

}
