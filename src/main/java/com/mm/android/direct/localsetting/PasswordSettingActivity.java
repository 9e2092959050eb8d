/*
 * Manages password protection with an on/off switch and a modify row, backed by the "password" and
 * "isOpen" keys in the "dss_password" preferences. If no password is stored, toggling opens
 * PasswordConfirmActivity (request 140). Otherwise it opens DialogActivity (request 142) with the
 * stored password, type 1 and an open or close method code. An OK result carrying that method sets
 * the switch, which also persists it. The modify row is shown only while protection is on; it goes
 * through the dialog with METHOD_MODIFY and then on to the confirm screen.
 */
package com.mm.android.direct.localsetting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.tableItem.TableItem;

public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Method codes sent to DialogActivity and read back from its "method" result extra.
	 */
	private static final int METHOD_CLOSE = 102;
	private static final int METHOD_OPEN = 101;
	private static final int METHOD_MODIFY = 103;
	private TableItem mEnableItem;
	private TableItem mModifyItem;
	private ImageView mEnableBtn;
	private String mPassword;
	/**
	 * 0 means protection off; any other value means on, and setEnableIcon writes it back to
	 * preferences.
	 */
	private int mIsOpen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_setting_step1);
		initData();
		getViewElemment();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result from the confirm screen. On success protection is turned on and the new password
		// is reloaded. On cancel the switch is redrawn from the current state.
		if (requestCode == 140) {
			if (resultCode == RESULT_OK) {
				mIsOpen = 1;
				setEnableIcon(mIsOpen);
				commitIsOpen(mIsOpen);
				// Reloads mPassword, so later toggles go through the password dialog instead of
				// the setup screen.
				initData();
			} else {
				setEnableIcon(mIsOpen);
			}
		} else if (requestCode == 142 && resultCode == RESULT_OK) {
			// The method comes back from DialogActivity; the default 0 matches no case, so nothing
			// changes.
			final int method = data.getIntExtra("method", 0);
			switch (method) {
			case METHOD_CLOSE:
				setEnableIcon(0);
				break;
			case METHOD_OPEN:
				setEnableIcon(1);
				break;
			case METHOD_MODIFY:
				goUpdataPwd();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void initData() {
		SharedPreferences sp = getSharedPreferences("dss_password", MODE_PRIVATE); 
		// A null password means none was ever set, and onEnableClick relies on that to send the
		// user to setup.
		mPassword = sp.getString("password", null);
		mIsOpen = sp.getInt("isOpen", 0);
	}
	
	private void getViewElemment() {
		ImageView back = (ImageView)findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_back_btn_s);
		back.setOnClickListener(this);
		TextView mTitle = (TextView)findViewById(R.id.title_center);
		mTitle.setText(R.string.local_cfg_pwd_protect);
		mEnableItem = (TableItem) findViewById(R.id.pwd_enable_layout);
		mModifyItem = (TableItem) findViewById(R.id.pwd_modify_layout);
		mEnableItem.setTitleText(R.string.local_cfg_pwd_protect);
		mModifyItem.setTitleText(R.string.remote_type_account_pwd_modify);
		mEnableItem.setContentBackgroundRes(R.drawable.table_first_item);
		mModifyItem.setContentBackgroundRes(R.drawable.table_last_item);
		mEnableItem.setIconVisibility(View.GONE);
		mModifyItem.setIconVisibility(View.GONE);
		mEnableItem.setArrowBackgroundRes(R.drawable.common_body_switch);
		// Resizes the switch image to 46 by 29 dp with a 12 dp right margin; dip2px converts dp to
		// pixels for this screen.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEnableItem.getArrow().getLayoutParams();
		params.width = UIUtility.dip2px(getApplicationContext(), 46.0f);
		params.height = UIUtility.dip2px(getApplicationContext(), 29.0f);
		params.setMargins(0, 0, UIUtility.dip2px(getApplicationContext(), 12.0f), 0);
		mEnableItem.getArrow().setLayoutParams(params);
		mEnableBtn = mEnableItem.getArrow();
		mEnableBtn.setOnClickListener(this);
		// Draws the initial state from the stored value; because setEnableIcon persists, this also
		// rewrites "isOpen".
		setEnableIcon(mIsOpen);
		mModifyItem.setOnClickListener(this);
	}
	
	private void goBack() {
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.device_arrow:
			onEnableClick();
		break;
		case R.id.title_left_image:
			goBack();
		break;
		case R.id.pwd_modify_layout:
			alertInputDialog(METHOD_MODIFY);
		default:
			break;
		}
	}
	
	private void onEnableClick() {
		// Without a stored password the user must create one first; the 140 result path then
		// switches protection on.
		if (mPassword == null) {
			goUpdataPwd();
		} else {
			// Asks to open when protection is off and to close when it is on, passing the stored
			// password to the dialog.
			alertInputDialog(mIsOpen == 0 ? METHOD_OPEN : METHOD_CLOSE);
		}
	}

	private void goUpdataPwd() {
		Intent i = new Intent();
		i.setClass(this, PasswordConfirmActivity.class);
		startActivityForResult(i, 140);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	private void commitIsOpen(int isOpen) {
		SharedPreferences sp = getSharedPreferences("dss_password", MODE_PRIVATE); 
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putInt("isOpen", isOpen);
	    editor.commit();
	}
	
	private void alertInputDialog(final int method) {
		Intent intent = new Intent();
		intent.putExtra("password", mPassword);
		intent.putExtra("type", 1);
		intent.putExtra("method", method);
		intent.setClass(this, DialogActivity.class);
		startActivityForResult(intent, 142);
	}
	
	/**
	 * The single place that keeps the field, the switch selection, the row backgrounds and the
	 * modify row visibility in step. It commits "isOpen" on every call.
	 */
	private void setEnableIcon(int isOpen) {
		mIsOpen = isOpen;
		mEnableBtn.setSelected(mIsOpen != 0);
		if (mIsOpen == 0) {
			mEnableItem.setContentBackgroundRes(R.drawable.table_single_item_n);
			mModifyItem.setVisibility(View.GONE);
		} else {
			mEnableItem.setContentBackgroundRes(R.drawable.table_first_item);
			mModifyItem.setVisibility(View.VISIBLE);
		}
		commitIsOpen(mIsOpen);
	}
}
