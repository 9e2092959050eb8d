/*
 * Lets the user rename one channel of a device. On create it looks up the device from the
 * "deviceId" extra and writes any "channelNames" extra into ChannelManager. It then reloads the
 * names from that store and builds numbered titles from them. Tapping the channel row opens
 * ChannelChooseActivity with request code 100, and the returned index becomes mCurChannel. Save
 * runs UpdateChannelNameTask. When the task reports 0, the same index is renamed in the local
 * store and the lists are rebuilt. mIsDialogShow blocks a second save while one is in progress.
 */
package com.mm.android.direct.remoteconfig.encode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelNameActivity extends BaseActivity implements View.OnClickListener, UpdateChannelNameTask.UpdateChannelNameCallback {
	private Device mDevice;
	private View mChannelLayout;
	private TextView mChannelText;
	private EditText mChannelNameText;
	private List<String> mChannelNames;
	/**
	 * Set when a save starts and cleared in OnUpdateChannelNameResult, so taps on save while the
	 * task runs are ignored.
	 */
	private boolean mIsDialogShow = false;

	/**
	 * Zero-based index shared by mChannelNames and mChannelTitles; it is also the channel number
	 * sent to the device.
	 */
	private int mCurChannel = 0;
	private List<String> mChannelTitles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_config);
		// initData must run first because getViewElement reads mDevice and index 0 of both lists.
		initData();
		getViewElement();
	}

	private void initData() {
		Intent intent = this.getIntent();
		int deviceId = intent.getIntExtra("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		if (mDevice == null) {
			return;
		}
		// Names passed in the intent are stored before getChannelNames reads the store back. A
		// missing or empty list leaves the stored names unchanged.
		mChannelNames = intent.getStringArrayListExtra("channelNames");
		if (mChannelNames != null && mChannelNames.size() > 0) {
			ChannelManager.instance().updateChannelNames(mDevice.getId(), (String[]) mChannelNames.toArray(new String[0]));

		}
		// Replaces mChannelNames with the store's list and rebuilds the titles to the same length.
		getChannelNames();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_image:
			exit();
			break;
		case R.id.title_right_image:
			if (mIsDialogShow)
				return;
			mIsDialogShow = true;
			showProgressDialog(R.string.common_msg_save_cfg, false);
			// The task's result arrives in OnUpdateChannelNameResult on this activity.
			new UpdateChannelNameTask(mDevice, mCurChannel, mChannelNameText.getText().toString().trim(), this).execute();
			break;
		case R.id.channel_lable:
			choseChannel();
			break;
		default:
			break;
		}
	}

	private void getViewElement() {
		TextView title_centerText = (TextView) findViewById(R.id.title_center);
		title_centerText.setText(mDevice.getDeviceName());
		ImageView leftImage = (ImageView) this.findViewById(R.id.title_left_image);
		leftImage.setBackgroundResource(R.drawable.title_btn_back);
		leftImage.setOnClickListener(this);
		ImageView rightImage = (ImageView) this.findViewById(R.id.title_right_image);
		rightImage.setBackgroundResource(R.drawable.title_save_btn);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setOnClickListener(this);
		mChannelLayout = findViewById(R.id.channel_lable);
		mChannelText = (TextView) findViewById(R.id.channel_text);
		mChannelNameText = (EditText) findViewById(R.id.channel_name_text);
		mChannelNameText.clearFocus();
		mChannelLayout.setOnClickListener(this);
		// Starts on channel 0, so the store must hold at least one name for this device.
		mChannelText.setText(mChannelTitles.get(0));
		mChannelNameText.setText(mChannelNames.get(0));
	}

	private void getChannelNames() {
		// 通道标题的序号从1开始
		mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(mDevice.getId());
		mChannelTitles.clear();
		for (int i = 0; i < mChannelNames.size(); i++) {
			// For i = 0 this gives " 01" and for i = 11 it gives " 12". Locale.US keeps the digits
			// ASCII whatever the device locale.
			String title = String.format(Locale.US, " %02d", i + 1);
			mChannelTitles.add(i, getString(R.string.remote_chn_num) + title);
		}
	}

	private void exit() {
		// Always returns RESULT_CANCELED, even after a successful save.
		setResult(RESULT_CANCELED);
		finish();
		this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	private void choseChannel() {
		String[] channels = new String[mChannelTitles.size()];
		mChannelTitles.toArray(channels);
		Intent intent = new Intent();
		intent.putExtra("type", 100);
		intent.putExtra("channelNames", channels);
		// The current index goes in a one-element array under "usefulChannel".
		intent.putExtra("usefulChannel", new int[] { mCurChannel });
		intent.setClass(this, ChannelChooseActivity.class);
		// Request code 100 must match the check in onActivityResult.
		startActivityForResult(intent, 100);
		this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// Falls back to channel 0 if the extra is absent.
			mCurChannel = data.getIntExtra("channelNum", 0);
			// Reloads before indexing, so the name shown reflects any save made since the lists
			// were last built.
			getChannelNames();
			mChannelText.setText(mChannelTitles.get(mCurChannel));
			mChannelNameText.setText(mChannelNames.get(mCurChannel));
		}
	}

	@Override
	public void OnUpdateChannelNameResult(int result) {
		// If the activity is closing, only the dialog is dismissed. No store update or toast
		// follows.
		if (isFinishing()) {
			hindProgressDialog();
			return;
		}
		hindProgressDialog();
		if (result == 0) {
			// Reads the field again at callback time and stores it under the same index that was
			// sent. It then rebuilds the lists so titles and names stay aligned.
			ChannelManager.instance().updateChannelName(mChannelNameText.getText().toString().trim(), mDevice.getId(), mCurChannel);
			getChannelNames();
			showToast(getString(R.string.common_msg_save_cfg_success));
		} else
			showToast(ErrorHelper.getError(ErrorHelper.SET_CONFIG_ERROR, this));
		mIsDialogShow = false;
	}

}
