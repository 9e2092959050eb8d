/*
 * Shows the locally stored device list with a pull-to-refresh list, a per-row popup menu and a
 * bottom bar for a DDNS cloud account. Tapping a row stores the device in mCurDevice, and the
 * popup's rename, remote-config, alarm-out, disk and delete actions all act on it. The alarm-out
 * and disk queries go through the AlarmOutModule and DiskModule singletons, and their results come
 * back through this fragment's callback methods. A cloud refresh runs on a worker thread and
 * reports back through mHandler. The SQLite handle is opened in onCreateView and closed in
 * onDestroy.
 */
package com.mm.android.direct.devicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushMessageManager;
import com.mm.android.direct.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.remoteconfig.disk.DiskStateActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.buss.disk.DiskModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.IN_PushAlarmStop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the callback of both module singletons in onResume, so query results arrive
 * in onQueryStates and onQueryDiskInfo.
 */
public class DeviceManagerFragment extends BaseFragment implements
		AlarmOutModule.AlarmOutCallBack, DiskModule.DiskCallBack {

	/**
	 * Used in onActivityResult as the result code with which the add-device screen asks to switch
	 * to live preview.
	 */
	public static final int REQUEST_STARTPREVIEW = 101;

	/**
	 * Request codes whose RESULT_OK return makes onActivityResult re-read the cloud preferences
	 * and reload the list.
	 */
	private static final int ADDDEVICELOCAL = 100;
	private static final int REQUEST_LOGIN_DDNS = 102;

	private SQLiteDatabase mDB;
	private Activity mActivity;
	private myAdapter adapter;
	private PopupWindow mDetailWoWindow;

	/**
	 * The same list object is handed to the adapter, so setData refills it in place and never
	 * replaces it.
	 */
	private List<Device> devData;
	/**
	 * Holds the Firebase token read on the UI thread in the delete path, before the worker thread
	 * that unregisters push alarms reads it.
	 */
	private String REGISITERID = null;

	private String mVersion;

	/**
	 * Set on each row tap; the menu handlers and the async query callbacks read whatever device it
	 * holds when they run.
	 */
	private Device mCurDevice = null;
	private ProgressDialog mProgressDialog;

	private View mLoginView;
	private View mAccountView;
	private TextView mAccounText;
	private View mDDNSButtom;

	private String mDDNSName;
	private String mDDNSPassword;
	private int mDDNSDeviceType;

	private boolean mIsLogin = false;
	private boolean mAutoLogin = false;

	private static final int REFREAHLIST = 103;

	/**
	 * Receives the result of the cloud-refresh worker thread, so toasts and list updates run on
	 * the handler's thread, not the worker.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Drops late results once the activity is closing.
			if (mActivity.isFinishing()) {
				return;
			}
			// 多线程获取数据时回调
			if (msg.what == REFREAHLIST) {
				int msgInt = R.string.common_msg_request_timeout;
				// Maps the account-list return code to a message: -1 timeout, 0 refreshed, 1 empty
				// list, 2 login error. Any other code keeps the timeout text. For example, arg1 =
				// 1 shows the empty-list toast and leaves the list as it was.
				switch (msg.arg1) {
				case -1:
					msgInt = R.string.common_msg_request_timeout;
					break;
				case 0:
					msgInt = R.string.ddns_dev_refresh; // 刷新成功!
					break;
				case 1:
					msgInt = R.string.ddns_empty_dev; // 设备列表为空!
					break;
				case 2:
					msgInt = R.string.common_msg_pwd_modify_login_error;
					break;
				default:
					break;
				}
				showToast(msgInt);
				// Only a successful refresh reloads the rows, because new cloud devices were
				// inserted into the store by the worker.
				if (msg.arg1 == 0) {
					setData();
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setRequestedOrientation(false);

		// Caches the host activity, which every later dialog, intent and preference lookup uses.
		mActivity = getActivity();
		UIUtility.checkInit(mActivity);
		// Compared with "lite" in initDetailMenuWindow to hide the disk and remote-config entries.
		mVersion = UIUtility.getVersion(mActivity);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		// Re-registers this fragment on every resume, then reloads the list so edits made in other
		// screens show. The adapter already exists here, because onCreateView runs before
		// onResume.
		AlarmOutModule.instance().setCallback(this);
		DiskModule.instance().setCallback(this);
		setData();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After an add or edit (ADDDEVICELOCAL) or a DDNS login (REQUEST_LOGIN_DDNS) returns OK,
		// the account bar and the rows are both refreshed.
		if ((requestCode == ADDDEVICELOCAL || requestCode == REQUEST_LOGIN_DDNS)
				&& resultCode == Activity.RESULT_OK) {
			setCloudLayout();
			setData();
			adapter.notifyDataSetChanged();
		} else if (requestCode == ADDDEVICELOCAL && resultCode == REQUEST_STARTPREVIEW) {
			Fragment fragment = new LivePreviewFragment();
			fragment.setArguments(data.getExtras());
			if (mActivity instanceof CCTVMainActivity) {
				((CCTVMainActivity) mActivity).switchContent(fragment);
			}
			CCTVMainActivity.instance.setSelectedMenu(0, 0);
		}

		super.onActivityResult(requestCode, resultCode, data);
		System.gc();
	}

	@Override
	public void onDestroy() {
		// Closes the handle opened in onCreateView; the delete dialog relies on it staying open
		// until then.
		if ((null != mDB) && mDB.isOpen()) {
			mDB.close();
			mDB = null;
		}
		dismissDialog();
		if (null != mDetailWoWindow) {
			mDetailWoWindow.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.device_manager, container, false);
		ImageView backButton = (ImageView) v.findViewById(R.id.title_left_image);
		backButton.setVisibility(View.INVISIBLE);

		backButton = (ImageView) v.findViewById(R.id.title_left_image);
		backButton.setVisibility(View.VISIBLE);
		// The left title button ends up visible and opens the side menu.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(DeviceManagerFragment.this);
			}
		});
		((TextView) v.findViewById(R.id.title_center))
				.setText(R.string.fun_dev_manage);
		ImageView addImage = (ImageView) v.findViewById(R.id.title_right_image);
		addImage.setBackgroundResource(R.drawable.title_add_btn);
		addImage.setVisibility(View.VISIBLE);
		addImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addLocalDevice();
			}
		});

		// The bottom bar holds two alternative views, a login prompt and an account row;
		// setCloudLayout picks which one is shown.
		mDDNSButtom = v.findViewById(R.id.buttom);
		mDDNSButtom.setVisibility(View.VISIBLE);

		mLoginView = mDDNSButtom.findViewById(R.id.login_layout);

		LinearLayout loginButtom = (LinearLayout) mLoginView.findViewById(R.id.login);
		loginButtom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Every account entry opens DDNSManagerActivity with REQUEST_LOGIN_DDNS. The
				// account-row variants add the "accountManger" flag, and the plain login button
				// does not.
				Intent intent = new Intent();
				intent.setClass(mActivity, DDNSManagerActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_DDNS);
			}
		});

		mAccountView = mDDNSButtom.findViewById(R.id.account_layout);

		ImageView account = (ImageView) mAccountView.findViewById(R.id.account);
		account.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("accountManger", true);
				intent.setClass(mActivity, DDNSManagerActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_DDNS);
			}
		});

		mAccounText = (TextView) mAccountView.findViewById(R.id.account_text);
		// Underlines the account name so it reads as a link; it has its own click handler.
		mAccounText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mAccounText.getPaint().setAntiAlias(true);

		mAccounText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("accountManger", true);
				intent.setClass(mActivity, DDNSManagerActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_DDNS);
			}
		});

		ImageView refrash = (ImageView) mAccountView.findViewById(R.id.refrash);
		refrash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				reflashCloudDevices();
			}
		});

		// Must run after mLoginView, mAccountView and mAccounText are assigned, since
		// setCloudLayout writes to all three.
		setCloudLayout();

		// The list must exist before setData fills it and before the adapter captures the
		// reference.
		devData = new ArrayList<Device>();
		mDB = mActivity.openOrCreateDatabase("devicechannel.db",
				Context.MODE_PRIVATE, null);
		setData();

		adapter = new myAdapter(mActivity, R.layout.device_item, devData);
		PullToRefreshListView list = (PullToRefreshListView) v
				.findViewById(R.id.device_listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is offset by the pull-to-refresh header row
				mCurDevice = (Device) adapter.getItem(position - 1);
				// The popup is built lazily on the first tap and reused for every later row.
				if (mDetailWoWindow == null) {
					initDetailMenuWindow();
				}
				// Places the popup just below the row, or above it when it would come too near the
				// screen bottom. Example with 1920 px height and 10 dp = 30 px, 60 dp = 180 px: a
				// row at y 1700 with height 150 gives 1820, which is over 1740. It is flipped to
				// 1700 − 180 + 30 = 1550, with the triangle pointing down.
				int displayHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
				int[] winPos = new int[2];
				view.getLocationInWindow(winPos);
				int margin = UIUtility.dip2px(getActivity(), 10);
				int relativeDistance = UIUtility.dip2px(getActivity(), 60);
				int topDistance = winPos[1] + view.getHeight() - margin;
				boolean isBackGroundTriangleUp = true;
				if (topDistance > displayHeight - relativeDistance) {
					isBackGroundTriangleUp = false;
					topDistance = winPos[1] - relativeDistance + margin;
				}
				switchBackGround(mDetailWoWindow.getContentView(), isBackGroundTriangleUp);
				mDetailWoWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, topDistance);
			}
		});

		return v;
	}

	/**
	 * Inflates the popup once and binds each action; every action reads mCurDevice when clicked,
	 * not when bound.
	 */
	private void initDetailMenuWindow() {
		View detailView = View.inflate(mActivity, R.layout.device_manager_menu, null);
		mDetailWoWindow = new PopupWindow(detailView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with focus lets the back key and outside touches dismiss
		// the popup.
		mDetailWoWindow.setBackgroundDrawable(new BitmapDrawable());
		mDetailWoWindow.setFocusable(true);

		LinearLayout diskManager = (LinearLayout) detailView.findViewById(R.id.devicemanager_disk);
		// Lite builds hide disk management and remote configuration.
		if ("lite".equals(mVersion)) {
			diskManager.setVisibility(View.GONE);
		}
		OnClickListener diskManagerListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the popup open; onQueryDiskInfo dismisses it and the progress dialog when
				// the result arrives.
				showProgressDialog(R.string.common_msg_wait, false);
				DiskModule.instance().queryDiskInfo(mCurDevice);
			}
		};
		diskManager.setOnClickListener(diskManagerListener);

		LinearLayout renameDevice = (LinearLayout) detailView.findViewById(R.id.devicemanager_rename);
		renameDevice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the detail screen in edit mode under ADDDEVICELOCAL, so a RESULT_OK return
				// reloads the renamed row.
				intent.putExtra("type", "edit");
				intent.putExtra("id", mCurDevice.getId());
				intent.putExtra("name", mCurDevice.getDeviceName());
				startActivity(intent, DeviceDetailActivity.class, ADDDEVICELOCAL);
				mDetailWoWindow.dismiss();
			}
		});
		LinearLayout remote = (LinearLayout) detailView.findViewById(R.id.devicemanager_remote);
		if ("lite".equals(mVersion)) {
			remote.setVisibility(View.GONE);
		}
		OnClickListener remoteListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Demo devices get a no-permission toast and no remote-config screen.
				if (DeviceManager.instance().isDHDemo(mCurDevice)) {
					showToast(R.string.common_msg_no_permission);
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("id", mCurDevice.getId());
				startActivity(intent, TeleConfigListActivity.class, 2);
				mDetailWoWindow.dismiss();
			}
		};
		remote.setOnClickListener(remoteListener);
		LinearLayout alarmManager = (LinearLayout) detailView.findViewById(R.id.devicemanager_alarm);
		OnClickListener alarmManagerListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result arrives in onQueryStates, which closes the progress dialog and the
				// popup.
				showProgressDialog(R.string.common_msg_wait, false);
				AlarmOutModule.instance().queryStates(mCurDevice);
			}
		};
		alarmManager.setOnClickListener(alarmManagerListener);

		LinearLayout delButton = (LinearLayout) detailView.findViewById(R.id.devicemanager_delete);
		DeleteListener deleteListener = new DeleteListener();
		delButton.setOnClickListener(deleteListener);
	}

	/**
	 * Rearranges the popup's triangle and 50 dp body inside their RelativeLayout. When up, the
	 * triangle is on top with the body below it; when down, the body is on top and a downward
	 * triangle sits below it.
	 */
	private void switchBackGround(View v, boolean isBackGroundTriangleUp) {
		View backGround = v.findViewById(R.id.body);
		LinearLayout triangle = (LinearLayout) v.findViewById(R.id.triangle);
		ImageView triangleImageView = (ImageView) triangle.getChildAt(0);
		RelativeLayout.LayoutParams bgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, UIUtility.dip2px(getActivity(), 50));
		RelativeLayout.LayoutParams triParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		if (isBackGroundTriangleUp) {
			triParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bgParam.addRule(RelativeLayout.BELOW, R.id.triangle);
			triangleImageView.setBackgroundResource(R.drawable.devicemanager_triangle);
		} else {
			bgParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			triParam.addRule(RelativeLayout.BELOW, R.id.body);
			triangleImageView.setBackgroundResource(R.drawable.devicemanager_triangle_down);
		}
		backGround.setLayoutParams(bgParam);
		triangle.setLayoutParams(triParam);
	}

	/**
	 * Overload that sets the target class, starts the screen for a result and applies the zoom
	 * transition.
	 */
	private void startActivity(Intent intent, Class<?> cls, int reqCode) {
		intent.setClass(mActivity, cls);
		startActivityForResult(intent, reqCode);
		mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * Opens the detail screen in "add" mode with deviceType 3. Its result comes back under
	 * ADDDEVICELOCAL, either RESULT_OK or REQUEST_STARTPREVIEW.
	 */
	private void addLocalDevice() {
		Intent intent = new Intent();
		intent.putExtra("deviceType", 3);
		intent.putExtra("type", "add");
		intent.setClass(mActivity, DeviceDetailActivity.class);
		startActivityForResult(intent, ADDDEVICELOCAL);
		mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	private void dismissDialog() {
		// Clears the field only when the dialog was showing; otherwise the reference is kept.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Replaces the rows in place from DeviceManager; callers must call notifyDataSetChanged
	 * afterwards.
	 */
	private void setData() {
		List<Device> lists = DeviceManager.instance().getAllDevice(0);
		devData.clear();
		devData.addAll(lists);
	}

	/**
	 * 刷新DDNS设备列表
	 */
	private void reflashCloudDevices() {

		// The dialog is copied to a final local so the worker dismisses this exact dialog even if
		// mProgressDialog is reassigned meanwhile.
		mProgressDialog = ProgressDialog.show(mActivity,
				getString(R.string.common_msg_title),
				getString(R.string.common_msg_wait));
		mProgressDialog.setCancelable(false);
		final ProgressDialog progressDialog = mProgressDialog;
		new Thread() {
			public void run() {
				int ret = -1;
				List<Device> list = new ArrayList<Device>();

				// Fills the given list using the credentials last read by setCloudLayout; the
				// return code is later passed through as arg1.
				ret = LoginModule.instance().getDeviceListByAccount(
						mDDNSName, mDDNSPassword, mDDNSDeviceType, list);

				// Inserts a fetched device only if neither its name nor its IP and port pair is
				// already stored. For example, a device whose name exists but whose address is new
				// is skipped.
				for (Device dev : list) {
					if (!DeviceManager.instance().isNameExist(dev.getDeviceName(), 0)
							&& !DeviceManager.instance().isDevExist(dev.getIp(),
									String.valueOf(dev.getPort()), 0)) {

						DeviceManager.instance().insertCloudDevice(dev,
								getString(R.string.remote_chn_num),
								getString(R.string.fun_alarm_out));
					}
				}
				// The insertions are already done when the message is posted, so the handler only
				// has to reload from the store.
				Message msg = new Message();
				msg.what = REFREAHLIST;
				msg.arg1 = ret;
				mHandler.sendMessage(msg);
				progressDialog.dismiss();
			}
		}.start();

	}

	/**
	 * Reads the cloud account state from the "dss_config" preferences. The login prompt appears
	 * only when both flags are false. "ddnsLogined" defaults to true, so with no stored value the
	 * account row is shown, with an empty name.
	 */
	private void setCloudLayout() {
		SharedPreferences pref = mActivity.getSharedPreferences("dss_config",
				Context.MODE_PRIVATE);
		mAutoLogin = pref.getBoolean("ddnsAutoLogin", false);
		mIsLogin = pref.getBoolean("ddnsLogined", true);
		mDDNSName = pref.getString("ddnsName", "");
		mDDNSPassword = pref.getString("ddnsPassword", "");
		mDDNSDeviceType = pref.getInt("ddnsType", 0);
		if (!mIsLogin && !mAutoLogin) {
			mLoginView.setVisibility(View.VISIBLE);
			mAccountView.setVisibility(View.GONE);
		} else {
			mLoginView.setVisibility(View.GONE);
			mAccountView.setVisibility(View.VISIBLE);
			mAccounText.setText(mDDNSName);
		}
	}

	/**
	 * Asks for confirmation, then removes mCurDevice. Which path it takes depends on whether the
	 * pushs table holds rows for the device.
	 */
	private class DeleteListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(mActivity)
					.setMessage(R.string.dev_msg_delete)
					.setTitle(R.string.common_msg_title)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Only the row count is used, to choose the branch; the cursor
									// is closed after either branch.
									Cursor cursor = mDB.rawQuery("select id from pushs where deviceId = ?", 
											new String[] { String.valueOf(mCurDevice.getId()) });
									if (cursor.getCount() > 0) {
										// Push path: a worker stops the device's push alarms with
										// its login handle and this app's token, then posts the
										// row deletion to the UI thread.
										mProgressDialog = ProgressDialog.show(mActivity, 
												getString(R.string.common_msg_wait),
												getString(R.string.common_msg_connecting));
										mProgressDialog.setCancelable(false);
										REGISITERID = FirebaseInstanceId.getInstance().getToken();

										new Thread() {
											@Override
											public void run() {
												long loginHandle = LoginModule.instance().getLoginHandle(mCurDevice).handle;
												IN_PushAlarmStop param = new IN_PushAlarmStop();
												param.strRegisterID = REGISITERID;
												PushConfigServer.instance().stopPushAlarm(loginHandle, param);
												mActivity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// The three deletes commit together; if one throws,
														// endTransaction runs without success being marked
														// and all are rolled back.
														mDB.beginTransaction();
														try {
															mDB.delete("devices", "id=?", new String[] { String.valueOf(mCurDevice.getId()) });
															mDB.delete("channels", "did=?", new String[] { String.valueOf(mCurDevice.getId()) });
															mDB.delete("pushs", "deviceId=?", new String[] { String.valueOf(mCurDevice.getId()) });
															mDB.setTransactionSuccessful();
														} finally {
															mDB.endTransaction();
														}
														PushMessageManager.instance(mActivity).deleteMsgByDeviceId(mCurDevice.getId());
														setData();
														adapter.notifyDataSetChanged();
													}
												});
												// Runs on the worker right after posting the delete
												// and does not wait for that posted runnable.
												LoginModule.instance().logOut(mCurDevice.getId());
												dismissDialog();
											}
										}.start();
									} else {
										// No-push path: logout and pre-login removal run on a
										// worker, while the rows are deleted at once on the UI
										// thread.
										new Thread() {
											@Override
											public void run() {
												LoginModule.instance().logOut(mCurDevice.getId());
												INameSolution.instance().deletePreLoginDevice(String.valueOf(mCurDevice.getId()));
											}
										}.start();
										mDB.beginTransaction();
										try {
											mDB.delete("devices", "id=?", new String[] { String.valueOf(mCurDevice.getId()) });
											mDB.delete("channels", "did=?", new String[] { String.valueOf(mCurDevice.getId()) });
											mDB.delete("pushs", "deviceId=?", new String[] { String.valueOf(mCurDevice.getId()) });
											mDB.setTransactionSuccessful();
										} finally {
											mDB.endTransaction();
										}
										PushMessageManager.instance(mActivity).deleteMsgByDeviceId(mCurDevice.getId());
										setData();
										adapter.notifyDataSetChanged();
									}
									if (null!=cursor&&!cursor.isClosed()){
										cursor.close();
										cursor = null;
									}
									
									// Closes the popup right away, even while the push path's
									// worker is still running.
									mDetailWoWindow.dismiss();
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									mDetailWoWindow.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Binds the shared devData list to rows of the given layout resource, reusing row views
	 * through ViewHolder.
	 */
	private class myAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int mResouce;
		private List<Device> mList;

		class ViewHolder {
			ImageView deviceImage;
			TextView deviceName;
			ImageView deleteImage;
		}

		public myAdapter(Context context, int resource, List<Device> array) {
			mInflater = LayoutInflater.from(context);
			mResouce = resource;
			mList = array;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are just positions, since the rows carry no stable key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View v = convertView;
			// A recycled row already holds its ViewHolder in the tag, so findViewById runs only
			// for newly inflated rows.
			if (v == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(mResouce, null);
				holder.deviceImage = (ImageView) v.findViewById(R.id.device_icon);
				holder.deviceName = (TextView) v.findViewById(R.id.device_item_desc);
				holder.deleteImage = (ImageView) v.findViewById(R.id.device_arrow);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Device device = mList.get(position);
			// Both branches set the same icon, so every row looks alike whatever its user name;
			// the arrow image is always hidden.
			if (device.getUserName() == null || "".equals(device.getUserName())) {
				holder.deviceImage.setBackgroundResource(R.drawable.devicemanager_body_device_n);
			} else {
				holder.deviceImage.setBackgroundResource(R.drawable.devicemanager_body_device_n);
			}
			holder.deviceName.setText(device.getDeviceName());
			holder.deleteImage.setVisibility(View.GONE);
			return v;
		}
	}

	@Override
	public void onIOContril(int result, ALARM_CONTROL[] pEventIOControl) {

	}

	@Override
	public void onQueryStates(int ret, ALARM_CONTROL[] pEventIOControl) {
		// If the fragment is no longer visible, it only hides the progress dialog and opens
		// nothing.
		if (!isVisible()) {
			hindProgressDialog();
			return;
		}
		if (ret == 0) {
			// A successful query with no outputs shows the no-alarm-out toast instead of opening
			// the screen.
			if (null == pEventIOControl || pEventIOControl.length <= 0) {
				hindProgressDialog();
				showToast(getString(R.string.remote_no_alarm_out));
				return;
			}
			List<AlarmChannel> list = null;
			if (null != pEventIOControl) {
				list = new ArrayList<AlarmChannel>();
				// Turns each control into an AlarmChannel carrying its index and state. For
				// example, [{index 0, state 1}, {index 1, state 0}] gives two channels.
				for (int i=0;i<pEventIOControl.length;i++){
					AlarmChannel channel = new AlarmChannel();
					channel.setNum(pEventIOControl[i].index);
					channel.setState(pEventIOControl[i].state);
					list.add(channel);
				}
				
				// Stores the states for the current device, then reads the stored channels back;
				// the reloaded list is what the screen receives.
				AlarmChannelManager.instance().updateAlarmChannlsByDev(
						mCurDevice.getId(), list,
						getString(R.string.remote_alarm_out));

				list = AlarmChannelManager.instance().getAlarmChannelsByDev(
						mCurDevice.getId());
			}
			Intent intent = new Intent();
			intent.putExtra("deviceId", mCurDevice.getId());
			// The cast is needed to pick the Serializable overload of putExtra.
			intent.putExtra("alarmout_channel", (Serializable) list);
			startActivity(intent, AlarmOutActivity.class, 101);
			mDetailWoWindow.dismiss();
			hindProgressDialog();
		} else {
			// 获取异常
			hindProgressDialog();
			showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, getActivity()));
		}

	}

	@Override
	public void onQueryDiskInfo(int ret, SDK_HARDDISK_STATE pInfo) {
		if (!isVisible()) {
			hindProgressDialog();
			return;
		}
		if (ret == 0) {
			// A successful query that reports zero disks shows a toast instead of opening the disk
			// screen.
			if (pInfo.dwDiskNum <= 0) {
				hindProgressDialog();
				showToast(getString(R.string.hdd_report_no_disk));
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("deviceId", mCurDevice.getId());
			// The whole disk-state structure travels to DiskStateActivity as an intent extra.
			intent.putExtra("disk_info", pInfo);
			startActivity(intent, DiskStateActivity.class, 104);
			mDetailWoWindow.dismiss();
			hindProgressDialog();
		} else {
			// 获取异常
			hindProgressDialog();
			showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, getActivity()));
		}
	}
}
