/*
 * Lets the user change the password of one stored device account. The device ID comes in through
 * the launching intent and is looked up in DeviceManager. On save, the new and confirm fields must
 * match, and then AccountModule.modifyPW sends the request. The result comes back through
 * onModifyPW: a result of 0 writes the new password to the device record and clears the fields. A
 * "disconnect" broadcast closes the screen through a dialog; if the activity is paused, the dialog
 * waits until onResume, using mState and mDisconnect, which share the mStateFlg lock.
 */
package com.mm.android.direct.gdmssphone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.account.AccountModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

/**
 * Registers itself as the AccountModule callback on every resume, so password-change results are
 * delivered to onModifyPW.
 */
public class ModifyPasswordActivity extends BaseActivity implements AccountModule.AccountCallBack {

    private DBHelper mDBHelper;
    private Broadcast mBroadcast;
    private Handler mHandler;
    private int mDeviceId;
    private Device mLocalDevice;
    private EditText mOldEdit;
    private EditText mNewEdit;
    private EditText mConfirmEdit;

    private enum ActivityState {
        Pause,
        Resume
    }

    /**
     * Read and written only inside synchronized(mStateFlg) blocks, by the lifecycle methods on one
     * side and the receiver on the other.
     */
    private ActivityState mState;
    /**
     * Set when a disconnect arrives while paused, so onResume can show the disconnect dialog
     * later.
     */
    private boolean mDisconnect;
    /**
     * A one-element array used only as the monitor that guards mState and mDisconnect.
     */
    private byte[] mStateFlg;

    public ModifyPasswordActivity() {
        this.mDisconnect = false;
        this.mStateFlg = new byte[]{0};
        this.mHandler = new Handler();
    }

    /**
     * Opens the database and resolves the device before the layout is inflated; the receiver is
     * registered last, once the views it may lead to already exist.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mDBHelper = new DBHelper();
        this.mDBHelper.open(this);
        this.startUP();
        this.setContentView(R.layout.modify_password);
        this.initUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
        this.mBroadcast = new Broadcast();
        // From API 33 on, the overload that takes a flags argument is used; older releases use the
        // two-argument form.
        if(Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(this.mBroadcast, filter, 4);
        }
        else {
            this.registerReceiver(this.mBroadcast, filter);
        }
    }

    protected void onDestroy() {
        this.clear();
        super.onDestroy();
    }

    protected void onPause() {
        byte[] lock = this.mStateFlg;
        synchronized(lock) {
            this.mState = ActivityState.Pause;
        }

        super.onPause();
    }

    /**
     * Shows a pending disconnect here instead of when it arrived, because the dialog should not be
     * raised while the activity is paused; its confirm button calls exit().
     */
    protected void onResume() {
        byte[] lock = this.mStateFlg;
        synchronized(lock) {
            this.mState = ActivityState.Resume;
            if(this.mDisconnect) {
                this.showMyDialog(R.string.dev_state_disconnected, true);
            }
        }

        AccountModule.instance().setCallback(this);
        super.onResume();
    }

    /**
     * Routes key code 4 through exit() rather than the default handling, so the receiver is
     * unregistered, the database closed and the custom back animation applied.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == 4) {
            this.exit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void startUP() {
        UIUtility.checkInit(this);
        // Falls back to -1 when the extra is missing; if the lookup then returns null,
        // modifyPassword shows the timeout dialog instead of sending a request.
        this.mDeviceId = this.getIntent().getIntExtra("deviceId", -1);
        this.getLocalDevice(this.mDeviceId);
    }

    /**
     * Can run twice, first from exit() and again from onDestroy; unRegister nulls mBroadcast, so
     * the second unregister call is skipped.
     */
    private void clear() {
        this.hindProgressDialog();
        this.mDBHelper.close();
        this.unRegister();
    }

