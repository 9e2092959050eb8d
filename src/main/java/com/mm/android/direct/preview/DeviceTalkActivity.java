/*
 * Lets the user pick a device to talk to from every row of the local devices table and returns the
 * choice to the calling activity. onCreate loads the rows into mDeviceList before building the UI,
 * because the adapter is created over that list. The caller passes the current device id as the
 * talkId extra; that device's row shows an icon, and tapping it shows a toast instead of
 * returning. A tap on any other row sets RESULT_OK with the chosen id in talkId and finishes.
 */
package com.mm.android.direct.preview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceTalkActivity extends BaseActivity {

	/**
	 * Column order matters: InitData reads id from column 0 and name from column 1.
	 */
	private static final String SQL = "select id,devicename from devices";

	private SQLiteDatabase mDB;
	/**
	 * Holds -1 when the caller passed no talkId extra.
	 */
	private int mTalkDeviceId;
	private List<Map<String, Object>> mDeviceList;
	private myAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager);
		InitData();
		InitUI();
	}

	private void InitUI() {
		((ImageView) findViewById(R.id.title_left_image))
				.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title_center))
				.setText(R.string.preview_talk);
		mAdapter = new myAdapter(this, R.layout.device_talk_item, mDeviceList);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.device_listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Relies on the row layout's root being a RelativeLayout whose second child is the
				// name view that getView gives the hint.
				Intent intent = new Intent();
				// the device id is stored as the hint of the name view
				int deviceId = Integer
						.parseInt(((TextView) ((RelativeLayout) v).getChildAt(1))
								.getHint().toString());
				if (deviceId == mTalkDeviceId) {
					showToast(R.string.preview_talk_already_opend);
					return;
				}
				intent.putExtra("talkId", deviceId);
				DeviceTalkActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void InitData() {
		// Runs before InitUI so the adapter sees a filled list; the database stays open until
		// onDestroy closes it.
		mTalkDeviceId = getIntent().getIntExtra("talkId", -1);
		mDB = openOrCreateDatabase("devicechannel.db",Context.MODE_PRIVATE, null);
		Map<String, Object> map;
		mDeviceList = new ArrayList<Map<String, Object>>();
		Cursor cursor = mDB.rawQuery(SQL, null);
		mDeviceList.clear();
		while (cursor.moveToNext()) {
			map = new HashMap<String, Object>();
			map.put("id", cursor.getInt(0));
			map.put("name", cursor.getString(1));
			mDeviceList.add(map);
		}
		cursor.close();
	}

	@Override
	protected void onDestroy() {
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
			mDB = null;
		}
		super.onDestroy();
	}

	private class myAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater;
		private int mResouce;

		/**
		 * Counts from the activity's list, which is the same list passed to the super constructor.
		 */
		public int getCount() {
			return mDeviceList.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their holder; every displayed field is set again below, so no
			// data from an earlier row remains.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.device_talk_desc);
				holder.deviceIcon = (ImageView) convertView
						.findViewById(R.id.device_talk_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setBackgroundResource(R.drawable.list_item_parent);
			holder.deviceName.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			// The id is stored as an Integer, so toString gives its decimal digits, which the
			// click handler later parses back.
			String deviceId = mDeviceList.get(position).get("id").toString();
			String deviceName = String.valueOf(mDeviceList.get(position).get(
					"name"));
			holder.deviceName.setText(deviceName);
			holder.deviceName.setHint(deviceId);
			// Hidden first because a recycled row may still show the icon from another device;
			// shown again only for the current talk device.
			holder.deviceIcon.setVisibility(View.GONE);
			if (mTalkDeviceId == Integer.parseInt(deviceId)) {
				holder.deviceIcon.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public myAdapter(Context context, int resource, List objects) {
			super(context, resource, objects);
			mInflater = LayoutInflater.from(context);
			mResouce = resource;
		}

		class ViewHolder {
			TextView deviceName;
			ImageView deviceIcon;
		}
	}
}
