/*
 * Lets the user add a new device record or edit an existing one, with the mode taken from the
 * "type" intent extra and the address style taken from mDeviceType. onCreate reads the extras and
 * binds the views; in edit mode it loads the stored device into the fields. The save button
 * validates the form, then either inserts a Device with its channels and alarm channels or updates
 * the stored one and logs out its session. The test and preview buttons run testDevice on a
 * background thread: it inserts a record first when mDeviceId is -1, logs in to read channel names
 * and the channel count, removes that inserted record if login fails, and can return channel ids
 * to the caller with result code 101. The next button hands the validated fields to
 * SmartConfigActivity under request code 126, and onActivityResult forwards or records what comes
 * back.
 */
package com.mm.android.direct.devicemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.smartconfig.SmartConfigActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.channelname.ChannelNameModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.remotedevice.RemoteDeviceModule;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.RemoteDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * mDeviceId, mType, mChannelCount and the mPre* fields are shared between the UI thread and the
 * testDevice worker thread, and each of them changes how the save button behaves.
 */
public class DeviceDetailActivity extends BaseActivity implements OnClickListener {
    public static final String TYPE_EDIT = "edit";
    public static final String TYPE_ADD = "add";
	/**
	 * Address suffix hints: type 1 uses QUOCK_DDNS_HINT and type 2 uses DAHUA_DDNS_HINT, and both
	 * are put into an empty address field when it gains focus.
	 */
	private static final String QUOCK_DDNS_HINT = ".quickddns.com";
	private static final String DAHUA_DDNS_HINT = ".dahuaddns.com";
	/**
	 * validate accepts ports from 1 to PORT_MAX inclusive.
	 */
	private static final int PORT_MAX = 65535;
	/**
	 * Upper limit on the trimmed device name length, counted in Java chars.
	 */
	private static final int NAME_LENGHT = 80;
	private ImageView title_left;
	private TextView mTitleCenter;
	private ImageView title_right;
	private EditText mNameView;// 控件
	private EditText mAddressView;
	private EditText mSNView;
	private EditText mPortView;
	private EditText mUserNameView;
	private EditText mPassWordView;
	/**
	 * Values last loaded from or written to the database. validate compares the fields with them
	 * so that an unchanged name, or an unchanged address and port pair, skips the duplicate
	 * checks.
	 */
	private String mPreAddress, mPreName, mPrePort, mPreUserName, mPrePassWord;
	private String mType;
	/**
	 * Index into mSubTypes for live preview (0 = main stream, 1 = extra stream). It is stored in
	 * the database as-is.
	 */
	private int mPreSubTye = 1;
	/**
	 * Index into mTlsTypes; 0 is the first entry (tls_yes) and 1 is tls_none.
	 */
	private int mTlsSubTye = 1;
	/**
	 * Index into mSubTypes for playback. The database holds this value plus one, so getEdit
	 * subtracts one and each write adds one back.
	 */
	private int mPbSubType = 1;
	private Spinner mPreviewSpinner;
	private Spinner mPlayBackSpinner;
	private Spinner mTlsSpinner;
	/**
	 * -1 means no database row exists yet. insertDevice sets it to the new row id, and testDevice
	 * puts it back to -1 when it deletes a row after a failed login.
	 */
	private int mDeviceId = -1;
	private TextView playBackText;
	private TextView livePreviewText;
	/**
	 * Records that the "not saved" toast has already been shown, so the second back press in add
	 * mode really exits.
	 */
	private boolean notifyed = false;
	private ProgressDialog mProgressDialog;
	/**
	 * Set while the testDevice progress dialog is up, so a second tap cannot start a parallel
	 * login thread.
	 */
	private boolean mIsShowing = false;
    /**
     * Set while one of the preview, playback or TLS choice dialogs is open, so tapping another row
     * does not stack a second dialog.
     */
    private boolean mIsAlertShow = false;
    private String[] mSubTypes;
    private String[] mTlsTypes;
    private View mAddressRow;
    private View mPortRow;
    private View mSNRow;
    private View livePreviewRow;
    private View mPlaybackTypeRow;
    private View mNextBtn;
    private View mPreviewBtn;
    
    private View mDevTypwRow;
    private TextView registerModeText;
    private TextView mTlsTextContent;

