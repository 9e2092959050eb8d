/*
 * Lists the directories under one device path as channels, with an extra "All" entry first.
 * getChannelList runs the native listing on a worker thread, stores the JSON text in nListResp and
 * then messages mHandler. The handler parses that text on the main thread into listData and
 * refreshes the adapter. Tapping a row opens CloudFileListActivity with that row's path; for
 * "All", the path is the joined paths of every directory.
 */
package com.mm.android.clouddisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class CloudDiskChannelActivity extends BaseActivity {
	private View backLeft;

	private ListView channelList;
	/**
	 * Written by the fetch thread and read by mHandler after the success message arrives.
	 */
	private String nListResp;
	private List<CloudChannelInfo> listData;
	private ListAdapter adapter;
	private String strCloudType;
	private DialogHelper mDialogHelper;
	private Thread mThread;

	private String devicePath;

	private static final int GET_CHANNELLIST_SUCCESS = 1000;
	private static final int GET_CHANNELLIST_FAILED = 1001;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_CHANNELLIST_SUCCESS: {
					try {
						if (nListResp != null && nListResp != "") {
							JSONObject object = new JSONObject(nListResp);
							// Expects an object holding a "list" array whose items carry "Path"
							// and "IsDir".
							JSONArray arr = object.getJSONArray("list");

							CloudChannelInfo allInfo = new CloudChannelInfo();
							for (int i = 0; i < arr.length(); i++) {
								CloudChannelInfo info = new CloudChannelInfo();
								JSONObject json = arr.getJSONObject(i);
								// The last path segment becomes the display name: "/dev1/ch2"
								// splits into "", "dev1", "ch2", which gives "ch2".
								String[] aryPath = json.getString("Path").split("/");
								info.channelName = aryPath[aryPath.length - 1];
								info.path = json.getString("Path");
								info.isDir = json.getBoolean("IsDir");

								if (info.isDir) {
									listData.add(info);
									// Each directory path is appended to the aggregate entry after
									// a "|" separator.
									allInfo.path = allInfo.path + "|" + info.path;
								}
							}

							// "All" is added only when at least one directory was found. It goes
							// at index 0, so every directory row shifts down by one.
							if (listData.size() != 0) {
								allInfo.channelName = "All";
								listData.add(0, allInfo);
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				case GET_CHANNELLIST_FAILED: {
					// A failed or empty listing leaves the list unchanged and shows nothing
					// further.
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
		setContentView(R.layout.cloud_disk_channel);
		// initData starts the fetch before initUI creates the adapter. This works because the
		// result message is handled on the main thread only after onCreate returns.
		initData();
		initUI();

	}

	@Override
	protected void onDestroy() {
		// Closes the progress dialog in case the fetch thread is still running.
		mDialogHelper.dismissProgressDialog();
		super.onDestroy();
	}

	private void initData() {
		devicePath = getIntent().getStringExtra("devicePath");
		strCloudType = getIntent().getStringExtra("type");

		listData = new ArrayList<CloudChannelInfo>();
		mDialogHelper = DialogHelper.instance();
		getChannelList(devicePath);
	}

	private void initUI() {
		// 初始化布局
		channelList = (ListView) findViewById(R.id.cloud_channel_list);
		adapter = new ListAdapter(getApplicationContext());
		channelList.setAdapter(adapter);
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position, which indexes listData directly, including the "All"
				// entry at 0.
				CloudChannelInfo info = listData.get(arg2);
				if (info == null || info.path == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("channelPaths", info.path);
				intent.putExtra("type", strCloudType);
				intent.setClass(getApplicationContext(), CloudFileListActivity.class);
				startActivity(intent);

			}
		});
		backLeft = findViewById(R.id.channel_title_left);
		backLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 从服务器获取数据
	 * 
	 * @param devicePath
	 */
	private void getChannelList(final String devicePath) {
		// Waits for any previous fetch thread to finish before starting another, and does not
		// interrupt it.
		cancelThread();
		mDialogHelper.showProgressDialog(CloudDiskChannelActivity.this, false);
		mThread = new Thread() {

			@Override
			public void run() {
				// Runs off the main thread; when the handle is invalid, getFileList returns null
				// and shows the offline toast through mHandler.
				nListResp = CloudClient.getFileList(mHandler, devicePath);
				if (nListResp == null || TextUtils.isEmpty(nListResp)) {
					mHandler.sendEmptyMessage(GET_CHANNELLIST_FAILED);
				} else {
					mHandler.sendEmptyMessage(GET_CHANNELLIST_SUCCESS);
				}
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.cloud_channellist_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.cloud_channel_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CloudChannelInfo info = listData.get(position);
			holder.name.setText(info.channelName);
			return convertView;
		}

	}

	/**
	 * One parsed listing entry; for the "All" entry, path holds the joined directory paths.
	 */
	class CloudChannelInfo {
		public boolean isDir;
		public String channelName;
		public String imgUrl;
		public String path;
	}

}
