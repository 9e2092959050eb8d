/*
 * Second step of setting the protection password: the user types a new password twice. When both
 * match, the text is saved under "password" in the "dss_password" preferences and the activity
 * returns RESULT_OK. The back key and the title back button return RESULT_CANCELED without writing
 * anything. PasswordSettingActivity starts this screen with request code 140 and switches
 * protection on only after RESULT_OK.
 */
package com.mm.android.direct.localsetting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class PasswordConfirmActivity extends BaseActivity implements View.OnClickListener {

	private Button mConfirmBtn;
	private EditText mNewPwdEditText;
	private EditText mConfirmEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_setting_step2);
		getViewElement();
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Connects the title back button and the confirm button to onClick, which routes them by view
	 * id.
	 */
	private void getViewElement() {
		ImageView back = (ImageView)findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_back_btn_s);
		back.setOnClickListener(this);
		TextView mTitle = (TextView)findViewById(R.id.title_center);
		mTitle.setText(R.string.local_cfg_pwd_protect);
		mConfirmBtn = (Button)findViewById(R.id.password_confirm);
		mNewPwdEditText = (EditText) findViewById(R.id.new_password_edit);
		mConfirmEditText = (EditText) findViewById(R.id.password_confirm_edit);
		mConfirmBtn.setOnClickListener(this);
	}
	
	private void updatePwd() {
		// Compares the two fields as exact strings, so two empty fields count as equal and get
		// stored.
		if (!mNewPwdEditText.getText().toString().equals(mConfirmEditText.getText().toString())) {
			mConfirmEditText.requestFocus();
			// A mismatch shows an error on the confirm field and keeps the screen open with
			// nothing written.
			mConfirmEditText.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
			return;
		}
		SharedPreferences sp = getSharedPreferences("dss_password", MODE_PRIVATE); 
	    SharedPreferences.Editor editor = sp.edit();
		editor.putString("password", mConfirmEditText.getText().toString());
		editor.commit();
		// RESULT_OK tells the caller that a password now exists in preferences.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	/**
	 * Returns RESULT_CANCELED, which makes the caller redraw its switch without turning protection
	 * on.
	 */
	private void goBack() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.password_confirm:
			updatePwd();
			break;
		case R.id.title_left_image:
			goBack();
		default:
			break;
		}
	}
}
