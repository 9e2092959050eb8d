/*
 * Shows a tree of favorite groups and devices with their channels, and returns the channel choice
 * to the calling activity. initData builds three lists from the database managers: mAllList holds
 * every row, mParentList holds the title, group and device rows, and mShowList holds the rows now
 * on screen. Channels whose ids came in the "openChannels" extra start out selected, and MyAdapter
 * draws mShowList. A row tap expands or collapses a parent, or picks a channel: in "multiopen"
 * mode it toggles selection, which upDateChannelState keeps consistent across parents and
 * duplicate entries, and the start button returns the selected ids. Otherwise one channel is
 * returned directly, or after a date screen, once its channel names have been refreshed from the
 * device on a worker thread.
 */
package com.mm.android.direct.gdmssphone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.devicemanager.DeviceDetailActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.channelname.ChannelNameModule;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceListActivity extends BaseActivity {
	/**
	 * Request code for the add-device screen; its reply is handled in the ADDDEVICELOCAL branch of
	 * onActivityResult.
	 */
	private static final int ADDDEVICELOCAL = 100;
	/**
	 * Parent marker passed when building title and device rows; getSelectDevices filters parent
	 * rows by getParent() equal to it.
	 */
	private static final int DEVICE = -2;
	/**
	 * Parent marker passed when building group rows.
	 */
	private static final int GROUP = -3;
	public static final String TYPE_SINGLE = "singleopen";
	public static final String TYPE_MULTI = "multiopen";
	public static final String SOURCE_LIVE = "live";
	public static final String SOURCE_PLAYPITCURE = "playpitcure";
	public static final String SOURCE_EMAP = "emap";
	public static final String SOURCE_PLAYBACK = "playback";
	/**
	 * Launch mode from the "type" extra; "multiopen" turns on checkboxes and the start button.
	 */
	private String mType;
	/**
	 * Caller kind from the "source" extra; it decides whether preview-numbered channels are listed
	 * and what a channel tap returns.
	 */
	private String mSource;
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Rows on screen in display order; the adapter and the click handler both index it by list
	 * position.
	 */
	private ArrayList<ListElement> mShowList = new ArrayList();
	/**
	 * Title, group and device rows; searched to find an entry's parent and the currently expanded
	 * top-level row.
	 */
	private ArrayList<ListElement> mParentList = new ArrayList();
	/**
	 * Every row including channels, in insertion order; expansion copies children from here and
	 * all selection counting scans it.
	 */
	private ArrayList<ListElement> mAllList = new ArrayList();
	/**
	 * Row last tapped; read later by onActivityResult and by the worker thread, so it must stay
	 * set until the result is sent.
	 */
	private ListElement mCurrentElement;
	/**
	 * Channel ids the caller already has open; they start selected and cannot be opened a second
	 * time in single mode.
	 */
	private ArrayList<Integer> mOpendList;
	private LinearLayout mBtnStartPreview;
	private TextView mTextStartPreview;
	/**
	 * Holds only the listener of the most recently bound row; each row's check icon keeps its own
	 * instance.
	 */
	private View.OnClickListener mCBoxClickListener;
	/**
	 * Set on the first start-button tap so repeated taps do not start a second name refresh.
	 */
	private boolean mHasStartPreview = false;
	private static final int TITLE = -4;
	/**
	 * Cleared while a single-channel open is in progress and restored on cancel or when the open
	 * is refused.
	 */
	private boolean mCanClick = true;
	/**
	 * Result code expected from the add-device screen; it is passed on to this activity's caller
	 * as result 1.
	 */
	public static final int RESULT_STARTPREVIEW = 101;

	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature (1) must be requested before setContentView; 1024 is the
		// full-screen window flag.
		requestWindowFeature(1);
		getWindow().setFlags(1024, 1024);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_channel_list);

		getWindow().setBackgroundDrawable(null);

		// Read before initData, which marks these ids as selected.
		this.mOpendList = getIntent().getIntegerArrayListExtra("openChannels");

		this.mType = getIntent().getStringExtra("type");

		this.mSource = getIntent().getStringExtra("source");

		// initData must run first because getViewElement counts the selected channels in mAllList
		// for the button label.
		initData();
		getViewElement();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Empties and nulls the three lists so the adapter reports zero rows; initData cannot run
	 * after this, so it is called only just before finishing or on destroy.
	 */
	private void clear() {
		if (this.mShowList != null) {
			this.mShowList.clear();
			this.mShowList = null;
			if (this.mAdapter != null) {
				this.mAdapter.notifyDataSetChanged();
			}
		}
		if (this.mAllList != null) {
			this.mAllList.clear();
			this.mAllList = null;
		}
		if (this.mParentList != null) {
			this.mParentList.clear();
			this.mParentList = null;
		}
		this.mCurrentElement = null;
		System.gc();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the request code, so any OK result (-1) that carries data, such as the
		// date screen's, gets the tapped channel's id, number, name and device name plus the
		// device's playback type (1 when the device is not found), and is returned.
		if ((resultCode == -1) && (data != null)) {
			Device de = DeviceManager.instance().getDeviceByChannelID(
					mCurrentElement.getId());
			data.putExtra("subType", de != null ? de.getPlaybackType() : 1);
			data.putExtra("channelId", mCurrentElement.getId());
			data.putExtra("channelNum", mCurrentElement.getNum());

			data.putExtra("channelName", mCurrentElement.getName());

			data.putExtra("deviceName", mCurrentElement.getParentName());
			setResult(-1, data);
			clear();
			finish();
		} else if (requestCode == ADDDEVICELOCAL) {
			if (resultCode == RESULT_STARTPREVIEW) {
				setResult(1, data);
				clear();
				finish();
			} else if (resultCode == -1) {
				initData();
				mAdapter.notifyDataSetChanged();
			}
		} else if ((requestCode == 0) && (resultCode == 0)) {
			mCanClick = true;
		}
	}

	/**
	 * Rebuilds all three lists: mShowList gets only the titles, groups and devices, collapsed, and
	 * channel rows live only in mAllList until their parent expands.
	 */
	private void initData() {
		mShowList.clear();
		mAllList.clear();
		mParentList.clear();

		ListElement element_title = new ListElement(TITLE, -1,
				getString(R.string.fun_favorite), false, true, DEVICE, null, 0,
				false, 1, 0, -1);
		mShowList.add(element_title);
		mAllList.add(element_title);
		mParentList.add(element_title);

		// Favorites section: a group gets a row only if it has channels, and that row is removed
		// again if none of its channels were added.
		List<Group> groups = GroupManager.instance().getAllGroups();
		for (Group gp : groups) {
			List<Channel> channelList = GroupManager.instance().getChannels(gp);
			if (channelList.size() > 0) {
				ListElement groupElement = new ListElement(gp.getGroupId(), -1,
						gp.getGroupName(), false, true, GROUP, null, 0, false,
						1, 1, gp.getGroupId());
				mShowList.add(groupElement);
				mAllList.add(groupElement);
				mParentList.add(groupElement);
				boolean hasExtention = false;
				for (Channel ch : channelList) {
					ListElement item = new ListElement(ch.getId(),
							ch.getNum(), ch.getName(), true, false,
							gp.getGroupId(), gp.getGroupName(), 1, false, 1, 1,
							gp.getGroupId());
					ListElement e = item;

					if (isChannelSelected(ch.getId())) {
						item.setSelectState(ListElement.SELECT_STATE.ALL_SELECTED);
					} else {
						item.setSelectState(ListElement.SELECT_STATE.NO_SELECTED);
					}

					// A channel with a preview number other than -1 is listed only for the live
					// source; otherwise it is skipped and does not count toward keeping the group.
					int mdvrNo = ch.getPreviewNo();
					if (mdvrNo != -1) {
						if (!SOURCE_LIVE.equals(mSource)) {
							continue;
						}
						e.setPreviewNum(mdvrNo);
						mAllList.add(e);
					} else {
						mAllList.add(e);
					}
					hasExtention = true;
				}
				if (!hasExtention) {
					this.mShowList.remove(groupElement);
					this.mAllList.remove(groupElement);
					this.mParentList.remove(groupElement);
				}
				// Parent state is derived after all children exist; for example, 2 of 3 selected
				// regular channels give HALF_SELECTED.
				groupElement.setSelectState(getParentSelectedState(
						gp.getGroupId(), 1));
			}

		}

		ListElement deviceTitle = new ListElement(TITLE, -1,
				getString(R.string.fun_device), false, true, DEVICE, null, 0,
				false, 1, 0, -1);
		mShowList.add(deviceTitle);
		mAllList.add(deviceTitle);
		mParentList.add(deviceTitle);
		// Device section: each device row is followed in mAllList by its channels.
		List<Device> deviceList1 = DeviceManager.instance().getAllDevice(0);
		for (Device dDevice : deviceList1) {
			ListElement deviceElement = new ListElement(dDevice.getId(),
					-1, dDevice.getDeviceName(), false, true, DEVICE, null, 0,
					false, 1, 0, -1);
			mShowList.add(deviceElement);
			mAllList.add(deviceElement);
			mParentList.add(deviceElement);
			List<Channel> channelInDevice = ChannelManager.instance()
					.getChannelsByDid(dDevice.getId());
			// Regular channels are collected here and appended after the loop, so in live mode
			// preview-numbered channels come before them in mAllList and therefore also when the
			// device expands.
			List tmpList = new ArrayList();

			for (Channel ch : channelInDevice) {
				ListElement item = new ListElement(ch.getId(),
						ch.getNum(), ch.getName(), true, false,
						dDevice.getId(), dDevice.getDeviceName(), 1, false, 1,
						0, -1);
				if (isChannelSelected(ch.getId())) {
					item.setSelectState(ListElement.SELECT_STATE.ALL_SELECTED);
				} else {
					item.setSelectState(ListElement.SELECT_STATE.NO_SELECTED);
				}

				int mdvrNo = ch.getPreviewNo();

				if (mdvrNo != -1) {
					if (SOURCE_LIVE.equals(mSource)) {

						item.setPreviewNum(mdvrNo);
						mAllList.add(item);
					}
				} else {
					tmpList.add(item);
				}
			}
			this.mAllList.addAll(tmpList);

			// Device parents are evaluated with favorite flag 0 and group parents with 1, so a
			// channel listed in both sections is counted under each parent separately.
			deviceElement.setSelectState(getParentSelectedState(
					dDevice.getId(), 0));
		}
	}

	/**
	 * Sets up the title bar, the list and the start button; it needs initData to have filled
	 * mAllList.
	 */
	private void getViewElement() {
		ImageView left = (ImageView) findViewById(R.id.title_left_image);
		left.setBackgroundResource(R.drawable.title_btn_back);
		// 4 is INVISIBLE and 8 is GONE; both title buttons are made visible (0) again below, and
		// the add button is then hidden unless the source is live.
		left.setVisibility(4);
		findViewById(R.id.title_left_image).setVisibility(8);

		TextView middle = (TextView) findViewById(R.id.title_center);
		middle.setText(R.string.common_dev_list);

		ImageView right = (ImageView) findViewById(R.id.title_right_image);
		right.setBackgroundResource(R.drawable.title_add_btn);

		findViewById(R.id.title_right_image).setVisibility(8);

		this.mListView = ((ListView) findViewById(R.id.list_tree));
		this.mAdapter = new MyAdapter(this);
		this.mListView.setAdapter(this.mAdapter);
		this.mListView.setOnItemClickListener(new DevcieItemClickListener());

		left.setVisibility(0);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeviceListActivity.this.finish();
			}
		});
		right.setVisibility(0);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("deviceType", 3);
				intent.putExtra("type", "add");
				intent.setClass(DeviceListActivity.this, DeviceDetailActivity.class);
				// Request code ADDDEVICELOCAL routes the reply to the add-device branch of
				// onActivityResult.
				DeviceListActivity.this.startActivityForResult(intent, ADDDEVICELOCAL);

				DeviceListActivity.this.overridePendingTransition(R.anim.activity_right,
						R.anim.activity_left);
			}
		});
		if (!SOURCE_LIVE.equals(mSource)) {
			right.setVisibility(4);
		}
		this.mBtnStartPreview = ((LinearLayout) findViewById(R.id.start_parent));
		this.mTextStartPreview = ((TextView) findViewById(R.id.start_preview));
		// The label is the start-preview string followed by the count in parentheses; a count of 3
		// appends "(3)".
		int selectSize = getSelectedChannels().size();
		String content = getString(R.string.dev_start_preview) + "("
				+ selectSize + ")";
		this.mTextStartPreview.setText(content);
		// The button is shown only in multiopen mode, and starts disabled and faded when nothing
		// is selected; updateConfirnText keeps it in step afterwards.
		if ((this.mType != null) && (this.mType.equals("multiopen"))) {
			this.mBtnStartPreview.setVisibility(0);
			if (selectSize == 0) {
				this.mBtnStartPreview.setEnabled(false);
				this.mBtnStartPreview.setAnimation(UIUtility.changeAlpha());
			}
		}

		this.mBtnStartPreview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceListActivity.this.mHasStartPreview) {
					return;
				}
				DeviceListActivity.this.mHasStartPreview = true;
				// A fresh list, so clear() below does not empty it before it is sent.
				final ArrayList<Integer> channelIDs = DeviceListActivity.this
						.getSelectedChannels();
				if (channelIDs.size() == 0) {
					DeviceListActivity.this.mHasStartPreview = true;
					return;
				}

				// Channel names are fetched from each device that has any selected channel and
				// written to the database off the UI thread; a device is skipped when its login
				// handle is 0, and names are stored only when getChannelNames returns 0.
				new Thread(new Runnable() {
					public void run() {
						List<Device> devs = DeviceListActivity.this
								.getSelectDevices();
						for (Device d : devs) {
							if (d != null) {
								LoginHandle handle = LoginModule.instance()
										.getLoginHandle(d);
								if (handle.handle != 0L) {
									String[] names = null;
									List list = new ArrayList();
									int ret = ChannelNameModule.instance()
											.getChannelNames(handle, -1, list);
									if (ret == 0) {
										names = new String[list.size()];
										names = (String[]) list
												.toArray(names);
										ChannelManager.instance()
												.updateChannelNames(
														d.getId(), names);
									}
								}
							}
						}

						// Back on the UI thread, result code 1 returns the ids under "gIds";
						// clear() runs only after the ids are in the intent.
						DeviceListActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Intent intent = new Intent();
								intent.putIntegerArrayListExtra("gIds",
										channelIDs);
								DeviceListActivity.this.setResult(1, intent);
								DeviceListActivity.this.clear();
								DeviceListActivity.this.finish();
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * Closes the database helper, then drops the row lists.
	 */
	protected void onDestroy() {
		DBHelper.instance().close();
		clear();
		super.onDestroy();
		System.gc();
	}

	class DevcieItemClickListener implements AdapterView.OnItemClickListener {
		DevcieItemClickListener() {
		}

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Ignores taps while a single-channel open is pending.
			if (!DeviceListActivity.this.mCanClick) {
				return;
			}
			DeviceListActivity.this.mCurrentElement = ((ListElement) DeviceListActivity.this.mShowList
					.get(position));

			if (DeviceListActivity.this.mCurrentElement.getId() == DeviceListActivity.TITLE) {
				return;
			}
			// Remembered before this tap toggles anything, so a different expanded top-level row
			// can be collapsed afterwards, keeping one top-level row open at a time.
			ListElement expandedEle = null;
			for (ListElement ele : DeviceListActivity.this.mParentList) {
				if (ele.isExpanded()) {
					expandedEle = ele;
					break;
				}
			}
			if (!DeviceListActivity.this.mCurrentElement.isMhasChild()) {
				// In multiopen mode a channel tap only toggles its selection state.
				if ((DeviceListActivity.this.mType != null)
						&& (DeviceListActivity.this.mType.equals("multiopen"))) {
					DeviceListActivity.this
							.upDateChannelState(DeviceListActivity.this.mCurrentElement);
					return;
				}
				// Taps stay blocked until the open finishes, is refused, or the date screen is
				// cancelled.
				DeviceListActivity.this.mCanClick = false;
				Iterator iterator_opened = DeviceListActivity.this.mOpendList
						.iterator();
				while (iterator_opened.hasNext()) {
					Integer ch = (Integer) iterator_opened.next();
					if (ch.intValue() == DeviceListActivity.this.mCurrentElement
							.getId()) {
						// An already opened channel is refused with a dialog whose text depends on
						// mType being "emap"; taps resume 500 ms later.
						int resid = (DeviceListActivity.this.mType != null)
								&& (DeviceListActivity.this.mType.equals("emap")) ? R.string.emap_chn_already_bind
								: R.string.preview_chn_already_open;
						new AlertDialog.Builder(DeviceListActivity.this)
								.setTitle(R.string.common_msg_title)
								.setMessage(resid).setCancelable(false)
								.setPositiveButton(R.string.common_confirm,
										null).show();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								DeviceListActivity.this.mCanClick = true;
							}
						}, 500L);
						return;
					}
				}
				// A preview-numbered channel is refused silently when any channel returned by
				// getZeroChannelsByCid for it is already open.
				if (DeviceListActivity.this.mCurrentElement.previewNum != -1) {
					int cid = DeviceListActivity.this.mCurrentElement.getId();
					List<Channel> channelList = ChannelManager.instance()
							.getZeroChannelsByCid(cid);
					for (Channel ch : channelList) {
						if (DeviceListActivity.this.mOpendList.contains(Integer
								.valueOf(ch.getId()))) {
							DeviceListActivity.this.mCanClick = true;
							return;
						}
					}
				}
				// Live and emap: refresh the device's channel names in the background, then return
				// RESULT_OK (-1) with the channel extras.
				if ((DeviceListActivity.SOURCE_LIVE.equals(DeviceListActivity.this.mSource))
						|| (DeviceListActivity.SOURCE_EMAP
								.equals(DeviceListActivity.this.mSource))) {

					new Thread(new Runnable() {
						public void run() {
							Device device = com.mm.db.DeviceManager
									.instance().getDeviceByChannelID(
											DeviceListActivity.this.mCurrentElement
													.getId());
							if (device != null) {
								LoginHandle handle = LoginModule.instance()
										.getLoginHandle(device);
								if (handle.handle != 0L) {
									String[] names = null;
									List list = new ArrayList();
									int ret = ChannelNameModule.instance()
											.getChannelNames(handle, -1, list);
									if (ret == 0) {
										names = new String[list.size()];
										names = (String[]) list
												.toArray(names);
										ChannelManager.instance()
												.updateChannelNames(
														device.getId(), names);
									}
								}
							}
							DeviceListActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									// Skips the result if clear() has already run in the meantime.
									if (DeviceListActivity.this.mCurrentElement != null) {
										Intent intent = new Intent();
										intent.putExtra("channelId",
												DeviceListActivity.this.mCurrentElement
														.getId());
										intent.putExtra("channelNum",
												DeviceListActivity.this.mCurrentElement
														.getNum());
										intent.putExtra("channelName",
												DeviceListActivity.this.mCurrentElement
														.getName());
										intent.putExtra("deviceName",
												DeviceListActivity.this.mCurrentElement
														.getParentName());
										DeviceListActivity.this.setResult(-1, intent);
										DeviceListActivity.this.clear();
										DeviceListActivity.this.finish();
									}
								}
							});
						}
					}).start();
				} else if ((DeviceListActivity.SOURCE_PLAYBACK
						.equals(DeviceListActivity.this.mSource))
						|| (DeviceListActivity.SOURCE_PLAYPITCURE
								.equals(DeviceListActivity.this.mSource))) {
					boolean picture = DeviceListActivity.SOURCE_PLAYPITCURE
							.equals(DeviceListActivity.this.mSource);
					Intent intent = new Intent();
					intent.putExtra("picture", picture);
					intent.setClass(DeviceListActivity.this, DateActivity.class);
					DeviceListActivity.this.startActivityForResult(intent, 0);
				}
				return;
			}
			// Collapse: removes the rows after this one that are at a deeper level, stopping at
			// the first row at the same or a shallower level. For example, a device at level L
			// followed by three channels at L+1 and the next device at L loses exactly the three
			// channels.
			if (DeviceListActivity.this.mCurrentElement.isExpanded()) {
				DeviceListActivity.this.mCurrentElement.setExpanded(false);
				ArrayList<ListElement> tobeRemovedList = new ArrayList();
				int j = position + 1;
				while ((j < DeviceListActivity.this.mShowList.size())
						&& (DeviceListActivity.this.mCurrentElement.getLevel() < ((ListElement) DeviceListActivity.this.mShowList
								.get(j)).getLevel())) {
					tobeRemovedList
							.add((ListElement) DeviceListActivity.this.mShowList
									.get(j));
					j++;
				}
				DeviceListActivity.this.mShowList.removeAll(tobeRemovedList);
				DeviceListActivity.this.mAdapter.notifyDataSetChanged();
			} else {
				// Expand: children match by getParent() equal to this row's id and by the same
				// favorite flag, so a group and a device that share an id number do not pick up
				// each other's channels.
				DeviceListActivity.this.mCurrentElement.setExpanded(true);
				int nextLevel = DeviceListActivity.this.mCurrentElement
						.getLevel() + 1;
				// Walking mAllList backwards and inserting each match at position + 1 leaves the
				// children in mAllList order: for children A, B, C, C goes in first, then B before
				// it, then A. Index 0 is the favorites title and is never a child.
				for (int i = DeviceListActivity.this.mAllList.size() - 1; i > 0; i--) {
					int isFavorite = DeviceListActivity.this.mCurrentElement
							.getIsFavorite();
					if ((DeviceListActivity.this.mCurrentElement.getId() == ((ListElement) DeviceListActivity.this.mAllList
							.get(i)).getParent())
							&& (((ListElement) DeviceListActivity.this.mAllList
									.get(i)).getIsFavorite() == isFavorite)) {
						((ListElement) DeviceListActivity.this.mAllList.get(i))
								.setLevel(nextLevel);
						((ListElement) DeviceListActivity.this.mAllList.get(i))
								.setExpanded(false);
						DeviceListActivity.this.mShowList.add(position + 1,
								(ListElement) DeviceListActivity.this.mAllList
										.get(i));
					}
				}
			}
			// Only when both rows are top-level and different is the previously expanded one
			// collapsed, using its current index since insertions above it may have shifted it.
			if ((expandedEle != null)
					&& (expandedEle.isExpanded())
					&& (!expandedEle.isMhasParent())
					&& (!DeviceListActivity.this.mCurrentElement.isMhasParent())
					&& (expandedEle != DeviceListActivity.this.mCurrentElement)) {
				expandedEle.setExpanded(false);
				int indexExpanded = DeviceListActivity.this.mShowList
						.indexOf(expandedEle);

				ArrayList<ListElement> tobeRemovedList = new ArrayList();
				int j = indexExpanded + 1;
				while ((j < DeviceListActivity.this.mShowList.size())
						&& (expandedEle.getLevel() < ((ListElement) DeviceListActivity.this.mShowList
								.get(j)).getLevel())) {
					tobeRemovedList
							.add((ListElement) DeviceListActivity.this.mShowList
									.get(j));
					j++;
				}
				DeviceListActivity.this.mShowList.removeAll(tobeRemovedList);
			}

			for (ListElement ele : DeviceListActivity.this.mShowList) {
				if (DeviceListActivity.this.mCurrentElement != ele) {
					continue;
				}
				// Scrolls the list to the tapped row's new index.
				DeviceListActivity.this.mListView.setSelection(DeviceListActivity.this.mShowList
						.indexOf(ele));
				break;
			}

			DeviceListActivity.this.mAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Toggles selection for a row and spreads the change. The cap of 256 selected channels is
	 * checked before selecting: a parent is selected only if its regular child count plus the
	 * current selection fits, so 250 selected plus a 10-channel device is refused with a toast.
	 */
	private void upDateChannelState(ListElement e) {
		if (!e.isMhasParent()) {
			if (isSelected(e)) {
				e.setSelectState(ListElement.SELECT_STATE.NO_SELECTED);
				syncPrarentElement(e);
			} else if (getChildCount(e) + getSelectedChannels().size() <= 256) {
				e.setSelectState(ListElement.SELECT_STATE.ALL_SELECTED);
				syncPrarentElement(e);
			} else {
				showToast(R.string.preview_atmost_open_max_camera);
			}
		} else {
			if (isSelected(e)) {
				e.setSelectState(ListElement.SELECT_STATE.NO_SELECTED);
			} else {
				// Selecting a preview-numbered channel first deselects the zero channels of its
				// device in every section.
				if (e.previewNum != -1) {
					checkZeroChannelHasSelectedById(e.getId());
				}
				if (getSelectedChannels().size() + 1 <= 256) {
					e.setSelectState(ListElement.SELECT_STATE.ALL_SELECTED);
				} else {
					showToast(R.string.preview_atmost_open_max_camera);
				}
			}
			// Recomputes this entry's parent, then copies the state onto other entries of the same
			// channel id and their parents.
			refreshParentStatus(e);
			refreshSameChannel(e);
		}
		// Runs on every path, including a refused selection, so the label and the button match the
		// current count.
		updateConfirnText();
		this.mAdapter.notifyDataSetChanged();
	}

	/**
	 * Disables and fades the start button at zero selections and restores it otherwise; the label
	 * shows the count.
	 */
	private void updateConfirnText() {
		int chNum = getSelectedChannels().size();
		if (chNum == 0) {
			this.mBtnStartPreview.setEnabled(false);
			this.mBtnStartPreview.setAnimation(UIUtility.changeAlpha());
		} else {
			this.mBtnStartPreview.setEnabled(true);
			this.mBtnStartPreview.clearAnimation();
		}
		String text = getString(R.string.dev_start_preview) + "(" + chNum
				+ ")";
		this.mTextStartPreview.setText(text);
	}

	/**
	 * Pushes a parent's state onto its matching children, as all selected or none.
	 * Preview-numbered children change only when the parent ends up deselected, so selecting a
	 * parent never selects them. Each changed child is then copied to its duplicates.
	 */
	private void syncPrarentElement(ListElement prarentElement) {
		List<ListElement> leList = new ArrayList();
		for (ListElement tmp : this.mAllList) {

			int isFavorite = prarentElement.getIsFavorite();
			if ((prarentElement.getId() == tmp.getParent())
					&& (tmp.getIsFavorite() == isFavorite)
					&& ((tmp.previewNum == -1) || (!isSelected(prarentElement)))) {
				tmp.setSelectState(getChildStateByParentState(prarentElement));

				leList.add(tmp);
			}
		}
		for (ListElement e : leList) {
			refreshSameChannel(e);
		}
	}

	/**
	 * Copies a channel's state to every other leaf entry with the same id, such as the same
	 * channel under a group and under its device, and refreshes that entry's parent.
	 */
	private void refreshSameChannel(ListElement channelEle) {
		for (ListElement tmp : this.mAllList) {
			if ((channelEle != tmp) && (channelEle.getId() == tmp.getId())
					&& (!tmp.isMhasChild())) {
				tmp.setSelectState(channelEle.getSelectState());
				refreshParentStatus(tmp);
			}
		}
	}

	/**
	 * Finds the parent in mParentList by id and favorite flag, and returns without change when
	 * none matches.
	 */
	private void refreshParentStatus(ListElement e) {
		int pid = e.getParent();
		ListElement p = getParentById(e);
		if (p == null) {
			return;
		}
		p.setSelectState(getParentSelectedState(pid, e.getIsFavorite()));
	}

	/**
	 * Caches a row's subviews in the view tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView maginIcon;
		ImageView leftIcon;
		TextView title;
		ImageView checkIcon;
		TextView titleEx;

		ViewHolder() {
		}
	}

	/**
	 * Per-row checkbox handler; it toggles the bound row, parent or channel, through the same path
	 * as a multiopen channel tap.
	 */
	class CBoxClickListener implements View.OnClickListener {
		private ListElement listElement;

		public CBoxClickListener(ListElement listElement) {
			this.listElement = listElement;
		}

		public void onClick(View v) {
			DeviceListActivity.this.upDateChannelState(this.listElement);
		}
	}

	/**
	 * getItem and getItemId return fixed values; the click handler reads mShowList by position
	 * instead.
	 */
	private class MyAdapter extends BaseAdapter {
		private int mCollapseIcon = R.drawable.cameralist_rightopen_select;

		private int mExpandIcon = R.drawable.cameralist_body_fold_h;
		private int mChannelIcon = R.drawable.cameralist_body_camera_n;
		private int mSelectedIcon = R.drawable.cameralist_body_check_h;
		private int mHalfSelectedIcon = R.drawable.cameralist_body_checkhalf_n;
		private int mUnSelectedIcon = R.drawable.cameralist_body_check_n;

		private LayoutInflater mInflater = null;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null mShowList after clear() gives zero rows instead of an exception.
			return DeviceListActivity.this.mShowList == null ? 0
					: DeviceListActivity.this.mShowList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0L;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceListActivity.ViewHolder holder = null;
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.device_item, null);
				holder = new DeviceListActivity.ViewHolder();
				holder.maginIcon = ((ImageView) convertView
						.findViewById(R.id.device_magin));
				holder.leftIcon = ((ImageView) convertView
						.findViewById(R.id.device_icon));
				holder.title = ((TextView) convertView
						.findViewById(R.id.device_item_desc));
				holder.checkIcon = ((ImageView) convertView
						.findViewById(R.id.device_arrow));
				holder.titleEx = ((TextView) convertView
						.findViewById(R.id.device_item_desc_ex));
				convertView.setTag(holder);
			} else {
				holder = (DeviceListActivity.ViewHolder) convertView.getTag();
			}
			ListElement ele = (ListElement) DeviceListActivity.this.mShowList
					.get(position);
			holder.title.setText(ele.getName());
			// A new listener is bound each time so that a recycled check icon always acts on the
			// row now shown.
			DeviceListActivity.this.mCBoxClickListener = new DeviceListActivity.CBoxClickListener(
					ele);
			holder.checkIcon
					.setOnClickListener(DeviceListActivity.this.mCBoxClickListener);

			// Every property is reset before the per-type branches because convertView may come
			// from a row of another type.
			holder.maginIcon.setVisibility(8);
			holder.leftIcon.setVisibility(0);
			holder.leftIcon.setPadding(0, holder.leftIcon.getPaddingTop(), 0,
					holder.leftIcon.getPaddingBottom());
			holder.checkIcon.setVisibility(0);
			holder.title.setTextColor(DeviceListActivity.this.getResources()
					.getColorStateList(R.color.common_list_text18_white));
			holder.titleEx.setVisibility(8);
			convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
			int top = DeviceListActivity.this.getResources()
					.getDimensionPixelOffset(R.dimen.device_item_top_padding);
			int left = DeviceListActivity.this.getResources()
					.getDimensionPixelOffset(R.dimen.device_item_left_padding);
			convertView.setPadding(left, top, left, top);
			// Section title rows show text only on a gray background, with half the left padding.
			if (ele.getId() == DeviceListActivity.TITLE) {
				holder.leftIcon.setVisibility(8);
				holder.title.setText(ele.getName());
				holder.checkIcon.setVisibility(8);
				convertView.setPadding(left / 2, 0, 0, 0);
				convertView.setBackgroundResource(R.color.bosch_little_gray);
			} else {
				// Top-level row: the expand or collapse icon follows isExpanded, and the checkbox
				// is shown only in multiopen mode.
				if (!ele.isMhasParent()) {
					if ((DeviceListActivity.this.mType != null)
							&& (DeviceListActivity.this.mType
									.equals("multiopen"))) {
						holder.checkIcon.setVisibility(0);
					} else {
						holder.checkIcon.setVisibility(8);
					}
					if (ele.isExpanded())
						holder.leftIcon.setBackgroundResource(this.mExpandIcon);
					else
						holder.leftIcon
								.setBackgroundResource(this.mCollapseIcon);
				} else {
					if ((DeviceListActivity.this.mType != null)
							&& (DeviceListActivity.this.mType
									.equals("multiopen"))) {
						holder.checkIcon.setVisibility(0);
					} else {
						holder.checkIcon.setVisibility(8);
					}
					holder.maginIcon.setVisibility(4);
					holder.leftIcon.setBackgroundResource(this.mChannelIcon);
					// Entries with favorite flag 1 show their device's name as a second line.
					if (ele.getIsFavorite() == 1) {
						Device dvr = DeviceManager.instance()
								.getDeviceByChannelID(ele.getId());
						if (dvr != null) {
							holder.titleEx.setVisibility(0);
							holder.titleEx.setText(dvr.getDeviceName());
						}
					}
				}
				// The check icon reflects the three-state selection; any other state draws as
				// unselected.
				switch (ele.getSelectState()) {
				case ALL_SELECTED:
					holder.checkIcon
							.setBackgroundResource(this.mSelectedIcon);
					break;
				case HALF_SELECTED:
					holder.checkIcon
							.setBackgroundResource(this.mHalfSelectedIcon);
					break;
				case NO_SELECTED:
					holder.checkIcon
							.setBackgroundResource(this.mUnSelectedIcon);
					break;
				default:
					holder.checkIcon
							.setBackgroundResource(this.mUnSelectedIcon);
				}
			}
			return convertView;
		}
	}

	/**
	 * Linear search of the caller's open channel ids.
	 */
	private boolean isChannelSelected(int channelID) {
		Iterator iterator = this.mOpendList.iterator();
		while (iterator.hasNext()) {
			Integer ch = (Integer) iterator.next();
			if (ch.intValue() == channelID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the selected regular children of a parent: none gives NO_SELECTED, all give
	 * ALL_SELECTED, and anything between gives HALF_SELECTED, so 1 of 4 is half. A parent without
	 * regular children is NO_SELECTED.
	 */
	private ListElement.SELECT_STATE getParentSelectedState(int parentID,
			int isFavorite) {
		int state = 0;
		ArrayList<ListElement> eleList = getChildElements(parentID, isFavorite);
		for (ListElement element : eleList) {
			if ((element.getParent() == parentID)
					&& (element.getIsFavorite() == isFavorite)
					&& (!element.isMhasChild()) && (element.previewNum == -1)
					&& (isSelected(element))) {
				state++;
			}
		}
		if (state == 0) {
			return ListElement.SELECT_STATE.NO_SELECTED;
		}
		if ((state > 0) && (state < eleList.size())) {
			return ListElement.SELECT_STATE.HALF_SELECTED;
		}
		return ListElement.SELECT_STATE.ALL_SELECTED;
	}

	/**
	 * Returns the first parent row with the element's parent id and favorite flag, or null.
	 */
	private ListElement getParentById(ListElement e) {
		for (ListElement ele : this.mParentList) {
			if ((ele.getId() == e.getParent())
					&& (ele.getIsFavorite() == e.getIsFavorite())) {
				return ele;
			}
		}
		return null;
	}

	/**
	 * Children of a parent with the same favorite flag, excluding preview-numbered channels.
	 */
	private ArrayList<ListElement> getChildElements(int parentId, int isFavorite) {
		ArrayList<ListElement> childList = new ArrayList();
		for (ListElement element : this.mAllList) {
			if ((parentId == element.getParent())
					&& (isFavorite == element.getIsFavorite())
					&& (element.previewNum == -1)) {
				childList.add(element);
			}
		}
		return childList;
	}

	private ListElement.SELECT_STATE getChildStateByParentState(
			ListElement prarent) {
		if (prarent.getSelectState() == ListElement.SELECT_STATE.ALL_SELECTED) {
			return ListElement.SELECT_STATE.ALL_SELECTED;
		}
		return ListElement.SELECT_STATE.NO_SELECTED;
	}

	/**
	 * Same filter as getChildElements but only counts; it supplies the 256 cap check when a whole
	 * parent is selected.
	 */
	private int getChildCount(ListElement parent) {
		int count = 0;
		for (ListElement tmp : this.mAllList) {

			int isFavorite = parent.getIsFavorite();
			if ((parent.getId() == tmp.getParent())
					&& (tmp.getIsFavorite() == isFavorite)
					&& (tmp.previewNum == -1)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Only ALL_SELECTED counts, so tapping a HALF_SELECTED parent selects all its children instead
	 * of clearing them.
	 */
	private boolean isSelected(ListElement e) {
		if (e.getSelectState() == ListElement.SELECT_STATE.ALL_SELECTED) {
			return true;
		}
		return false;
	}

	/**
	 * Deselects every leaf entry whose id is among the zero channels of the device that owns
	 * childId, copying each change to duplicates; nothing happens when the device is not found.
	 */
	private void checkZeroChannelHasSelectedById(int childId) {
		Device device = DeviceManager.instance()
				.getDeviceByChannelID(childId);
		if (device == null) {
			return;
		}
		List<Channel> channels = ChannelManager.instance().getZeroChannelsByDid(
				device.getId());
		for (ListElement e : this.mAllList) {
			for (Channel ch : channels) {
				if (ch.getId() == e.getId()) {
					if (e.isMhasChild())
						continue;
					e.setSelectState(ListElement.SELECT_STATE.NO_SELECTED);
					refreshSameChannel(e);
				}
			}
		}
	}

	/**
	 * Distinct ids of selected leaf entries, skipping those with favorite flag 1; the contains
	 * check keeps a channel listed twice from counting twice, and the order follows mAllList.
	 */
	private ArrayList<Integer> getSelectedChannels() {
		ArrayList<Integer> selectList = new ArrayList();
		for (ListElement element : this.mAllList) {
			if ((!element.isMhasChild()) && (isSelected(element))
					&& (element.getIsFavorite() != 1)) {
				if (selectList.contains(Integer.valueOf(element.getId()))) {
					continue;
				}
				selectList.add(Integer.valueOf(element.getId()));
			}
		}
		return selectList;
	}

	/**
	 * Parent rows whose parent marker is DEVICE, titles excluded, that are not NO_SELECTED; these
	 * are the devices whose channel names are refreshed before the preview starts.
	 */
	private ArrayList<Device> getSelectDevices() {
		ArrayList<Device> devices = new ArrayList();
		for (ListElement e : this.mParentList) {
			Device dvr;
			if ((e.getId() != TITLE) && (e.getParent() == DEVICE)
					&& (e.getSelectState() != ListElement.SELECT_STATE.NO_SELECTED)) {
				dvr = DeviceManager.instance().getDeviceByID(e.getId());
				if (dvr != null) {
					devices.add(dvr);
				}
			}
		}

		return devices;
	}
}
