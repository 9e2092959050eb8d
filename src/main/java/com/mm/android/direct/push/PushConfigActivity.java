/*
 * Lets the user turn alarm push notifications for one device on or off and choose which alarm
 * types and channels are pushed. The device id passed in the intent selects the device. If it is
 * already subscribed, a worker thread logs in and builds child node lists from the device's
 * channels. The UI thread then groups them into the rows in mPushParents and checks the nodes that
 * match rows already stored by PushManager. Row taps open a spinner or PushSelectActivity, and
 * onActivityResult writes the choices back into the nodes. Saving sends a type-to-channel map
 * through PushHelper and replaces the stored push rows, while turning the switch off stops pushing
 * on the device and deletes those rows.
 */
package com.mm.android.direct.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.c2dm.C2DMRegisterListenter;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PushConfigActivity extends BaseActivity implements C2DMRegisterListenter {

	/**
	 * Ids given to top-level parent nodes. initPushList switches on them, and getPushMap and
	 * selectAllPushChannel treat id 5 (STORAGE_ID) as the parent whose children carry only a type
	 * and no channel numbers.
	 */
	public final static int VEDIO_MOTION_ID = 0;
	public final static int VEDIO_BLIND_ID = 1;
	public final static int VEDIO_FACE_ID = 2;
	public final static int ALARM_LOCAL__ID = 3;
	public final static int VTO_ID = 4;
	public final static int STORAGE_ID = 5;
	public final static int TEMPERATURE_ID = 6;
	public final static int FIRE_ID = 7;
	public final static int INPUTALARM_ID = 8;
	public final static int VIDEO_LOSS_ID = 9;

	private static final String PRETIME = "time";
	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String PREKEY = "dm_registration";
	private static final String SENDER_ID = OEMConfig.instance().getSender_ID();

	private Device mDevice;
	private List<Channel> mChannels;
	private ArrayList<PushNode> mVideoMotionList;

	private ArrayList<PushNode> mVideoBlindList;
	private ArrayList<PushNode> mFaceDetechList;
	private ArrayList<PushNode> mAlarmLocalList;
	private ArrayList<PushNode> mVTOList;
	private ArrayList<PushNode> mInputAlarmList;
	private ArrayList<PushNode> mStorageList;
	private ArrayList<PushNode> mTemperatureList;
	private ArrayList<PushNode> mFireList;
	private ArrayList<PushNode> mVideoLossList;

	/**
	 * Top-level rows shown by TreeViewAdapter, one per alarm category, each holding its child
	 * nodes through getPushItems; the list position is what mIndexRecorder records when a row is
	 * tapped.
	 */
	private ArrayList<PushNode> mPushParents;

	/**
	 * Firebase token sent to the device as the push target; read once at start and read again
	 * before saving if it is still null or empty.
	 */
	private String REGISITERID = null;
	private TreeViewAdapter mAdapter = null;
	private ListView mListView;

	private ImageView mRightBtn;

	private ImageView mSwitchBtn;
	private TextView mPushTypeText;
	private TextView mDevcieNameText;
	private ArrayList<CommonSpinnerItem> mPushTypeList;

	private int mDeviceId;

	private Thread mStartPushThread;
	/**
	 * Remembers which picker was opened: section 0 means the push-type spinner, and section 1 with
	 * an index means the row at that position in mPushParents, so onActivityResult knows where to
	 * apply the returned selection.
	 */
	private IndexRecorder mIndexRecorder;
	/**
	 * True when the device is treated as a door station pushed through startPushAlarmCfg with a
	 * fixed map; the category lists are then not loaded and the switch only shows or hides the
	 * save button.
	 */
	private boolean mIsDirectVTO;
	private View mSwitchOpenView, mPushTypeLayout;
	private String[] mPushTypeArray;
	/**
	 * Position in mPushTypeArray of the chosen push mode, converted to and from the stored push
	 * type by swichPushTypeByPosition and swichPositionByPushType.
	 */
	private int mPushTypeIndex;
	private String[] mTypeArray;

	/**
	 * Signalled by onRegisterId when a registration id arrives.
	 */
	private Event mEvent = new Event(false);
	private boolean mHasVTO = false;
	private Integer mAlarmInCount;
	private ArrayList<PushItem> mPushList;
	private String mAPPID;
	private boolean isSubscribed;
	/**
	 * Storage alarm type strings sent to the device. Position i pairs with entry i of the
	 * push_storage_type title array, and initPushList relies on that pairing to check mStorageList
	 * by index.
	 */
	private static final String[] STORAGEPUSHTYPE = { "StorageNotExist",
			"StorageLowSpace", "StorageFailure", "NetAbort",
			"NetArp", "TemperatureAlarm", "PowerFault" };
	/**
	 * Type names of the two input-alarm sub-groups built by initInputAlarmItem; the first one
	 * makes fillPushChannels list alarm inputs instead of channels.
	 */
	private static final String[] INPUTALARM = { "AlarmLocal",
			"AlarmIPC" };
	private final static int PERIOD = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_config_layout);
		// Data must be ready before the views are built, since initViewElement reads mDevice,
		// mPushTypeList and the subscription state.
		initDate();
		initViewElement(UIUtility.getRootView(this));
	}

	private void initDate() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			// A missing extra leaves -1, and then no device is looked up here.
			mDeviceId = bundle.getInt("deviceId", -1);
			mIsDirectVTO = bundle.getBoolean("isDirectVTO",
					false);
			mAlarmInCount = bundle.getInt("alarmInCount", 0);
		}

		if (mDeviceId != -1)
			mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
		mHasVTO = mDevice.isHasVTO();
		// The OEM setting can switch door-station support off even for a device that reports
		// having one.
		if (OEMConfig.instance().getEnableVTO().equals("false")) {
			mHasVTO = false;
		}
		mIndexRecorder = new IndexRecorder(0, 0);
		mTypeArray = getResources().getStringArray(R.array.push_type);
		getSharedPreferences(PREFERENCE, 0);
		mAPPID = getPackageName();
		// The token may be null at this point; the save handler checks it and reads it again.
		REGISITERID = FirebaseInstanceId.getInstance().getToken();
		mPushParents = new ArrayList<PushNode>();

		initPushTypeItem();
	}

	private void initPushTypeItem() {
		String[] contents = getResources()
				.getStringArray(R.array.push_display);
		// Slot 0 holds the fun_preview string and the push_display entries follow, so with two
		// display entries the array has three labels and position 1 is the first display entry.
		mPushTypeArray = new String[contents.length + 1];
		mPushTypeArray[0] = getString(R.string.fun_preview);
		for (int i = 0; i < contents.length; i++) {
			mPushTypeArray[i + 1] = contents[i];
		}
		mPushTypeList = new ArrayList<CommonSpinnerItem>();
		for (int i = 0; i < mPushTypeArray.length; i++) {
			// Each item's id is one more than its position in mPushTypeArray.
			CommonSpinnerItem item = new CommonSpinnerItem(mPushTypeArray[i],
					i + 1);
			mPushTypeList.add(item);
		}
	}

	private void initViewElement(View root) {
		initTitle(root);
		mSwitchOpenView = root.findViewById(R.id.switch_open_layout);
		mDevcieNameText = (TextView) root.findViewById(R.id.push_config_device_name);
		mDevcieNameText.setText(mDevice.getDeviceName());
		mSwitchBtn = (ImageView) root.findViewById(R.id.push_config_enable_img);
		// Subscription state comes from the locally stored push rows. It also decides, in the
		// init*Item methods, whether new nodes start checked.
		isSubscribed = PushManager.instance().isDeviceSubscribed(mDeviceId);
		if (isSubscribed)
		{
			// A subscribed door station has nothing to load, so the switch is shown on and the
			// save button appears directly.
			if (mIsDirectVTO)
			{
				mSwitchBtn.setSelected(true);
				mRightBtn.setVisibility(View.VISIBLE);
			} else
			{
				// 获取推送数据
				loginDevcieAndGetPushData();
			}
		}
		mSwitchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UIUtility.isFastDoubleClick())
					return;
				// The selected state of the switch is the on/off flag for pushing, so a tap on a
				// selected switch turns pushing off.
				if (mSwitchBtn.isSelected())
				{
					// Only a device with stored push rows needs the device told to stop, so
					// confirmation is asked only then.
					if (PushManager.instance().isDeviceSubscribed(mDeviceId))
					{
						new AlertDialog.Builder(PushConfigActivity.this)
						.setMessage(R.string.push_delete_push)
						.setTitle(R.string.common_msg_title)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgressDialog(PushConfigActivity.this.getString(R.string.common_msg_connecting), false);
								// The device login and the stop call are network work and run off
								// the UI thread; UI changes are posted back with runOnUiThread.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										LoginHandle loginHandle = logDevice();
										// A zero handle means login failed. logDevice has already
										// shown the error, so only the progress dialog is closed.
										if (loginHandle.handle == 0)
										{
											hindProgressDialog();
											return ;
										}
										
										// For a door station, sending a configuration with an
										// empty map is what turns pushing off; other devices get
										// an explicit stop call with the token.
										final boolean bResult = mIsDirectVTO ? PushHelper.instance()
												.startPushAlarmCfg(loginHandle.handle, REGISITERID,
														mAPPID, 1000L, new HashMap<String, ArrayList<Integer>>(), mDevice.getUid(),mDevice.getDeviceName())
												: PushHelper.instance().stopPushAlarm(loginHandle.handle, REGISITERID);
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												if (bResult) {
													mSwitchBtn.setSelected(false);
													mSwitchOpenView.setVisibility(View.GONE);
													mRightBtn.setVisibility(View.INVISIBLE);
													ArrayList<Integer> arrList = new ArrayList<>();
													arrList.add(mDeviceId);
													// Checks are cleared and the child lists emptied
													// before the stored rows are deleted, so the adapter
													// shows empty state text for every row.
													clearPusheditems();
													PushManager.instance().delPushByDeviceId(mDeviceId);
													
													mAdapter.notifyDataSetChanged();
													showToast(R.string.push_cancel_push);
													Bundle bundle = new Bundle();
													bundle.putInt("deviceId", mDeviceId);
													Intent intent = new Intent();
													intent.putExtras(bundle);
													// Result code 130 with the device id tells the
													// caller that pushing for this device was cancelled;
													// 129 is used after a successful save.
													setResult(130, intent);
													finish();
												}else {
													showToast(R.string.push_cancel_push_failed);
												}
												hindProgressDialog();
											}
										});
										// The login is released right after posting the UI work,
										// whether the call succeeded or not, without waiting for
										// the posted runnable.
										LoginManager.instance().release(String.valueOf(mDeviceId));
									}
								}).start();
							}
						})
						.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
					}
					else {
						// A device that is not subscribed has the switch and the lists reset
						// locally without a confirmation dialog.
						clearPusheditems();
						mSwitchBtn.setSelected(false);
						mSwitchOpenView.setVisibility(View.GONE);
						mRightBtn.setVisibility(View.INVISIBLE);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// Turning on: a door station needs no channel data, while other devices log in
					// and load the lists, and that load ends by selecting the switch.
					if (mIsDirectVTO)
					{
						mSwitchBtn.setSelected(true);
						mSwitchOpenView.setVisibility(View.GONE);
						mRightBtn.setVisibility(View.VISIBLE);
					} else
					{
						showProgressDialog(PushConfigActivity.this.getString(R.string.common_msg_wait), false);
						loginDevcieAndGetPushData();
					}
				}
			}
		});
		
		mPushTypeLayout = root.findViewById(R.id.push_config_pushtype_layout);
		mPushTypeText = (TextView) root.findViewById(R.id.push_config_pushtype_text);
		mPushTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Section 0 marks the push-type spinner, so onActivityResult updates
				// mPushTypeIndex.
				mIndexRecorder.setSectionAndIndex(0, 0);
				// Single-select spinner for the push mode, opened with event type 9 under request
				// code 118.
				gotoSpinnerFragment(mPushTypeList, false, getResources()
						.getString(R.string.push_type),
						9);
			}
		});

		mListView = (ListView) root.findViewById(R.id.common_list);

		mAdapter = new TreeViewAdapter(PushConfigActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, final long id) {
				// Section 1 plus the tapped position lets onActivityResult find the row whose
				// children were edited.
				mIndexRecorder.setSectionAndIndex(1, position);
				// Rows whose children have their own children, such as the input-alarm row, go to
				// PushSelectActivity with the nodes themselves; flat rows go to a multi-select
				// spinner built from the child titles and check states.
				if (mPushParents.get(position).hasGrandson()){
					gotoPushSelectFragment(mPushParents.get(position)
							.getPushItems(), mPushParents.get(position)
							.getTitle(),
							0);
				} else {
					gotoSpinnerFragment(transferSpinnerItems(mPushParents.get(position)
							.getPushItems()), true, mPushParents.get(position)
							.getTitle(),
							10);
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning false leaves the long press unconsumed, so it has no effect here.
				return false;
			}
		});
	}
	
	/**
	 * 初始化移动侦测通道
	 */
	private void initMotionItem(){
		// One node per normal channel, typed VideoMotion and numbered with the channel number,
		// which is what getPushMap sends. A device not yet subscribed starts with every channel
		// checked, so a first save pushes everything.
		mVideoMotionList = new ArrayList<PushNode>();
		for (int i = 0; i < mChannels.size(); i++) {
			Channel channel = mChannels.get(i);
			PushNode pushNode = new PushNode( channel.getId(),
					channel.getName(), "VideoMotion", channel.getNum());
			if (!isSubscribed)
				pushNode.setChecked(true);
			mVideoMotionList.add(pushNode);
		}
	}

	private void initBlindItem(){
		mVideoBlindList = new ArrayList<PushNode>();
		for (int i = 0; i < mChannels.size(); i++) {
			Channel channel = mChannels.get(i);
			PushNode pushNode = new PushNode( channel.getId(),
					channel.getName(),"VideoBlind",  channel.getNum());
			if (!isSubscribed)
				pushNode.setChecked(true);
			mVideoBlindList.add(pushNode);
		}
	}
	
	/**
	 * 初始化人脸检测通道
	 */
	private void initFaceItem(){
		mFaceDetechList = new ArrayList<PushNode>();
		for (int i = 0; i < mChannels.size(); i++) {
			Channel channel = mChannels.get(i);
			PushNode pushNode = new PushNode( channel.getId(),
					channel.getName(), "FaceDetection",channel.getNum());
			// Face nodes start unchecked whatever the subscription state.
			mFaceDetechList.add(pushNode);
		}	
	}
	
	/**
	 * 按告警输入数添加本地告警通道
	 */
	private void initAlarmLocalItem(){
		mAlarmLocalList = new ArrayList<PushNode>();
		// One node per alarm input, as counted by the alarmInCount extra. With more inputs than
		// channels the last channel is reused: 4 inputs over 2 channels give inputs 3 and 4 the id
		// and number of channel index 1.
		for (int i = 0; i < mAlarmInCount; i++) {
			Channel channel;
			if (i >= mChannels.size())
			{
				channel = mChannels.get(mChannels.size() - 1);
			}
			else
			{
				channel = mChannels.get(i);
			}
			// The title is the fourth push_type entry plus a two-digit input number, such as 03
			// for the third input; Locale.US keeps the digits ASCII.
			String title =mTypeArray[3] + " " + String.format(Locale.US,"%02d", i + 1);
			PushNode pushNode = new PushNode(channel.getId(), title,
					"AlarmLocal", channel.getNum());
			if (!isSubscribed)
				pushNode.setChecked(true);
			mAlarmLocalList.add(pushNode);
		}	
	}
	
	/**
	 * 获取当前设备的门口机通道
	 */
	private void initVTOItem(){
		mVTOList = new ArrayList<PushNode>();
		for (int i = 0; i < mChannels.size(); i++) {
			Channel channel = mChannels.get(i);
			// Only channels flagged by isVTO get a NoAnswerCall node.
			if (channel.isVTO()) {
				PushNode pushNode = new PushNode(channel.getId(),
						channel.getName(),"NoAnswerCall", channel.getNum());
				mVTOList.add(pushNode);
			}
		}	
	}

	private void loginDevcieAndGetPushData() {
		// Login, the channel query and the list building run on a worker thread, but the parent
		// rows and the adapter are only touched on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				LoginHandle loginHandle = logDevice();
				if (loginHandle.handle != 0) {
					mChannels = ChannelManager.instance().getNormalChannelsByDid(
							mDeviceId);
					// All child lists must exist before initPushParent, which stores references to
					// them in the parent nodes.
					initMotionItem();
					initInputAlarmItem();
					initVideoLossItem();
					initBlindItem();
					initAlarmLocalItem();
					initStorageList();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// initPushParent must run before initPushList, which walks
							// mPushParents to check the stored selections and then sets the
							// mPushTypeIndex read just below.
							initPushParent();
							initPushList();
							mAdapter.notifyDataSetChanged();
							mPushTypeText.setText(mPushTypeArray[mPushTypeIndex]);
							mPushTypeList.get(mPushTypeIndex).isChecked = true;
							mSwitchBtn.setSelected(true);
							mSwitchOpenView.setVisibility(View.VISIBLE);
							mRightBtn.setVisibility(View.VISIBLE);
						}
					});
				}
				// Runs whether or not the login worked, so a failed login still closes the dialog
				// and releases the login.
				hindProgressDialog();
				LoginManager.instance().release(String.valueOf(mDeviceId));
			}
		}).start();
	}

	private void initStorageList() {
		mStorageList = new ArrayList<PushNode>();
		String[] titleArray = getResources().getStringArray(
				R.array.push_storage_type);
		for (int i = 0; i < titleArray.length; i++) {
			// Storage alarms are not per channel. Every node uses the first channel's id and
			// number 0, which needs at least one normal channel.
			PushNode pushNode = new PushNode(mChannels.get(0).getId(),
					titleArray[i], STORAGEPUSHTYPE[i], 0);
			if (!isSubscribed)
				pushNode.setChecked(true);
			mStorageList.add(pushNode);
		}
	}

	/**
	 * Builds two sub-group nodes, local alarm inputs and remote IPC, each with its own child list,
	 * so the input-alarm row becomes a parent with grandchildren.
	 */
	private void initInputAlarmItem(){
		mInputAlarmList = new ArrayList<PushNode>();
		ArrayList<String> typeList = new ArrayList<String>();
		ArrayList<String> titleList = new ArrayList<String>();
		
		typeList.add(INPUTALARM[0]);
		titleList.add(getString(R.string.local_alarm));
		typeList.add(INPUTALARM[1]);
		titleList.add(getString(R.string.romate_ipc));
		fillPushChannels(mInputAlarmList, titleList, typeList);
	}

	private void fillPushChannels(ArrayList<PushNode> list, ArrayList<String> titleList,
			ArrayList<String> typeList) {
		int listSize = titleList.size();
		for (int i = 0; i < listSize; ++i) {
			// Each sub-group node carries the type string that getPushMap later uses as the map
			// key for its checked children.
			PushNode type1 = new PushNode();
			type1.setTitle(titleList.get(i));
			type1.setType(typeList.get(i));

			ArrayList<PushNode> pushItems = new ArrayList<PushNode>();
			if (typeList.get(i).equals(INPUTALARM[0])) {
				for (int j = 0; j < mAlarmInCount; ++j) {
					Channel channel;
					if (j >= mChannels.size()) {
						channel = mChannels.get(mChannels.size() - 1);
					} else {
						channel = mChannels.get(j);
					}
					String title =mTypeArray[3] + " " + String.format(Locale.US,"%02d", j + 1);
					// Alarm-input nodes use the loop index as their number, so input 1 is sent as
					// 0, while the channel id still comes from the matched or reused channel.
					PushNode pushNode = new PushNode(channel.getId(), title,
							"AlarmLocal", j);
					if (!isSubscribed)
						pushNode.setChecked(true);
					pushItems.add(pushNode);
				}
			} else {
				for (int j = 0; j < mChannels.size(); ++j) {
					Channel channel = mChannels.get(j);
					// Remote IPC children are one per channel, numbered by channel number.
					PushNode pushNode = new PushNode(channel.getId(),
							channel.getName(), typeList.get(i), channel.getNum());
					if (!isSubscribed)
						pushNode.setChecked(true);
					pushItems.add(pushNode);
				}
			}
			type1.setPushItems(pushItems);
			list.add(type1);
		}
	}

	private void initTemperature() {
		mTemperatureList = new ArrayList<PushNode>();
		for (int i = 0; i < mChannels.size(); i++) {
			Channel channel = mChannels.get(i);
			PushNode pushNode = new PushNode(channel.getId(),
					channel.getName(), "HeatImagingTemper", channel.getNum());
			mTemperatureList.add(pushNode);
		}
	}
	
	private void initVideoLossItem(){
		mVideoLossList = new ArrayList<PushNode>();
		for (int i = 0; i < mChannels.size(); i++) {
			Channel channel = mChannels.get(i);
			PushNode pushNode = new PushNode(channel.getId(),
					channel.getName(), "VideoLoss", channel.getNum());
			if (!isSubscribed)
				pushNode.setChecked(true);
			mVideoLossList.add(pushNode);
		}	
	}

	private void initFire() {
		mFireList = new ArrayList<PushNode>();
		for (int i = 0; i < mChannels.size(); i++) {
			Channel channel = mChannels.get(i);
			PushNode pushNode = new PushNode(channel.getId(),
					channel.getName(), "FireWarning", channel.getNum());
			mFireList.add(pushNode);
		}
	}

	private void initPushParent() {
		// Rebuilt on each load, and the adapter and tap handlers read it at run time, so list
		// position follows the order added here: motion 0, input alarm 1, video loss 2, storage 3,
		// blind 4.
		mPushParents = new ArrayList<PushNode>();

		PushNode motionPushNode = new PushNode();
		motionPushNode.setTitle(mTypeArray[0]);
		motionPushNode.setType("VideoMotion");
		motionPushNode.setId(VEDIO_MOTION_ID);
		motionPushNode.setPushItems(mVideoMotionList);
		mPushParents.add(motionPushNode);

		PushNode inputAlarmPushNode = new PushNode();
		// The input-alarm parent gets no type of its own; its sub-groups carry the types, and
		// getPushMap reads those instead.
		inputAlarmPushNode.setTitle(mTypeArray[8]);
		inputAlarmPushNode.setId(INPUTALARM_ID);
		inputAlarmPushNode.setPushItems(mInputAlarmList);
		mPushParents.add(inputAlarmPushNode);
		
		PushNode videolossPushNode = new PushNode();
		videolossPushNode.setTitle(mTypeArray[9]);
		videolossPushNode.setType("VideoLoss");
		videolossPushNode.setId(VIDEO_LOSS_ID);
		videolossPushNode.setPushItems(mVideoLossList);
		mPushParents.add(videolossPushNode);

		PushNode storagePushNode = new PushNode();
		storagePushNode.setTitle(getResources().getString(R.string.push_type_disk_alarm));
		storagePushNode.setType("HDD Alarm");
		storagePushNode.setId(STORAGE_ID);
		storagePushNode.setPushItems(mStorageList);
		mPushParents.add(storagePushNode);

		PushNode blindPushNode = new PushNode();
		blindPushNode.setTitle(mTypeArray[1]);
		blindPushNode.setType("VideoBlind");
		blindPushNode.setId(VEDIO_BLIND_ID);
		blindPushNode.setPushItems(mVideoBlindList);
		mPushParents.add(blindPushNode);
	}

	private void initPushList() {
		mPushList = new ArrayList<PushItem>();
		// The new empty list is replaced at once by this device's stored rows, cast to ArrayList.
		mPushList = (ArrayList<PushItem>) PushManager.instance()
				.getPushItemsByDid(mDeviceId);
		for (int i = 0; i < mPushParents.size(); i++) {
			PushNode parent = mPushParents.get(i);
			int id = parent.getId();
			switch (id) {
			case VEDIO_MOTION_ID:
				initHasPushedItems(parent);
				break;
			case VEDIO_BLIND_ID:
				initHasPushedItems(parent);
				break;
			case VEDIO_FACE_ID:
				initHasPushedItems(parent);
				break;
			case ALARM_LOCAL__ID:
				initHasPushedItems(parent);
				break;
			case VTO_ID:
				initHasPushedItems(parent);
				break;
			// Storage children match by type alone: a stored StorageLowSpace row checks
			// mStorageList index 1, whatever its channel.
			case STORAGE_ID:
				for (PushItem item : mPushList) {
					for (int j = 0; j < STORAGEPUSHTYPE.length; j++) {
						if (item.getType().equals(STORAGEPUSHTYPE[j])){
							mStorageList.get(j).setChecked(true);
						}
					}
				}
				break;
			case TEMPERATURE_ID:
				initHasPushedItems(parent);
				break;
			case FIRE_ID:
				initHasPushedItems(parent);
				break;
			case INPUTALARM_ID:
				initHasPushedItems(parent);
				break;
			case VIDEO_LOSS_ID:
				initHasPushedItems(parent);
				break;	
			default:
				initHasPushedItems(parent);
				break;
			}
		}
		// The push mode comes from the first stored row only; with no stored rows the first label
		// is selected.
		if (mPushList.size() == 0)
		{
			mPushTypeIndex = 0; // 没有已推送项时默认选中第一项
		}
		else
		{
			// Stored type 0 maps to position 1 and type 1 to position 2; any other stored value
			// falls back to position 0.
			mPushTypeIndex = swichPositionByPushType(mPushList.get(0).getPushType());
		}
	}

	/**
	 * Checks each child of a parent that matches a stored push row. A row matches when its channel
	 * id belongs to a current normal channel and its type equals the node type; the child is then
	 * looked up by that channel id.
	 */
	private void initHasPushedItems(PushNode pushPatent) {
		String type = pushPatent.getType();
		boolean isType2 = pushPatent.hasGrandson();
		// When hasGrandson reports true, the type comes from each sub-group, so a stored AlarmIPC
		// row checks that channel under the remote IPC sub-group and not under local alarms.
		if (isType2) {
			for (PushNode pushItem : pushPatent.getPushItems()) {					
				for (int i = 0; i < mChannels.size(); i++) {
					Channel channel = mChannels.get(i);
					for (PushItem items : mPushList) {
						if (channel.getId() == items.getChannelId()
								&& items.getType().equals(pushItem.getType())) {
							pushItem.getPushChildByChildId(channel.getId()).setChecked(true);
						}
					}
				}
			}
		} else {
			for (int i = 0; i < mChannels.size(); i++) {
				Channel channel = mChannels.get(i);
				for (PushItem items : mPushList) {
					if (channel.getId() == items.getChannelId()
							&& items.getType().equals(type)) {
						pushPatent.getPushChildByChildId(channel.getId()).setChecked(true);
					}
				}
			}			
		}
	}

	/**
	 * Lists each parent in mPushParents as one row, showing its title and, as state text, the
	 * titles of its checked children.
	 */
	private class TreeViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public TreeViewAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null list shows nothing, so the adapter can be set before any data is loaded.
			return mPushParents == null ? 0 : mPushParents
					.size();
		}

		public PushNode getItem(int position) {
			return mPushParents.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder for cache
			ViewHolder holder;
			if (convertView == null) {
				// Rows are recycled through the holder stored in the view tag, so every field is
				// set again below for each position.
				convertView = this.mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.state = (TextView) convertView.findViewById(R.id.device_state);
				holder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			PushNode pushPatent = mPushParents.get(position);
			holder.icon.setVisibility(View.GONE);
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText("");
			holder.arrowIcon.setVisibility(View.VISIBLE);
			holder.arrowIcon.setImageResource(R.drawable.devicemanager_arrow_select);
			holder.name.setText(pushPatent.getTitle());
			ArrayList<String> offArray = new ArrayList<String>();
			// For parents with grandchildren the direct children are sub-groups, so this collects
			// the titles of sub-groups that are themselves marked checked.
			for (PushNode pushItem : pushPatent.getPushItems()) {
				if (pushItem.isChecked())
					offArray.add(pushItem.getTitle());
			}
              // Checked titles are joined with two spaces and no trailing separator: two checked
              // channels named A and B give "A  B". With none checked the text stays empty.
              if(offArray.size()>0){
                  StringBuffer title = new StringBuffer();
                  for (int j = 0; j < offArray.size(); j++) {
                      title.append(offArray.get(j));
                      if (j == offArray.size() - 1)
                          break;
                      title.append("  ");
                  }
                  holder.state.setText(title.toString());
              }
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView state;
			ImageView arrowIcon;
		}
	}

	/**
	 * Opens CommonSpinnerActivity under request code 118; results are routed by mIndexRecorder in
	 * onActivityResult.
	 */
	private void gotoSpinnerFragment(ArrayList<CommonSpinnerItem> title,
			boolean isMutSelect, String actionBarStr, int eventType) {
		Bundle data = getBundleByParams(title, actionBarStr, isMutSelect, eventType);

		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(PushConfigActivity.this, CommonSpinnerActivity.class);
		startActivityForResult(intent,
				118);
	}

	/**
	 * Opens PushSelectActivity under request code 148, passing the nodes as a serializable list;
	 * the edited list comes back under the same data key.
	 */
	private void gotoPushSelectFragment(ArrayList<PushNode> pushItems,
			String titileStr, int eventType) {
		Bundle data = getBundleByParams(pushItems, titileStr, eventType);

		Intent intent = new Intent();
		intent.putExtras(data);

		intent.setClass(PushConfigActivity.this, PushSelectActivity.class);
		startActivityForResult(intent,
				148);
	}

	private Bundle getBundleByParams(ArrayList<CommonSpinnerItem> items,
			String titleStr, boolean isMutSelect, int eventId) {

		Bundle bundle = new Bundle();
		bundle.putSerializable("items", items);
		bundle.putBoolean("isMutSelect", isMutSelect);
		bundle.putInt("eventId", eventId);
		bundle.putString("title", titleStr);
		return bundle;
	}

	/**
	 * Overload for PushSelectActivity: the nodes go under the data key instead of items, and there
	 * is no multi-select flag.
	 */
	private Bundle getBundleByParams(ArrayList<PushNode> items,
			String titleStr, int eventType) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", items);
		bundle.putInt("eventId", eventType);
		bundle.putString("title", titleStr);

		return bundle;
	}

	/**
	 * Copies title, id and check state into spinner items, keeping the order, so returned
	 * positions index back into the same node list.
	 */
	private ArrayList<CommonSpinnerItem> transferSpinnerItems(
			ArrayList<PushNode> pushNodes) {
		ArrayList<CommonSpinnerItem> result = new ArrayList<CommonSpinnerItem>();
		for (PushNode pushNode : pushNodes) {
			CommonSpinnerItem item = new CommonSpinnerItem(
					pushNode.getTitle(), pushNode.getId());
			item.isChecked = pushNode.isChecked();
			result.add(item);			
		}
		return result;
	}

	/**
	 * Leaves each parent with an empty child list, so getPushMap returns nothing until the lists
	 * are loaded again.
	 */
	private void clearPusheditems() {
		for (PushNode pushParent : mPushParents){
			ArrayList<PushNode> pushNodes = pushParent.getPushItems();
			for (PushNode pushNode : pushNodes) {
				pushNode.setChecked(false);
			}
			pushParent.getPushItems().clear();
		}
	}

	private void initTitle(View view) {
		View titleView = view.findViewById(R.id.title_layout);
		TextView mTitle = (TextView) titleView.findViewById(R.id.title_center);
		mTitle.setText(mDevice.getDeviceName());
		ImageView mLeftBtn = (ImageView) titleView
				.findViewById(R.id.title_left_image);
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setBackgroundResource(R.drawable.title_btn_back);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PushConfigActivity.this.finish();
				overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			}
		});

		mRightBtn = (ImageView) titleView
				.findViewById(R.id.title_right_image);
		// The save button stays hidden until pushing is switched on or the lists are loaded.
		mRightBtn.setVisibility(View.INVISIBLE);
		mRightBtn.setBackgroundResource(R.drawable.title_save_btn);
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (UIUtility.isFastDoubleClick())
					return;
				
				// An empty map means nothing is checked. That blocks saving, except for a door
				// station, which sends its own map.
				final HashMap<String, ArrayList<Integer>> pushMap = getPushMap();
				if (pushMap.size() == 0)
				{
					if (!mIsDirectVTO){
						showToast(R.string.push_no_data);	
						return;
					}							
				}
				
				showProgressDialog(PushConfigActivity.this.getString(R.string.common_msg_wait), false);
				
				mStartPushThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// If the token was not available at start it is read again here; without
						// one the save stops before logging in.
						if (REGISITERID == null || REGISITERID.equals("")) { // 如果为空，重新获取注册Id
							REGISITERID = FirebaseInstanceId.getInstance().getToken();
							if (REGISITERID == null || REGISITERID.equals("")){
								showToast(R.string.push_subscribe_failed);
								hindProgressDialog();
								return;
							}else
								Log.e("REGISITERID=", "token obtained");
						}
						
						LoginHandle loginHandle = logDevice();
						if (loginHandle.handle == 0) {
							hindProgressDialog();
							return;
						}

						// Door stations send the map from PushHelper.getVTOPushMap, and other
						// devices send the map built from the checked nodes. Both pass the same
						// period value that is added to the current time for the stored validity.
						final boolean bResult = mIsDirectVTO ? PushHelper.instance().startPushAlarmCfg(
								loginHandle.handle, REGISITERID, mAPPID,
								500654080L, PushHelper.instance().getVTOPushMap(), mDevice.getUid(), mDevice.getDeviceName()) : PushHelper
								.instance().startPushAlarm(loginHandle.handle,
										REGISITERID, 500654080L,
										pushMap, mDevice.getUid(), mDevice.getDeviceName());
						if (bResult) {
							ArrayList<Integer> arrList = new ArrayList<>();
							arrList.add(mDeviceId);
							// Stored rows are replaced, not merged: all rows for the device are
							// deleted, then one row is inserted per checked node.
							PushManager.instance().delPushByDeviceId(mDeviceId);
							if (mIsDirectVTO){
								long lNowValiddate = System.currentTimeMillis()
										+ 500654080L; 
								// The door-station row uses the device's first channel, type
								// CallNoAnswered and push type 2.
								int channelId = ChannelManager.instance().getChannelsByDid(mDeviceId).get(0).getId();
								PushItem item = new PushItem(channelId, mDeviceId, mDevice.getUid(), "CallNoAnswered",
										2, lNowValiddate);
								PushManager.instance().insertPushItem(item);
							}else {
								for (PushNode pushParent : mPushParents)
								{
									for (PushNode pushNode : pushParent.getPushItems()){
										// Sub-group nodes, such as those under the input-alarm
										// row, add their checked children; plain nodes add
										// themselves.
										if (pushNode.hasChildren()){
											for (PushNode childNode : pushNode.getPushItems()){
												if (childNode.isChecked()){ // 是否选中
													// 有效期 = 当前时间 + 推送周期
													long lNowValiddate = System.currentTimeMillis()
															+ 500654080L;
													// Each row keeps the node id, its type, the push
													// type converted from mPushTypeIndex and the
													// validity time; initPushList reads these back on
													// the next load.
													PushItem item = new PushItem(childNode.getId(), mDeviceId, mDevice.getUid(),
															childNode.getType(), swichPushTypeByPosition(
																	mPushTypeIndex) , lNowValiddate); 
													PushManager.instance().insertPushItem(item);														
												}
											}
										}else {
											if (pushNode.isChecked()){
												// 有效期 = 当前时间 + 推送周期
												long lNowValiddate = System.currentTimeMillis()
														+ 500654080L;
												PushItem item = new PushItem(pushNode.getId(), mDeviceId, mDevice.getUid(),
														pushNode.getType(), swichPushTypeByPosition(mPushTypeIndex), lNowValiddate);
												PushManager.instance().insertPushItem(item);
											}
										}
									}
								}
							}
							
							showToast(R.string.push_push_success);
							Intent mIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("deviceId", mDeviceId);
							mIntent.putExtras(bundle);
				            // Result code 129 with the device id tells the caller that a
				            // subscription was saved.
				            setResult(129, mIntent);
				            PushConfigActivity.this.finish();
						} else {
							showToast(R.string.push_push_failed);
						}
						// After both success and failure the login is released and the dialog
						// closed.
						LoginManager.instance().release(String.valueOf(mDeviceId));
						hindProgressDialog();
					}
				});
				
				mStartPushThread.start();
			}
		});
	}
	
    /**
     * Returns the handle from LoginModule in both cases. On a zero handle it also posts a toast
     * with the text for the error code, so callers only need to close their dialog.
     */
    private LoginHandle logDevice() {        
        final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
        if (loginHandle.handle == 0) {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    showToast(ErrorHelper.getError(loginHandle.errorCode, PushConfigActivity.this));
                }
            });
            return loginHandle;
        }

        return loginHandle;
    }

	/**
	 * Unchecks every node, then checks the returned positions: positions [0, 2] over three
	 * channels leave the first and third checked.
	 */
	private void handleSpinnerResult(ArrayList<PushNode> items,
			ArrayList<Integer> selectIndexs) {
		for (PushNode pushItem : items) {
			pushItem.setChecked(false);
		}
		for (int index : selectIndexs) {
			items.get(index).setChecked(true);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Checks the storage parent node itself and every grandchild under parents that have them;
	 * flat child lists are not touched.
	 */
	private void selectAllPushChannel() {
		for (int i = 0; i < mPushParents.size(); i++) {
			PushNode pushParent = mPushParents.get(i);
			ArrayList<PushNode> pushItems = pushParent.getPushItems();
			int indexPushParent = pushParent.getId();

			if (indexPushParent == 5) {
				mPushParents.get(i).setChecked(true);
			}

			if (pushParent.hasGrandson()) {
				for (int j = 0; j < pushItems.size(); j++)
					for (int n = 0; n < pushItems.get(j).getPushItems()
							.size(); n++) {
						pushItems.get(j).getPushItems().get(n)
								.setChecked(true);
					}
			}
		}
	}

	/**
	 * Builds the map sent to the device, keyed by alarm type. Storage children become keys with a
	 * null value, sub-groups map their own type to the numbers of their checked children, and flat
	 * parents map their type to their checked child numbers. Example: motion channels numbered 0
	 * and 2 checked give VideoMotion -> [0, 2].
	 */
	private HashMap<String, ArrayList<Integer>> getPushMap() {
		HashMap<String, ArrayList<Integer>> result = new HashMap<String, ArrayList<Integer>>();
		for (PushNode pushParent : mPushParents) {
			ArrayList<PushNode> pushItems = pushParent.getPushItems();
			if (pushParent.getId() == 5) {
				for (PushNode pushItem : pushItems) {
					if (pushItem.isChecked())
						result.put(pushItem.getType(), null);
				}
			} else {
				if (pushParent.hasGrandson()) {
					for (PushNode pushItem : pushItems) {
						ArrayList<Integer> values = new ArrayList<Integer>();
						for (PushNode pushChild : pushItem.getPushItems()){
							if (pushChild.isChecked())
								values.add(pushChild.getNum());
						}
						// Types with nothing checked are left out, so an empty map means there is
						// no selection at all.
						if (values.size() > 0)
							result.put(pushItem.getType(), values);
					}
				} else {
					ArrayList<Integer> values = new ArrayList<Integer>();
					for (PushNode pushItem : pushItems) {
						if (pushItem.isChecked())
							values.add(pushItem.getNum());
					}
					if (values.size() > 0)
						result.put(pushParent.getType(), values);
				}
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 获取屏幕选中值
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 118
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<Integer> selectIndex = data
					.getIntegerArrayListExtra("item_selected_ids");
			// The section stored before the spinner opened decides whether the selection is a push
			// mode or a row's channel choice.
			int section = mIndexRecorder.getSection();
			switch (section) {
			case 0:
				// The push-mode spinner is single select, so only the first returned value is
				// used, as a position into mPushTypeArray.
				int index = selectIndex.get(0);
				for (CommonSpinnerItem item : mPushTypeList) {
					item.isChecked = false;
				}
				mPushTypeList.get(index).isChecked = true;
				mPushTypeText.setText(mPushTypeArray[index]);
				mPushTypeIndex = index;
				break;
			case 1:
				handleSpinnerResult(
						mPushParents.get(mIndexRecorder.getIndex())
								.getPushItems(), selectIndex);
				break;

			default:
				break;
			}

		} else if (requestCode == 148
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<PushNode> selectItem = (ArrayList<PushNode>) data
					.getSerializableExtra("data");
			// The returned list replaces the row's children as a whole, rather than updating the
			// old nodes.
			mPushParents.get(mIndexRecorder.getIndex()).setPushItems(selectItem);
		}

	}

	@Override
	protected void onDestroy() {
		// Blocks until a running save thread ends before the dialog is hidden, so that thread's
		// database writes and login release finish first.
		if (mStartPushThread != null && mStartPushThread.isAlive()) {
			try {
				mStartPushThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		hindProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onRegisterId(String s) {
		// setEvent and notify must run while holding mEvent's monitor; calling notify without it
		// throws IllegalMonitorStateException.
		synchronized (mEvent) {
			mEvent.setEvent();
			mEvent.notify();
		}
	}

	/**
	 * Maps a stored push type to a mode position: 0 to 1, 1 to 2, anything else to 0.
	 */
	private int swichPositionByPushType(int pushType) {
		int pushTypeIndex = 0;
		switch (pushType) {
		case 0:
			pushTypeIndex = 1;
			break;

		case 1:
			pushTypeIndex = 2;
			break;
		default:
			break;
		}
		return pushTypeIndex;
	}

	/**
	 * Inverse mapping for storing: position 1 gives 0, position 2 gives 1, and position 0 or any
	 * other gives 2, so stored type 2 survives the round trip through position 0.
	 */
	private int swichPushTypeByPosition(int pushTypeIndex) {
		int pushType = 2;
		switch (pushTypeIndex) {
		case 1:
			pushType = 0;
			break;
		case 2:
			pushType = 1;
			break;
		default:
			break;
		}
		return pushType;
	}
}
