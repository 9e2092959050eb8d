/*
 * Shows the channels saved in one favorite group and lets the user add or remove them. onCreate
 * reads the group id from the intent and loads the group's channel map into mElements. It then
 * builds the title bar and the list, and the list's adapter holds that same list object. Each
 * reload, after a RESULT_OK from the add screen or after a delete, clears and refills mElements in
 * place and then calls notifyDataSetChanged. Row text is looked up by channel id from the channel
 * and device managers, not taken from the stored map value.
 */
package com.mm.android.direct.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteGroupChannelActivity extends BaseActivity {
	private int mGroupId;
	private List<ListElement> mElements = new ArrayList<ListElement>();
	private TreeViewAdapter mAdapter;
	private ListView mListView;
	private Group mGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_channel_list);
		// The key is spelled "gruopId" to match what FavoriteListFragment puts in its intent; if
		// the extra is absent, the group id defaults to 1.
		mGroupId = this.getIntent().getIntExtra("gruopId", 1);
		// initData must run first, because getViewElement reads mGroup for the title text and
		// hands mElements to the adapter.
		initData();
		getViewElement();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted here; only RESULT_OK triggers the reload from the group
		// store.
		if (resultCode == Activity.RESULT_OK) {
			initData();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initData() {

		mGroup = GroupManager.instance().getGroupById(mGroupId);
		// The list is cleared and refilled rather than replaced, because the adapter keeps a
		// reference to this exact list object.
		mElements.clear();

		for (Map.Entry<Integer, String> map : mGroup.getChannelMap().entrySet()) {
			ListElement ele = new ListElement(map.getKey(), map.getValue());
			mElements.add(ele);
		}
	}

	private void getViewElement() {

		ImageView leftImg = (ImageView) findViewById(R.id.title_left_image);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setBackgroundResource(R.drawable.title_btn_back);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving through the back image always reports RESULT_OK to the caller.
				setResult(Activity.RESULT_OK);
				FavoriteGroupChannelActivity.this.finish();
			}
		});

		TextView textTitle = (TextView) findViewById(R.id.title_center);
		textTitle.setText(mGroup.getGroupName());

		ImageView addDevice = (ImageView) findViewById(R.id.title_right_image);
		addDevice.setVisibility(View.VISIBLE);
		addDevice
				.setBackgroundResource(R.drawable.title_favorite_addcamera_select);
		addDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The tree screen gets the group id and name; its RESULT_OK returns control to
				// onActivityResult, which reloads the list.
				intent.putExtra("groupId", mGroupId);
				intent.putExtra("groupName", mGroup.getGroupName());
				intent.setClass(FavoriteGroupChannelActivity.this,
						FavoriteTreeActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		mListView = (ListView) findViewById(R.id.fav_list);
		mAdapter = new TreeViewAdapter(getApplicationContext(), mElements);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				ListElement element = (ListElement) mAdapter.getItem(pos);
				// Captured as final so that the confirm handler removes the channel that was
				// long-pressed when the dialog opened.
				final int channelId = element.getChannelId();
				AlertDialog.Builder b = new AlertDialog.Builder(
						FavoriteGroupChannelActivity.this);
				b.setTitle(R.string.common_msg_title)
						.setMessage(R.string.common_msg_del_confirm);

				b.setPositiveButton(R.string.common_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The entry is removed from the in-memory group first, updateGroup
								// then persists the changed group, and only after that is the list
								// rebuilt from the changed map.
								mGroup.getChannelMap().remove(channelId);
								GroupManager.instance().updateGroup(mGroup);
								initData();
								mAdapter.notifyDataSetChanged();
								dialog.cancel();
							}
						}).setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.cancel();
							}
						}).show();

				// Returning true marks the long press as handled.
				return true;
			}
		});
	}

	class ListElement {
		private int channelId;
		private String title;

		public ListElement(int channelId, String title) {
			this.channelId = channelId;
			this.title = title;
		}

		public int getChannelId() {
			return channelId;
		}

		public String getTitle() {
			return title;
		}
	}

	private class TreeViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<ListElement> mList;

		public TreeViewAdapter(Context context, List<ListElement> elemets) {

			mInflater = LayoutInflater.from(context);
			this.mList = elemets;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.favorite_channel_item,
						null);
				holder = new ViewHolder();
				holder.channelName = (TextView) convertView
						.findViewById(R.id.channel_name);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.dev_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row text comes from the managers by channel id each time a row is bound; the title
			// stored in ListElement is not used here.
			String[] title = getTitle(mList.get(position).getChannelId());
			holder.deviceName.setText(title[0]);
			holder.channelName.setText(title[1]);
			return convertView;
		}

		class ViewHolder {
			TextView channelName;
			TextView deviceName;
		}

	}

	/**
	 * Returns a two-slot array with the device name at index 0 and the channel name at index 1. A
	 * slot stays null when its lookup returns null; for example, a channel id with no device
	 * leaves str[0] null.
	 */
	private String[] getTitle(int channelId) {
		String[] str = new String[2];
		Channel c = ChannelManager.instance().getChannelByID(channelId);
		Device d = DeviceManager.instance().getDeviceByChannelID(channelId);
		if (d != null) {
			str[0] = d.getDeviceName();
		}

		if (c != null) {
			str[1] = c.getName();
		}
		return str;
	}
}
