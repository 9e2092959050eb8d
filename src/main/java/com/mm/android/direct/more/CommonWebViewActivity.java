/*
 * Shows one web page in an embedded WebView under a title bar. The page address and a title string
 * resource come from the launching Intent. onCreate reads those extras, wires the title bar,
 * WebView and error panel, and then loads the address, while a progress bar follows the load. A
 * load error from the WebView client is posted through the Handler, which hides the WebView and
 * shows the error text in its place. Back, from either the key or the title-bar image, first steps
 * back through the WebView history and closes the activity only when no history is left.
 */
package com.mm.android.direct.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class CommonWebViewActivity extends BaseActivity implements View.OnClickListener{
    private WebView     mWebview;
    private View        mErrorView;
    private TextView    mErrorTextView;
    private static final int ERROR = 101;
    private String mURL;
    private String mTitle;
    private ProgressBar mProgressBar;
    /**
     * The Handler is created with the activity, so error messages are handled on the UI thread;
     * only ERROR messages are acted on, and each carries the description string as obj.
     */
    private Handler mHandler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what == ERROR){
    			mWebview.setVisibility(View.GONE);
    			mErrorView.setVisibility(View.VISIBLE);
    			mErrorTextView.setText((String)msg.obj);
    		}
		}
    };
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywebview);
        
        // initData must run first, because getViewElement uses mTitle for the title bar and mURL
        // for loadUrl.
        initData();
        getViewElement();
    }
    
    @Override
    protected void onDestroy() {
        // The WebView is stopped and destroyed before the activity goes, so no further loading or
        // client callbacks run against it.
        mWebview.stopLoading();
        mWebview.setVisibility(View.GONE);
        mWebview.destroy();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here by returning true, so the default finish cannot skip the WebView
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void goBack(){
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        }else{
            // The caller that started this for a result gets RESULT_OK with no data.
            setResult(RESULT_OK, null);
            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
        }
    }

    
    private void initData(){
        mURL = getIntent().getStringExtra("URL");
        // The extra must be a string resource id, because getString resolves it; when it is
        // missing, the title falls back to fun_more.
        mTitle = getString(getIntent().getIntExtra("title_center", R.string.fun_more));
    }
    
    private void getViewElement(){
    	initTitle();
    	initWebView();
    	initErrorView();
    	
    	mWebview.loadUrl(mURL);
    }
    
    private void initTitle(){
    
    	ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
    	leftImage.setBackgroundResource(R.drawable.title_btn_back);
    	leftImage.setVisibility(View.VISIBLE);
    	leftImage.setOnClickListener(this);
    	
    	TextView title = (TextView) findViewById(R.id.title_center);
    	title.setText(mTitle);
    }
    
    private void initWebView(){
    	mWebview = (WebView) findViewById(R.id.myWebView);
    	WebSettings webSettings = mWebview.getSettings();
    	// Zoom controls are off, file access lets file: URLs load, and JavaScript lets pages run
    	// scripts.
    	webSettings.setBuiltInZoomControls(false);
    	webSettings.setAllowFileAccess(true);
    	webSettings.setJavaScriptEnabled(true);
    	mWebview.setWebChromeClient(new MyWebChromeClient());
    	mWebview.setWebViewClient(new MyWebViewClient());
    	mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
    }
    
    private void initErrorView(){
    	mErrorView = findViewById(R.id.error_view);
    	mErrorTextView = (TextView) findViewById(R.id.error_text);
    }
    
    @Override
    public void onClick(View view) {
    	switch (view.getId()) {
    	case R.id.title_left_image:
    		goBack();
    		break;
    
    	default:
    		break;
    	}
    }
    
    class MyWebViewClient extends WebViewClient {
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stops the failed load and hands the description to the Handler, which swaps the
            // WebView for the error view.
            view.stopLoading();
            Message msg = mHandler.obtainMessage(ERROR);
            msg.obj = description;
            mHandler.sendMessage(msg);
            
        }

        // Links followed inside the page are handed to an external viewer
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            String uri = url;
            intent.setData(Uri.parse(uri));
            startActivity(intent);
            // Returning true tells the WebView not to load the link itself.
            return true;
        }

    }
    
    class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is shown on each progress update and hidden once progress reaches 100; for
			// example, 40 shows the bar at 40 and 100 hides it.
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(newProgress);
			if (newProgress >= 100) {
				mProgressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
