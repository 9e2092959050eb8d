/*
 * Shows the top-level directories of the cloud storage root as devices. getDeviceList lists "/"
 * through CloudClient on a worker thread, keeps the JSON text in nListResp and messages mHandler.
 * On the main thread, the handler adds each entry flagged as a directory to listData and refreshes
 * the adapter. Tapping a device opens CloudDiskChannelActivity with its path and the cloud type
 * taken from this activity's intent. Here initUI runs before initData, so the adapter exists
 * before the fetch starts.
 */
package com.mm.android.clouddisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDiskDeviceActivity extends BaseActivity {
	private View backLeft;
	private ListView deviceList;
	private ListAdapter adapter;
	/**
	 * Shared between the fetch thread, which writes it, and mHandler, which parses it.
	 */
	private String nListResp;
	private String strCloudType;

	private List<CloudDeviceInfo> listData;

	private DialogHelper mDialogHelper;
	private Thread mThread;

	private static final int GET_DEVICELIST_SUCCESS = 1000;
	private static final int GET_DEVICELIST_FAILED = 1001;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msgMsg) {
			switch (msgMsg.what) {
				case GET_DEVICELIST_SUCCESS: {
					try {
						if (nListResp != null && nListResp != "") {
							JSONObject object = new JSONObject(nListResp);
							// Expects a "list" array of items with "Path" and "IsDir". Files are
							// skipped, and unlike the channel screen no aggregate entry is added.
							JSONArray arr = object.getJSONArray("list");
							for (int i = 0; i < arr.length(); i++) {
								CloudDeviceInfo info = new CloudDeviceInfo();

								JSONObject json = arr.getJSONObject(i);
								String[] aryDevice = json.getString("Path").split("/");
								// The device name is the last "/" segment of the path, so "/dev1"
								// gives "dev1".
								info.deviceName = aryDevice[aryDevice.length - 1];
								info.path = json.getString("Path");
								info.isDir = json.getBoolean("IsDir");

								if (info.isDir) {
									listData.add(info);
								}
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				case GET_DEVICELIST_FAILED: {
					// On failure the list stays empty and nothing else is shown.
					break;
				}
				default: {
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_disk_device);
		initUI();
		initData();

	}

	@Override
	protected void onDestroy() {
		// Closes the progress dialog in case the fetch thread is still running.
		mDialogHelper.dismissProgressDialog();
		super.onDestroy();
	}

	private void initData() {
		// The cloud type is not used here; it is forwarded unchanged to the channel screen.
		strCloudType = getIntent().getStringExtra("type");
		mDialogHelper = DialogHelper.instance();
		listData = new ArrayList<CloudDeviceInfo>();
		getDeviceList();
	}

	private void initUI() {
		// 初始化布局
		deviceList = (ListView) findViewById(R.id.cloud_device_list);

		adapter = new ListAdapter(getApplicationContext());
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 indexes listData directly because this list has no extra leading entry.
				CloudDeviceInfo deviceInfo = listData.get(arg2);
				if (deviceInfo != null) {
					Intent intent = new Intent();
					intent.putExtra("devicePath", deviceInfo.path);
					intent.putExtra("type", strCloudType);
					intent.setClass(getApplicationContext(), CloudDiskChannelActivity.class);
					startActivity(intent);
				}
			}
		});
		backLeft = findViewById(R.id.device_title_left);
		backLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDeviceList() {
		// Joins any previous fetch thread first, so at most one thread started here runs at a
		// time.
		cancelThread();
		mDialogHelper.showProgressDialog(CloudDiskDeviceActivity.this, false);

		mThread = new Thread() {
			@Override
			public void run() {
				// "/" lists the storage root; the call returns null when the handle is invalid.
				nListResp = CloudClient.getFileList(mHandler, "/");
				if (nListResp != null) {
					Log.d("disk", nListResp);
				}
				// TextUtils.isEmpty treats both null and "" as a failed listing.
				if (TextUtils.isEmpty(nListResp)) {
					mHandler.sendEmptyMessage(GET_DEVICELIST_FAILED);
				} else {
					mHandler.sendEmptyMessage(GET_DEVICELIST_SUCCESS);
				}
				// The dialog is closed from the worker thread after the result message has been
				// queued.
				mDialogHelper.dismissProgressDialog();
			}
		};

		mThread.start();
	}

	private void cancelThread() {
		if (mThread != null) {
			try {
				mThread.join();
				mThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One parsed listing entry; only the entries flagged as directories are kept.
	 */
	class CloudDeviceInfo {
		public boolean isDir;
		public String deviceName;
		public String imgUrl;
		public String path;
	}

	private class ListAdapter extends BaseAdapter {
		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
		}

		class ViewHolder {
			TextView name;
		}

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses recycled row views and keeps the TextView lookup in a ViewHolder stored as
			// the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.cloud_devicelist_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.cloud_device_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CloudDeviceInfo deviceInfo = listData.get(position);
			holder.name.setText(deviceInfo.deviceName);

			return convertView;
		}

	}

}