	// 如果没有数据更新提示
	private void exit() {
		// The warning applies only to a device with no database row; an edited device always exits
		// at once.
		if(mDeviceId==-1){
			boolean flag = true;
			if (mNameView.getText().toString().length() == 0) {
				flag = false;
			}
			if (getIP(mDeviceType).length() == 0) {
				flag = false;
			}
			if (mPortView.getText().toString().length() == 0) {
				flag = false;
			}
			if (mUserNameView.getText().toString().length() == 0) {
				flag = false;
			}
			// All four required fields are filled. The first back press only shows the toast and
			// returns; any later press falls through and finishes.
			if (flag) {
				if (!notifyed) {
					notifyed = true;
					showToast(R.string.dev_msg_no_save);
					return;
				}

			}
		}
		// Leaving this way reports RESULT_CANCELED, even if a test run has already inserted a row.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.activity_right_back,
                R.anim.activity_left_back);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent through exit so the unsaved-data toast applies; super is skipped for this
		// key, so the default back handling is not started here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_edit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// initData must run first because setAddressHint reads mDeviceType. getViewElement must
		// come before setAddressHint because that method uses mAddressView.
		initData();
		getViewElement();
		setAddressHint();

		
		// Add mode prefills the user name. The optional extras fill name, address (from the "name"
		// key) and port.
		if (mType.equals(TYPE_ADD)) { // 添加模式
			mUserNameView.setText("administrator");
			mPassWordView.setText("");
		    mPreName = getIntent().getStringExtra("deviceName");
            mPrePort = getIntent().getStringExtra("port");
            mPreAddress = getIntent().getStringExtra("name");
            if (mPreName != null) {
            	mNameView.setText(mPreName);
            	mAddressView.setText(mPreAddress);
            	mPortView.setText(mPrePort);
            	// The mPre* copies are cleared after prefilling so that validate treats these
            	// values as new and checks them for duplicates.
            	mPreName = null;mPrePort = null;mPreAddress = null;
            }

		} else if (mType.equals(TYPE_EDIT)) { // 编辑模式
			// getEdit overwrites mDeviceType with the stored type, so the layout set up later
			// follows the record rather than the "deviceType" extra.
			mDeviceId = getIntent().getIntExtra("id", -1);
			getEdit(mDeviceId);
		}

