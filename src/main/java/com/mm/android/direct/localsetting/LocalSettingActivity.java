/*
 * Shows the local settings screen, where four values are read from the "dss_config" preferences,
 * displayed, and changed one at a time through CommonSpinnerActivity. A click on a setting row
 * goes to gotoSpinner, which sends the title, the candidate labels, the current index and an event
 * id (132, 134, 136 or 138) under request code 118. onActivityResult uses the event id to choose
 * which field to update, persists the picked index and refreshes the label. The push-time row
 * appears only when the app version string is "plus". The push-hint row appears only on API 23 and
 * later and opens MsgNotReceiverTipActivity. The back key and the title back button both finish
 * with RESULT_OK.
 */
package com.mm.android.direct.localsetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalSettingActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mPTZLayout;
	private LinearLayout mCaptureLayout;
	private LinearLayout mPushHintLayout;
	private LinearLayout mPushVideoLayout;
	private LinearLayout mPrePlaybackLayout;
	private TextView mPTZText;
	private TextView mCaptureText;
	private TextView mPushVideoText;
	private TextView mPrePlaybackText;
	private Activity mActivity;
	private ProgressDialog mProgressDialog;
	
	/**
	 * PTZ step in the range 1..8 as shown to the user; the picker works with the 0-based index
	 * mConfig - 1.
	 */
	private int mConfig = 5;
	/**
	 * The next three fields are indexes into the matching label arrays below, not values in their
	 * own right.
	 */
	private int mCaptureMode = 0;
	private int mPushViewTime = 1;
	private int mPrePlaybackViewTime = 2;
	/**
	 * Label arrays loaded from resources in initData; each index field above selects one entry for
	 * display.
	 */
	private String[] mCaptureModes;
	private String[] mPushViewTimes;
	private String[] mPrePlaybackViewTimes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.setting_layout);
		// initData must run first, because initUI indexes the label arrays with the loaded values
		// and would fail on null arrays.
		initData();
		initUI(UIUtility.getRootView(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the picker started in gotoSpinner count; a cancelled picker leaves
		// every value and label unchanged.
		if(requestCode == 118 && resultCode == RESULT_OK)
		{
			SharedPreferences sp = mActivity.getSharedPreferences("dss_config", MODE_PRIVATE); 
		    SharedPreferences.Editor editor = sp.edit();
			// The picker echoes back the event id it was given, and that id decides which setting
			// the result belongs to.
			int eventId = data.getIntExtra("eventId", 0);
			ArrayList<Integer> ids = data.getIntegerArrayListExtra("item_selected_ids");
			// The picker must return at least one selected index; only the first is used.
			int result = ids.get(0);
			switch (eventId) {
			case 132:
				// Converts the 0-based picker index back to the 1-based step, so picking index 3
				// stores and shows 4.
				mConfig = result + 1;
				editor.putInt("ptz", result + 1);
				// commit writes synchronously, so the value is on disk before the label changes.
				editor.commit();
				mPTZText.setText(String.valueOf(mConfig));
				break;
			case 134:
				mCaptureMode = result;
				editor.putInt("captureMode", mCaptureMode); 
				editor.commit();
				mCaptureText.setText(mCaptureModes[result]);
				break;
			case 136:
				mPushViewTime = result;
				editor.putInt("pushTime", mPushViewTime); 
				editor.commit();
				mPushVideoText.setText(mPushViewTimes[result]);
				break;
			case 138:
				mPrePlaybackViewTime = result;
				editor.putInt("prePlaybackTime", mPrePlaybackViewTime);
				editor.commit();
				mPrePlaybackText.setText(mPrePlaybackViewTimes[mPrePlaybackViewTime]);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Mirrors the title back button: the result is RESULT_OK with no data, followed by the reverse
	 * slide animation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mActivity.setResult(RESULT_OK, null);
			mActivity.finish();
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}
	
	private void initData() {
		// Uses the same file and keys that onActivityResult writes.
		SharedPreferences sp = mActivity.getSharedPreferences("dss_config", MODE_PRIVATE); 
		mConfig = sp.getInt("ptz", 5);
		mCaptureMode = sp.getInt("captureMode", 0);
		mPushViewTime = sp.getInt("pushTime", 1);
		// Defaults apply only when a key was never written, and they replace the field
		// initializers above. Every stored index must lie inside its resource array, or initUI
		// throws when it looks up the label.
		mPrePlaybackViewTime = sp.getInt("prePlaybackTime",5);
        mCaptureModes = getResources().getStringArray(R.array.local_cfg_capture_mode);
        mPushViewTimes = getResources().getStringArray(R.array.local_cfg_push_time);
        mPrePlaybackViewTimes = getResources().getStringArray(R.array.local_cfg_preplayback_time);

	}
	
	private void initUI(View view) {
		ImageView back = (ImageView)view.findViewById(R.id.title_left_image);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.title_back_btn_s);
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mActivity.setResult(RESULT_OK, null);
				mActivity.finish();
				overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			}
		});
		((TextView) view.findViewById(R.id.title_center)).setText(R.string.fun_local_config);
		mPTZLayout = (LinearLayout) view.findViewById(R.id.setting_ptz);
		mPTZText = (TextView) view.findViewById(R.id.setting_ptz_value);
		// The PTZ step is shown as a plain number, not as a label from an array.
		mPTZText.setText(String.valueOf(mConfig));
		mPTZLayout.setOnClickListener(this);
		
		mCaptureLayout = (LinearLayout) view.findViewById(R.id.setting_capture_mode);
		mCaptureText = (TextView) view.findViewById(R.id.setting_capture_mode_value);
		mCaptureText.setText(mCaptureModes[mCaptureMode]);
		mCaptureLayout.setOnClickListener(this);

        // The version string decides whether the push-time row is visible; any value other than
        // "plus" hides it.
        String curVersion = UIUtility.getVersion(mActivity.getApplicationContext());

		mPushVideoLayout = (LinearLayout) view.findViewById(R.id.setting_push_time);
		mPushVideoText = (TextView) view.findViewById(R.id.setting_push_time_value);
		mPushVideoText.setText(mPushViewTimes[mPushViewTime]);
		mPushVideoLayout.setOnClickListener(this);
        if (!curVersion.equals("plus")){
            mPushVideoLayout.setVisibility(View.GONE);
        }

		mPrePlaybackLayout = (LinearLayout) view.findViewById(R.id.setting_preplayback_time);
		mPrePlaybackText = (TextView) view.findViewById(R.id.setting_preplayback_time_value);
		mPrePlaybackText.setText(mPrePlaybackViewTimes[mPrePlaybackViewTime]);
		mPrePlaybackLayout.setOnClickListener(this);

		mPushHintLayout = (LinearLayout) view.findViewById(R.id.setting_push_tag);
		// The push-hint row is hidden below API 23 and shown otherwise, but its click listener is
		// set in both cases.
		if (Build.VERSION.SDK_INT < 23){
			mPushHintLayout.setVisibility(View.GONE);
		}else{
			mPushHintLayout.setVisibility(View.VISIBLE);
		}

		mPushHintLayout.setOnClickListener(this);
	}

	/**
	 * Dismisses the dialog only while it is showing and then drops the reference, so repeated
	 * calls do nothing.
	 */
	private void dismissDialog(){
		if (mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		// The four setting rows share gotoSpinner, which separates them by view id; the hint row
		// starts its own screen instead.
		int id = view.getId();
		switch (id){
			case R.id.setting_ptz:
			case R.id.setting_capture_mode:
			case R.id.setting_push_time:
			case R.id.setting_preplayback_time:
				gotoSpinner(id);
				break;
			case R.id.setting_push_tag:{
				Intent intent = new Intent();
				intent.setClass(mActivity, MsgNotReceiverTipActivity.class);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);

				break;
			}
		}
	}

	/**
	 * Builds the picker request for one row. For PTZ the labels are "1" to "8" and the preselected
	 * index is mConfig - 1, so a stored 5 preselects index 4. The other rows pass their whole
	 * label array and their stored index unchanged.
	 */
	private void gotoSpinner(int id){
		String title = "";
		ArrayList<String> candidateItemTitles = new ArrayList<String>();
		ArrayList<Integer> selectedItemIds = new ArrayList<Integer>();
		int eventId = 0;
		switch (id){
			case R.id.setting_ptz:
				title = getString(R.string.local_cfg_ptz_step);
				for (int i=0;i < 8;i++){
					candidateItemTitles.add(String.valueOf(1 + i));
				}
				selectedItemIds.add(mConfig - 1);
				eventId = 132;
				break;
			case R.id.setting_capture_mode:
				title = getString(R.string.local_cfg_snapshot_mode);
				selectedItemIds.add(mCaptureMode);
				candidateItemTitles.addAll(Arrays.asList(mCaptureModes));
				eventId = 134;
				break;
			case R.id.setting_push_time:
				title = getString(R.string.local_cfg_push_time);
				selectedItemIds.add(mPushViewTime);
				candidateItemTitles.addAll(Arrays.asList(mPushViewTimes));
				eventId = 136;
				break;
			case R.id.setting_preplayback_time:
				title = getString(R.string.local_cfg_preplayback_time);
				selectedItemIds.add(mPrePlaybackViewTime);
				candidateItemTitles.addAll(Arrays.asList(mPrePlaybackViewTimes));
				eventId = 138;
				break;
		}
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putStringArrayListExtra("item_titles", candidateItemTitles);
		intent.putIntegerArrayListExtra("item_selected_ids",selectedItemIds);
		intent.putExtra("eventId", eventId);
		intent.setClass(this, CommonSpinnerActivity.class);
		// The request code 118 is the one onActivityResult checks before it reads the event id.
		startActivityForResult(intent, 118);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
}
