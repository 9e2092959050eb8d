/*
 * Lets the user sign in to a DDNS or P2P account, picking the account type, and imports the
 * devices registered to that account into the local device database. The name, password and type
 * are kept in the "dss_config" shared preferences; they are read at start and written before each
 * login. loginDDNS starts a background thread that asks LoginModule for the account's device list,
 * inserts new devices through DeviceManager, and posts a status to mHandler. mHandler records the
 * login state, shows a message and finishes the activity on success. A second layout for an
 * account that is already logged in offers logout and password change; it is shown when the
 * launching intent carries "accountManger" set to true.
 */
package com.mm.android.direct.devicemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class DDNSManagerActivity extends BaseActivity {

    private TextView ddnsServerText;
    private TableRow ddnsServerRow;
    private View mLoginLayout; // Login layout
    private View mManagerLayout; // Device management layout
    private EditText mUserName;
    private EditText mPassword;
    private Button mFindBtn;
    private Button mRegisterBtn;
    private CheckBox mAutoBox;
    private Button mLoginBtn;

    private ImageView mLeftImage;
    private ProgressDialog mProgressDialog;
    /**
     * Background thread that fetches the device list. waitThreadJoin blocks on it before a new one
     * starts, and exit interrupts it if it is still running.
     */
    private Thread mRefreshThread;
    private String mDDNSName;
    private String mDDNSPassword;
    /**
     * Account type code: 0, 1 and 2 match the entries of types in order. loginDDNS may change it
     * to 4, which the UI shows as entry 0.
     */
    private int mDDNSDeviceType;

    /**
     * Filled by LoginModule on the refresh thread and cleared at the start of each fetch.
     */
    private List<Device> mDeviceList = new ArrayList<Device>();
    private Spinner mDeviceSpinner;

    private Button mModifyBtn;
    private Button mLogoutBtn;
    private Animation mAnimationLeft;
    private Animation mAnimationRight;
    private Broadcast mBroadcast;
    private View mMiddleView;
    private TextView mUserTextView;
    /**
     * Labels for the type chooser: two entries when OEMConfig reports the OS version, three
     * otherwise.
     */
    private String[] types;

    /**
     * Message what-code used for device-list results posted to mHandler.
     */
    private static final int GETDEVICES = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UIUtility.checkInit(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddns_manager);

        initDDNSAccount();
        initUI();
        // Registers the "back" broadcast receiver; clear() unregisters it.
        Register();

        boolean isManager = false;
        if (getIntent().getExtras() != null) {
            isManager = getIntent().getExtras().getBoolean("accountManger",
                    false);
        } else {
            isManager = false;
        }
        // Opens directly on the account management page instead of the login form.
        if (isManager) {
            showAccountManager();
        }

    }

    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Clears the username error and input focus as the activity leaves the foreground.
        mUserName.setError(null);
        mUserName.clearFocus();
        mPassword.clearFocus();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports RESULT_OK, tears down through exit() and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, null);
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Interrupts a still-running refresh thread and drops its reference, then dismisses the
     * dialog, unregisters the receiver and finishes. A thread that has already finished stays
     * referenced.
     */
    private void exit() {
        if (mRefreshThread != null) {
            if (!mRefreshThread.isAlive()) {
                // thread has finish
            } else {
                // thread is running, interrupt it
                mRefreshThread.interrupt();
                mRefreshThread = null;
            }
        }
        clear();
        finish();
    }

    /**
     * Runs on the thread that created the activity and turns the status posted by
     * getDDNSDeviceList into stored flags and user feedback. Messages that arrive once the
     * activity is finishing are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing())
                return;
            switch (msg.what) {
                case GETDEVICES:
                    SharedPreferences setting = getSharedPreferences("dss_config", 0);
                    SharedPreferences.Editor editor = setting.edit();
                    boolean autoLogin = mAutoBox.isChecked();
                    int hintString;

                    // Status 0 stores the auto-login choice, marks the account as logged in, and
                    // finishes with RESULT_OK without showing a toast.
                    if (msg.arg1 == 0) {
                        // DDNS login successfully

                        editor.putBoolean("ddnsAutoLogin", autoLogin);
                        editor.putBoolean("ddnsLogined", true);
                        editor.commit();
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }

                    // -1 clears auto-login and the logged-in flag. 1 (no devices) still counts as
                    // logged in. 2 clears both flags and shows a login error. Any other value only
                    // shows the timeout text and leaves the flags as they were.
                    switch (msg.arg1) {
                        case -1: // Request DDNS device list failed
                            editor.putBoolean("ddnsAutoLogin", false);
                            editor.putBoolean("ddnsLogined", false);
                            hintString = R.string.common_msg_request_timeout;

                            break;
                        case 1: // No devices binded by this DDNS account
                            editor.putBoolean("ddnsAutoLogin", autoLogin);
                            editor.putBoolean("ddnsLogined", true);
                            hintString = R.string.ddns_empty_dev;

                            break;
                        case 2:
                            editor.putBoolean("ddnsAutoLogin", false);
                            editor.putBoolean("ddnsLogined", false);
                            hintString = R.string.common_msg_pwd_modify_login_error;

                            break;
                        default:
                            hintString = R.string.common_msg_request_timeout;

                            break;
                    }
                    editor.commit();
                    showToast(hintString);
                    // An empty device list still finishes with RESULT_OK because the login itself
                    // succeeded; the other statuses keep the form open.
                    if (hintString == R.string.ddns_empty_dev) {
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private void Register() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("back");
        mBroadcast = new Broadcast();
        // On API 33 and above the receiver is registered with the not-exported flag; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33/*Build.VERSION_CODES.TIRAMISU*/) {
            registerReceiver(mBroadcast, mFilter, 4/*Context.RECEIVER_NOT_EXPORTED*/);
        } else {
            registerReceiver(mBroadcast, mFilter);
        }
    }

    private void unRegister() {
        // The null check makes repeated calls harmless. exit() calls clear() before finish(), and
        // onDestroy() then calls clear() again.
        if (mBroadcast != null) {
            unregisterReceiver(mBroadcast);
            mBroadcast = null;
        }
    }

    /**
     * Missing preferences give an empty name, an empty password and type 0.
     */
    private void initDDNSAccount() {
        SharedPreferences setting = getSharedPreferences("dss_config", 0);
        mDDNSName = setting.getString("ddnsName", "");
        mDDNSPassword = setting.getString("ddnsPassword", "");
        mDDNSDeviceType = setting.getInt("ddnsType", 0);
    }

    private void initUI() {

        ddnsServerText = (TextView) findViewById(R.id.ddns_service_text);
        ddnsServerRow = (TableRow) findViewById(R.id.ddns_server_row);
        ddnsServerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ddnsServerType();
            }
        });

        mAnimationLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        mAnimationRight = AnimationUtils
                .loadAnimation(this, R.anim.slide_right);

        mLeftImage = (ImageView) findViewById(R.id.title_left_image);
        mLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        mLeftImage.setVisibility(ImageView.VISIBLE);
        mLeftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, null);
                exit();
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.ddns_dev_ddns);

        mLoginLayout = findViewById(R.id.login_layout);
        mUserName = (EditText) findViewById(R.id.ddns_username);
        mUserName.setText(mDDNSName);
        mPassword = (EditText) findViewById(R.id.ddns_password);
        mAutoBox = (CheckBox) findViewById(R.id.auto_login);
        mFindBtn = (Button) findViewById(R.id.find_password);
        mFindBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findPassword();
            }

        });

        // This divider is looked up by an id from a library's resource class. It is hidden
        // together with the find and register buttons for types 0 and 4.
        mMiddleView = findViewById(me.weyye.hipermission.R.id.middle);

        mLoginBtn = (Button) findViewById(R.id.ddns_login);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginDDNS();
            }

        });
        mRegisterBtn = (Button) findViewById(R.id.ddns_register);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goRegisiter();
            }

        });

        mDeviceSpinner = (Spinner) mLoginLayout.findViewById(R.id.spinner_device);

        //OS version offers no Dahua DDNS option
        if(OEMConfig.instance().getIsOSVersion().equals("true")){
            types = new String[] {
                    getString(R.string.ddns_p2p), getString(R.string.ddns_quick)};
        }else{
            types = new String[] {getString(R.string.ddns_p2p),
                    getString(R.string.ddns_quick), getString(R.string.ddns_dahua)};
        }
        ArrayAdapter<CharSequence> typesAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, types);
        typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDeviceSpinner.setAdapter(typesAdapter);

        // Type 4 has no chooser entry of its own, so a stored 4 selects index 0 and shows that
        // label.
        int index = mDDNSDeviceType;
        if (index == 4) {
            index = 0;
        }
        mDeviceSpinner.setSelection(index);
        ddnsServerText.setText(types[index]);

        // The second device management page
        mManagerLayout = findViewById(R.id.modify_layout);
        mLogoutBtn = (Button) findViewById(R.id.login_out);
        // Logout clears both login flags and the password field, but the stored name and password
        // stay in preferences. It then returns to the login page with a slide animation.
        mLogoutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences setting = getSharedPreferences("dss_config", 0);
                SharedPreferences.Editor editor = setting.edit();
                editor.putBoolean("ddnsAutoLogin", false);
                editor.putBoolean("ddnsLogined", false);
                editor.commit();
                mPassword.setText("");
                showLogin(true);
            }

        });

        mModifyBtn = (Button) findViewById(R.id.edit_password);
        mModifyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                modifyPassword();
            }

        });

        // Password change is hidden for types 0 and 4. The check uses the type loaded at start and
        // is not repeated when the user picks another type.
        if (mDDNSDeviceType == 0 || mDDNSDeviceType == 4) {
            mModifyBtn.setVisibility(View.GONE);
        }

        mUserTextView = (TextView) findViewById(R.id.ddns_username_text);
        setUserNameStyle();
        showLogin(false);
    }

    /**
     * Types 0 and 4 get a plain user-name label with no email hint, and the find-password,
     * register and divider views are hidden. Other types ask for an email-style account and show
     * those views.
     */
    private void setUserNameStyle() {
        if ((mDDNSDeviceType == 0) || (mDDNSDeviceType == 4)) {
            mUserTextView.setText(getString(R.string.ddns_register_username_user));
            mUserName.setHint("");
            mFindBtn.setVisibility(View.INVISIBLE);
            mRegisterBtn.setVisibility(View.GONE);
            mMiddleView.setVisibility(View.GONE);
        } else {
            mUserTextView.setText(getString(R.string.ddns_register_username));
            mUserName.setHint("xxx@xxx.com");
            mFindBtn.setVisibility(View.VISIBLE);
            mRegisterBtn.setVisibility(View.VISIBLE);
            mMiddleView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens a single-choice dialog over types. Picking entry n sets the type code to n directly,
     * which is why codes 0 to 2 equal list positions; the form labels are then restyled.
     */
    private void ddnsServerType() {
        int defaultSelect = mDDNSDeviceType;
        if (defaultSelect == 4) {
            defaultSelect = 0;
        }
        new AlertDialog.Builder(this).setTitle(R.string.ddns_device)
                .setSingleChoiceItems(types,
                        defaultSelect,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mDDNSDeviceType = which;
                                ddnsServerText.setText(types[which]);
                                setUserNameStyle();
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * If no activity can be started for the link, a toast is shown instead of the exception
     * propagating.
     */
    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent in = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(in);
        } catch (Exception e) {
            String tip = getString(R.string.common_msg_unknow_error);
            Toast.makeText(this, tip, 2000).show();
        }
    }

    /**
     * Type 1 opens one provider's registration page; every other type falls through to the other
     * provider's page.
     */
    private void goRegisiter() {
        String url;
        if (mDDNSDeviceType == 1) {
            url = "http://www.quickddns.com/users/registerLink";
        } else {
            url = "http://www.dahuaddns.com/users/registerLink";
        }
        openBrowser(url);
    }

    private void findPassword() {
        String url;
        if (mDDNSDeviceType == 1) {
            url = "http://www.quickddns.com/users/getpass";
        } else {
            url = "http://www.dahuaddns.com/users/getpass";
        }
        openBrowser(url);
    }

    private void modifyPassword() {
        String url;
        if (mDDNSDeviceType == 1) {
            url = "http://www.quickddns.com";
        } else {
            url = "http://www.dahuaddns.com";
        }
        openBrowser(url);
    }

    /**
     * Rejects only an empty name (an empty password is allowed), adjusts the type, saves the
     * credentials and then starts the fetch.
     */
    private void loginDDNS() {
        mDDNSName = mUserName.getText().toString().trim();
        if (mDDNSName.length() == 0) {
            mUserName.setError(getString(R.string.cloud_disk_account_null));
            mUserName.requestFocus();
            return;
        }
        mDDNSPassword = mPassword.getText().toString().trim();

        if (mDDNSDeviceType != 2) {
            if (mDDNSDeviceType != 1) {
                if (mDDNSName.contains("@")) {
                    mDDNSDeviceType = 4;
                }
            }
        }
        // The credentials and type are committed before the fetch, so they persist whatever the
        // login result.
        SharedPreferences setting = getSharedPreferences("dss_config", 0);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("ddnsName", mDDNSName);
        editor.putString("ddnsPassword", mDDNSPassword);
        editor.putInt("ddnsType", mDDNSDeviceType);
        editor.commit();

        getDDNSDeviceList();
    }

    private void getDDNSDeviceList() {
        mProgressDialog = ProgressDialog.show(
                DDNSManagerActivity.this,
                getString(R.string.common_msg_title),
                getString(R.string.common_msg_wait));
        mProgressDialog.setCancelable(false);
        // This local copy lets the thread dismiss the dialog it was started with, even if
        // mProgressDialog is later cleared or replaced.
        final ProgressDialog progressDialog = mProgressDialog;

        // Blocks the calling thread until any previous fetch has ended before starting a new one.
        waitThreadJoin();
        mRefreshThread = new Thread() {

            @Override
            public void run() {
                mDeviceList.clear();
                int status = LoginModule.instance().getDeviceListByAccount(mDDNSName, mDDNSPassword, mDDNSDeviceType, mDeviceList);
                for (Device dev : mDeviceList) {
                    // A device is inserted only if neither its name nor its IP and port pair
                    // already exist, so repeated logins don't add duplicates.
                    if (!DeviceManager.instance().isNameExist(
                            dev.getDeviceName(), 0)) {
                        boolean isDevExist = DeviceManager.instance().isDevExist(dev.getIp(), String.valueOf(dev.getPort()), 0);
                        if (!isDevExist) {
                            DeviceManager.instance().insertCloudDevice(dev, getString(R.string.remote_chn_num), getString(R.string.fun_alarm_out));
                        }
                    }
                }

                Message msg = new Message();
                msg.what = GETDEVICES;
                msg.arg1 = status;
                mHandler.sendMessage(msg);
                // The dialog is dismissed from the worker thread after the result message has been
                // queued.
                progressDialog.dismiss();
            }
        };
        mRefreshThread.start();
    }

    private void showAccountManager() {
        mLoginLayout.setVisibility(View.GONE);
        mManagerLayout.setVisibility(View.VISIBLE);
        mManagerLayout.startAnimation(mAnimationLeft);
    }

    /**
     * The animation is skipped on the first display from initUI and played when returning from the
     * manager page.
     */
    private void showLogin(boolean AnimationInit) {
        mLoginLayout.setVisibility(View.VISIBLE);
        if (AnimationInit) {
            mLoginLayout.startAnimation(mAnimationRight);
        }
        mManagerLayout.setVisibility(View.GONE);
    }

    private class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "back" broadcast closes this screen through the same teardown path as the back
            // key.
            if (intent.getAction().equals("back")) {
                exit();
            }
        }

    }

    /**
     * If the wait is interrupted, the reference is kept and the stack trace is printed.
     */
    private void waitThreadJoin() {
        if (mRefreshThread != null) {
            try {
                mRefreshThread.join();
                mRefreshThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void clear() {
        dismissDialog();
        unRegister();
    }

    /**
     * Dismiss the dialog
     */
    private void dismissDialog() {
        // The reference is cleared only when the dialog was still showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        return;
    }

}
