/*
 * Base list screen that gives subclasses shared helpers: one reused toast, one progress dialog,
 * and soft keyboard show and hide. When SharedPreferUtility.enableFlurry allows it, onStart opens
 * a timed FlurryAgent event named "page_" plus the local class name, and onStop ends that same
 * event, so the two calls must pair on one name. Below API 14 it also starts and ends the Flurry
 * session itself. onDestroy hides the keyboard and the progress dialog so neither outlives the
 * screen.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;

public class BaseListActivity extends ListActivity {
    private static final String PAGE_PRE = "page_";
    /**
     * One dialog shared by every showProgressDialog call; hindProgressDialog sets it back to null
     * after dismissing it.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Reused so that back-to-back messages replace the text of one toast instead of queuing
     * several.
     */
    private Toast mToast = null;
    /**
     * Built lazily in onStart and reused as the event name in onStop; a subclass whose local class
     * name is Foo logs page_Foo.
     */
    private String mPageName = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
            if (null == mPageName) {
                mPageName = PAGE_PRE + this.getLocalClassName();
            }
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

    protected void showToast(final int id) {
        showToast(getString(id));
    }

    /**
     * Posts to the UI thread so callers on background threads can use it; the first call creates
     * the toast, and later calls only swap its text.
     */
    protected void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mToast) {
                    mToast = Toast.makeText(BaseListActivity.this, msg, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(msg);
                }
                mToast.show();
            }
        });
    }

    protected void showProgressDialog(final String msg, boolean iscancle) {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(iscancle);
        } else {
            // A dialog already on screen keeps its current message and cancel setting, and this
            // request is dropped.
            if (mProgressDialog.isShowing()) {
                return;
            }
            mProgressDialog.setMessage(msg);
        	mProgressDialog.setCancelable(iscancle);

        }
        mProgressDialog.show();
    }

    protected void showProgressDialog(final int id, boolean iscancle) {
        showProgressDialog(getString(id) , iscancle);
    }

    protected void hindProgressDialog() {
        // Dismisses and drops the dialog only while it is showing, so the next show builds a fresh
        // one.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected void hindSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() || getCurrentFocus() != null) {
            // Uses the content view's window token, so the hide does not depend on which view has
            // focus.
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    protected void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService (Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive() || getCurrentFocus() != null) {
        	// Forces the keyboard up for whichever view currently holds focus.
        	imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }
}
