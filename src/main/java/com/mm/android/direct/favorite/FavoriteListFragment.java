/*
 * Lists all favorite groups and handles adding, renaming, deleting and opening them. onCreateView
 * loads the groups into mGroups, which the adapter shares by reference, then builds the title bar,
 * the list and a bottom popup. A tap opens FavoriteGroupChannelActivity for that group. A long
 * press stores the group in mCurGroup and shows the popup, whose rename and delete buttons act on
 * that group. Add and rename go through DialogActivity with request codes 5 and 6, and a RESULT_OK
 * from either refills mGroups in place.
 */
package com.mm.android.direct.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import java.util.List;

public class FavoriteListFragment extends BaseFragment {
	private Activity mActivity;
	private List<Group> mGroups;
	private TreeViewAdapter mAdapter = null;
	private ListView mListView;
	private PopupWindow mLongClickWindow;
	/**
	 * The group chosen by the last long press; rename and delete act on it, and it stays set after
	 * the popup closes.
	 */
	private Group mCurGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setRequestedOrientation(false);
		// The activity is stored because the adapter, popup, dialogs and intents all need a
		// Context.
		mActivity = getActivity();
		UIUtility.checkInit(mActivity);
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.favorite_group_list,
				container, false);
		// Groups are loaded before the views are built, because getViewElement hands mGroups to
		// the adapter.
		initData();
		getViewElement(fragmentView);
		return fragmentView;
	}

	private void initData() {
		mGroups = GroupManager.instance().getAllGroups();
	}

	private void getViewElement(View fragmentView) {

		ImageView leftImg = (ImageView) fragmentView
				.findViewById(R.id.title_left_image);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(FavoriteListFragment.this);
			}
		});

		TextView textTitle = (TextView) fragmentView
				.findViewById(R.id.title_center);
		textTitle.setText(R.string.fun_favorite);
		ImageView addGroup = (ImageView) fragmentView
				.findViewById(R.id.title_right_image);
		addGroup.setVisibility(View.VISIBLE);
		addGroup.setBackgroundResource(R.drawable.title_favorite_addgroup_select);
		addGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 5 is sent both as the request code and as the "type" extra, with no
				// group name attached.
				addGroup(5);
			}
		});

		mListView = (ListView) fragmentView.findViewById(R.id.fav_list);
		mAdapter = new TreeViewAdapter(mActivity, mGroups);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Group g = (Group) mAdapter.getItem(pos);
				Intent i = new Intent();
				// The key is spelled "gruopId" to match what FavoriteGroupChannelActivity reads.
				i.putExtra("gruopId", g.getGroupId());
				i.setClass(mActivity, FavoriteGroupChannelActivity.class);
				startActivityForResult(i, 1);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					int pos, long arg3) {
				mCurGroup = (Group) mAdapter.getItem(pos);
				// mLongClickWindow is created by initPopWindow at the end of this method, before
				// any long press can arrive.
				mLongClickWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				return true;
			}
		});
		initPopWindow();
	}

	private void initPopWindow() {
		View popView = View.inflate(mActivity, R.layout.fav_group_delete, null);
		mLongClickWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A PopupWindow needs a background drawable for outside touches to dismiss it on older
		// platform versions; the empty BitmapDrawable provides one with no visible content.
		mLongClickWindow.setBackgroundDrawable(new BitmapDrawable());
		mLongClickWindow.setOutsideTouchable(true);

		Button rename = (Button) popView.findViewById(R.id.rename);
		rename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rename reuses the dialog with request code 6, which also sends the long-pressed
				// group's current name.
				addGroup(6);

			}
		});
		Button delete = (Button) popView.findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
				b.setTitle(R.string.common_msg_title)
						.setMessage(R.string.common_msg_del_confirm);

				b.setPositiveButton(R.string.common_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The group is deleted by the id held in mCurGroup; then all
								// groups are reloaded into the shared list and the popup is
								// closed.
								GroupManager.instance().delGroupById(
										mCurGroup.getGroupId());
								List<Group> groups = GroupManager.instance()
										.getAllGroups();
								mGroups.clear();
								mGroups.addAll(groups);
								mAdapter.notifyDataSetChanged();
								mLongClickWindow.dismiss();
							}
						})
						.setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int arg1) {
										dialog.cancel();
										// Cancel closes the popup as well, so the long-press menu
										// does not stay open over the list.
										mLongClickWindow.dismiss();
									}
								}).show();
			}
		});

	}

	/**
	 * The request code doubles as the "type" extra, so DialogActivity and onActivityResult see the
	 * same value. groupName is added only for 6 with a group selected; for example, addGroup(5)
	 * sends type 5 and no name.
	 */
	private void addGroup(int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("type", requestCode);
		if (requestCode == 6 && mCurGroup != null) {
			intent.putExtra("groupName", mCurGroup.getGroupName());
		}
		intent.setClass(mActivity, DialogActivity.class);
		startActivityForResult(intent, requestCode);
	}

	private void refreshList() {
		// The list is refilled in place because the adapter holds this same list object;
		// reassigning mGroups would leave the adapter showing the old data.
		mGroups.clear();
		List<Group> list = GroupManager.instance().getAllGroups();
		mGroups.addAll(list);
		mAdapter.notifyDataSetChanged();
		// Closes the popup if it is still open, as it is after a rename started from it.
		if (mLongClickWindow != null && mLongClickWindow.isShowing()) {
			mLongClickWindow.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int rseultCode, Intent data) {
		// Only the add (5) and rename (6) results are handled here; the result of the channel
		// screen, started with code 1, goes straight to super.
		if (requestCode == 5 || requestCode == 6) {
			if (rseultCode == Activity.RESULT_OK) {
				refreshList();
				mAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, rseultCode, data);
	}

	private class TreeViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Group> mList;


		public TreeViewAdapter(Context context, List<Group> guard) {

			mInflater = LayoutInflater.from(context);
			this.mList = guard;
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
				convertView = mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder.groupName = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.arrowIcon = (ImageView) convertView
						.findViewById(R.id.device_arrow);
				// Group rows reuse the device_item layout, with the icon hidden and the arrow
				// shown once at inflation. Recycled views keep these settings, so only the name is
				// set on each bind.
				holder.icon.setVisibility(View.GONE);
				holder.arrowIcon.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Group mg = mList.get(position);
			holder.groupName.setText(mg.getGroupName());

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView groupName;
			ImageView arrowIcon;
		}
	}
}
