/*
 * Handles cloud-disk sign-in. The user picks a disk type from the cloud_disk_type array, enters an
 * account and password, and may ask for the password to be remembered. initData must run before
 * initUI, because initUI reads mPopupWindowItems and mCurrentTypeIndex, which initData fills from
 * preferences. login checks the fields, saves the preferences, then calls
 * CloudClient.CloudClientLogin on a worker thread. mHandler closes the progress dialog and, on
 * success, opens CloudDiskDeviceActivity with the chosen type.
 */
package com.mm.android.clouddisk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class CloudDiskLoginActivity extends BaseActivity {

    private View backLeft;
    private TextView cloudDiskEditText;
    private EditText cloudAccountNumber;
    private EditText cloudAccountPassword;
    private TextView rememberPsdCheckBox;
    private View cloudDiskLogin;
    /**
     * Mirrors the selected state of the remember checkbox; setRemember updates both together.
     */
    private boolean isRememberPsd;

    private PreferencesHelper mPreferences;
    private DialogHelper mDialogHelper;
    private Thread mThread;
    /**
     * Index into mPopupWindowItems of the shown disk type, and the preselected row in the type
     * dialog.
     */
    private int mCurrentTypeIndex = 0;
    /**
     * Static, and reassigned from resources each time an instance runs initData.
     */
    public static String[] mPopupWindowItems;
    private static final int LOGIN_FAILED = 0;
    private static final int LOGIN_SUCCESS = 1;

    private Handler mHandler = new Handler(
    ) {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before the switch, so it closes on both outcomes.
            mDialogHelper.dismissProgressDialog();
            switch (msg.what) {
                case LOGIN_FAILED:
                    mDialogHelper.showToast(CloudDiskLoginActivity.this,R.string.cloud_disk_login_fail);
                    break;
                case LOGIN_SUCCESS: {
                    //登陆
                    //跳转
                    Intent mIntent = new Intent();
                    // The chosen type label, trimmed, is passed to the device screen as "type".
                    mIntent.putExtra("type", cloudDiskEditText.getText().toString().trim());
                    mIntent.setClass(getApplicationContext(), CloudDiskDeviceActivity.class);
                    startActivity(mIntent);
                }
                break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_disk_login);
        // The order matters: initUI uses the type array and index prepared here.
        initData();
        initUI();
    }

    private void initData() {
        mDialogHelper = DialogHelper.instance();
        mPreferences = new PreferencesHelper(this);
        // The array comes from the same resource the choice dialog uses, so dialog positions match
        // these indexes.
        mPopupWindowItems = getResources().getStringArray(R.array.cloud_disk_type);
        getCurrentCloudTypeIndex();
    }

    /**
     * Finds the saved type in the array. With items ["A","B","C"] and "B" saved, the index becomes
     * 1. If no item matches, the index stays 0; if the same text appears twice, the last match
     * wins.
     */
    private void getCurrentCloudTypeIndex() {
        String cloudDiskType = mPreferences.getCloudType();
        if (cloudDiskType == null) {
            mCurrentTypeIndex = 0;
            return;
        }
        for (int i = 0; i < mPopupWindowItems.length; i++) {
            if (cloudDiskType.equals(mPopupWindowItems[i])) {
                mCurrentTypeIndex = i;
            }
        }
    }

    private void initUI() {
        backLeft = findViewById(R.id.title_back);
        backLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cloudDiskEditText = (TextView) findViewById(R.id.cloud_disk_type_text);
        cloudDiskEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCloudDiskType();
            }
        });
        cloudAccountNumber = (EditText) findViewById(R.id.cloud_disk_account_number);
        cloudAccountPassword = (EditText) findViewById(R.id.cloud_disk_password);

        cloudDiskEditText.setText(mPopupWindowItems[mCurrentTypeIndex]);
        cloudAccountNumber.setText(mPreferences.getAccount());
        cloudDiskLogin = findViewById(R.id.cloud_disk_login);

        cloudDiskLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });

        rememberPsdCheckBox = (TextView) findViewById(R.id.cloud_disk_is_autologin);
        rememberPsdCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles against the view's current selected state, not against isRememberPsd.
                setRemember(!v.isSelected(), rememberPsdCheckBox);
            }
        });

        isRememberPsd = mPreferences.isRemembern();
        setRemember(isRememberPsd, rememberPsdCheckBox);
        // The saved password is filled in only when remember was on.
        if (isRememberPsd) {
            cloudAccountPassword.setText(mPreferences.getPassWord());
        }
    }

    private void login() {
        if (validate()) {
            // Preferences are written before the network call, so the type and account are saved
            // even if login then fails.
            rememberPsd(isRememberPsd);
            mDialogHelper.showProgressDialog(this, false);
            mThread = new Thread() {
                public void run() {
                    // The three values are sent as typed, untrimmed, while validate and
                    // rememberPsd work with trimmed text.
                    String info = CloudClient.CloudClientLogin(cloudDiskEditText.getText().toString(), cloudAccountNumber.getText().toString(), cloudAccountPassword.getText().toString());
                    // An empty result, or the exact text "null" followed by a newline, counts as a
                    // failed login.
                    if (TextUtils.isEmpty(info) ||"null\n".equals(info)) {
                        mHandler.sendEmptyMessage(LOGIN_FAILED);
                    } else {
                        mHandler.sendEmptyMessage(LOGIN_SUCCESS);
                    }
                }
            };
            mThread.start();
        }
    }

    private void setRemember(boolean isCheck, TextView rememberPsdCheckBox) {
        if (isCheck) {
            rememberPsdCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cameralist_body_check_h, 0, 0, 0);
            rememberPsdCheckBox.setSelected(true);
        } else {
            rememberPsdCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cameralist_body_check_n, 0, 0, 0);
            rememberPsdCheckBox.setSelected(false);
        }
        // This keeps the field in step with the checkbox, so rememberPsd and the UI agree.
        isRememberPsd = isCheck;
    }

    private void rememberPsd(boolean isRemember) {
        mPreferences.setCloudType(cloudDiskEditText.getText().toString().trim());
        mPreferences.setAccount(cloudAccountNumber.getText().toString().trim());
        mPreferences.setRemember(rememberPsdCheckBox.isSelected());
        // With remember off, an empty password is stored, which replaces any saved one.
        if (isRemember) {
            mPreferences.setPassowrd(cloudAccountPassword.getText().toString().trim());
        } else {
            mPreferences.setPassowrd("");
        }
    }

    private boolean validate() {
        String accountNum = cloudAccountNumber.getText().toString().trim();
        // Trimming first means an account made only of spaces is rejected.
        if (accountNum.length() == 0) {
            mDialogHelper.showToast(this, R.string.cloud_disk_account_null);
            return false;
        }
        String psd = cloudAccountPassword.getText().toString().trim();
        // After trim, a password made only of spaces counts as empty.
        if (psd == null || psd.length() == 0) {
            mDialogHelper.showToast(this, R.string.cloud_disk_password_null);
            return false;
        }

        return true;
    }

    private void getCloudDiskType() {
        // The dialog opens with the current index preselected. A tap updates the index and label
        // and closes it at once, with no confirm button.
        new AlertDialog.Builder(this).setSingleChoiceItems(R.array.cloud_disk_type,
                mCurrentTypeIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCurrentTypeIndex = which;
                        cloudDiskEditText.setText(mPopupWindowItems[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }


}
