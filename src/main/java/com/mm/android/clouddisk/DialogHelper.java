/*
 * Keeps one shared progress dialog and one reused toast for the app's activities. Callers get the
 * instance, show the dialog before background work and dismiss it when that work ends. Each show
 * replaces the stored dialog, so only the latest one can be dismissed.
 */
package com.mm.android.clouddisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.boshi.R;

public class DialogHelper {

	private AlertDialog mProgressDialog;
	private Toast mToast = null;
	private static DialogHelper mInstance = null;
	private long mCurrentTime;
	
	protected DialogHelper(){}
	public static synchronized DialogHelper instance(){
		if(mInstance == null){
			mInstance = new DialogHelper();
		}
		return mInstance;
	}
	
	/**
	 * Returns false without showing when the activity is finishing, when a dialog is already up
	 * (that dialog is dismissed instead), or when less than 500 ms have passed since the last
	 * show, so two quick calls show one dialog.
	 */
	public boolean showProgressDialog(Activity activity, boolean cancelable) {
		if (activity.isFinishing()) {
			return false;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			dismissProgressDialog();
			return false;
		}
		if ((System.currentTimeMillis() - mCurrentTime) < 500) {
			return false;
		}
		if (activity.isFinishing()) {
			return false;
		}

		mProgressDialog = new AlertDialog.Builder(activity).setCancelable(cancelable).create();
		mProgressDialog.show();
		mProgressDialog.setContentView(R.layout.progress_dialog);
		mCurrentTime = System.currentTimeMillis();
		return true;
	}

	/**
	 * Same checks as the other overload, plus the string resource strId shown in the layout's text
	 * view, which is made visible.
	 */
	public boolean showProgressDialog(Activity activity, boolean cancelable,
			int strId) {
		if (activity.isFinishing()) {
			return false;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			dismissProgressDialog();
			return false;
		}
		if ((System.currentTimeMillis() - mCurrentTime) < 500) {
			return false;
		}
		if (activity.isFinishing()) {
			return false;
		}
		mProgressDialog = new AlertDialog.Builder(activity).setCancelable(cancelable)
				.create();
		mProgressDialog.show();
		View customProgressDialogView = View.inflate(activity,
				R.layout.progress_dialog, null);
		TextView progressDialogText = (TextView) customProgressDialogView
				.findViewById(R.id.progress_text);
		progressDialogText.setVisibility(View.VISIBLE);
		progressDialogText.setText(strId);
		mProgressDialog.setContentView(customProgressDialogView);
		mCurrentTime = System.currentTimeMillis();
		return true;
	}

	public void dismissProgressDialog() {
		try {
			// The field is cleared only when the dialog was showing; a dialog that is not showing
			// stays stored.
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(final Activity activity, final int resId) {
		activity.runOnUiThread(new Runnable() {

			public void run() {
				if (activity.isFinishing()) {
					return;
				}

				// The first call creates the toast with its activity; later calls reuse it and
				// only change the text, so a new message replaces one that is still shown.
				if (mToast == null) {
					mToast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
				}
				mToast.setText(resId);
				mToast.show();
			}
		});
	}
	
	public void showToast(final Activity activity, final String Msg){
		
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				if(activity.isFinishing()){
					return;
				}
				
				if(mToast == null){
					mToast = Toast.makeText(activity, Msg, Toast.LENGTH_SHORT);
				}
				
				mToast.setText(Msg);
				mToast.show();
			}
		});
	}
}
