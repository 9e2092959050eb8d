/*
 * Shows one check box that turns the "flurryEnable" setting in the "dss_config" preferences on or
 * off. The starting state comes from SharedPreferUtility.enableFlurry and is cached in mIsOpen.
 * Each tap flips that cached value, writes it with commit and updates the box's selected state.
 * The back button and the back key both close the screen with the reverse slide animation.
 */
package com.mm.android.direct.about;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SharedPreferUtility;

public class UserExperienceActivity extends BaseActivity implements View.OnClickListener {

	private boolean mIsOpen = false;
	private ImageView mCheckBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_experience_layout);
		
		// initData must run before initCheckBox, which reads mIsOpen to set the box's initial
		// selected state.
		initData();
		initTitle();
		initCheckBox();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void exit() {
		this.finish();
		this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	private void initData() {
		mIsOpen = SharedPreferUtility.enableFlurry(this);
	}
	
	private void initTitle() {
		ImageView backBtn = (ImageView) this.findViewById(R.id.title_left_image);		
		backBtn.setBackgroundResource(R.drawable.title_btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		TextView title = (TextView) this.findViewById(R.id.title_center);		
		title.setText(R.string.user_experience);
	}
	
	private void initCheckBox() {
		mCheckBox = (ImageView) this.findViewById(R.id.user_experience_checkbox);
		mCheckBox.setOnClickListener(this);
		mCheckBox.setSelected(mIsOpen);
	}
	
	/**
	 * commit writes synchronously before the view and mIsOpen change, so the cached flag matches
	 * the value just written.
	 */
	private void setFlurryEnable(boolean isEnable) {
		SharedPreferences prefs = this.getSharedPreferences("dss_config", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("flurryEnable", isEnable);
        editor.commit();
        mCheckBox.setSelected(isEnable);
        mIsOpen = isEnable;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		switch (id) {
		case R.id.title_left_image:
			exit();
			break;
		case R.id.user_experience_checkbox:
			// Toggles from the cached flag rather than from the view; setFlurryEnable keeps the
			// two in step.
			setFlurryEnable(!mIsOpen);
			break;
		default:
			break;
		}
	}

}
