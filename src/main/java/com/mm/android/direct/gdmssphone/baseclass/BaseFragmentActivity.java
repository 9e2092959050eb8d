/*
 * FragmentActivity counterpart of BaseActivity with the same helpers. It records a Flurry timed
 * event per page between onStart and onStop when Flurry is enabled, and it reuses one Toast and
 * one ProgressDialog. It hides the keyboard and any showing dialog in onDestroy.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ProgressDialog;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;

public class BaseFragmentActivity extends FragmentActivity
{
	/**
	 * Reused until hindProgressDialog dismisses a showing dialog and clears it.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * A single Toast whose text is replaced on each call rather than queueing new toasts.
	 */
	private Toast mToast = null;
	private static final String PAGE_PRE = "page_";
	private String mPageName = null;

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Hides the keyboard and dismisses any showing progress dialog as the activity is
		// destroyed.
		hindSoftKeyboard();
		hindProgressDialog();
		
		
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    if (SharedPreferUtility.enableFlurry(this)) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onStartSession(this);
            }
            
	        if (mPageName == null) {
	            // Named once from the local class name, so onStop ends the same event that onStart
	            // began.
	            mPageName = PAGE_PRE + getLocalClassName();
	        }

            // The timed event stays open until endTimedEvent in onStop.
            FlurryAgent.logEvent(mPageName, true);
            LogHelper.d("flurry", mPageName + "-------start", null);
	    }
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        if (SharedPreferUtility.enableFlurry(this)) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onEndSession(this);
            }
            FlurryAgent.endTimedEvent(mPageName);
            LogHelper.d("flurry", mPageName + "-------stop", null);
        }
    }
	
	protected void showToast(int msgId)
	{
		showToast(getString(msgId));
	}
	
	protected void showToast(final String msg)
	{
		// Posted to the UI thread so background threads may call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null)
				{
					mToast = Toast.makeText(BaseFragmentActivity.this, msg,
												Toast.LENGTH_SHORT);
				}
				else
				{
					mToast.setText(msg);
				}

				mToast.show();
			}
		});

	}
	
	protected void showProgressDialog(String msg, boolean isCancelAble)
	{
		if (mProgressDialog == null)
		{
			//为空，创建Dialog
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(msg);
			mProgressDialog.setCancelable(isCancelAble);
		}
		else 
		{
			//判断是否正在显示
			if (mProgressDialog.isShowing() == true)
			{
				// While the dialog is visible, a repeated call changes neither its message nor its
				// cancelability.
				return;
			}
			
			mProgressDialog.setMessage(msg);
			mProgressDialog.setCancelable(isCancelAble);
		}
		
		mProgressDialog.show();
	}
	
	protected void showProgressDialog(int msgId, boolean isCancelAble)
	{
		showProgressDialog(getString(msgId), isCancelAble);
	}
	
	protected void hindProgressDialog()
	{
		// Only a showing dialog is dismissed and dropped; a hidden one is kept for reuse.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
		    mProgressDialog.dismiss();
		    mProgressDialog = null;
		}
	}
	
	protected void hindSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Uses the content view's window token, so it works even when no view holds focus.
		if (imm.isActive() || (getCurrentFocus() != null))
		{
			imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
		}
	}
	
	protected void showInputMethod()
	{
		InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED targets the currently focused view.
		if (!imm.isActive() || (getCurrentFocus() != null))
		{
			imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		}
	}
	
	
}