    private void exit() {
        this.clear();
        this.finish();
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private void initUI() {
        ((TextView)this.findViewById(R.id.title_center)).setText(R.string.remote_type_account_pwd_modify);
        ImageView backImage = (ImageView)this.findViewById(R.id.title_left_image);
        backImage.setBackgroundResource(R.drawable.title_btn_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ModifyPasswordActivity.this.exit();
            }
        });
        ImageView saveImage = (ImageView)this.findViewById(R.id.title_right_image);
        saveImage.setBackgroundResource(R.drawable.title_save_btn);
        saveImage.setVisibility(0);
        saveImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ModifyPasswordActivity.this.modifyPassword();
            }
        });
        this.mOldEdit = (EditText)this.findViewById(R.id.password_old_text);
        this.mNewEdit = (EditText)this.findViewById(R.id.password_new_text);
        this.mConfirmEdit = (EditText)this.findViewById(R.id.password_confirm_text);
        // Removes the mismatch error set by modifyPassword once the user moves focus away from the
        // confirm field.
        this.mConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) {
                    ModifyPasswordActivity.this.mConfirmEdit.setError(null);
                }
            }
        });
    }

    private void getLocalDevice(int deviceId) {
        DeviceManager deviceManager = DeviceManager.instance();
        this.mLocalDevice = deviceManager.getDeviceByID(deviceId);
    }

    /**
     * Compares trimmed text, so "abc " and "abc" count as a match. The old password is only passed
     * on to modifyPW; this code does not check it.
     */
    private void modifyPassword() {
        String newPassword = this.mNewEdit.getText().toString().trim();
        String confirmPassword = this.mConfirmEdit.getText().toString().trim();
        if(!newPassword.equals(confirmPassword)) {
            this.mConfirmEdit.setError(this.getString(R.string.common_msg_pwd_modify_dif_pwd));
            this.mConfirmEdit.requestFocus();
            return;
        }

        // Clears any earlier progress dialog before deciding whether to send a new request.
        this.hindProgressDialog();
        if(this.mLocalDevice == null) {
            this.showMyDialog(R.string.common_msg_connect_timeout, true);
            return;
        }

        this.showProgressDialog(R.string.common_msg_wait, false);
        AccountModule.instance().modifyPW(this.mLocalDevice, this.mOldEdit.getText().toString().trim(), newPassword);
    }

    /**
     * Posts through runOnUiThread because it is also called from the receiver and from onModifyPW.
     * It does nothing once the activity is finishing, and exitOnConfirm makes the confirm button
     * close the screen.
     */
    private void showMyDialog(int resId, boolean exitOnConfirm) {
        final int messageId = resId;
        final boolean shouldExit = exitOnConfirm;
        this.runOnUiThread(new Runnable() {
            public void run() {
                if(ModifyPasswordActivity.this.isFinishing()) {
                    return;
                }

                try {
                    new AlertDialog.Builder(ModifyPasswordActivity.this).setTitle(R.string.common_msg_title).setMessage(messageId).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(shouldExit) {
                                ModifyPasswordActivity.this.exit();
                            }
                        }
                    }).show();
                    return;
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the clearing to the Handler built in the constructor, so it runs on that handler's
     * looper and not on the caller's thread.
     */
    private void refrashUI() {
        this.mHandler.post(new Runnable() {
            public void run() {
                ModifyPasswordActivity.this.mOldEdit.setText("");
                ModifyPasswordActivity.this.mNewEdit.setText("");
                ModifyPasswordActivity.this.mConfirmEdit.setText("");
            }
        });
    }

    private void unRegister() {
        if(this.mBroadcast != null) {
            this.unregisterReceiver(this.mBroadcast);
            this.mBroadcast = null;
        }
    }

    /**
     * Any result other than 0 shows the timeout message. On success, the new password is read from
     * the field before refrashUI's posted clearing runs. The device is updated and then fetched
     * again, so mLocalDevice matches what DeviceManager holds.
     */
    public void onModifyPW(int result) {
        this.hindProgressDialog();
        if(result == 0) {
            this.mLocalDevice.setPassWord(this.mNewEdit.getText().toString().trim());
            DeviceManager deviceManager = DeviceManager.instance();
            deviceManager.updateDevice(this.mLocalDevice);
            this.getLocalDevice(this.mDeviceId);
            this.refrashUI();
            this.showMyDialog(R.string.common_msg_pwd_modify_success, false);
            return;
        }

        this.showMyDialog(R.string.common_msg_request_timeout, false);
    }

    /**
     * Handles only the "disconnect" action, which the IntentFilter in onCreate registers.
     */
    private class Broadcast extends BroadcastReceiver {
        private Broadcast() {
            super();
        }

        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("disconnect")) {
                byte[] lock = ModifyPasswordActivity.this.mStateFlg;
                synchronized(lock) {
                    if(ModifyPasswordActivity.this.mState == ActivityState.Pause) {
                        ModifyPasswordActivity.this.mDisconnect = true;
                    }
                    else {
                        ModifyPasswordActivity.this.showMyDialog(R.string.dev_state_disconnected, true);
                    }
                }

                // Unregisters after the first disconnect, so a later broadcast cannot raise a
                // second dialog.
                ModifyPasswordActivity.this.unRegister();
            }
        }
    }

}
