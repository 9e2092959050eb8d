/*
 * Fragment base class with the same Flurry timing, toast, progress dialog and keyboard helpers as
 * the activity base classes, all routed through getActivity. It also holds one static back-key
 * listener slot shared by every instance: the host calls onBackKeyDown, and the last fragment to
 * register handles it. Other helpers lock screen orientation, post Handler messages with ints or a
 * Bundle, and read an image resource's decoded size.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;

public abstract class BaseFragment extends Fragment {
    private ProgressDialog mProgressDialog = null;
    private Toast mToast = null;
    /**
     * Static, so one listener serves the whole process and the most recent setOnBackKeyLister call
     * wins.
     */
    private static onKeyDownLister mKeyLister;
    /**
     * Remembers what this fragment registered, so onDestroy clears the static slot only if it
     * still holds this fragment's listener.
     */
    private onKeyDownLister mOwnKeyLister;
    private static final String PAGE_PRE = "page_";
    private String mPageName = null;

    /**
     * Return true from onBackPressed when the back press was handled.
     */
    public interface onKeyDownLister {
        public boolean onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (SharedPreferUtility.enableFlurry(getActivity())) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onStartSession(getActivity());
            }
            if (mPageName == null) {
                // The simple class name: a fragment class named Foo gives "page_Foo".
                mPageName = PAGE_PRE + this.getClass().getSimpleName();
            }
            FlurryAgent.logEvent(mPageName, true);
            LogHelper.d("flurry", mPageName + "-------start", null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (SharedPreferUtility.enableFlurry(getActivity())) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onEndSession(getActivity());
            }
            FlurryAgent.endTimedEvent(mPageName);
            LogHelper.d("flurry", mPageName + "-------stop", null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs in onDestroyView while getActivity is still available for the keyboard and window
        // lookups.
        hindSoftKeyboard();
        hindProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If fragment A registers and then B registers, destroying A leaves B's listener in place.
        if (mOwnKeyLister != null && mKeyLister == mOwnKeyLister) {
            mKeyLister = null;
        }
        mOwnKeyLister = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 设置屏幕的横屏 竖屏，禁用方向探测
     *
     * @param isLandscape
     */
    protected void setRequestedOrientation(boolean isLandscape) {
        // Landscape uses SCREEN_ORIENTATION_SENSOR, so the screen follows device rotation.
        // Requires an attached fragment, since it calls getActivity.
        if (isLandscape) {// 横屏，支持方向探测
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {// 竖屏，禁用方向探测
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void showToast(int msgId) {
        showToast(getActivity().getString(msgId));
    }

    protected void showToast(final String msg) {
        // The activity is read at call time, so the fragment must still be attached when showToast
        // is called.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(msg);
                }

                mToast.show();
            }
        });
    }

    protected void showProgressDialog(String msg, boolean isCancelAble) {
        if (mProgressDialog == null) {
            // new
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(isCancelAble);
        } else {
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
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected void hindSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.isActive() || (getActivity().getCurrentFocus() != null)) {
            imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content)
                    .getWindowToken(), 0);
        }
    }

    protected void showInputMethod() {
        InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (!imm.isActive() || (getActivity().getCurrentFocus() != null)) {
            imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * A null handler is ignored. obtainMessage takes a message from the pool and targets that
     * handler.
     */
    protected void sendMessage(Handler mHandler, int message, int paramInt1, int paramInt2) {
        if(mHandler == null){
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = message;
        msg.arg1 = paramInt1;
        msg.arg2 = paramInt2;
        mHandler.sendMessage(msg);
    }

    protected void sendMessage(Handler mHandler, int message, Bundle paramBundle) {
        if(mHandler == null){
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = message;
        // The Bundle is attached as-is and read by the receiver through getData.
        msg.setData(paramBundle);
        mHandler.sendMessage(msg);
    }

    public void setOnBackKeyLister(onKeyDownLister lister) {
        mKeyLister = lister;
        mOwnKeyLister = lister;
    }

    /**
     * Returns false when no listener is registered, so the host can fall back to its default back
     * handling.
     */
    public static boolean onBackKeyDown() {
        if (mKeyLister != null) {
           return mKeyLister.onBackPressed();
        }
        return false;
    }

    /**
     * Decodes the whole bitmap just to read its size, after decodeResource's density scaling; it
     * returns {0, 0} if decoding yields null, and a 48 by 32 result gives {48, 32}.
     */
    protected int[] getImageSize(int redId) {
        int[] ret = new int[2];
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), redId);
        if (bitmap != null) {
            ret[0] = bitmap.getWidth();
            ret[1] = bitmap.getHeight();
        }
        return ret;
    }
}
