/*
 * Lets the user change a device's login password. Three fields hold the old, new and confirm
 * values, and the save button validates them before calling AccountModule.modifyPW for the device
 * given by the "deviceId" intent extra. The activity registers itself as the AccountModule
 * callback in onResume, so onModifyPW receives the outcome. On success it stores the new password
 * in the device database, clears the fields and logs the device out. A progress dialog is shown
 * while the request runs and hidden on the result, on back press and on destroy.
 */
package com.mm.android.direct.remoteconfig.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.account.AccountModule;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.io.UnsupportedEncodingException;

public class ModifyPasswordActivity extends BaseActivity implements AccountModule.AccountCallBack {

    private EditText mOldEdit;
    
    private EditText mNewEdit;
    
    private EditText mConfirmEdit;
    
    private Device mLocalDevice;
    
    private Handler mHandler = new Handler();
    
    private int mDeviceId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the "deviceId" extra (-1 if absent) and looks the device up. A failed lookup
        // leaves mLocalDevice null, which modifyPassword reports as a connection timeout.
        startUP();
        setContentView(R.layout.modify_password);
        initUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
    }
    
    @Override
    protected void onDestroy() {
    	clear();
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        // Registering here rather than in onCreate reattaches this activity as the callback each
        // time it returns to the foreground.
        AccountModule.instance().setCallback(this);
        super.onResume();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key goes through exit, so the progress dialog is hidden and the reverse slide
    	// animation plays. Returning true stops the default back handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		exit();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    private void startUP(){
    	UIUtility.checkInit(this);
    	mDeviceId = getIntent().getIntExtra("deviceId", -1);
        getLocalDevice(mDeviceId);
    }
    
    private void clear(){
    	hindProgressDialog();
    }
    
    private void exit(){
    	clear();
        finish();
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
    
    private void initUI(){
        TextView titleCenter = (TextView) findViewById(R.id.title_center);
        titleCenter.setText(R.string.remote_type_account_pwd_modify);
        ImageView backImage = (ImageView) findViewById(R.id.title_left_image);
        backImage.setBackgroundResource(R.drawable.title_btn_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ImageView saveImage = (ImageView) findViewById(R.id.title_right_image);
        saveImage.setBackgroundResource(R.drawable.title_save_btn);
        saveImage.setVisibility(View.VISIBLE);
        saveImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });
        
        mOldEdit = (EditText) findViewById(R.id.password_old_text);
        mNewEdit = (EditText) findViewById(R.id.password_new_text);
        mConfirmEdit = (EditText) findViewById(R.id.password_confirm_text);
        mConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the confirm field clears its error, such as the mismatch error set by
				// modifyPassword.
				if (!hasFocus) {
					mConfirmEdit.setError(null);
				}
			}
		});
    }
    
    private void getLocalDevice(int pId){
        mLocalDevice = DeviceManager.instance().getDeviceByID(pId);
    }
    
    private void modifyPassword(){
    	String msg = getString(R.string.dev_msg_password_invalid);
        // Every "32" in the localized invalid-password text becomes "16", so the message matches
        // the 16-byte limit that checkPasswordLen enforces.
        msg = msg.replace("32", "16");
        String str1 = mNewEdit.getText().toString().trim();
        String str2 = mConfirmEdit.getText().toString().trim();
        // Checks run in this order: old, new, confirm, then equality. The first failure marks that
        // field and stops, so only one error shows. Example: a 17-byte new password fails before
        // the mismatch check is reached.
        if (!checkPasswordLen(mOldEdit.getText().toString().trim())) {
        	mOldEdit.setError(msg);
        	mOldEdit.requestFocus();
        	return;
        }
        if (!checkPasswordLen(mNewEdit.getText().toString().trim())) {
        	mNewEdit.setError(msg);
        	mNewEdit.requestFocus();
        	return;
        }
        if (!checkPasswordLen(mConfirmEdit.getText().toString().trim())) {
        	mConfirmEdit.setError(msg);
        	mConfirmEdit.requestFocus();
        	return;
        }
        // The comparison uses trimmed text, so " abc" and "abc " count as equal.
        if (!str1.equals(str2)) {
            mConfirmEdit.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
        	mConfirmEdit.requestFocus();
        	return;
        }
        hindProgressDialog();
        // A null device means the startup lookup failed. Confirming the dialog closes the
        // activity.
        if (mLocalDevice == null) {
            showMyDialog(R.string.common_msg_connect_timeout, true);
            return;
        }
        showProgressDialog(R.string.common_msg_wait,false);
        // The old password is read and trimmed again here, and the outcome arrives later in
        // onModifyPW.
        AccountModule.instance().modifyPW(mLocalDevice, mOldEdit.getText().toString().trim(), str1);
    }
    
    /**
     * The limit counts UTF-8 bytes, not characters. Sixteen ASCII letters pass, but six three-byte
     * characters (18 bytes) fail. An empty string passes, and an encoding error counts as invalid.
     */
    private boolean checkPasswordLen(String pwd){
        try {
			int i = pwd.getBytes("utf-8").length;
			if (i > 16)
	            return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
    	return true;
    }
    
    /**
     * Runs on the UI thread so it can be called from callbacks, and it does nothing once the
     * activity is finishing. When bool is true, confirming the dialog also exits. Exceptions
     * thrown while showing the dialog are caught and printed.
     */
    private void showMyDialog(final int id,final boolean bool){
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
            	if (isFinishing())
            		return;
                try {
					new AlertDialog.Builder(ModifyPasswordActivity.this).setTitle(R.string.common_msg_title).setMessage(id).setCancelable(false).setPositiveButton(R.string.common_confirm
							, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if(bool)
										exit();
								}
							}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
            }
        });
    }
    
    /**
     * Clears the fields through mHandler, which was created when the activity was constructed, so
     * the work runs on that thread's queue.
     */
    private void refrashUI(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mOldEdit.setText("");
                mNewEdit.setText("");
                mConfirmEdit.setText("");
            }
        });
    }

	@Override
	public void onModifyPW(int result) {
		hindProgressDialog();
		if (result == 0){
			// The new-password field still holds the value that was sent, because refrashUI clears
			// it only afterwards. The device is reloaded by id before logOut uses its id.
			mLocalDevice.setPassWord(mNewEdit.getText().toString().trim());
			DeviceManager.instance().updateDevice(mLocalDevice);
			getLocalDevice(mDeviceId);
			refrashUI();
			LoginModule.instance().logOut(mLocalDevice.getId());
			showToast(R.string.common_msg_pwd_modify_success);
		}else{
			// A nonzero result is turned into a message by ErrorHelper and shown as a toast.
			showToast(ErrorHelper.getError(result, this));
		}

	}
}