		/*保存设备*/
		title_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// In add mode, a device already inserted by a test run is inserted again as a new
				// row here, because insertDevice always creates a row.
				if (mType.equals(TYPE_ADD)) { // 添加模式
				    int index = getIntent().getIntExtra("index", -1);
					if (validate()) {
						// With an empty mVTOList the device gets one channel; otherwise it gets
						// one channel per VTO list entry.
						mChannelCount = mVTOList.isEmpty() ? 1 : mVTOList
								.size();
						insertDevice(mChannelCount);
						// Writes the channel count for the row that insertDevice just created.
						DeviceManager.instance().updateChnCountById(mDeviceId, mChannelCount);
						// VTO flags are written only when a row exists and the OEM config enables
						// VTO. Each list index is used as the channel number.
						if(mDeviceId != -1 && OEMConfig.instance().getEnableVTO().equals("true")){
							DeviceManager.instance().updateDeviceAboutVTO(mHasVTO,mDeviceId);
							for(int i = 0;i < mVTOList.size();i++){
								Integer value = mVTOList.get(i);
								ChannelManager.instance().updateChannelVTO(value, mDeviceId, i);
							}
						}
						// The "index" extra passed in by the caller is echoed back with RESULT_OK
						// so the caller can tell which entry was added.
						if (index != -1) {
				            Intent intent = new Intent();
				            intent.putExtra("index", index);
				            DeviceDetailActivity.this.setResult(RESULT_OK, intent);
				        } else {
				            DeviceDetailActivity.this.setResult(RESULT_OK);
				        }
						finish();
					}

				} else { // 编辑模式
					// In edit mode the stored row is updated in place. mChannelCount comes from
					// getEdit, or from the last successful test login.
					if (validate()) {
						/***信息修改保存*/
						Device mDevice = DeviceManager.instance().getDeviceByID(
								mDeviceId);
						mDevice.setIp(getIP(mDeviceType));
						mDevice.setPort(mPortView.getText().toString().trim());
						mDevice.setUserName(mUserNameView.getText().toString().trim());
						mDevice.setPassWord(mPassWordView.getText().toString().trim());
						mDevice.setDeviceName(mNameView.getText().toString().trim());
						mDevice.setChannelCount(mChannelCount);
						mDevice.setPreviewType(mPreSubTye);
						mDevice.setTlsType(mTlsSubTye);
						// The spinner index is shifted by one into the stored playback value.
						mDevice.setPlaybackType(mPbSubType + 1);
						mDevice.setDeviceType(mDeviceType);

						DeviceManager.instance().updateDevice(mDevice);

						// The updated device's login info is passed to INameSolution, and the
						// current session for this id is closed, so the next login uses the new
						// settings.
						INameSolution.instance().updatePreLoginDevice(
								LoginModule.instance().getLoginInfo(
										mDevice));
						LoginModule.instance().logOut(mDeviceId);
						DeviceDetailActivity.this.setResult(RESULT_OK);
						finish();
					}
				}
			}
		});

		// Runs after getEdit so that rows and labels match the stored device type in edit mode.
		setUIByDevType(mDeviceType);
		livePreviewText = (TextView)findViewById(R.id.live_preview_text);
		mTlsTextContent = (TextView)findViewById(R.id.text_tls_content);
		playBackText = (TextView) findViewById(R.id.play_back_text);

		TextView mTextView = (TextView)findViewById(R.id.text_preview);
		// Appends a colon to the label text from the layout.
		mTextView.setText(mTextView.getText()+":");

		mTextView = (TextView)findViewById(R.id.text_tls_title);
        mTextView.setText(mTextView.getText()+":");

		mTextView = (TextView)findViewById(R.id.text_playback);
		mTextView.setText(mTextView.getText()+":");

		// 实时预览和回放子码流模式选择
        mSubTypes = new String[] { getString(R.string.dev_stream_main),
                getString(R.string.dev_stream_extra) };

        ArrayAdapter<String> mSubTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                mSubTypes);
        mSubTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPreviewSpinner.setAdapter(mSubTypeAdapter);
        // The preview spinner and its label both use mPreSubTye directly as an index; with the
        // default of 1 both show the extra stream.
        mPreviewSpinner.setSelection(mPreSubTye);

        livePreviewText.setText(mSubTypes[mPreSubTye]);

        mPlayBackSpinner.setAdapter(mSubTypeAdapter);
        mPlayBackSpinner.setSelection(mPbSubType - 1);
        playBackText.setText(mSubTypes[mPbSubType]);

        // TLS模式选择
        mTlsTypes = new String[] { getString(R.string.tls_yes),
                getString(R.string.tls_none) };

        ArrayAdapter<String> mTlsTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                mTlsTypes);
        mTlsTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTlsSpinner.setAdapter(mTlsTypeAdapter);
        // TLS uses the same index for spinner and label; the default of 1 selects tls_none.
        mTlsSpinner.setSelection(mTlsSubTye);
        mTlsTextContent.setText(mTlsTypes[mTlsSubTye]);
	}

	private void initData() {
		Intent intent = getIntent();
		mType = intent.getStringExtra("type");
		// Falls back to type 3 (address plus port) when the caller gives no "deviceType".
		mDeviceType = intent.getIntExtra("deviceType", 3);
	}

	/**
	 * Pairs a display label with an id. toString returns the label, which is the text an
	 * ArrayAdapter shows for each item.
	 */
	public class DeviceTypeItem {
		public String deviceType;
		public int id;

		public DeviceTypeItem(String deviceType, int id) {
			super();
			this.deviceType = deviceType;
			this.id = id;
		}

		@Override
		public String toString() {
			return deviceType;
		}
	}

	/**
	 * Only types 1 and 2 get a suffix hint; every other type gets an empty hint.
	 */
	private void setAddressHint() {
	    String hint = "";
        switch (mDeviceType) {
        case 1:
            hint = QUOCK_DDNS_HINT;
            break;
        case 2:
            hint = DAHUA_DDNS_HINT;
            break;
        }

        mAddressView.setHint(hint);
        String string = mAddressView.getText().toString().trim();
        // A field that holds nothing but one of the suffixes counts as empty and is cleared, so
        // validate reports a missing address.
        if (DAHUA_DDNS_HINT.equals(string) || QUOCK_DDNS_HINT.equals(string)) {
            mAddressView.setText("");
        }

        final String finalHint = hint;
        // When an empty address field gains focus, the suffix is inserted and the cursor is placed
        // at 0, so the user types the host part in front of it. For example, with type 1, focusing
        // the empty field gives ".quickddns.com" with the cursor before the dot.
        mAddressView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mAddressView.getText().toString().length() == 0) {
                    if (hasFocus) {
                        mAddressView.setText(finalHint);
                        mAddressView.setSelection(0);
                    }
                }
            }
        });
	}

	public void onScanAddDevice(View v){
	    // The scanner opens only after the camera permission is granted; a denial or close does
	    // nothing.
	    HiPermission.create(this).checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {
            @Override
            public void onGuarantee(String permisson, int position) {
                Intent intent = new Intent(DeviceDetailActivity.this, CaptureActivity.class);
                intent.putExtra("type", TYPE_ADD);
                // Request code 0 is not 126, so a RESULT_OK reply lands in the scan branch of
                // onActivityResult, which switches to type 3 and fills the address.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onDeny(String permisson, int position) {
            }

            @Override
            public void onClose() {
            }
        });
	}

	/** 扫码 */
	public void onTDCodeClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        // Request code 124 is handled by the same scan branch in onActivityResult as request code
        // 0.
        startActivityForResult(intent, 124);
    }

	private int mDeviceType;
	/**
	 * Builds a Device from the current fields with dnum channels and stores it. It can run on the
	 * UI thread (save) or on the testDevice worker thread.
	 */
	private void insertDevice(int dnum) {

		// 添加到数据库
		try {
			UUID uuid = UUID.randomUUID(); // 生成uuid
			Device mAddDevice = new Device();
			mAddDevice.setType(0);
			mAddDevice.setDeviceName(mNameView.getText().toString().trim()); // 设备名称
			// The address is stored upper-cased. getIP already upper-cases every type except 3, so
			// this mainly affects IP or domain entries.
			mAddDevice.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
			mAddDevice.setPort(mPortView.getText().toString().trim());
			mAddDevice.setUserName(mUserNameView.getText().toString().trim());
			String password = mPassWordView.getText().toString().trim();
			mAddDevice.setPassWord(password);
			mAddDevice.setChannelCount(dnum);
			// Each insert gets a fresh random UUID as the device uid.
			mAddDevice.setUid(uuid.toString().trim());
			mAddDevice.setPreviewType(mPreSubTye);
			mAddDevice.setTlsType(mTlsSubTye);
			mAddDevice.setPlaybackType(mPbSubType + 1);
			mAddDevice.setDeviceType(mDeviceType);

			DeviceManager.instance().addDevice(mAddDevice);
			// The new row id is read back as the sequence value of the "devices" table. When it is
			// -1, no channels are created and mDeviceId stays as it was.
			int deviceid = DBHelper.instance().getSequence("devices");
			// 刚添加数据库，re-load
			if (deviceid != -1) {
				mDeviceId = deviceid;
				// Creates dnum channel rows named from the remote_chn_num string and 20 alarm
				// output channels for the new id.
				ChannelManager.instance().insertChannelsByDid(mDeviceId,
						dnum, getString(R.string.remote_chn_num));
				AlarmChannelManager.instance().insertAlarmChannelByDev(mDeviceId, 20, getString(R.string.fun_alarm_out));
			}

			// Records the inserted values as the "previous" ones, so a later validate does not
			// flag this same row as a duplicate name or address.
			mPreName = mAddDevice.getDeviceName();
			mPreAddress = mAddDevice.getIp();
			mPrePort = mAddDevice.getPort();
			mPreUserName = mAddDevice.getUserName();
			mPrePassWord = mAddDevice.getPassWord();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is reported on the UI thread because this method may be running on the
			// test worker thread; confirming the dialog cancels and closes the screen.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DeviceDetailActivity.this);
					builder.setMessage(R.string.dev_insert_database_error)
							.setTitle(R.string.common_msg_title)
							.setPositiveButton(R.string.common_confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											DeviceDetailActivity.this
													.setResult(RESULT_CANCELED);
											DeviceDetailActivity.this.finish();
										}
									});
					builder.show();
				}
			});
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Setting each field's current error again before the configuration change is passed on
		// keeps the error popups on the fields.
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
		/*工具条*/
	    initTitle();
	    mDevTypwRow = findViewById(R.id.register_mode_row);
        mPortRow = findViewById(R.id.port_row);
        mSNRow = findViewById(R.id.sn_row);
        mAddressRow = findViewById(R.id.address_row);

		/*用户基本信息*/
		mNameView = (EditText) findViewById(R.id.device_edit_name);
		mAddressView = (EditText) findViewById(R.id.device_edit_address);
		mSNView = (EditText) findViewById(R.id.device_edit_sn);
		mPortView = (EditText) findViewById(R.id.device_edit_port);
		mUserNameView = (EditText) findViewById(R.id.device_edit_user_name);
		mPassWordView = (EditText) findViewById(R.id.device_edit_password);

		/*实时预览和回放*/
		mPreviewSpinner = (Spinner) findViewById(R.id.spinner_preview);
		mTlsSpinner = (Spinner)findViewById(R.id.spinner_tls);
		mPlayBackSpinner = (Spinner) findViewById(R.id.spinner_play_back);
		mPlaybackTypeRow = findViewById(R.id.playback_row);
		
		/*检测vto按钮*/
		mCheckVTOFun = findViewById(R.id.check_vto_fun);
		mVTOResult = (TextView) findViewById(R.id.show_checkvto_result);
		
		View linearLayout = findViewById(R.id.playback_row);
        // When VTO is disabled, the VTO check row is hidden and the playback row takes the
        // last-row background.
        if (!(OEMConfig.instance().getEnableVTO().equals("true"))) {
            mCheckVTOFun.setVisibility(View.GONE);
            linearLayout.setBackgroundResource(R.drawable.table_last_item);
        }
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each choice row returns early while another choice dialog is open. The dialog
                // callbacks clear mIsAlertShow again.
                if (mIsAlertShow) {
                    return;
                }

                mIsAlertShow = true;
                playBackType();
            }
        });

        // 注册模式选择
        registerModeText = (TextView)findViewById(R.id.register_mode_text);

        // 实时预览和回放子码流模式选择
        livePreviewRow = findViewById(R.id.live_preview_row);
        livePreviewRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsAlertShow) {
                    return;
                }

                mIsAlertShow = true;
                livePreviewType();
            }
        });

        // TLS模式选择
        TlsRow = findViewById(R.id.relative_tls_row);
        TlsRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mIsAlertShow) {
                    return;
                }

                mIsAlertShow = true;
                TLSType();
            }
        });
        
        mTestVTOBtn = (ImageView) findViewById(R.id.check_vto_btn);
        mTestVTOBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The VTO button tests the connection only (testDevice(false)) and never opens
				// preview.
				if (validate()){
					testDevice(false);
				}
			}
		});
	}

	private View mCheckVTOFun;
	private TextView mVTOResult;
	private View TlsRow;
	private ImageView mTestVTOBtn;
	private void initTitle() {
	    title_left = (ImageView) findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
        title_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The title back button goes through exit, the same as the hardware Back key.
            	DeviceDetailActivity.this.exit();
            }
        });
        mTitleCenter = (TextView) findViewById(R.id.title_center);
        getIntent().getStringExtra("name");
        // The title is always the add-device string, in edit mode too.
        mTitleCenter.setText(R.string.dev_add_device);

        title_right = (ImageView) findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.title_save_btn);
        title_right.setVisibility(View.VISIBLE);

        mPreviewBtn = findViewById(R.id.preview_btn);
        mPreviewBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Preview validates first and then runs the login test with isGoToPreview set,
                // which returns channel ids on success.
                if(validate()){
                	testDevice(true);
                }
            }
        });

        mNextBtn = findViewById(R.id.next_btn);
        // The next button is handled by this activity's onClick, which starts the smart-config
        // flow.
        mNextBtn.setOnClickListener(this);
	}

	/**
	 * Stores the type and shows the matching rows: 0 and 4 show only the serial number, 1 and 2
	 * show the address without a port, and 3 shows address and port. 5 shows the serial number,
	 * hides save, preview and the VTO check, and shows next. Any other value leaves the rows
	 * unchanged and sets the label to null.
	 */
	private void setUIByDevType(int deviceType) {
        mDeviceType = deviceType;
        String desc = null;
        switch (deviceType) {
        case 0:
        case 4:
            mPortRow.setVisibility(View.GONE);
            mAddressRow.setVisibility(View.GONE);
            mSNRow.setVisibility(View.VISIBLE);
            desc = getString(R.string.p_to_p);
            break;
        case 1:
            mPortRow.setVisibility(View.GONE);
            mAddressRow.setVisibility(View.VISIBLE);
            mSNRow.setVisibility(View.GONE);
            desc = getString(R.string.quick_ddns);
            break;
        case 2:
            mPortRow.setVisibility(View.GONE);
            mAddressRow.setVisibility(View.VISIBLE);
            mSNRow.setVisibility(View.GONE);
            desc = getString(R.string.dahua_ddns);
            break;
        case 3:
            mPortRow.setVisibility(View.VISIBLE);
            mAddressRow.setVisibility(View.VISIBLE);
            mSNRow.setVisibility(View.GONE);
            desc = getString(R.string.ip_domian);
            break;
        case 5:
        	mDevTypwRow.setVisibility(View.GONE);
        	mPortRow.setVisibility(View.GONE);
            mAddressRow.setVisibility(View.GONE);
            mSNRow.setVisibility(View.VISIBLE);
            title_right.setVisibility(View.GONE);
            mPreviewBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.VISIBLE);
            mCheckVTOFun.setVisibility(View.GONE);
            mPlaybackTypeRow.setBackgroundResource(R.drawable.table_last_item);
            desc = getString(R.string.dev_type_smart_cinfig);
            break;
        }
        registerModeText.setText(desc);
	}

	/**
	 * Gives the same label mapping as setUIByDevType without touching any views; unmatched types
	 * return null.
	 */
	private String getDeviceTypeString() {
        String desc = null;
        switch (mDeviceType) {
        case 0:
        case 4:
            desc = getString(R.string.p_to_p);
            break;
        case 1:
            desc = getString(R.string.quick_ddns);
            break;
        case 2:
            desc = getString(R.string.dahua_ddns);
            break;
        case 3:
            desc = getString(R.string.ip_domian);
            break;
        case 5:
            desc = getString(R.string.dev_type_smart_cinfig);
        }
        return desc;
    }

	private void dismissDialog(){
		// Only a dialog that is still showing is dismissed. In that case mIsShowing is also reset
		// so another test can start.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog = null ;
			mIsShowing = false ;
		}
	}

	// 编辑
	private void getEdit(int mObjectId) {
		// Copies the stored record into the mPre* fields and the type, VTO and channel count
		// fields, then cancelEdit pushes them into the views.
		Device tmpEdit = DeviceManager.instance().getDeviceByID(mObjectId);
		mPreAddress = tmpEdit.getIp();
		mPrePort = tmpEdit.getPort();
		mPreUserName = tmpEdit.getUserName();
		mPrePassWord = tmpEdit.getPassWord();
		mPreName = tmpEdit.getDeviceName();
		mPreSubTye = tmpEdit.getPreviewType();
		mTlsSubTye = tmpEdit.getTlsType();
        // The stored playback value is one higher than the spinner index, so a stored 2 becomes
        // index 1.
        mPbSubType = tmpEdit.getPlaybackType() - 1;
        mDeviceType = tmpEdit.getDeviceType();
        // The boolean VTO flag is kept as 1 or 0 to match what vtoTest and updateDeviceAboutVTO
        // use.
        mHasVTO = tmpEdit.isHasVTO()?1:0;
        mChannelCount = tmpEdit.getChannelCount();
		cancelEdit();
	}

	/**
	 * Restores the views from the mPre* fields and clears old errors. setIP puts the address into
	 * the serial number or address field depending on the type.
	 */
	private void cancelEdit() { // 还原数据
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
		if(mHasVTO==1){
			mVTOResult.setText(getResources().getString(R.string.contain_VTO));
		}else{
			mVTOResult.setText(getResources().getString(R.string.not_contain_VTO));
		}
	}

	private void testDevice(final boolean isGoToPreview){
		// Only one test may run at a time; mIsShowing is cleared again by dismissDialog.
		if(mIsShowing)return;
		mProgressDialog = ProgressDialog.show( DeviceDetailActivity.this, getString( R.string.common_msg_wait ), getString( R.string.common_msg_connecting ) );
		// The wait dialog cannot be cancelled, so the user cannot leave before the worker thread
		// ends.
		mProgressDialog.setCancelable( false );
		mIsShowing = true ;
		// Login and the database work run off the UI thread; everything that touches dialogs or
		// views goes through runOnUiThread.
		new Thread(){
			public void run() {
			    final boolean needDeleteDev;
			    Device mDevice = null;
				// Closes any existing session for this id (for a new device the id is -1) so that
				// the login below uses the current field values.
				LoginModule.instance().logOut( mDeviceId );
				// A device without a row is inserted with one channel so that login can work on a
				// stored record. If it cannot be read back, the test ends quietly.
				if (mDeviceId == -1) {
					insertDevice(1);
					mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
					if (mDevice == null) {
						dismissDialog();
						return;
					}
					needDeleteDev = true;
				} else {
					// For a stored device the fields are copied only onto the loaded object and
					// not written back, so the test uses unsaved edits without saving them.
					needDeleteDev = false;
					mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
					mDevice.setDeviceName(mNameView.getText().toString().trim());
					mDevice.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
					mDevice.setPort(mPortView.getText().toString().trim());
					mDevice.setUserName(mUserNameView.getText().toString().trim());
					mDevice.setPassWord(mPassWordView.getText().toString().trim());
					mDevice.setPreviewType(mPreSubTye);
					mDevice.setTlsType(mTlsSubTye);
                    mDevice.setPlaybackType(mPbSubType+1);
                    mDevice.setDeviceType(mDeviceType);
				}
				Log.e("devdetail", "用户名："+mDevice.getUserName());
				final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
				// A handle of 0 means the login failed. A row inserted for this test is deleted,
				// and mDeviceId goes back to -1 so a later save inserts again.
				if (loginHandle.handle == 0) {
					if (needDeleteDev) {
						DeviceManager.instance().delDeviceById( mDeviceId );
						mDeviceId = -1;
					}
					dismissDialog();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The first three codes show the remaining-attempts message, and the
							// fourth shows the lock time. Every other code is turned into text by
							// ErrorHelper.
							switch (loginHandle.errorCode) {
							case -2147483548:
							case -2147483547:
							case -2147483531:

								Log.e("loginHandle.errorCode NET_LOGIN_ERROR_USER", "次数"+loginHandle.byLeftLogTimes+"时间"+loginHandle.lockLeftTime);
								String message=String.format(getResources().getString(R.string.device_add_login_error_count),
		                                loginHandle.byLeftLogTimes,loginHandle.byLeftLogTimes);

								new AlertDialog.Builder(DeviceDetailActivity.this).setMessage(message)
										.setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												arg0.dismiss();
											}
										}).setCancelable(false).show();
								break;
							case -2147483544:
								Log.e("loginHandle.errorCode NET_LOGIN_ERROR_LOCKED", "次数"+loginHandle.byLeftLogTimes+"时间"+loginHandle.lockLeftTime);
								String message2=String.format(getResources().getString(R.string.device_add_login_error_count_time),
                                        (loginHandle.lockLeftTime + 59)/60);
								new AlertDialog.Builder(DeviceDetailActivity.this).setMessage(message2)
										.setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												arg0.dismiss();
											}
										}).setCancelable(false).show();
								break;
							default:
								showToast(ErrorHelper.getError(loginHandle.errorCode, DeviceDetailActivity.this));
								break;
							}
						}
					});
					
					return;
				}
				
				List<String> names = new ArrayList<String>();
	            // Channel names are read over the login handle and stored for this id only when
	            // the call returns 0; otherwise the default names stay.
	            if (ChannelNameModule.instance().getChannelNames(loginHandle,
	                    -1, names) == 0) {
	                ChannelManager.instance().updateChannelNames(mDeviceId,
	                        names.toArray(new String[names.size()]));
	            }
				
				// 添加完后变成编辑状态
				mType = TYPE_EDIT;
				// The channel count reported by the login replaces mChannelCount and is used by a
				// later edit save.
				mChannelCount = loginHandle.channelNumber;

				LoginModule.instance().logOut( mDeviceId );
				// For preview, the ids of the device's normal channels are returned to the caller
				// under "gIds" with result code 101, and the screen closes.
				if(isGoToPreview){
					ArrayList<Integer> gIds = new ArrayList<Integer>();
					List<Channel> mChannels = ChannelManager.instance().getNormalChannelsByDid( mDeviceId );
                    for(Channel channel:mChannels){
                        gIds.add( channel.getId() );
                    }
					/*跳转到预览设置多画面*/
					Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("gIds", gIds);
                    intent.putExtras(bundle);
					setResult(101,intent);
					finish();
				}
				
				dismissDialog();
			}
		}.start();
	}


	/**
	 * Checks run in a fixed order. The first failure sets an error on the field concerned, moves
	 * focus there and returns false.
	 */
	private boolean validate() {

		if (mNameView.getText().toString().trim().length() == 0) {
			mNameView.setError(getString(R.string.dev_msg_name_null));
			mNameView.requestFocus();
			return false;
		}
		if (!UIUtility.stringFilter(mNameView.getText().toString().trim())) {
			mNameView.setError(getString(R.string.common_name_invalid));
			mNameView.requestFocus();
			return false;
		}
		


		if (mNameView.getText().toString().trim().length() > NAME_LENGHT) {
			mNameView.setError(getString(R.string.remote_chn_chn_name_too_long));
			mNameView.requestFocus();
			return false;
		}

		// The duplicate-name lookup runs only when the name differs from mPreName, so a record is
		// not rejected for its own name.
		if (!mNameView.getText().toString().trim().equals(mPreName)) {
			if (DeviceManager.instance().isNameExist(
                    mNameView.getText().toString().trim(), 0)) {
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

		int port = 0;
		try {
			// Values that cannot be parsed end in the catch branch, and parsed values outside 1 to
			// 65535 are rejected: "70000" and "0" fail, and "abc" fails through the exception.
			port = Integer.parseInt(mPortView.getText().toString());
			if (port > PORT_MAX || port <= 0) {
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

		// For types 0, 4 and 5 the address comes from the serial number field, so that field gets
		// the error; other types mark the address field.
		if (getIP(mDeviceType).length() == 0) {
			if (mDeviceType == 0 || mDeviceType == 4 || mDeviceType == 5) {
				mSNView.setError(getString(R.string.dev_msg_sn_null));
                mSNView.requestFocus();
			} else {
			    mAddressView.setError(getString(R.string.dev_msg_ip_null));
	            mAddressView.requestFocus();
			}
			return false;
		}



		// The duplicate lookup is skipped when both address and port equal the stored values.
		// Otherwise an existing device with the same upper-cased address and port blocks the save.
		if (getIP(mDeviceType).equals(mPreAddress)
				&& mPortView.getText().toString().trim().equals(mPrePort)) {

		} else {
			if (DeviceManager.instance().isDevExist(
					getIP(mDeviceType).toUpperCase(Locale.US), mPortView.getText()
							.toString().trim(), 0)) {
				if (mDeviceType == 0 || mDeviceType == 4 || mDeviceType == 5) {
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

		if (!UIUtility.stringFilter(mUserNameView.getText().toString().trim())) {
			mUserNameView.setError(getString(R.string.dev_msg_username_invalid));
			mUserNameView.requestFocus();
			return false;
		}
		// The password limit is checked in UTF-8 bytes rather than characters.
		if(!checkPasswordLen()){
			mPassWordView.setError(getString(R.string.dev_msg_password_invalid));
			mPassWordView.requestFocus();
			return false;
		}
		return true;
	}



	private ArrayList<Integer> mVTOList = new ArrayList<Integer>();
	/**
	 * Marks which channels are VTO units when the OEM config enables VTO, and returns channelCount
	 * unchanged in every path. The list is appended to and never cleared, so it holds channelCount
	 * zeros per call before the marks are set.
	 */
	private int vtoTest(int channelCount, Device device) {
		int vtoCount = 0;
		if (OEMConfig.instance().getEnableVTO().equals("true")) {
			for (int i=0; i < channelCount; i++) {
				mVTOList.add(vtoCount);
			}
			List<RemoteDeviceInfo> remoteDeviceInfos = new ArrayList<RemoteDeviceInfo>();

			int result = RemoteDeviceModule.instance().getCameras(device,
					remoteDeviceInfos);
			// Only as many remote entries as there are channels are examined. Each match sets
			// entry getUniqueChannel() of the list to 1 and each non-match sets it to 0.
			int len = Math.min(channelCount, remoteDeviceInfos.size());
			if (result == 0) {
				for (int i = 0; i < len ; i++) {
					RemoteDeviceInfo remoteDeviceInfo = remoteDeviceInfos.get(i);
					String deviceType = remoteDeviceInfo.getDeviceType();
					if (deviceType.contains("VTO")
							|| deviceType.equals("IH-C6220")
							|| deviceType.equals("outdoor station")) {
						vtoCount = 1;
						mVTOList.set(remoteDeviceInfo.getUniqueChannel(), vtoCount);
					} else {
						vtoCount = 0;
						mVTOList.set(remoteDeviceInfo.getUniqueChannel(), vtoCount);
					}
				}
				// mHasVTO becomes 1 if any channel is marked. It is never reset to 0 in this
				// success branch.
				for(Integer value:mVTOList){
					if(value==1){
						mHasVTO = 1;
						break;
					}
				}
				// Flags are written only when a row exists; each channel index from 0 to
				// channelCount-1 gets its list value.
				if(mDeviceId != -1){
					DeviceManager.instance().updateDeviceAboutVTO(mHasVTO,mDeviceId);
					for(int i = 0;i < channelCount;i++){
						Integer value = mVTOList.get(i);
						ChannelManager.instance().updateChannelVTO(value, mDeviceId, i);
					}
				}
				return channelCount;
			} else {
				vtoCount = 0;
				mHasVTO = 0;
				DeviceManager.instance().updateDeviceAboutVTO(mHasVTO,mDeviceId);
				for(int i = 0;i < channelCount;i++){
					Integer value = mVTOList.get(i);
					ChannelManager.instance().updateChannelVTO(value, mDeviceId, i);
				}

				return channelCount;
			}
		}
		return channelCount;
	}

	
	private int mHasVTO = 0;
    private int mChannelCount = 0;
	
	private boolean checkWIFI() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns true only when the Wi-Fi network state is CONNECTED; otherwise it shows a toast
		// and returns false.
		if (wifi.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			showToast(R.string.smartconfig_msg_no_wifi);
			return false;
		}
	}

	private void setIP(int type){

		// Types 0, 4 and 5 keep the address in the serial number field, and types 1, 2 and 3 keep
		// it in the address field. Other types leave both untouched.
		switch (type) {
		case 0:
			mSNView.setText(mPreAddress);
			break;
		case 2:
			mAddressView.setText(mPreAddress);
			break;
		case 1:
			mAddressView.setText(mPreAddress);
			break;
		case 3:
			mAddressView.setText(mPreAddress);
			break;
			
		case 4:
		case 5:
			mSNView.setText(mPreAddress);
            break;
		}
	}
	/**
	 * Reads the address from the field that setIP uses. Every type except 3 is trimmed and
	 * upper-cased in Locale.US; type 3 is only trimmed, and unknown types return null.
	 */
	private String getIP(int type){
		switch (type) {
		case 0:
			return mSNView.getText().toString().trim().toUpperCase(Locale.US);

		case 2:
			return mAddressView.getText().toString().trim().toUpperCase(Locale.US);
		case 1:
            return mAddressView.getText().toString().trim().toUpperCase(Locale.US);
		case 3:
			return mAddressView.getText().toString().trim();
		case 4:
		case 5:
			return mSNView.getText().toString().trim().toUpperCase(Locale.US);
		
		}
		return null;
	}

	private boolean checkPasswordLen(){
		int len = 0;
		try {
			// Counts UTF-8 bytes, so 32 ASCII characters pass, while 11 three-byte characters (33
			// bytes) fail.
			len = mPassWordView.getText().toString().trim().getBytes("utf-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		if(len>32)return false;
		return true;
	}

	private void livePreviewType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.fun_preview).setSingleChoiceItems(mSubTypes, mPreSubTye,
                new DialogInterface.OnClickListener() {
                    // The chosen index is stored as-is in mPreSubTye. Both picking an item and
                    // cancelling clear mIsAlertShow so the rows accept taps again.
                    public void onClick(DialogInterface dialog, int which) {
                        mPreSubTye = which;
                        livePreviewText.setText(mSubTypes[which]);
                        dialog.dismiss();

                        mIsAlertShow = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mIsAlertShow = false;

            }
        }).show();
	}
	
	private void TLSType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.fun_tls).setSingleChoiceItems(mTlsTypes, mTlsSubTye,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen TLS index is stored as-is and saved without any offset.
                        mTlsSubTye = which;
                        mTlsTextContent.setText(mTlsTypes[which]);
                        dialog.dismiss();

                        mIsAlertShow = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mIsAlertShow = false;

            }
        }).show();
	}

	private void playBackType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.fun_playback).setSingleChoiceItems(mSubTypes,
                mPbSubType,

                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the raw index; the +1 offset is added only when the value is
                        // written to the database or passed to smart config.
                        mPbSubType = which;
                        playBackText.setText(mSubTypes[which]);
                        dialog.dismiss();
                        mIsAlertShow = false;
                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mIsAlertShow = false;
            }
        }).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Smart config asked to open preview, so its extras are forwarded with the same result
		// code 101 and this screen closes too.
		if (requestCode == 126 && resultCode == 101) {//从智能配置接口进入多画面预览
			Intent intent = new Intent();
            intent.putExtras(data.getExtras());
            setResult(101,intent);
            finish();
		}else if (requestCode == 126 && resultCode == RESULT_OK) {
			// Smart config reported the id of the device it stored; keeping it lets later code
			// treat the record as existing.
			if (data.getExtras().containsKey("deviceId")) {
				mDeviceId = data.getIntExtra("deviceId", -1); //设备id
			}
		} else if (resultCode == RESULT_OK) {
			//扫码结果返回
			String result = data.getExtras().getString("result");
			setUIByDevType(3);
			mAddressView.setText(result);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Closes a test dialog that is still showing, so it is not left attached to the destroyed
		// activity.
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.next_btn:
            // Next requires a valid form and a connected Wi-Fi network before smart config starts.
            if (!validate()) {
                break;
            }

            if (!checkWIFI()) {
                break;
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("devName", mNameView.getText().toString().trim());
            bundle.putString("devSN", getIP(mDeviceType));
            bundle.putString("devUsername", mUserNameView.getText().toString().trim());
            bundle.putString("devPassword", mPassWordView.getText().toString().trim());

            bundle.putInt("devPreviewType", mPreSubTye);
            bundle.putInt("devTlsType", mTlsSubTye);
            // The playback value is passed with the same +1 offset the database uses, and the
            // serial number goes under "devSN" through getIP.
            bundle.putInt("devPlaybackType", mPbSubType + 1);
            
            
            intent.putExtras(bundle);
            intent.setClass(this, SmartConfigActivity.class);
            // Request code 126 routes the reply to the smart-config branches of onActivityResult.
            startActivityForResult(intent, 126);
            overridePendingTransition(R.anim.activity_right,
                    R.anim.activity_left);
            break;
        }
	}

}
