/*
 * Onboarding pager of four inflated pages whose background images and buttons depend on the
 * default locale's country code: "CN" gets one image set, and every other country gets the English
 * set. Each skip button and the final start button share one click handler. The boolean intent
 * extra decides how the screen exits. When it is true, the screen simply closes. When it is false,
 * the handler records in the "start_guide" preferences that the guide was seen, then opens
 * MainActivity and finishes. With the flag false, the back key is swallowed, so only the buttons
 * leave the guide.
 */
package com.mm.android.direct.guide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.pageTips.PageTips;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GuideActivity extends BaseActivity implements OnPageChangeListener{

	private ViewPager viewPager;

	private ViewPagerAdapter vpAdapter;

	private List<View> views;
	
	/**
	 * True lets both the buttons and the back key close the screen without writing preferences;
	 * false forces the first-run path.
	 */
	private boolean isCanCancle;
	
	/**
	 * Dot indicator that counts pages from 1.
	 */
	private PageTips pageTips;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		initData();
		initViews();
	}
    private void initData() {
        // A missing extra yields false, which selects the first-run path.
        isCanCancle = getIntent().getBooleanExtra("isCanCanle", false);
    }
	
	private void initViews(){

		LayoutInflater inflater = LayoutInflater.from(this);

		views = new ArrayList<View>(); 

		View viewOne = inflater.inflate(R.layout.guide_new_one, null);
		View viewTwo = inflater.inflate(R.layout.guide_new_two, null);
		View viewThree = inflater.inflate(R.layout.guide_new_three, null);
		View viewFour = inflater.inflate(R.layout.guide_new_four, null);
		views.add(viewOne);
		views.add(viewTwo);
		views.add(viewThree);
		views.add(viewFour);
		
		// This reads the country code, not the language, so the region setting alone picks the
		// image set.
		Locale locale=Locale.getDefault();
		String language = locale.getCountry();
		if (language.equals("CN")) {
		    viewOne.findViewById(R.id.guide_one).setBackgroundResource(R.drawable.splashscreen01);
			viewOne.findViewById(R.id.guide_skip).setBackgroundResource(R.drawable.splashscreen_body_skip_n);
			viewTwo.findViewById(R.id.guide_two).setBackgroundResource(R.drawable.splashscreen02);
			viewTwo.findViewById(R.id.guide_skip).setBackgroundResource(R.drawable.splashscreen_body_skip_n);
			viewThree.findViewById(R.id.guide_three).setBackgroundResource(R.drawable.splashscreen03);
			viewThree.findViewById(R.id.guide_skip).setBackgroundResource(R.drawable.splashscreen_body_skip_n);
			viewFour.findViewById(R.id.guide_four).setBackgroundResource(R.drawable.splashscreen04);
			viewFour.findViewById(R.id.start_enjoy).setBackgroundResource(R.drawable.splashscreen_body_btn_n);
		}else{
		    viewOne.findViewById(R.id.guide_one).setBackgroundResource(R.drawable.splashscreen_english01);
			viewOne.findViewById(R.id.guide_skip).setBackgroundResource(R.drawable.splashscreen_body_skip_english_n);
			viewTwo.findViewById(R.id.guide_two).setBackgroundResource(R.drawable.splashscreen_english_02);
			viewTwo.findViewById(R.id.guide_skip).setBackgroundResource(R.drawable.splashscreen_body_skip_english_n);
			viewThree.findViewById(R.id.guide_three).setBackgroundResource(R.drawable.splashscreen_english_03);
			viewThree.findViewById(R.id.guide_skip).setBackgroundResource(R.drawable.splashscreen_body_skip_english_n);
			viewFour.findViewById(R.id.guide_four).setBackgroundResource(R.drawable.splashscreen_english_04);
			viewFour.findViewById(R.id.start_enjoy).setBackgroundResource(R.drawable.splashscreen_body_btn_english_n);
		}
		
		// Every button gets its own instance of the same listener, so each one ends the guide the
		// same way.
		viewOne.findViewById(R.id.guide_skip).setOnClickListener(new goHomeListener());
		viewTwo.findViewById(R.id.guide_skip).setOnClickListener(new goHomeListener());
		viewThree.findViewById(R.id.guide_skip).setOnClickListener(new goHomeListener());
		viewFour.findViewById(R.id.start_enjoy).setOnClickListener(new goHomeListener());

		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);

		vpAdapter = new ViewPagerAdapter(views, this);

		viewPager.setAdapter(vpAdapter);

		// Page changes call onPageSelected, which keeps the indicator in step with the pager.
		viewPager.setOnPageChangeListener(this);
		
		pageTips = (PageTips)findViewById(R.id.guide_pageTips);
		pageTips.setBackGroud(Color.WHITE);
		// The indicator starts on tip 1 of views.size(), that is 1 of 4.
		pageTips.setCurrentTip(views.size(), 1, true);
	}
	
	private void goHome(){
		Intent intent = new Intent(GuideActivity.this,
				MainActivity.class);
		startActivity(intent);
		// The transition override is applied right after startActivity so it covers this switch.
		overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
		GuideActivity.this.finish();
	}
	
	private void goBack(){
		// Closes with the reverse slide animations, with no new activity started.
		GuideActivity.this.finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}
	
	private class goHomeListener implements OnClickListener{

		@Override
		public void onClick(View v) {
		    if(isCanCancle){
		        goBack();
		    }else{
    			// Writes the seen flag before navigating away.
    			setGuided();
    			goHome();
		    }
		}	
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Pager positions are 0-based and the indicator is 1-based, so position 3 shows tip 4 of
		// 4.
		pageTips.setCurrentTip(views.size(), arg0+1, true);
	}
	
	private void setGuided() {
		SharedPreferences preferences = getSharedPreferences("start_guide",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", false);
		// commit writes synchronously, so the flag is stored before MainActivity is started.
		editor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        if(!isCanCancle){
	            // Consuming back here keeps the first-run guide from being dismissed without a
	            // button.
	            return true;
	        }
	        // goBack has already finished the activity, and the key event still passes on to the
	        // superclass.
	        goBack();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
}
