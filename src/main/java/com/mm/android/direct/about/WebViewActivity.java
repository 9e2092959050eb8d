/*
 * Displays the page whose URL arrives in the "URL" intent extra, under a title taken from the
 * "title_center" resource id extra, the same keys HelpListActivity sends. Leaving by the back
 * button or the back key sets RESULT_OK and finishes with the reverse slide animation.
 */
package com.mm.android.direct.about;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.Configure;

public class WebViewActivity extends BaseActivity{

	private WebView mWebview = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mywebview);
		// Configure.init must run before screenDensity is read for the initial scale below.
		Configure.init(this);
		
		ImageView leftImg = (ImageView) this.findViewById(R.id.title_left_image);		
        leftImg.setBackgroundResource(R.drawable.title_btn_back);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK, null);
				//关闭Activity
				finish();
				WebViewActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			}
		});
		int titleID = this.getIntent().getIntExtra("title_center", 0);
		TextView titleText = (TextView) this.findViewById(R.id.title_center);		
		titleText.setText(titleID);
		
		mWebview = (WebView)findViewById(R.id.myWebView);
		// The initial scale is a percentage: at a screen density of 2.0 this gives 190.
		mWebview.setInitialScale((int) (95.0f * Configure.screenDensity));
		
		WebSettings settings = mWebview.getSettings();

		settings.setBuiltInZoomControls(false);   
        settings.setJavaScriptEnabled(true);   
        settings.setAllowFileAccess(true);    
        String url = this.getIntent().getStringExtra("URL");
        Log.i("web", url);
        //加载网页
    	mWebview.loadUrl(url);
	}

	@Override
	protected void onDestroy() {

		// The WebView is hidden and destroyed before the superclass teardown and must not be used
		// after destroy.
		mWebview.setVisibility(View.GONE);
		mWebview.destroy();
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//结束本Activity，将结果回传
			setResult(Activity.RESULT_OK, null);
			//关闭Activity
			finish();
			this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
