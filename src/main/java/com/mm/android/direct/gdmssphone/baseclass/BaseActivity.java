/*
 * Base activity that adds Flurry page timing, one reusable toast, one reusable progress dialog and
 * soft-keyboard helpers. When Flurry is enabled, onStart opens a timed event named "page_" plus
 * the local class name, and onStop ends it. onDestroy hides the keyboard and any showing progress
 * dialog.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;

public class BaseActivity extends Activity {
    /**
     * One dialog per activity; it is cleared to null only when hindProgressDialog dismisses a
     * showing one.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * A single reused Toast, so rapid calls replace its text instead of queueing several toasts.
     */
    private Toast mToast = null;
    private static final String PAGE_PRE = "page_";
    /**
     * Built on the first onStart with Flurry enabled and reused afterwards, so start and stop use
     * the same event name.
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
            // Below API level 14 a Flurry session is started per activity here; on later levels
            // this class opens no session.
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onStartSession(this);
            }
            if (mPageName == null) {
                mPageName = PAGE_PRE + getLocalClassName();
            }
            // The true flag makes this a timed event, closed by endTimedEvent in onStop under the
            // same name.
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

    protected void showToast(int msgId) {
        showToast(getString(msgId));
    }

    protected void showToast(final String msg) {
        // Posting to the UI thread lets worker threads call showToast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(msg);
                }

                mToast.show();
            }
        });
    }

    /**
     * If a dialog is already showing, this returns without changing its message or cancelability;
     * a second call while visible keeps the first text.
     */
    protected void showProgressDialog(String msg, boolean isCancelAble) {
        if (mProgressDialog == null) {
            // new create
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(isCancelAble);
        } else {
            // already showing: leave it as it is
            if (mProgressDialog.isShowing()) {
                return;
            }

            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(isCancelAble);
        }

        mProgressDialog.show();
    }

    protected void showProgressDialog(int msgId, boolean isCancelAble) {
        showProgressDialog(getString(msgId), isCancelAble);
    }

    protected void hindProgressDialog() {
        // A dialog that exists but is not showing keeps its reference, and the next show reuses
        // it.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected void hindSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Hides using the content view's window token when the input method is active or any view
        // holds focus.
        if (imm.isActive() || (getCurrentFocus() != null)) {
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    protected void showInputMethod() {
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard for the focused view when the input method is inactive or a view has
        // focus.
        if (!imm.isActive() || (getCurrentFocus() != null)) {
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

}
