/*
 * Edits one device's alarm-input linkage settings, starting from a CFG_ALARMIN_INFO passed in the
 * intent and sending the edited copy back through AlarmMotionModule. startUP reads the extras,
 * initUI wires each row, and initData builds the name arrays and posts handler messages that
 * render the rows in insertView. Delay, channel and schedule rows open sub-screens, and
 * onActivityResult writes their results straight into mAlarmInfo.stuEventHandler. Switch rows keep
 * their state in ImageView tags until save copies them into the config. A "disconnect" broadcast,
 * coordinated with the pause state under the mStateFlg lock, ends the screen through a
 * confirmation dialog.
 */
package com.mm.android.direct.remoteconfig.alarmmotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmMotionActivity extends BaseActivity implements
		AlarmMotionModule.AlarmMotionCallBack {

	/**
	 * Handler message codes: REFRESHVIEW carries the channel index in arg1 and the alarm-input
	 * index in arg2 for insertView, and CONTROLVIEW runs controlView.
	 */
	private static final int REFRESHVIEW = 100;
	private static final int CONTROLVIEW = 0x65;
	/**
	 * Set in initData to true only when there is more than one alarm input. When false,
	 * controlView hides the channel chooser rows.
	 */
	private boolean mMutiChannel = true;
	/**
	 * Tag values stored on the switch ImageViews. channgeSwitch and save call getTag().equals, so
	 * a switch needs a tag from setSwitch before either runs.
	 */
	private static final String ON = "on";
	private static final String OFF = "off";
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each value
	 * must stay distinct.
	 */
	private static final int OPENCHANNEL = 0X6c;
	private static final int OPENDETECT = 0X66;
	private static final int OPENDEJITTER = 0X67;
	private static final int OPENLIGHTDELAY = 0X68;
	private static final int OPENRECORDDELAY = 0X69;
	private static final int OPENSENSE = 0X6b;
	private static final int OPENOUTDELAY = 0X6a;
	private static final int OPENINCHANNGE = 0X6e;
	private static final int OPENRECORDCHANNGE = 0X6d;
	private static final int OPENOUTCHANNGE = 0X6f;

	/**
	 * The configuration being edited. It starts as the intent extra and is replaced by
	 * onGetAlarmInfoConfig on a successful fetch. Sub-screen results mutate it in place, and save
	 * sends it.
	 */
	private CFG_ALARMIN_INFO mAlarmInfo;

	private DBHelper mDBHelper;
	private int mDevcieID;
	private Device mLocalDevice;

	private ImageView mDetailImage;
	private View mDetailParent;
	private View mDetailLayout;
	private Animation mShowAnimation;
	private Animation mHideAnimation;
	private ImageView mStartupImage;
	private View mStartupLayout;

	/**
	 * Index of the selected channel. It is sent with save and used to refetch, and a value of -1
	 * is turned into 0 before rendering.
	 */
	private int mCurrentId = 0;
	/**
	 * Zero-based index of the alarm input shown in the alarm-in row. The label adds one, so index
	 * 0 reads " 01".
	 */
	private int mAlarmInIndex = 0;
	private TextView mChannelText;
	private View mChannelLayout;

	private TextView mAlarmInText;
	private View mAlarmInLayout;
	private TextView mDetectText;
	private View mDetectLayout;
	private TextView mDejitterText;
	private View mDejitterLayout;
	private ImageView mSensorImage;
	private View mSensorLayout;
	private ImageView mLightImage;
	private View mLightLayout;
	private TextView mLightDelayText;
	private View mLightDelayLayout;
	private ImageView mRecordImage;
	private View mRecordLayout;
	private TextView mRecordDelayText;
	private View mRecordDelayLayout;
	private TextView mRecordChannelText;
	private View mRecordChannelLayout;
	private ImageView mAlarmOutImage;
	private View mAlarmOutLayout;
	private TextView mAlarmOutDelayText;
	private View mAlarmOutDelayLayout;
	private TextView mAlarmOutChannelText;
	private View mAlarmOutChannelLayout;
	private ImageView mSnapImage;
	private View mSnapLayout;

	/**
	 * Counts come from intent extras that default to 0. A count of 0 gives empty name arrays.
	 */
	private Integer mAlarmInCount = 0;
	private Integer mAlarmOutCount = 0;
	/**
	 * Read and written only inside synchronized(mStateFlg), together with mDisconnect.
	 */
	private ActivityState mState;
	/**
	 * Starts from the intent extra. getAlarm and onGetAlarmInfoConfig can only lower it to false,
	 * when the config's abFlashEn is false.
	 */
	private boolean mHasFlash = true;
	/**
	 * Set by the receiver while the screen is paused, so that onResume shows the disconnect dialog
	 * instead.
	 */
	private boolean mDisconnect = false;

	private int mDvrType;

	private String[] mAlarmInNames;
	private String[] mAlarmOutNames;

	private String[] mChannelNames;

	/**
	 * A one-element array used purely as the lock object shared by the lifecycle methods and the
	 * receiver.
	 */
	private byte[] mStateFlg = new byte[1];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// startUP must run before initUI and initData: it loads mAlarmInfo and the device, and
		// initData reads mAlarmInfo.stuEventHandler through getAlarm.
		super.onCreate(savedInstanceState);
		startUP();
		setContentView(R.layout.alarm_motion_config);
		initUI();
		initData();

		// The receiver handles only the "disconnect" action. From API 33 it is registered with
		// RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered.
		IntentFilter dynaticFilter = new IntentFilter();
		dynaticFilter.addAction("disconnect");
		mBroadcast = new Broadcast();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcast, dynaticFilter, BaseActivity.RECEIVER_NOT_EXPORTED);
		}else {
			registerReceiver(mBroadcast, dynaticFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// clear unregisters the receiver. exit also calls clear, and unRegister's null check stops
		// the second call from unregistering twice.
		clear();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The state is written under the lock so the receiver's defer-or-show decision sees a
		// consistent value.
		synchronized (mStateFlg) {
			mState = ActivityState.Pause;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		synchronized (mStateFlg) {
			mState = ActivityState.Resume;
			// Shows the disconnect that arrived while paused. The dialog's confirm button then
			// calls exit.
			if (mDisconnect) {
				showMyDialog(R.string.dev_state_disconnected, true);
			}
		}
		// The callback is set on every resume so module results reach this instance.
		AlarmMotionModule.instance().setCallback(this);
		super.onResume();
	}

	private void startUP() {
		UIUtility.checkInit(this);
		mDBHelper = new DBHelper();

		mHasFlash = this.getIntent().getBooleanExtra(
				"flashLightInfo", true);

		// deviceId defaults to -1. If no device is found, initData shows a timeout toast and
		// returns without rendering.
		mDevcieID = this.getIntent().getIntExtra("deviceId", -1);
		mDvrType = this.getIntent().getIntExtra("dvrType", 0);
		mAlarmInCount = this.getIntent().getIntExtra("alarmInCount", 0);
		mAlarmOutCount = this.getIntent().getIntExtra("alarmOutCount", 0);
		mAlarmInfo = (CFG_ALARMIN_INFO) this.getIntent().getSerializableExtra("alarmMotionInfo");
		mLocalDevice = DeviceManager.instance().getDeviceByID(mDevcieID);
		mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);
		mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);
		// Hiding relies on this listener to set the detail panel GONE once the slide-out ends.
		// Showing sets VISIBLE before animating.
		mHideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mDetailParent.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through exit so that clear and the back transition run; returning true
		// stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initUI() {
		((TextView) findViewById(R.id.title_center))
				.setText(R.string.remote_type_alarm_linkage);
		ImageView backImage = (ImageView) findViewById(R.id.title_left_image);
		backImage.setBackgroundResource(R.drawable.title_btn_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlarmMotionActivity.this.exit();
			}
		});

		ImageView saveImage = (ImageView) findViewById(R.id.title_right_image);
		saveImage.setBackgroundResource(R.drawable.title_save_btn);
		saveImage.setVisibility(View.VISIBLE);
		saveImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.save();
			}
		});

		// Picking a channel here refetches the whole config for that channel in onActivityResult.
		mChannelText = (TextView) findViewById(R.id.alarm_channel);
		mChannelLayout = findViewById(R.id.alarm_channel_layout);
		mChannelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.openChannelActivity(OPENCHANNEL);
			}
		});

		mStartupImage = (ImageView) findViewById(R.id.alarm_startup);
		mStartupLayout = findViewById(R.id.alarm_startup_layout);
		mStartupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.channgeSwitch(mStartupImage);
			}
		});

		mDetailImage = (ImageView) findViewById(R.id.alarm_detail);
		mDetailLayout = findViewById(R.id.alarm_detail_layout);
		mDetailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.channgeDetail();
			}
		});
		mDetailParent = findViewById(R.id.alarm_detail_parent);

		mAlarmInText = (TextView) findViewById(R.id.alarm_in);
		mAlarmInLayout = findViewById(R.id.alarm_in_layout);
		mAlarmInLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.openChannelActivity(OPENINCHANNGE);
			}
		});

		mDetectText = (TextView) findViewById(R.id.alarm_detect);
		mDetectLayout = findViewById(R.id.alarm_detect_layout);
		mDetectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.openDetectActivity();
			}
		});

		mDejitterText = (TextView) findViewById(R.id.alarm_dejitter);
		mDejitterLayout = findViewById(R.id.alarm_dejitter_layout);
		mDejitterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int min = 0;
				int max = 100;
				// DVR type 20 uses a narrower dejitter range
				if (20 == mDvrType) {
					min = 0;
					max = 100;
				} else {
					min = 5;
					max = 600;
				}
				// The current dejitter value is passed as the initial value. The result comes back
				// as "delay" under OPENDEJITTER.
				int current = mAlarmInfo.stuEventHandler.nEventLatch;
				AlarmMotionActivity.this.openDelayActivity(OPENDEJITTER,
						current, min, max, getString(R.string.remote_dejitter));
			}
		});

		mSensorImage = (ImageView) findViewById(R.id.alarm_sensor);
		mSensorLayout = findViewById(R.id.alarm_sensor_layout);
		mSensorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.channgeSwitch(mSensorImage);
			}
		});

		mLightImage = (ImageView) findViewById(R.id.alarm_flash_light);
		mLightLayout = findViewById(R.id.alarm_flashlight_layout);
		mLightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.channgeSwitch(mLightImage);
			}
		});

		mLightDelayText = (TextView) findViewById(R.id.alarm_flashlight_delay);
		mLightDelayLayout = findViewById(R.id.alarm_flashlight_delay_layout);
		mLightDelayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flash delay is edited within 10 to 300, and the result is stored into
				// nFlashLatch.
				int current = mAlarmInfo.stuEventHandler.nFlashLatch;
				AlarmMotionActivity.this.openDelayActivity(OPENLIGHTDELAY,
						current, 10, 300,
						getString(R.string.remote_delay));
			}
		});

		mRecordImage = (ImageView) findViewById(R.id.alarm_record);
		mRecordLayout = findViewById(R.id.alarm_record_layout);
		mRecordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.channgeSwitch(mRecordImage);
			}
		});

		mRecordDelayText = (TextView) findViewById(R.id.alarm_record_delay);
		mRecordDelayLayout = findViewById(R.id.alarm_record_delay_layout);
		mRecordDelayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = mAlarmInfo.stuEventHandler.nRecordLatch;
				AlarmMotionActivity.this.openDelayActivity(OPENRECORDDELAY,
						current, 10, 300,
						getString(R.string.remote_delay));
			}
		});

		mRecordChannelText = (TextView) findViewById(R.id.alarm_record_channel);
		mRecordChannelLayout = findViewById(R.id.alarm_record_channel_layout);
		mRecordChannelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.openChannelActivity(OPENRECORDCHANNGE);
			}
		});

		mAlarmOutImage = (ImageView) findViewById(R.id.alarm_alarmout);
		mAlarmOutLayout = findViewById(R.id.alarm_alarmout_layout);
		mAlarmOutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.channgeSwitch(mAlarmOutImage);
			}
		});

		mAlarmOutDelayText = (TextView) findViewById(R.id.alarm_alarmout_delay);
		mAlarmOutDelayLayout = findViewById(R.id.alarm_alarmout_delay_layout);
		mAlarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The alarm-out delay allows a lower bound of 1, where the flash and record delays
				// start at 10.
				int current = mAlarmInfo.stuEventHandler.nAlarmOutLatch;
				AlarmMotionActivity.this.openDelayActivity(OPENOUTDELAY,
						current, 1, 300,
						getString(R.string.remote_delay));
			}
		});

		mAlarmOutChannelText = (TextView) findViewById(R.id.alarm_alarmout_channel);
		mAlarmOutChannelLayout = findViewById(R.id.alarm_alarmout_channel_layout);
		mAlarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.openChannelActivity(OPENOUTCHANNGE);
			}
		});

		mSnapImage = (ImageView) findViewById(R.id.alarm_alarmout_snap);
		mSnapLayout = findViewById(R.id.alarm_alarmout_snap_layout);
		mSnapLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmMotionActivity.this.channgeSwitch(mSnapImage);
			}
		});
	}

	/**
	 * Renders every row from mAlarmInfo. current selects the channel label, which is skipped when
	 * it is beyond mAlarmInNames; event selects the alarm-in label. The record and alarm-out masks
	 * are decoded by StringUtility.getUseFulChns into index arrays before being named.
	 */
	private void insertView(int current, int event) {
		CFG_ALARM_MSG_HANDLE alarmEventHandler = mAlarmInfo.stuEventHandler;
		if (current < mAlarmInNames.length) {
			mChannelText.setText(mAlarmInNames[current]);
		}
		setSwitch(mStartupImage, mAlarmInfo.bEnable);
		// For example, event 2 gives the remote_alarm_in text followed by " 03".
		mAlarmInText.setText(this.getString(R.string.remote_alarm_in) + String.format(Locale.US," %02d", (event + 1)));
		String timeFormat = getString(R.string.remote_second);
		mDetectText.setText("");
		mDejitterText.setText(String.valueOf(alarmEventHandler.nEventLatch) + timeFormat);
		boolean sense = true;
		// Only nAlarmType 1 shows the sensor switch as on. save writes back 1 or 0, so any other
		// stored type becomes 0 after saving.
		if (1 != mAlarmInfo.nAlarmType) {
			sense = false;
		}
		setSwitch(mSensorImage, sense);
		if (mHasFlash) {
			setSwitch(mLightImage, alarmEventHandler.bFlashEnable);
			mLightDelayText.setText(alarmEventHandler.nFlashLatch+ timeFormat);
		} else {
			// Without a flash light, both flash rows are hidden rather than filled.
			mLightLayout.setVisibility(View.GONE);
			mLightDelayLayout.setVisibility(View.GONE);
		}
		setSwitch(mRecordImage, alarmEventHandler.bRecordEnable);
		mRecordDelayText.setText(alarmEventHandler.nRecordLatch+ timeFormat);
		insertRecordChannels(StringUtility
				.getUseFulChns(alarmEventHandler.dwRecordMask));

		setSwitch(mAlarmOutImage, alarmEventHandler.bAlarmOutEn);
		mAlarmOutDelayText.setText(alarmEventHandler.nAlarmOutLatch+ timeFormat);
		insertAlarmOutChannels(StringUtility
				.getUseFulChns(alarmEventHandler.dwAlarmOutMask));

		setSwitch(mSnapImage, alarmEventHandler.bSnapshotEn);
	}

	/**
	 * Joins the names of the given channel indexes, each followed by a space, and skips indexes
	 * beyond mChannelNames. For example, [0, 2] with names A, B, C gives "A C ".
	 */
	private void insertRecordChannels(int[] channelArray) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < channelArray.length; ++i) {
			if (channelArray[i] < mChannelNames.length) {
				result.append(mChannelNames[channelArray[i]] + " ");
			}
		}
		mRecordChannelText.setText(result.toString());
	}

	/**
	 * If no names exist yet, they are built from the given array. When that array is empty,
	 * mAlarmOutNames stays null and the text is left unchanged. Names are looked up by index, so
	 * with the initData numbering index 0 is output 01.
	 */
	private void insertAlarmOutChannels(int[] channelArray) {
		if (null == mAlarmOutNames) {
			getAlarmOutChannels(channelArray);
		}
		if (null == mAlarmOutNames) {
			return;
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < channelArray.length; ++i) {
			if (channelArray[i] < mAlarmOutNames.length) {
				result.append(mAlarmOutNames[channelArray[i]] + " ");
			}
		}
		mAlarmOutChannelText.setText(result.toString());
	}

	/**
	 * Result callbacks and initData post here, so view updates run on the thread that created the
	 * handler. Messages are dropped once the activity is finishing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			if (isFinishing()) {
				return;
			}
			switch (message.what) {
			case REFRESHVIEW:
				int current = message.arg1;
				int event = message.arg2;
				insertView(current, event);
				break;
			case CONTROLVIEW:
				controlView();
				break;
			}
		}
	};

	/**
	 * With a single alarm input, the channel, record-channel and alarm-out-channel rows are
	 * hidden. The neighbouring rows get single-item and last-item backgrounds so the table still
	 * looks closed.
	 */
	private void controlView() {
		if (!mMutiChannel) {
			mChannelLayout.setVisibility(View.GONE);
			mRecordChannelLayout.setVisibility(View.GONE);
			mStartupLayout.setBackgroundResource(R.drawable.table_single_item);
			mRecordDelayLayout
					.setBackgroundResource(R.drawable.table_last_item);
			mAlarmOutChannelLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the tag and the selected state in step, because save reads the tag and the drawable
	 * follows the selected state.
	 */
	private void setSwitch(ImageView image, boolean on) {
		if (on) {
			image.setTag(ON);
			image.setSelected(true);
		} else {
			image.setTag(OFF);
			image.setSelected(false);
		}
	}

	/**
	 * Any tag other than OFF is treated as on and flipped to OFF.
	 */
	private void channgeSwitch(ImageView image) {
		if (image.getTag().equals(OFF)) {
			image.setTag(ON);
			image.setSelected(true);
		} else {
			image.setTag(OFF);
			image.setSelected(false);
		}
	}

	/**
	 * Opening makes the panel visible and then animates it in. Closing only starts the hide
	 * animation, whose listener sets GONE at the end.
	 */
	private void channgeDetail() {
		if (mDetailImage.getTag().equals(OFF)) {
			mDetailImage.setTag(ON);
			mDetailImage.setSelected(true);
			mDetailParent.setVisibility(View.VISIBLE);
			mDetailParent.startAnimation(mShowAnimation);
		} else {
			mDetailImage.setTag(OFF);
			mDetailImage.setSelected(false);
			mDetailParent.startAnimation(mHideAnimation);
		}
	}

	/**
	 * Builds 1-based labels: a count of 3 gives the base text with " 01", " 02" and " 03". A count
	 * of 0 gives an empty array.
	 */
	private void getAlarmInChannels(int alarmCount) {
		String base = getString(R.string.remote_alarm_in);
		mAlarmInNames = new String[alarmCount];
		for (int i = 0; i < alarmCount; ++i) {
			StringBuilder temp = new StringBuilder();
			
			temp.append(base + String.format(Locale.US," %02d", (i + 1)));
			mAlarmInNames[i] = temp.toString();
		}
	}

	/**
	 * Each label uses the element's value, not its position: [1, 2] gives " 01" and " 02". An
	 * empty array returns early and leaves the previous names in place.
	 */
	private void getAlarmOutChannels(int[] alarmOutArray) {
		int alarmCount = alarmOutArray.length;
		if (alarmCount <= 0) {
			return;
		}
		String base = getString(R.string.fun_alarm_out);
		mAlarmOutNames = new String[alarmCount];
		for (int i = 0; i < alarmCount; ++i) {
			StringBuilder temp = new StringBuilder();
			temp.append(base + String.format(Locale.US," %02d", alarmOutArray[i]));
			mAlarmOutNames[i] = temp.toString();
		}
	}

	/**
	 * Flattens the 7×6 time sections row by row into 42 strings of the form "mask
	 * hh:mm:ss-hh:mm:ss". parseDetect reads them back at i*6+j, so the order and format here must
	 * match getTimeByStr.
	 */
	private void openDetectActivity() {
		ArrayList<String> timeStr = new ArrayList<String>();
		CFG_TIME_SECTION[][] mAlarmTimeSection = mAlarmInfo.stuTimeSection;
		for (int i = 0; i < 7; ++i) {
			for (int j = 0; j < 6; ++j) {
				// 1 00:00:00-20:00:00
				timeStr.add(String.format(Locale.US,"%d %02d:%02d:%02d-%02d:%02d:%02d",
						mAlarmTimeSection[i][j].dwRecordMask, mAlarmTimeSection[i][j].nBeginHour,
						mAlarmTimeSection[i][j].nBeginMin,
						mAlarmTimeSection[i][j].nBeginSec,
						mAlarmTimeSection[i][j].nEndHour,
						mAlarmTimeSection[i][j].nEndMin,
						mAlarmTimeSection[i][j].nEndSec));
			}
		}
		Intent intent = new Intent();
		intent.setClass(this, DetectShowActivity.class);
		intent.putStringArrayListExtra("time", timeStr);
		startActivityForResult(intent, OPENDETECT);
		overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	/**
	 * DelaySettingActivity receives the current value, the bounds and a title. onActivityResult
	 * reads "delay" back and stores it in the field matching the request code.
	 */
	private void openDelayActivity(int code, int delay, int min, int max,
			String configTitle) {
		Intent intent = new Intent();
		intent.setClass(this, DelaySettingActivity.class);
		intent.putExtra("delay", delay);
		intent.putExtra("min", min);
		intent.putExtra("max", max);
		intent.putExtra("configTitle", configTitle);

		startActivityForResult(intent, code);
		overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	/**
	 * The two single-choice codes add "type" 100 and pass a one-element array holding the current
	 * index. The mask codes decode the current mask into an index array. The request code is
	 * reused so onActivityResult knows which field to update.
	 */
	private void openChannelActivity(int code) {
		Intent intent = new Intent();
		int[] useful = null;
		String[] names = null;
		CFG_ALARM_MSG_HANDLE alarmEventHandler = mAlarmInfo.stuEventHandler;
		switch (code) {
		case OPENCHANNEL:
			intent.putExtra("type", 100);
			useful = new int[1];
			useful[0] = mCurrentId;
			names = mAlarmInNames;
			break;
		case OPENINCHANNGE:
			intent.putExtra("type", 100);
			useful = new int[1];
			useful[0] = mAlarmInIndex;
			names = mAlarmInNames;
			break;
		case OPENRECORDCHANNGE:
			useful = StringUtility.getUseFulChns(alarmEventHandler.dwRecordMask);
			names = mChannelNames;
			break;
		case OPENOUTCHANNGE:
			useful = StringUtility
					.getUseFulChns(alarmEventHandler.dwAlarmOutMask);
			names = mAlarmOutNames;
			break;
		}
		intent.putExtra("usefulChannel", useful);
		intent.putExtra("channelNames", names);
		intent.setClass(this, ChannelChooseActivity.class);
		startActivityForResult(intent, code);
		overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Non-OK results are ignored, so cancelling a sub-screen leaves the config and the rows
		// untouched.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String deTime = getString(R.string.remote_second);
		// The latch value defaults to 0 when no data comes back. It is used only by the four delay
		// cases.
		int latchTime = 0;
		if (null != data) {
			latchTime = data.getIntExtra("delay", 0);
		}
		CFG_ALARM_MSG_HANDLE alarmEventHandler = mAlarmInfo.stuEventHandler;
		switch (requestCode) {
		case OPENCHANNEL:
			// A new channel triggers an asynchronous fetch with a progress dialog. The rows
			// refresh when onGetAlarmInfoConfig posts REFRESHVIEW.
			mCurrentId = data.getIntExtra("channelNum", 0);
			getAlarm(mCurrentId, mAlarmInIndex,false);
			break;
		case OPENINCHANNGE:
			// Only the alarm-in index changes. insertView re-renders from the same mAlarmInfo, so
			// switch positions not yet saved are reset from the config.
			int index = data.getIntExtra("channelNum", 0);
			mAlarmInText.setText(mAlarmInNames[index]);
			mAlarmInIndex = index;
			insertView(mCurrentId, mAlarmInIndex);
			break;
		case OPENDETECT:
			ArrayList<String> timeStr = data.getStringArrayListExtra("time");
			parseDetect(timeStr);
			break;
		case OPENDEJITTER:
			mDejitterText.setText(latchTime + deTime);
			alarmEventHandler.nEventLatch = latchTime;
			break;
		case OPENLIGHTDELAY:
			mLightDelayText.setText(latchTime+ deTime);
			alarmEventHandler.nFlashLatch = latchTime;
			break;
		case OPENRECORDDELAY:
			mRecordDelayText.setText(latchTime+ deTime);
			alarmEventHandler.nRecordLatch = latchTime;
			break;
		case OPENOUTDELAY:
			mAlarmOutDelayText.setText(latchTime+ deTime);
			alarmEventHandler.nAlarmOutLatch = latchTime;
			break;
		case OPENRECORDCHANNGE:
			int[] choosed = data.getIntArrayExtra("usefulChannel");
			// The new mask is built from the chosen indexes and the previous mask. The presence
			// flag is raised only for a non-empty selection, so an empty one leaves it as it was.
			alarmEventHandler.dwRecordMask = StringUtility.intArrayToMask(
					choosed, alarmEventHandler.dwRecordMask);
			if (choosed.length > 0) {
				alarmEventHandler.abRecordMask = true;
			}
			insertRecordChannels(choosed);
			break;
		case OPENOUTCHANNGE:
			// Handled the same way as the record channels, but for the alarm-out mask, its flag
			// and the alarm-out names.
			int[] useful = data.getIntArrayExtra("usefulChannel");
			alarmEventHandler.dwAlarmOutMask = StringUtility.intArrayToMask(
					useful, alarmEventHandler.dwAlarmOutMask);
			if (useful.length > 0) {
				alarmEventHandler.abAlarmOutMask = true;
			}
			insertAlarmOutChannels(useful);
			break;
		}
	}

	/**
	 * Expects the 42 strings in the order openDetectActivity produced them, and writes each into
	 * the matching section in place.
	 */
	private void parseDetect(ArrayList<String> timeStr) {
		CFG_TIME_SECTION[][] mAlarmTimeSection = mAlarmInfo.stuTimeSection;
		for (int i = 0; i < 7; ++i) {
			for (int j = 0; j < 6; ++j) {
				String str = timeStr.get(i * 6 + j);
				getTimeByStr(str, mAlarmTimeSection[i][j]);
			}
		}
	}

	/**
	 * Splits on the space, then on "-", then on ":". For example, "0 08:30:00-17:45:10" sets mask
	 * 0, begin 8:30:0 and end 17:45:10. A malformed string throws from parseInt or from the array
	 * indexing.
	 */
	private void getTimeByStr(String str, CFG_TIME_SECTION time) {
		int i = 0;
		char sep = ' ';
		String[] tempStrArray = str.split(sep + "");
		time.dwRecordMask = Integer.parseInt(tempStrArray[i++]);
		String[] tempStrArray2 = tempStrArray[i++].split("-");
		sep = ':';
		i = 0;
		String[] tempStrArray3 = tempStrArray2[i++].split(sep + "");
		int j = 0;
		time.nBeginHour = Integer.parseInt(tempStrArray3[j++]);
		time.nBeginMin = Integer.parseInt(tempStrArray3[j++]);
		time.nBeginSec = Integer.parseInt(tempStrArray3[j++]);
		String[] tempStrArray4 = tempStrArray2[i].split(sep + "");
		j = 0;
		time.nEndHour = Integer.parseInt(tempStrArray4[j++]);
		time.nEndMin = Integer.parseInt(tempStrArray4[j++]);
		time.nEndSec = Integer.parseInt(tempStrArray4[j]);
	}

	private void initData() {
		// Without a device nothing is rendered, and the rows keep their layout defaults.
		if (null == mLocalDevice) {
			showToast(R.string.common_msg_connect_timeout);
			return;
		}
		if (mAlarmInCount > 1) {
			mMutiChannel = true;
		} else {
			mMutiChannel = false;
		}
		mHandler.sendEmptyMessage(CONTROLVIEW);
		// Alarm-out numbers are 1-based: a count of 2 gives [1, 2], and so labels ending " 01" and
		// " 02".
		int[] alarmOutArray = new int[mAlarmOutCount];
		for (int i = 0; i < mAlarmOutCount; i++) {
			alarmOutArray[i] = i + 1;
		}
		getAlarmInChannels(mAlarmInCount);
		getAlarmOutChannels(alarmOutArray);
		mChannelNames = ChannelManager.instance()
				.getNormalChannelNamesByDid(mDevcieID)
				.toArray(new String[] {});
		// The first render uses the config from the intent without a network fetch, for channel 0
		// and alarm input 0.
		getAlarm(0, 0,true);
	}

	/**
	 * With showFlash false, this fetches asynchronously and ignores alarmInIndex;
	 * onGetAlarmInfoConfig later renders with the fields. With showFlash true, it renders the
	 * local config now, first checking abFlashEn and turning channel -1 into 0.
	 */
	private void getAlarm(int channel, int alarmInIndex, boolean showFlash) {
		if (!showFlash) {
			showProgressDialog(R.string.common_msg_wait, false);
			AlarmMotionModule.instance().getAlarmMotionInfoAsync(mLocalDevice, channel);
		} else {
			if (!mAlarmInfo.stuEventHandler.abFlashEn) {
				mHasFlash = false;
			}
			Message message = new Message();
			if (-1 == channel) {
				channel = 0;
			}
			message.what = REFRESHVIEW;
			message.arg1 = channel;
			message.arg2 = alarmInIndex;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Delays, masks and time sections were already written by onActivityResult, so only the switch
	 * tags are copied here before sending. The progress dialog is hidden in onSetAlarmInfoConfig.
	 */
	private void save() {
		showProgressDialog(R.string.common_msg_wait, false);
		CFG_ALARM_MSG_HANDLE alarmEventHandler = mAlarmInfo.stuEventHandler;
		mAlarmInfo.bEnable = mStartupImage.getTag().equals(ON);
		mAlarmInfo.nAlarmType = mSensorImage.getTag().equals(ON) ? (byte) 1: (byte) 0;
		alarmEventHandler.bFlashEnable = mLightImage.getTag().equals(ON);
		alarmEventHandler.bRecordEnable = mRecordImage.getTag().equals(ON);
		alarmEventHandler.bAlarmOutEn = mAlarmOutImage.getTag().equals(ON);
		alarmEventHandler.bSnapshotEn = mSnapImage.getTag().equals(ON);
		AlarmMotionModule.instance().setAlarmMotionInfo(mLocalDevice, mCurrentId, mAlarmInfo);
	}

	/**
	 * Runs on the UI thread because the receiver can call it. The dialog cannot be cancelled, so
	 * the user must confirm, and exit true closes the screen on confirm. Errors from showing the
	 * dialog are caught and printed.
	 */
	private void showMyDialog(int msg, final boolean exit) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				try {
					new AlertDialog.Builder(AlarmMotionActivity.this)
							.setTitle(R.string.common_msg_title)
							.setMessage(msg).setCancelable(false)
							.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (exit) {
										AlarmMotionActivity.this.exit();
									}
								}
							}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Closes the database helper and unregisters the receiver. It is reached from both onDestroy
	 * and exit.
	 */
	private void clear() {
		mDBHelper.close();
		logOut();
		unRegister();
	}

	private void exit() {
		clear();
		this.finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	/**
	 * Setting the field to null makes later calls do nothing. This matters because the receiver,
	 * exit and onDestroy can all call it.
	 */
	private void unRegister() {
		if (null != mBroadcast) {
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}

	private Broadcast mBroadcast;

	private void logOut() {
	}

	/**
	 * On a disconnect while paused, it records the event for onResume; otherwise it shows the
	 * dialog at once. It then unregisters, so later disconnect broadcasts are not handled here.
	 */
	private class Broadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("disconnect")) {
				synchronized (mStateFlg) {
					if (mState == ActivityState.Pause) {
						mDisconnect = true;
					} else {
						showMyDialog(R.string.dev_state_disconnected, true);
					}
				}
				unRegister();
			}
		}
	}

	private enum ActivityState {
		Pause, Resume;
	}

	/**
	 * A result of 0 replaces the config, rechecks flash support and posts a refresh for the
	 * current channel and alarm input. Any other result shows a toast and keeps the previous
	 * config.
	 */
	@Override
	public void onGetAlarmInfoConfig(int result, LoginHandle user,
			Integer msgType, Integer num, CFG_ALARMIN_INFO alarminfo) {
		hindProgressDialog();
		if (result == 0) {
			mAlarmInfo = alarminfo;
			if (!mAlarmInfo.stuEventHandler.abFlashEn) {
				mHasFlash = false;
			}
			Message message = new Message();
			if (mCurrentId == -1) {
				mCurrentId = 0;
			}
			message.what = REFRESHVIEW;
			message.arg1 = mCurrentId;
			message.arg2 = mAlarmInIndex;
			mHandler.sendMessage(message);
		} else {
			showToast(R.string.common_msg_get_cfg_failed);
		}

	}

	/**
	 * A result of 0 reports a successful save. Any other value reports a failure, and the local
	 * edits are kept for another try.
	 */
	@Override
	public void onSetAlarmInfoConfig(int result) {
		hindProgressDialog();
		if (result == 0) {
			showToast(R.string.common_msg_save_cfg_success);
		} else {
			showToast(R.string.common_msg_save_cfg_failed);
		}

	}
}
