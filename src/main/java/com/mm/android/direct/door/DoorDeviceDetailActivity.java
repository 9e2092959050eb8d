/*
 * Drives the screen for adding or editing a door device record. Launch extras pick the mode
 * ("type": add or edit), the registration type ("deviceType") and, for edit, the stored record
 * "id". The form is validated and then stored through DeviceManager, and when subscription is on,
 * a worker thread logs in to the device to register or remove push alarms. The registration type
 * decides which rows are visible and which field holds the address: the serial field for types 0,
 * 4 and 5, the address field for 1, 2 and 3. Worker threads and the UI thread share mDeviceId,
 * mType, mSubscribeValue and mProgressDialog, and calls must run in order: initData, then view
 * lookup, then loading the record.
 */
package com.mm.android.direct.door;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.devicemanager.CaptureActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.smartconfig.SmartConfigActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class DoorDeviceDetailActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Address suffix used as the hint for registration type 2. setAddressHint clears the field if
     * its text is exactly this suffix.
     */
    private static final String DAHUA_DDNS_HINT = ".dahuaddns.com";
    /**
     * Address suffix used as the hint for registration type 1, handled the same way as the suffix
     * above.
     */
    private static final String QUOCK_DDNS_HINT = ".quickddns.com";
    /**
     * Upper limit on the trimmed name length, checked by validate.
     */
    private static final int NAME_LENGHT = 80;
    /**
     * Values of the "type" extra. After a successful test login, mType switches from TYPE_ADD to
     * TYPE_EDIT so a later save updates the record instead of inserting it again.
     */
    public static final String TYPE_EDIT = "edit";
    public static final String TYPE_ADD = "add";
    private String mSubTypes[];
    private String mType;
    private int mSubscribeValue = 1;  //1表示订阅，0表示非订阅；默认订阅
    private int mSoundOnlyValue = 0;  //1表示是，0表示否；默认否
    /**
     * Id of the stored record, or -1 while nothing is stored. insertDevice sets it from the table
     * sequence. It goes back to -1 when a failed subscribe or login deletes the row just inserted,
     * and exit reads it to decide whether to warn.
     */
    private int mDeviceId = -1;
    /**
     * Set once the unsaved-data toast has been shown, so the next exit request really leaves.
     */
    private boolean notifyed = false;
    private ProgressDialog mProgressDialog;
    /**
     * Guards testDevice against starting a second connection while a progress dialog is up. It is
     * set whenever a dialog opens and cleared only by dismissDialog.
     */
    private boolean mIsShowing = false;
    private EditText mNameView;
    private EditText mAddressView;
    private EditText mSNView;
    private EditText mPortView;
    private EditText mUserNameView;
    private EditText mPassWordView;
    private ImageView mSubscribeImage;
    private ImageView mSoundOnly; //无视频模式
    private String mAPPID;
    private View mPortRow;
    private View mSNRow;
    private View mAddressRow;

    /**
     * Snapshot of the stored values. validate compares the form against it to skip duplicate
     * checks for an unchanged name, address or port, and cancelEdit copies it back into the
     * fields.
     */
    private String mPreAddress;
    private String mPrePort;
    private String mPreUserName;
    private String mPrePassWord;
    private String mPreName;

    private TextView registerModeText;
    private static final int PORT_MAX = 65535;

    private ImageView title_left;

    private ImageView title_right;

    /**
     * Registration type. Types 0 and 4 use the serial layout, 1 and 2 an address with a suffix
     * hint, and 3 an address plus port. Type 5 is known only to getIP, setIP and validate.
     */
    private int mDeviceType = 0;


    /**
     * Pairs display text with a numeric id. toString returns only the text, so a list adapter
     * shows just the type name.
     */
    public class DeviceTypeItem {
        public String deviceType;
        public int id;

        public DeviceTypeItem(String type, int typeId) {
            deviceType = type;
            id = typeId;
        }

        @Override
        public String toString() {
            return deviceType;
        }
    }

    /**
     * Only a new, unsaved device (mDeviceId == -1) can block leaving. When name, address, port and
     * user name are all non-empty, the first call shows a toast and returns, and the second call
     * cancels and finishes. With any of those fields empty, it finishes at once with
     * RESULT_CANCELED.
     */
    private void exit() {
        if (this.mDeviceId == -1) {
            // warn only once, and only when every field has been filled
            boolean dataModified = true;
            if (mNameView.getText().toString().length() <= 0) {
                dataModified = false;
            }
            if (getIP(mDeviceType).length() <= 0) {
                dataModified = false;
            }
            if (mPortView.getText().toString().length() <= 0) {
                dataModified = false;
            }
            if (mUserNameView.getText().toString().length() <= 0) {
                dataModified = false;
            }
            if (dataModified && (!notifyed)) {
                notifyed = true;
                showToast(R.string.dev_msg_no_save);
                return;
            }
        }
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.activity_right_back,
                R.anim.activity_left_back);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through exit so the unsaved-data warning applies, and the default back
        // handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_device_edit);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Must run before getViewElement, because initTitle reads mType and mDeviceType to build
        // the title.
        initData();
        getViewElement();
        setAddressHint();
        if (mType.equals(TYPE_ADD)) {
            mUserNameView.setText("admin");
            mPassWordView.setText("admin");
            // Add mode starts from fixed credentials and a default name that DeviceManager
            // generates from the prefix "Device".
            mNameView.setText(DeviceManager.instance().getDefaultDevName("Device", 1));
        } else if (mType.equals(TYPE_EDIT)) {
            // Loads the stored record and overwrites mDeviceType, the switches and the fields with
            // its values.
            mDeviceId = getIntent().getIntExtra("id", -1);
            getEdit(mDeviceId);
        }

        // Save button. In add mode it validates, inserts, and with subscription on, subscribes on
        // a worker thread. A failed subscribe deletes the new row and turns the switch off, and
        // success returns to the list. In edit mode it updates the stored record and logs out any
        // login held for this id.
        title_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mType.equals(TYPE_ADD)) {
                    // Caller-supplied position, handed back unchanged in the result so the list
                    // can locate the entry.
                    final int index = DoorDeviceDetailActivity.this.getIntent().getIntExtra("index", -1);
                    if (validate()) {
                        insertDevice();
                        if (mSubscribeValue == 1) {
                            mProgressDialog = ProgressDialog.show(
                                    DoorDeviceDetailActivity.this,
                                    DoorDeviceDetailActivity.this
                                            .getString(R.string.common_msg_wait),
                                    DoorDeviceDetailActivity.this
                                            .getString(R.string.common_msg_connecting));
                            mProgressDialog.setCancelable(false);
                            mIsShowing = true;
                            // Login and push registration are network calls, so they run off the
                            // UI thread, and switch changes are posted back with runOnUiThread.
                            new Thread() {
                                public void run() {
                                    Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
                                    boolean flag = subscribe(device);
                                    if (!flag) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                enableSubscribeBtn(false);
                                            }

                                        });
                                        // Rolls back the insert so a failed subscribe leaves no
                                        // stored device. Resetting mDeviceId to -1 makes the next
                                        // save insert again.
                                        DeviceManager.instance().delDeviceById(mDeviceId);
                                        mDeviceId = -1;
                                        dismissDialog();
                                    } else {
                                        //订阅成功，退回到设备列表
                                        gotoBack(index);
                                        finish();
                                    }
                                }
                            }.start();
                        } else {
                            gotoBack(index);
                        }
                    }
                } else {
                    if (validate()) {
                        //更新设备，退回到设备列表
                        DeviceManager.instance().updateDevice(createDoorDeviceByUI(false));
                        //如果有缓存，注销掉
                        LoginModule.instance().logOut(mDeviceId);
                        gotoBack(-1);
                    }
                }
            }
        });

        // Runs after getEdit, so edit mode lays out rows for the stored type, not the intent
        // extra.
        setUIByDevType(mDeviceType);

        mSubTypes = new String[]{
                getString(R.string.dev_stream_main),
                getString(R.string.dev_stream_extra)};
        ArrayAdapter<String> typeList = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                mSubTypes);
        typeList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Sets RESULT_OK and finishes. The "index" extra is attached only when index is not -1; for
     * example, index 3 yields an intent with index=3, while -1 yields no data intent.
     */
    private void gotoBack(int index) {
        if (index != -1) {
            Intent intent = new Intent();
            intent.putExtra("index", index);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Builds a new DoorDevice from the form. The id is set only for updates, so inserts let the
     * database assign one. Every call creates a fresh random uid, including updates. The record
     * type is fixed at 1, the same type passed to isNameExist and isDevExist.
     */
    private DoorDevice createDoorDeviceByUI(boolean isInsert) {
        UUID uuid = UUID.randomUUID();
        DoorDevice device = new DoorDevice();
        if (!isInsert) {
            device.setId(mDeviceId);
        }
        device.setType(1);
        device.setDeviceName(mNameView.getText().toString()
                .trim());
        // getIP keeps case for type 3, so this is where a type 3 address is uppercased before
        // storing.
        device.setIp(getIP(mDeviceType).toUpperCase(
                Locale.US));
        device.setPort(mPortView.getText().toString().trim());
        device.setUserName(mUserNameView.getText().toString()
                .trim());
        device.setPassWord(mPassWordView.getText().toString()
                .trim());
        device.setUid(uuid.toString().trim());
        device.setDeviceType(mDeviceType);
        device.setSubscribe(mSubscribeValue);
        device.setSoundOnly(mSoundOnlyValue);
        return device;
    }

    private void initData() {
        // The package name serves as the application id sent with push registration.
        mAPPID = getPackageName();
        mType = this.getIntent().getStringExtra("type");
        // Defaults to 3 (address plus port) when the caller gives no type.
        mDeviceType = this.getIntent().getIntExtra(
                "deviceType", 3);

    }

    /**
     * Picks the suffix hint for types 2 and 1, and an empty hint otherwise. When an empty address
     * field gains focus, the suffix is written in with the cursor at 0, so typed text lands before
     * it. For example, focusing an empty field in type 1 and typing "door1" gives "door1" followed
     * by the suffix. A field holding only a suffix is cleared first.
     */
    private void setAddressHint() {
        String hint = "";
        switch (mDeviceType) {
            case 2:
                hint = DAHUA_DDNS_HINT;
                break;
            case 1:
                hint = QUOCK_DDNS_HINT;
                break;
            default:
                break;
        }
        mAddressView.setHint(hint);
        String text = mAddressView.getText().toString().trim();
        if (DAHUA_DDNS_HINT.equals(text) || QUOCK_DDNS_HINT.equals(text)) {
            mAddressView.setText("");
        }
        // Copied into a final local so the anonymous focus listener can capture it.
        final String finalHint = hint;
        mAddressView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mAddressView.getText().toString().length() != 0) {
                    return;
                }
                if (hasFocus) {
                    mAddressView.setText(finalHint);
                    mAddressView.setSelection(0);
                }
            }
        });

    }

    /**
     * Opens the code scanner with request code 124. onActivityResult handles the OK result by
     * switching to type 0 and placing the scanned text in the serial field.
     */
    public void onTDCodeClick(View sender) {
        Intent intent = new Intent(DoorDeviceDetailActivity.this, CaptureActivity.class);
        startActivityForResult(intent, 124);
    }

    /**
     * Adds the record, then reads the "devices" table sequence to learn the new id; -1 leaves
     * mDeviceId unchanged. The snapshot is refreshed so a later validate treats the just-inserted
     * name and address as unchanged and does not flag its own row as a duplicate. It is called
     * from both the UI thread and a worker thread, hence the runOnUiThread for the error dialog,
     * whose button cancels the screen.
     */
    private void insertDevice() {
        try {
            DoorDevice device = createDoorDeviceByUI(true);
            DeviceManager.instance().addDevice(device);
            int deviceId = DBHelper.instance().getSequence("devices");
            if (deviceId != -1) {
                mDeviceId = deviceId;
            }

            mPreName = device.getDeviceName();
            mPreAddress = device.getIp();
            mPrePort = device.getPort();
            mPreUserName = device.getUserName();
            mPrePassWord = device.getPassWord();
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DoorDeviceDetailActivity.this);
                    builder.setMessage(R.string.dev_insert_database_error)
                            .setTitle(R.string.common_msg_title)
                            .setPositiveButton(R.string.common_confirm,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        }
                                    }).show();
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies each field's current error before the configuration change is handled, so
        // error markers are set again on the views.
        resertError();
        super.onConfigurationChanged(newConfig);
    }

    private void resertError() {
        mNameView.setError(mNameView.getError());
        mAddressView.setError(mAddressView.getError());
        mPortView.setError(mPortView.getError());
        mUserNameView.setError(mUserNameView.getError());
        mPassWordView.setError(mPassWordView.getError());
    }

    private void getViewElement() {

        // Runs first because it assigns title_right and the preview button, which onCreate uses
        // afterward.
        initTitle();

        mPortRow = this.findViewById(R.id.port_row);
        mSNRow = this.findViewById(R.id.sn_row);
        mAddressRow = this.findViewById(R.id.address_row);
        mNameView = (EditText) this.findViewById(R.id.device_edit_name);
        mAddressView = (EditText) this.findViewById(R.id.device_edit_address);
        mSNView = (EditText) this.findViewById(R.id.device_edit_sn);
        mPortView = (EditText) this.findViewById(R.id.device_edit_port);
        mUserNameView = (EditText) this
                .findViewById(R.id.device_edit_user_name);
        mPassWordView = (EditText) this.findViewById(R.id.device_edit_password);
        mSubscribeImage = (ImageView) this
                .findViewById(R.id.subscribeitemimage);
        // Subscription switch. In edit mode it talks to the device on a worker thread: it cancels
        // if currently subscribed and subscribes otherwise. The stored record and the switch
        // change only on success, and the dialog is dismissed either way. In add mode it only
        // flips the local flag, which the save and test paths read.
        mSubscribeImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mType.equals(TYPE_EDIT)) {
                    mProgressDialog = ProgressDialog.show(
                            DoorDeviceDetailActivity.this,
                            DoorDeviceDetailActivity.this
                                    .getString(R.string.common_msg_wait),
                            DoorDeviceDetailActivity.this
                                    .getString(R.string.common_msg_connecting));
                    mProgressDialog.setCancelable(false);
                    mIsShowing = true;
                    new Thread() {
                        public void run() {
                            // Works from the stored record, not the form, so unsaved edits to
                            // address or credentials are not used for this login.
                            DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
                            if (mSubscribeValue == 1) {
                                boolean flag = cancleSubscribe(device);
                                if (flag) {
                                    device.setSubscribe(0);
                                    DeviceManager.instance().updateDevice(device);
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            enableSubscribeBtn(false);
                                        }

                                    });
                                    showToast(R.string.push_cancel_push);
                                }

                                dismissDialog();
                            } else {
                                boolean flag = subscribe(device);
                                if (flag) {
                                    device.setSubscribe(1);
                                    DeviceManager.instance().updateDevice(device);
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            enableSubscribeBtn(true);
                                        }

                                    });
                                    showToast(R.string.push_push_success);
                                }

                                dismissDialog();
                            }
                        }
                    }.start();

                } else {
                    // Toggles between 1 and 0 and shows the matching switch image.
                    mSubscribeValue = (mSubscribeValue == 1) ? 0 : 1;
                    if (mSubscribeValue == 1) {
                        mSubscribeImage
                                .setBackgroundResource(R.drawable.common_body_switchon_n);
                    } else {
                        mSubscribeImage
                                .setBackgroundResource(R.drawable.common_body_switchoff_n);
                    }
                }

            }

        });


        this.mSoundOnly = (ImageView) this
                .findViewById(R.id.soundOnlyImage);
        (this.mSoundOnly).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggled in memory only. It reaches the database through createDoorDeviceByUI on
                // save or the preview path of testDevice.
                mSoundOnlyValue = (mSoundOnlyValue == 1) ? 0 : 1;
                if (mSoundOnlyValue == 1) {
                    mSoundOnly
                            .setBackgroundResource(R.drawable.common_body_switchon_n);
                } else {
                    mSoundOnly
                            .setBackgroundResource(R.drawable.common_body_switchoff_n);
                }
            }

        });

        this.registerModeText = (TextView) this.findViewById(R.id.register_mode_text);

    }

    /**
     * The back image calls exit. In add mode the title names the registration type (types 0 and 4
     * share a title, and unknown types leave it null). In edit mode the title comes from the
     * "name" extra.
     */
    private void initTitle() {
        title_left = (ImageView) findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
        title_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        String name = null;
        TextView textView = (TextView) this.findViewById(R.id.title_center);
        if (mType.equals(TYPE_ADD)){
            switch (mDeviceType) {
                case 0:
                    name = getString(R.string.p_to_p);
                    break;
                case 1:
                    name = getString(R.string.quick_ddns);
                    break;
                case 2:
                    name = getString(R.string.dahua_ddns);
                    break;
                case 3:
                    name = getString(R.string.ip_domian);
                    break;
                case 4:
                    name = getString(R.string.p_to_p);
                    break;
                default:
                    break;
            }
        }else{
            name = this.getIntent().getStringExtra("name");
        }
        textView.setText(name);

        title_right = (ImageView) findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.door_menu_savedeviceicon);
        title_right.setVisibility(View.VISIBLE);

        // Preview validates the form, then tests the connection and opens the device on success.
        mPreviewBtn = this.findViewById(R.id.preview_btn);
        mPreviewBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validate()) {
                    testDevice(true);
                }
            }

        });
    }

    /**
     * Shows the serial row for types 0 and 4, the address row for 1 and 2, and address plus port
     * for 3. Any other type, including 5, leaves row visibility unchanged and sets the mode text
     * to null.
     */
    private void setUIByDevType(int type) {
        this.mDeviceType = type;
        String type_name = null;
        switch (mDeviceType) {
            case 0:
            case 4:
                mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.GONE);
                mSNRow.setVisibility(View.VISIBLE);
                type_name = getString(R.string.p_to_p);
                registerModeText.setText(type_name);
                break;
            case 1:
                mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.VISIBLE);
                mSNRow.setVisibility(View.GONE);
                type_name = getString(R.string.quick_ddns);
                registerModeText.setText(type_name);
                break;
            case 2:
                mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.VISIBLE);
                mSNRow.setVisibility(View.GONE);
                type_name = getString(R.string.dahua_ddns);
                registerModeText.setText(type_name);
                break;
            case 3:
                mPortRow.setVisibility(View.VISIBLE);
                mAddressRow.setVisibility(View.VISIBLE);
                mSNRow.setVisibility(View.GONE);
                type_name = getString(R.string.ip_domian);
                registerModeText.setText(type_name);
                break;
            default:
                registerModeText.setText(type_name);
                break;
        }
    }

    /**
     * Does nothing unless a dialog is showing. Clearing mIsShowing here is what lets testDevice
     * start again.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            mIsShowing = false;
        }
    }

    /**
     * Loads the record by id (the cast assumes it is a door device), caches its values as the
     * snapshot along with type and switch states, then fills the form through cancelEdit.
     */
    private void getEdit(int id) {
        DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID(id);
        mPreAddress = device.getIp();
        mPrePort = device.getPort();
        mPreUserName = device.getUserName();
        mPrePassWord = device.getPassWord();
        mPreName = device.getDeviceName();
        mDeviceType = device.getDeviceType();
        mSubscribeValue = device.getSubscribe();
        mSoundOnlyValue = device.getSoundOnly();

        cancelEdit();

    }

    /**
     * Clears field errors and writes the snapshot back into the form. setIP chooses the serial or
     * address field by type. Both switch images are redrawn to match the flags.
     */
    private void cancelEdit() {
        mNameView.setError(null);
        mAddressView.setError(null);
        mPortView.setError(null);
        mUserNameView.setError(null);
        mPassWordView.setError(null);
        setIP(mDeviceType);
        mNameView.setText(mPreName);
        mPortView.setText(mPrePort);
        mUserNameView.setText(mPreUserName);
        mPassWordView.setText(mPrePassWord);

        if (mSubscribeValue == 1) {
            mSubscribeImage
                    .setBackgroundResource(R.drawable.common_body_switchon_n);
        } else {
            mSubscribeImage
                    .setBackgroundResource(R.drawable.common_body_switchoff_n);
        }

        if (mSoundOnlyValue == 1) {
            mSoundOnly
                    .setBackgroundResource(R.drawable.common_body_switchon_n);
        } else {
            mSoundOnly
                    .setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
    }

    /**
     * Keeps mSubscribeValue and the switch image in step; it touches a view, so callers on worker
     * threads post it to the UI thread.
     */
    private void enableSubscribeBtn(boolean flag) {
        if (flag) {
            mSubscribeValue = 1;
            mSubscribeImage
                    .setBackgroundResource(R.drawable.common_body_switchon_n);
        } else {
            mSubscribeValue = 0;
            mSubscribeImage
                    .setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
    }

    /**
     * Returns at once if a dialog is already up. A new device is inserted first so the login has a
     * stored record. In edit mode, form values are copied onto the loaded object, which is
     * persisted only on the preview path. A non-zero login handle means success. For a new
     * subscribed device, a failed subscribe rolls back the insert. On success, preview stores the
     * record and returns code 100 with "gIds" set to the id. A failed login deletes a new row and
     * shows the error for its code.
     */
    private void testDevice(final boolean isToPreview) {
        if (mIsShowing) {
            return;
        }
        mProgressDialog = ProgressDialog.show(DoorDeviceDetailActivity.this,
                getString(R.string.common_msg_wait),
                getString(R.string.common_msg_connecting));
        mProgressDialog.setCancelable(false);
        mIsShowing = true;
        new Thread() {
            public void run() {
                DoorDevice device;
                boolean isAdd = false;
                if (mDeviceId == -1) {
                    //添加
                    insertDevice();
                    device = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
                    // Stops when no record is found for mDeviceId, for instance after insertDevice
                    // reported a database error.
                    if (device == null) {
                        dismissDialog();
                        return;
                    }
                    isAdd = true;
                } else {
                    //编辑
                    device = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
                    device.setDeviceName(mNameView.getText().toString().trim());
                    device.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
                    device.setPort(mPortView.getText().toString().trim());
                    device.setUserName(mUserNameView.getText().toString().trim());
                    device.setPassWord(mPassWordView.getText().toString().trim());
                    device.setDeviceType(mDeviceType);
                    device.setSoundOnly(mSoundOnlyValue);
                }

                LoginHandle handle = LoginModule.instance().getLoginHandle(device);

                // A zero handle marks a failed login, and handle.errorCode then explains why.
                if (handle.handle != 0l) {
                    if (isAdd && mSubscribeValue == 1) {
                        if (!subscribe(device)) {
                            device.setSubscribe(0);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    enableSubscribeBtn(false);
                                }

                            });
                            DeviceManager.instance().delDeviceById(mDeviceId);
                            mDeviceId = -1;
                            dismissDialog();
                            return;
                        } else {
                            device.setSubscribe(1);
                        }
                    }
                    //登录成功，切换为编辑
                    mType = TYPE_EDIT;
                    //如果有缓存，注销掉
                    LoginModule.instance().logOut(mDeviceId);
                    if (isToPreview) {
                        DeviceManager.instance().updateDevice(device);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("gIds", mDeviceId);
                        intent.putExtras(bundle);
                        // Custom result code 100, distinct from RESULT_OK, tells the caller to
                        // open the device id carried in "gIds".
                        setResult(100, intent);
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                            }
                        });

                    }
                } else {
                    if (isAdd) {
                        DeviceManager.instance().delDeviceById(mDeviceId);
                        mDeviceId = -1;
                    }
                    showToast(ErrorHelper.getError(handle.errorCode, DoorDeviceDetailActivity.this));
                }
                dismissDialog();
            }
        }.start();
    }

    /**
     * Logs in and fetches the push registration id; a null id fails with a toast. It then
     * registers with the constant 500654080 and the door push map, identified by the record's uid
     * and name. The login is released by the id string whether or not registration worked. It
     * returns false, after a toast, on any failure.
     */
    private boolean subscribe(Device device) {
        LoginHandle handle = LoginModule.instance().getLoginHandle(device);

        if (handle.handle != 0l) {
            String registerId = PushHelper.instance().getRegisterID(this);
            if (null == registerId) {
                this.showToast(R.string.push_subscribe_failed);
                return false;
            }

            boolean flag = PushHelper
                    .instance()
                    .startPushAlarmCfg(
                            handle.handle,
                            registerId,
                            mAPPID,
                            500654080L,
                            PushHelper.instance().getDoorPushMap(),
                            device.getUid(),
                            device.getDeviceName());
            LoginManager.instance().release(String.valueOf(device.getId()));
            if (!flag) {
                this.showToast(R.string.push_push_failed);
                return false;
            }
            return true;
        } else {
            this.showToast(ErrorHelper.getError(handle.errorCode, this));
            return false;
        }
    }

    /**
     * Same sequence as subscribe, but passes 1000 and an empty map to the same registration call.
     * Failure shows its own cancel-failed message.
     */
    private boolean cancleSubscribe(Device device) {
        LoginHandle handle = LoginModule.instance().getLoginHandle(device);
        if (handle.handle != 0l) {
            String registerId = PushHelper.instance().getRegisterID(this);
            if (null == registerId) {
                this.showToast(R.string.push_subscribe_failed);
                return false;
            }

            boolean flag = PushHelper
                    .instance()
                    .startPushAlarmCfg(
                            handle.handle,
                            registerId,
                            mAPPID,
                            1000l,
                            new HashMap<>(),
                            device.getUid(),
                            device.getDeviceName());
            LoginManager.instance().release(String.valueOf(device.getId()));
            if (!flag) {
                this.showToast(R.string.push_cancel_push_failed);
                return false;
            }
            return true;
        } else {
            this.showToast(ErrorHelper.getError(handle.errorCode, this));
            return false;
        }
    }

    /**
     * Checks in a fixed order, and the first failure sets an error on its field, focuses it and
     * returns false. The order is: name empty, name filter, name length, duplicate name (skipped
     * when unchanged), port empty, port range, address or serial empty, duplicate address and port
     * (skipped when both unchanged), user name, then password length.
     */
    private boolean validate() {
        if (mNameView.getText().toString().trim().length() == 0) {
            mNameView.setError(getString(R.string.dev_msg_name_null));
            mNameView.requestFocus();
            return false;
        }

        if (!UIUtility
                .stringFilter(mNameView.getText().toString().trim())) {
            mNameView.setError(getString(R.string.common_name_invalid));
            mNameView.requestFocus();
            return false;
        }

        if (mNameView.getText().toString().trim().length() > NAME_LENGHT) {
            mNameView
                    .setError(getString(R.string.remote_chn_chn_name_too_long));
            mNameView.requestFocus();
            return false;
        }

        if (!mNameView.getText().toString().trim().equals(mPreName)) {
            if (DeviceManager.instance().isNameExist(mNameView.getText().toString().trim(), 1)) {
                mNameView.setError(getString(R.string.dev_msg_dev_exsit));
                mNameView.requestFocus();
                return false;
            }
        }

        if (mPortView.getText().toString().length() == 0) {
            mPortView.setError(getString(R.string.dev_msg_port_null));
            mPortView.requestFocus();
            return false;
        }

        try {
            // Accepts 1 to 65535. "70000" is out of range, and "abc" throws NumberFormatException,
            // which the catch turns into the same error.
            int temp = Integer.parseInt((mPortView.getText().toString()));
            if (temp > PORT_MAX || temp <= 0) {
                mPortView.setError(getString(R.string.dev_msg_port_invalid));
                mPortView.requestFocus();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPortView.setError(getString(R.string.dev_msg_port_invalid));
            mPortView.requestFocus();
            return false;
        }

        // An empty address is reported on the serial field for types 0, 4 and 5, and on the
        // address field otherwise.
        if (getIP(mDeviceType).length() == 0) {
            if (mDeviceType == 0
                    || mDeviceType == 4
                    || mDeviceType == 5) {
                mSNView.setError(getString(R.string.dev_msg_sn_null));
                mSNView.requestFocus();
            } else {
                mAddressView.setError(getString(R.string.dev_msg_ip_null));
                mAddressView.requestFocus();
            }
            return false;
        }
        // The empty branch means the address and port match the snapshot, so the duplicate lookup
        // is skipped.
        if (getIP(mDeviceType).equals(mPreAddress)
                && mPortView.getText().toString().trim().equals(mPrePort)) {

        } else {
            // The lookup uses the uppercased address, matching how createDoorDeviceByUI stores it.
            if (DeviceManager.instance().isDevExist(getIP(mDeviceType).toUpperCase(Locale.US),
                    mPortView.getText().toString().trim(), 1)) {
                if (mDeviceType == 0
                        || mDeviceType == 4
                        || mDeviceType == 5) {
                    mSNView.setError(getString(R.string.dev_msg_dev_exsit));
                    mSNView.requestFocus();
                } else {
                    mAddressView.setError(getString(R.string.dev_msg_dev_exsit));
                    mAddressView.requestFocus();
                }
                return false;
            }
        }
        if (mUserNameView.getText().toString().trim().length() == 0) {
            mUserNameView.setError(getString(R.string.dev_msg_username_null));
            mUserNameView.requestFocus();
            return false;
        }
        if (!UIUtility
                .stringFilter(mUserNameView.getText().toString().trim())) {
            mUserNameView.setError(getString(R.string.dev_msg_username_invalid));
            mUserNameView.requestFocus();
            return false;
        }

        // Only an upper bound is enforced, so an empty password passes.
        if (!checkPasswordLen()) {
            mPassWordView
                    .setError(getString(R.string.dev_msg_password_invalid));
            mPassWordView.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Passes only when the Wi-Fi network state is CONNECTED; otherwise a toast explains and it
     * returns false.
     */
    private boolean checkWIFI() {
        ConnectivityManager connecManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = connecManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (wifiState == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            this.showToast(R.string.smartconfig_msg_no_wifi);
            return false;
        }
    }

    /**
     * Writes the snapshot address into the serial field for types 0, 4 and 5, and into the address
     * field for 1, 2 and 3. Other types write nothing.
     */
    private void setIP(int type) {
        switch (type) {
            case 0:
            case 4:
            case 5:
                mSNView.setText(mPreAddress);
                break;
            case 1:
                mAddressView.setText(mPreAddress);
                break;
            case 3:
                mAddressView.setText(mPreAddress);
                break;
            case 2:
                mAddressView.setText(mPreAddress);
            default:
                break;
        }
    }

    /**
     * Reads the field that holds the address for this type, trimmed and uppercased with Locale.US,
     * except type 3, which keeps its case. For example, " ab12cd " in type 0 gives "AB12CD". Types
     * outside 0 to 5 return null.
     */
    private String getIP(int type) {
        String result = null;
        switch (type) {
            case 0:
            case 4:
            case 5:
                result = mSNView.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 1:
                result = mAddressView.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 3:
                result = mAddressView.getText().toString().trim();
                break;
            case 2:
                result = mAddressView.getText().toString().trim().toUpperCase(Locale.US);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Counts UTF-8 bytes, not characters, so multi-byte text hits the limit sooner. For example,
     * 11 three-byte characters make 33 bytes, which is over 32 and rejected. An encoding failure
     * is also treated as invalid.
     */
    private boolean checkPasswordLen() {
        int passLen = 0;
        try {
            passLen = mPassWordView.getText().toString().trim().getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        if (passLen > 32) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the configuration screen started with code 126 closes this screen.
        if (requestCode == 126) {
            Intent intent = new Intent();
            if (data != null) {
                intent.putExtras(data.getExtras());
            }
            DoorDeviceDetailActivity.this.finish();
        } else if (requestCode == 126 && resultCode == RESULT_OK) {
            if (data.getExtras().containsKey("deviceId")) {
                mDeviceId = data.getIntExtra("deviceId", -1);
            }
        } else if (resultCode == RESULT_OK) {
            String desStr = data.getExtras().getString("result");
            setUIByDevType(0);
            mSNView.setText(desStr);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog so it does not outlive the activity's window.
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Preview button, assigned and wired up in initTitle.
     */
    private View mPreviewBtn;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                if (validate() && checkWIFI()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("devName", mNameView.getText().toString().trim());
                    bundle.putString("devSN", getIP(mDeviceType));
                    bundle.putString("devUsername", mUserNameView.getText().toString().trim());
                    bundle.putString("devPassword", mPassWordView.getText().toString().trim());
                    intent.putExtras(bundle);
                    intent.setClass(DoorDeviceDetailActivity.this, SmartConfigActivity.class);
                    DoorDeviceDetailActivity.this.startActivityForResult(intent, 126);
                    overridePendingTransition(R.anim.activity_right,
                            R.anim.activity_left);
                }
                break;
        }
    }
}
