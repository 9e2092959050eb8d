/*
 * Lets the user pick one or several camera channels from a tree of favorite groups and local
 * devices, then returns the choice to the caller or passes it on to a date picker. initData fills
 * three lists: mAllList holds every row including channels, mParentList holds the header, group
 * and device rows, and mShowList holds only the rows currently visible. Expanding a row copies its
 * children from mAllList into mShowList. Selection lives in each ListElement's select state, and
 * toggles flow through upDateChannelState, which pushes state down to children, up to parents and
 * across to other rows with the same channel id. The intent extras "openChannels", "type" and
 * "source" decide which rows appear, whether checkboxes show and what a single tap returns.
 */
package com.mm.android.direct.playback;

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

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.devicemanager.DeviceTypeActivity;
import com.mm.android.direct.gdmssphone.DateActivity;
import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import java.util.ArrayList;
import java.util.List;

public class PlaybackSearchVidoListActivity extends BaseActivity
{
    /**
     * Rows the adapter draws, in display order; after clear() it is null and getCount reports
     * zero.
     */
    private ArrayList<ListElement> mShowList = new ArrayList();
    private MyAdapter mAdapter;
    private ListElement mCurrentElement;
    private ListView mListView;
    private String mSource;
    /**
     * Channel ids passed in as "openChannels". They start out selected and, in single-open mode,
     * cannot be picked again. initData reads this list through isChannelSelected, so the extra
     * must be supplied.
     */
    private ArrayList<Integer> mOpendList;
    /**
     * Header, group and device rows. Used to find a row's parent and to find the top-level row
     * that is currently expanded.
     */
    private ArrayList<ListElement> mParentList = new ArrayList();
    /**
     * Every row, including all channel rows, in build order. Expansion, child counting and
     * selection counting all scan this list rather than mShowList.
     */
    private ArrayList<ListElement> mAllList = new ArrayList();
    /**
     * Holds only the listener created by the latest getView call; each checkbox keeps its own
     * instance.
     */
    private View.OnClickListener mCBoxClickListener;
    /**
     * Channel ids handed to the date picker flow. onActivityResult returns them as "gIds", so they
     * are assigned before DateActivity is started.
     */
    private ArrayList<Integer> channelIDs;
    public static final String SOURCE_LIVE = "live";
    public static final String SOURCE_PLAYBACK = "playback";
    public static final String SOURCE_PLAYPITCURE = "playpitcure";
    public static final String SOURCE_EMAP = "emap";
    public static final String TYPE_MULTI = "multiopen";
    public static final String TYPE_SINGLE = "singleopen";
    /**
     * Parent id given to header and device rows, marking them as top level.
     */
    private static final int DEVICE = -2;
    private static final int GROUP = -3;
    /**
     * Id shared by every section header row. getView and onItemClick compare against the literal
     * -4 to skip these rows.
     */
    private static final int TITLE = -4;

    /**
     * Request code for the add-device screen opened from the title bar's right button.
     */
    private static final int ADDDEVICELOCAL = 100;

    private LinearLayout mBtnStartPreview;
    private TextView mTextStartPreview;
    /**
     * When the add-device screen returns this code, this activity finishes with result 1 and
     * passes the returned data through unchanged.
     */
    public static final int RESULT_STARTPREVIEW = 101;

    private String mType;

    private boolean mHasStartPreview = false;
    /**
     * Blocks further row taps while a single-open pick is in progress. It is reset after the
     * already-open dialog, after a zero-channel match, or when the date picker returns a cancel.
     */
    private boolean mCanClick = true;

    protected void onCreate(Bundle savedInstanceState)
    {
        // Feature 1 is the no-title feature and flag 1024 is fullscreen. A window feature has to
        // be requested before any content view is set, which is why this comes before
        // setContentView.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_vidio_search_channel_list);
        getWindow().setBackgroundDrawable(null);
        this.mOpendList = getIntent().getIntegerArrayListExtra("openChannels");
        this.mType = getIntent().getStringExtra("type");
        this.mSource = getIntent().getStringExtra("source");
        // initData must run before getViewElement, because the start button label counts selected
        // channels found in mAllList.
        initData();
        getViewElement();
    }

    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Adapter over mShowList. It renders three kinds of row from a single layout by toggling
     * views: section headers, top-level groups or devices, and channels.
     */
    private class MyAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private int mCollapseIcon = R.drawable.cameralist_body_unfold_n;

        private int mExpandIcon = R.drawable.cameralist_body_fold_n;

        private int mChannelIcon = R.drawable.cameralist_body_camera_n;
        private int mSelectedIcon = R.drawable.cameralist_body_check_h;

        private int mHalfSelectedIcon = R.drawable.cameralist_body_checkhalf_n;

        private int mUnSelectedIcon = R.drawable.cameralist_body_check_n;

        public MyAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            // Guards against the null that clear() leaves behind, so a redraw during finishing
            // shows an empty list.
            return PlaybackSearchVidoListActivity.this.mShowList == null ? 0 : PlaybackSearchVidoListActivity.this.mShowList.size();
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            PlaybackSearchVidoListActivity.ViewHolder holder;
            final ListElement element;
            if (convertView == null)
            {
                convertView = this.mInflater.inflate(R.layout.device_item, null);
                holder = new PlaybackSearchVidoListActivity.ViewHolder();

                holder.maginIcon = ((ImageView) convertView.findViewById(R.id.device_magin));
                holder.leftIcon = ((ImageView) convertView.findViewById(R.id.device_icon));
                holder.title = ((TextView) convertView.findViewById(R.id.device_item_desc));
                holder.checkIcon = ((ImageView) convertView.findViewById(R.id.device_arrow));

                holder.titleEx = ((TextView) convertView.findViewById(R.id.device_item_desc_ex));
                convertView.setTag(holder);
            }
            else
            {
                holder = (PlaybackSearchVidoListActivity.ViewHolder) convertView.getTag();
            }
            element = (ListElement)PlaybackSearchVidoListActivity.this.mShowList.get(position);
            holder.title.setText(element.getName());

            // A fresh listener on every bind ties the checkbox to the element now at this
            // position, so a recycled view never toggles the row it showed before.
            PlaybackSearchVidoListActivity.this.mCBoxClickListener = new PlaybackSearchVidoListActivity.CBoxClickListener(element);
            holder.checkIcon.setOnClickListener(PlaybackSearchVidoListActivity.this.mCBoxClickListener);

            // Visibility 0 shows a view, 4 hides it but keeps its space, and 8 removes it. Every
            // bind resets these defaults and the padding, because header rows below change them on
            // views that may be recycled.
            holder.maginIcon.setVisibility(8);
            holder.leftIcon.setVisibility(0);

            holder.leftIcon.setPadding(0, holder.leftIcon.getPaddingTop(), 0, holder.leftIcon.getPaddingBottom());
            holder.checkIcon.setVisibility(0);
            holder.title.setTextColor(PlaybackSearchVidoListActivity.this.getResources().getColorStateList(R.color.common_list_text18_white));
            holder.titleEx.setVisibility(8);
            convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
            int verticalPadding = (int)PlaybackSearchVidoListActivity.this.getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
            int horizontalPadding= (int)PlaybackSearchVidoListActivity.this.getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
            convertView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            // Header rows get no icons, no checkbox, a gray background and half the left padding.
            // The method returns before any selection state is drawn.
            if (element.getId() == -4)
            {
                holder.leftIcon.setVisibility(8);
                holder.title.setText(element.getName());
                holder.checkIcon.setVisibility(8);
                convertView.setBackgroundResource(R.color.bosch_little_gray);
                convertView.setPadding(horizontalPadding / 2, 0, 0, 0);
                return convertView;
            }

            // Top-level group or device row: the arrow follows the row's expanded flag, and the
            // checkbox appears only in multi-open mode.
            if (!element.isMhasParent())
            {
                if (PlaybackSearchVidoListActivity.this.mType != null && PlaybackSearchVidoListActivity.this.mType.equals("multiopen"))
                {
                    holder.checkIcon.setVisibility(0);
                }
                else
                {
                    holder.checkIcon.setVisibility(8);
                }
                if (element.isExpanded())
                {
                    holder.leftIcon.setBackgroundResource(this.mExpandIcon);
                }
                else
                {
                    holder.leftIcon.setBackgroundResource(this.mCollapseIcon);
                }
            }
            else {
                if (PlaybackSearchVidoListActivity.this.mType != null && PlaybackSearchVidoListActivity.this.mType.equals("multiopen"))
                {
                    holder.checkIcon.setVisibility(0);
                }
                else
                {
                    holder.checkIcon.setVisibility(8);
                }
                // Invisible rather than gone, so the margin icon still takes up space and indents
                // channel rows under their parent.
                holder.maginIcon.setVisibility(4);
                holder.leftIcon.setBackgroundResource(this.mChannelIcon);

                // Channels under a favorite group also show the name of the device that owns them,
                // looked up by channel id. Nothing extra is shown if no device is found.
                if (element.getIsFavorite() == 1)
                {
                    Device dm = DeviceManager.instance().getDeviceByChannelID(element.getId());
                    if (dm != null)
                    {
                        holder.titleEx.setVisibility(0);
                        holder.titleEx.setText(dm.getDeviceName());
                    }
                }
            }

            // HALF_SELECTED is set only on parent rows, by getParentSelectedState, when some but
            // not all ordinary children are selected.
            switch (element.getSelectState())
            {
                case ALL_SELECTED:
                    holder.checkIcon.setBackgroundResource(this.mSelectedIcon);
                    break;
                case HALF_SELECTED:
                    holder.checkIcon.setBackgroundResource(this.mHalfSelectedIcon);
                    break;
                case NO_SELECTED:
                    holder.checkIcon.setBackgroundResource(this.mUnSelectedIcon);
                    break;
                default:
                    holder.checkIcon.setBackgroundResource(this.mUnSelectedIcon);
            }

            return convertView;
        }
    }

    final class ViewHolder
    {
        ImageView maginIcon;
        ImageView leftIcon;
        TextView title;
        ImageView checkIcon;
        TextView titleEx;

        ViewHolder()
        {
        }
    }

    /**
     * Handles row taps. Header rows are ignored, channel rows are selected or returned, and parent
     * rows toggle their expansion, with at most one top-level row left open.
     */
    class DevcieItemClickListener
            implements AdapterView.OnItemClickListener
    {
        DevcieItemClickListener()
        {
        }

        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            if (!mCanClick)
            {
                return;
            }

            PlaybackSearchVidoListActivity.this.mCurrentElement = ((ListElement) PlaybackSearchVidoListActivity.this.mShowList.get(position));
            if (PlaybackSearchVidoListActivity.this.mCurrentElement.getId() == -4)
            {
                return;
            }
            // The row that was expanded before this tap is remembered now, so it can be collapsed
            // after the current row has been toggled.
            ListElement expandedElement = null;
            for (ListElement e : PlaybackSearchVidoListActivity.this.mParentList) {
                if (e.isExpanded())
                {
                    expandedElement = e;
                    break;
                }
            }
            // A row without children is a channel. In multi-open mode a tap toggles it exactly
            // like its checkbox does; otherwise the tap picks it.
            if (!PlaybackSearchVidoListActivity.this.mCurrentElement.isMhasChild())
            {
                if ((PlaybackSearchVidoListActivity.this.mType != null) && (PlaybackSearchVidoListActivity.this.mType.equals("multiopen")))
                {
                    PlaybackSearchVidoListActivity.this.upDateChannelState(PlaybackSearchVidoListActivity.this.mCurrentElement);
                }
                else {
                    // Taps stay disabled until this pick ends. The live and emap paths finish the
                    // activity; on the playback paths, onActivityResult re-enables taps only when
                    // the date picker comes back cancelled.
                    mCanClick = false;
                    for (Integer openedId : PlaybackSearchVidoListActivity.this.mOpendList) {
                        if (openedId == PlaybackSearchVidoListActivity.this.mCurrentElement.getId())
                        {
                            int msg = R.string.preview_chn_already_open;
                            if (PlaybackSearchVidoListActivity.this.mType != null && PlaybackSearchVidoListActivity.this.mType.equals(PlaybackSearchVidoListActivity.SOURCE_EMAP)){
                                msg = R.string.emap_chn_already_bind;
                            }
                            new AlertDialog.Builder(PlaybackSearchVidoListActivity.this)
                                    .setTitle(R.string.common_msg_title)
                                    .setMessage(msg)
                                    .setCancelable(false)
                                    .setPositiveButton(
                                    R.string.common_confirm, null).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mCanClick = true;
                                }
                            }, 500);
                            return;
                        }
                    }
                    // A channel carrying a preview number (these exist only when the source is
                    // live) is refused silently if any zero channel tied to it is already open.
                    // Taps are re-enabled at once because no dialog is shown.
                    if (PlaybackSearchVidoListActivity.this.mCurrentElement.previewNum != -1)
                    {
                        int channelId = PlaybackSearchVidoListActivity.this.mCurrentElement.getId();
                        List<Channel> allZeroChannels = ChannelManager.instance().getZeroChannelsByCid(channelId);
                        for(Channel channel:allZeroChannels){
                            if (PlaybackSearchVidoListActivity.this.mOpendList.contains(channel.getId()))
                            {
                                mCanClick = true;
                                return;
                            }
                        }
                    }

                    // Live and emap return the channel id, number, name and parent device name
                    // with result -1 (RESULT_OK), then empty the lists and finish.
                    if (("live".equals(PlaybackSearchVidoListActivity.this.mSource))||(SOURCE_EMAP.equals(PlaybackSearchVidoListActivity.this.mSource)))
                        {
                            Intent intent = new Intent();
                            intent.putExtra("channelId", PlaybackSearchVidoListActivity.this.mCurrentElement.getId());
                            intent.putExtra("channelNum", PlaybackSearchVidoListActivity.this.mCurrentElement.getNum());
                            intent.putExtra("channelName", PlaybackSearchVidoListActivity.this.mCurrentElement.getName());
                            intent.putExtra("deviceName", PlaybackSearchVidoListActivity.this.mCurrentElement.getParentName());
                            PlaybackSearchVidoListActivity.this.setResult(-1, intent);
                            PlaybackSearchVidoListActivity.this.clear();
                            PlaybackSearchVidoListActivity.this.finish();
                        }else if (("playback".equals(PlaybackSearchVidoListActivity.this.mSource)) || ("playpitcure".equals(PlaybackSearchVidoListActivity.this.mSource)))
                        {
                            // Playback and picture sources both go to the date picker with a
                            // one-element channelIDs list; the picture flag is their only
                            // difference. The picker's result is forwarded in onActivityResult.
                            boolean picture = "playpitcure".equals(PlaybackSearchVidoListActivity.this.mSource);
                            Intent intent = new Intent();
                            intent.putExtra("picture", picture);
                            PlaybackSearchVidoListActivity.this.channelIDs = new ArrayList<Integer>();
                            PlaybackSearchVidoListActivity.this.channelIDs.add(PlaybackSearchVidoListActivity.this.mCurrentElement.getId());
                            intent.setClass(PlaybackSearchVidoListActivity.this, DateActivity.class);
                            PlaybackSearchVidoListActivity.this.startActivityForResult(intent, 0);
                        }
                    }
                    return;
            }

            // Collapsing removes the run of rows right after this one that sit at a deeper level.
            // The run ends at the first row of equal or lower level, so siblings stay. Example: a
            // level-0 row followed by three level-1 rows and then another level-0 row loses only
            // the three level-1 rows.
            if (PlaybackSearchVidoListActivity.this.mCurrentElement.isExpanded())
            {
                PlaybackSearchVidoListActivity.this.mCurrentElement.setExpanded(false);
                ArrayList temp = new ArrayList();
                for (int i = position + 1; (i < PlaybackSearchVidoListActivity.this.mShowList.size()) && (PlaybackSearchVidoListActivity.this.mCurrentElement.getLevel() < ((ListElement) PlaybackSearchVidoListActivity.this.mShowList.get(i)).getLevel()); i++)
                {
                    temp.add(PlaybackSearchVidoListActivity.this.mShowList.get(i));
                }
                PlaybackSearchVidoListActivity.this.mShowList.removeAll(temp);
                PlaybackSearchVidoListActivity.this.mAdapter.notifyDataSetChanged();
            }
            else {
                PlaybackSearchVidoListActivity.this.mCurrentElement.setExpanded(true);
                // Children get level parent+1 and an unexpanded flag, which is what a later
                // collapse relies on to find and remove them.
                int mCurLevel = PlaybackSearchVidoListActivity.this.mCurrentElement.getLevel() + 1;
                // Walking mAllList backwards and inserting each match at position + 1 puts the
                // children back in their mAllList order. Example: children A, B, C are found as C,
                // B, A and each is pushed directly under the parent, so they end up as A, B, C.
                // Index 0, the favorites header, is never a child and is skipped.
                for (int i = PlaybackSearchVidoListActivity.this.mAllList.size() - 1; i > 0; i--)
                {
                    // The favorite flag is compared as well as the id, so a group's channels and a
                    // device's channels stay apart when the group and the device share a number.
                    int favorite = PlaybackSearchVidoListActivity.this.mCurrentElement.getIsFavorite();
                    if ((PlaybackSearchVidoListActivity.this.mCurrentElement.getId() == ((ListElement) PlaybackSearchVidoListActivity.this.mAllList.get(i)).getParent()) && (((ListElement) PlaybackSearchVidoListActivity.this.mAllList.get(i)).getIsFavorite() == favorite))
                    {
                        ((ListElement) PlaybackSearchVidoListActivity.this.mAllList.get(i)).setLevel(mCurLevel);
                        ((ListElement) PlaybackSearchVidoListActivity.this.mAllList.get(i)).setExpanded(false);
                        PlaybackSearchVidoListActivity.this.mShowList.add(position + 1, (ListElement) PlaybackSearchVidoListActivity.this.mAllList.get(i));
                    }
                }
            }
            // Collapse the previously expanded top-level element when another top-level element is toggled
            if ((expandedElement != null) && (expandedElement.isExpanded()) && (!expandedElement.isMhasParent()) && (!PlaybackSearchVidoListActivity.this.mCurrentElement.isMhasParent()) && (expandedElement != PlaybackSearchVidoListActivity.this.mCurrentElement))
            {
                expandedElement.setExpanded(false);
                int index = PlaybackSearchVidoListActivity.this.mShowList.indexOf(expandedElement);
                ArrayList temp = new ArrayList();
                for (int i = index + 1; (i < PlaybackSearchVidoListActivity.this.mShowList.size()) && (expandedElement.getLevel() < ((ListElement) PlaybackSearchVidoListActivity.this.mShowList.get(i)).getLevel()); i++)
                {
                    temp.add(PlaybackSearchVidoListActivity.this.mShowList.get(i));
                }
                PlaybackSearchVidoListActivity.this.mShowList.removeAll(temp);
            }
            // The current row's index is looked up again, because collapsing an expanded row that
            // sat above it shifts its position in mShowList.
            for (final ListElement e : PlaybackSearchVidoListActivity.this.mShowList) {
                if (PlaybackSearchVidoListActivity.this.mCurrentElement == e)
                {
                    PlaybackSearchVidoListActivity.this.mListView.setSelection(PlaybackSearchVidoListActivity.this.mShowList.indexOf(e));
                    break;
                }
            }
            // Invalidating, rather than only notifying a change, makes the list rebuild every row
            // after rows were inserted or removed above the selection.
            PlaybackSearchVidoListActivity.this.mAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch is checked first, so any RESULT_OK carrying data is forwarded as result 0x96
        // (150), with the bundle under "data" and channelIDs under "gIds". The add-device refresh
        // below is therefore reached only when RESULT_OK arrives without data.
        if (resultCode == RESULT_OK && data != null)
        {
            Bundle bundle = data.getExtras();
            Intent intent = new Intent();
            intent.putExtra("data", bundle);
            intent.putIntegerArrayListExtra("gIds", channelIDs);
            setResult(0x96, intent);
            clear();
            finish();
        }
        else if (requestCode == ADDDEVICELOCAL)
        {//添加设备完成返回
            // Result 101 from the add-device screen ends this picker and passes the returned data
            // up with result 1.
            if (resultCode == RESULT_STARTPREVIEW)
            {//开始预览
                setResult(1, data);
                clear();
                finish();
            }
            else if (resultCode == RESULT_OK)
            {//添加设备成功
                // Rebuilds all three lists from the database. The visible list goes back to
                // headers, groups and devices only, with no channel rows open.
                initData();
                mAdapter.notifyDataSetChanged();
            }
        }
        else if (requestCode == 0 && resultCode == 0)
        {
            // Request 0 returning result 0 (RESULT_CANCELED) means the date picker was left
            // without a choice, so taps are allowed again and another channel can be picked.
            mCanClick = true;
        }
    }

    /**
     * Empties and nulls the three lists and the current element. mShowList is cleared first and
     * the adapter is notified while it still exists. Every list is null-checked, so the call from
     * onDestroy after an earlier clear() skips the lists.
     */
    private void clear()
    {
        if (mShowList != null)
        {
            mShowList.clear();
            mShowList = null;
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        }
        if (mAllList != null)
        {
            mAllList.clear();
            mAllList = null;
        }
        if (mParentList != null)
        {
            mParentList.clear();
            mParentList = null;
        }
        mCurrentElement = null;
        System.gc();
    }

    /**
     * Builds, in order: the favorites header, each group that has at least one usable channel, the
     * devices header, and every local device. Channel rows go only into mAllList, so the visible
     * list holds only top-level rows until one is expanded.
     */
    private void initData()
    {
        mShowList.clear();
        mAllList.clear();
        mParentList.clear();
        ListElement e = new ListElement(TITLE, -1, getString(R.string.fun_favorite), false, true, DEVICE, null, 0, false, 1, 0, -1);
        mShowList.add(e);
        mAllList.add(e);
        mParentList.add(e);

        List<Group> allGroups = GroupManager.instance().getAllGroups();
        for (Group group : allGroups) {
            List<Channel> channels = GroupManager.instance().getChannels(group);
            // Groups that have no channels at all are skipped before any row is created for them.
            if (channels.size() <= 0)continue;
            ListElement groupElement = new ListElement(group.getGroupId(), -1, group.getGroupName(), false, true, GROUP, null, 0, false, 1, 1, group.getGroupId());
            mShowList.add(groupElement);
            mAllList.add(groupElement);
            mParentList.add(groupElement);
            boolean hasChannel = false;
            for (Channel channel : channels) {
                ListElement channelElement = new ListElement(channel.getId(), channel.getNum(), channel.getName(), true, false, group.getGroupId(), group.getGroupName(), 1, false, 1, 1, group.getGroupId());
                if (isChannelSelected(channel.getId()))
                    channelElement.setSelectState(ListElement.SELECT_STATE.ALL_SELECTED);
                else
                    channelElement.setSelectState(ListElement.SELECT_STATE.NO_SELECTED);
                // A channel with a preview number is kept only when the source is live, and then
                // carries that number in previewNum. Every other channel is kept. Elsewhere,
                // previewNum -1 marks an ordinary channel.
                if (channel.getPreviewNo() != -1) {
                    if (PlaybackSearchVidoListActivity.SOURCE_LIVE.equals(mSource)) {
                        channelElement.setPreviewNum(channel.getPreviewNo());
                        mAllList.add(channelElement);
                        hasChannel = true;
                    }
                } else {
                    mAllList.add(channelElement);
                    hasChannel = true;
                }
            }
            // A group whose channels were all dropped by the preview rule is removed from all
            // three lists.
            if (!hasChannel){
                mShowList.remove(groupElement);
                mAllList.remove(groupElement);
                mParentList.remove(groupElement);
            }
            // The group's state is derived from its ordinary channels with favorite flag 1. For
            // example, the group opens half-selected if only some of its channels were in
            // openChannels.
            groupElement.setSelectState(getParentSelectedState(group.getGroupId(), 1));
        }
        ListElement deviceElement = new ListElement(TITLE, -1, getString(R.string.fun_device), false, true, DEVICE, null, 0, false, 1, 0, -1);
        mShowList.add(deviceElement);
        mAllList.add(deviceElement);
        mParentList.add(deviceElement);

        List<Device> localDevices = DeviceManager.instance().getAllDevice(0);
        // Unlike groups, device rows are added even when no channel of theirs survives the preview
        // rule.
        for (Device device : localDevices) {
            ListElement e1 = new ListElement(device.getId(), -1, device.getDeviceName(), false, true, DEVICE, null, 0, false, 1, 0, -1);
            mShowList.add(e1);
            mAllList.add(e1);
            mParentList.add(e1);
            List<Channel> channelList = ChannelManager.instance().getChannelsByDid(device.getId());
            List<ListElement> channelsDisplay = new ArrayList<ListElement>();
            for (Channel channel : channelList) {
                ListElement channelElement1 = new ListElement(channel.getId(), channel.getNum(), channel.getName(), true, false, device.getId(), device.getDeviceName(), 1, false, 1, 0, -1);
                if (isChannelSelected(channel.getId()))
                    channelElement1.setSelectState(ListElement.SELECT_STATE.ALL_SELECTED);
                else
                    channelElement1.setSelectState(ListElement.SELECT_STATE.NO_SELECTED);
                // For a device, preview channels enter mAllList as they are met, while ordinary
                // ones are buffered and appended after the loop, so an expanded device lists its
                // preview channels first. Example: under live, channels 1, 2 (preview) and 3 end
                // up as 2, 1, 3.
                if (channel.getPreviewNo() != -1) {
                    if (PlaybackSearchVidoListActivity.SOURCE_LIVE.equals(mSource)) {
                        channelElement1.setPreviewNum(channel.getPreviewNo());
                        mAllList.add(channelElement1);
                    }
                } else {
                    channelsDisplay.add(channelElement1);
                }
            }
            mAllList.addAll(channelsDisplay);
            // The device's state is derived from its ordinary channels with favorite flag 0.
            e1.setSelectState(getParentSelectedState(device.getId(), 0));
        }
    }

    /**
     * Wires the title bar, the tree list and the start button. It must run after initData, because
     * the button label counts channels already selected.
     */
    private void getViewElement()
    {
        ImageView left = (ImageView)findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_btn_back);
        left.setVisibility(4);
        findViewById(R.id.title_left_image).setVisibility(8);
        TextView textView = (TextView)findViewById(R.id.title_center);
        textView.setText(R.string.common_dev_list);
        ImageView right = (ImageView)findViewById(R.id.title_right_image);
        right.setBackgroundResource(R.drawable.title_add_btn);
        findViewById(R.id.title_right_image).setVisibility(8);
        this.mListView = ((ListView)findViewById(R.id.list_tree));
        this.mAdapter = new PlaybackSearchVidoListActivity.MyAdapter(this);
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setOnItemClickListener(new PlaybackSearchVidoListActivity.DevcieItemClickListener());

        left.setVisibility(0);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PlaybackSearchVidoListActivity.this.finish();
            }
        });
        right.setVisibility(0);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PlaybackSearchVidoListActivity.this, DeviceTypeActivity.class);
                PlaybackSearchVidoListActivity.this.startActivityForResult(intent, ADDDEVICELOCAL);
                PlaybackSearchVidoListActivity.this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });
        // The add-device button is offered only when the source is live. Otherwise it is invisible
        // but still holds its space.
        if(!PlaybackSearchVidoListActivity.SOURCE_LIVE.equals(mSource))
            right.setVisibility(View.INVISIBLE);
        this.mBtnStartPreview = (LinearLayout)findViewById(R.id.start_parent);
        this.mTextStartPreview = (TextView)findViewById(R.id.start_preview);
        int selCount = getSelectedChannels().size();
        String select = selCount + "";
        this.mTextStartPreview.setText(getString(R.string.pb_start_playback) + "(" + select + ")");

        // Shown only in multi-open mode; otherwise its visibility is left as the layout defines
        // it.
        if (mType != null && mType.equals("multiopen"))
            mBtnStartPreview.setVisibility(0);
        this.mBtnStartPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The selection is kept in channelIDs so onActivityResult can return it as "gIds"
                // once the date picker answers.
                channelIDs = getSelectedChannels();
                int size = channelIDs.size();
                if (size == 0) {
                    showToast(R.string.pb_chanal_nums_none);
                    return;
                }

                // More than four channels are refused here, even though selection itself allows up
                // to 256. Example: five selected channels show the over-limit toast and nothing
                // starts.
                if (size > 4) {
                    showToast(R.string.pb_chanal_nums_over);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(PlaybackSearchVidoListActivity.this,
                        DateActivity.class);
                startActivityForResult(intent, 0);
            }
        });
    }

    protected void onDestroy() {
        // Closes the shared database helper before the lists are dropped; onDestroy runs clear()
        // even when finish() already did.
        DBHelper.instance().close();
        clear();
        super.onDestroy();
        System.gc();
    }

    /**
     * Checkbox listener bound to the single element whose row was last drawn with this view.
     */
    class CBoxClickListener implements View.OnClickListener {
        private ListElement listElement;

        public CBoxClickListener(ListElement listElement) {
            this.listElement = listElement;
        }

        public void onClick(View v) {
            PlaybackSearchVidoListActivity.this.upDateChannelState(this.listElement);
        }
    }
    /**
     * Toggles a row's selection and keeps the tree consistent, then refreshes the start button and
     * the list.
     */
    private void upDateChannelState(ListElement listElement) {
        // Top-level row: selecting it selects all its ordinary children, unless that would push
        // the total past 256. Example: with 250 channels selected, a device with 10 ordinary
        // channels gives 260, so a toast shows and nothing changes. Preview channels are not
        // counted, because syncPrarentElement never selects them.
        if (!listElement.isMhasParent()) {
            if(isSelected(listElement)){
                listElement.setSelectState(ListElement.SELECT_STATE.NO_SELECTED);
                // The row's own state is set first, because syncPrarentElement copies it to the
                // children.
                syncPrarentElement(listElement);
            }else if(getChildCount(listElement)+getSelectedChannels().size()<=256){
                listElement.setSelectState(ListElement.SELECT_STATE.ALL_SELECTED);
                syncPrarentElement(listElement);
            }else{
                showToast(R.string.preview_atmost_open_max_camera);
            }
        } else {//当前为孩子状态
            if(isSelected(listElement)) {//将已经选中的进行反选
                listElement.setSelectState(ListElement.SELECT_STATE.NO_SELECTED);
            }else{
                // Selecting a preview channel first deselects every zero channel of the same
                // device, together with their copies.
                if(listElement.previewNum !=-1) {//这里要处理0通道作用下的子孩子
                    checkZeroChannelHasSelectedById(listElement.getId());
                }
                // The cap counts distinct selected ids outside favorite groups, plus the one being
                // added.
                if(getSelectedChannels().size()+1 <=256)
                    listElement.setSelectState(ListElement.SELECT_STATE.ALL_SELECTED);
                else
                    showToast(R.string.preview_atmost_open_max_camera);
            }
            // After any channel change, its parent is recomputed and rows with the same id
            // elsewhere mirror it. Example: a channel ticked in a favorite group also shows as
            // ticked under its device, and that device's state updates.
            refreshParentStatus(listElement);
            refreshSameChannel(listElement);
        }
        updateConfirnText();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With nothing selected, the start button is disabled and given the alpha animation; otherwise
     * it is enabled and the animation is removed. The count in its label is refreshed either way.
     */
    private void updateConfirnText() {
        int selCount = getSelectedChannels().size();
        if (selCount == 0) {
            this.mBtnStartPreview.setEnabled(false);
            this.mBtnStartPreview.setAnimation(UIUtility.changeAlpha());
        } else {
            this.mBtnStartPreview.setEnabled(true);
            this.mBtnStartPreview.clearAnimation();
        }
        String select = selCount + "";
        this.mTextStartPreview.setText(getString(R.string.pb_start_playback) + "(" + select + ")");
    }

    /**
     * Applies a top-level row's new state to its direct children that have the same favorite flag.
     * Deselecting clears every child, preview ones included, while selecting sets only ordinary
     * children. Each changed child is then mirrored to its same-id copies, whose parents are
     * recomputed in turn.
     */
    private void syncPrarentElement(ListElement event) {
        List<ListElement> syncs = new ArrayList<ListElement>();
        for (ListElement element : PlaybackSearchVidoListActivity.this.mAllList) {
            boolean isFavorite = event.getIsFavorite() == 1;
            if (event.getId() == element.getParent() && element.getIsFavorite() == (isFavorite ? 1 : 0)) {
                if (!isSelected(event)) {
                    element.setSelectState(getChildStateByParentState(event));
                    syncs.add(element);
                } else if ((element.previewNum == -1)) {
                    element.setSelectState(getChildStateByParentState(event));
                    syncs.add(element);
                }
            }
        }
        for (ListElement ele : syncs) {
            refreshSameChannel(ele);
        }
    }

    /**
     * Every other leaf row with the same channel id takes this row's state, and its parent is
     * recomputed. A single pass over mAllList reaches all copies, so no recursion is needed.
     */
    private void refreshSameChannel(ListElement event) {
        for (ListElement e : PlaybackSearchVidoListActivity.this.mAllList) {
            if ((event != e) && (event.getId() == e.getId()) && (!e.isMhasChild())) {
                e.setSelectState(event.getSelectState());
                refreshParentStatus(e);
            }
        }
    }

    /**
     * Looks up the row's parent by id and favorite flag and recomputes its state; nothing happens
     * when no row in mParentList matches.
     */
    private void refreshParentStatus(final ListElement event) {
        int parent = event.getParent();
        ListElement p = getParentById(event);
        if (p == null) return;
        p.setSelectState(getParentSelectedState(parent,event.getIsFavorite()));
    }

    /**
     * Counts only ordinary children (previewNum -1) with the same favorite flag. This matches what
     * syncPrarentElement will actually select.
     */
    private int getChildCount(ListElement e) {
        int num = 0;
        for (ListElement chile : PlaybackSearchVidoListActivity.this.mAllList) {
            if (e.getId() == chile.getParent()&&(e.getIsFavorite()==chile.getIsFavorite())&&(chile.previewNum == -1)) {
                num++;
            }
        }
        return num;
    }

    /**
     * Preview channels are left out, so a parent's state never depends on them.
     */
    private ArrayList<ListElement> getChildElements(int parent,int isFavorite) {
        ArrayList<ListElement> children = new ArrayList<ListElement>();
        for (ListElement e : PlaybackSearchVidoListActivity.this.mAllList) {
            if ((parent == e.getParent())&&(isFavorite==e.getIsFavorite()) && (e.previewNum == -1)) {
                children.add(e);
            }
        }
        return children;
    }

    /**
     * Linear scan of the caller's open list; it is used only while initData builds the rows.
     */
    private boolean isChannelSelected(int cId)
    {
        for (Integer c : this.mOpendList)
        {

            if (c.intValue() == cId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: three ordinary children with two selected gives HALF_SELECTED, all three give
     * ALL_SELECTED, and none gives NO_SELECTED. A parent with no ordinary children also gets
     * NO_SELECTED, since its count stays zero.
     */
    private ListElement.SELECT_STATE getParentSelectedState(int parent,int isFavorite) {
        ArrayList<ListElement> children = getChildElements(parent,isFavorite);
        int selectedCount = 0;
        for (ListElement e : children) {
            if(e.getParent()==parent&&(e.getIsFavorite()==isFavorite)&&(!e.isMhasChild())&&(e.previewNum == -1)) {
                if (isSelected(e)) {
                    selectedCount++;
                }
            }
        }
        if (selectedCount == 0)
            return ListElement.SELECT_STATE.NO_SELECTED;
        else if ((selectedCount > 0) && (selectedCount < children.size())) {
            return ListElement.SELECT_STATE.HALF_SELECTED;
        }
        return ListElement.SELECT_STATE.ALL_SELECTED;
    }

    /**
     * Returns the first row in mParentList whose id is the element's parent and whose favorite
     * flag matches, or null.
     */
    private ListElement getParentById(final ListElement event) {
        for (ListElement p : PlaybackSearchVidoListActivity.this.mParentList) {
            if (p.getId() == event.getParent()&&p.getIsFavorite()==event.getIsFavorite()) {
                return p;
            }
        }
        return null;
    }

    /**
     * Only a fully selected parent passes selection down; HALF_SELECTED and NO_SELECTED both map
     * to NO_SELECTED.
     */
    private ListElement.SELECT_STATE getChildStateByParentState(final ListElement event) {
        if (event.getSelectState() == ListElement.SELECT_STATE.ALL_SELECTED) {
            return ListElement.SELECT_STATE.ALL_SELECTED;
        }
        return ListElement.SELECT_STATE.NO_SELECTED;
    }

    /**
     * Only ALL_SELECTED counts as selected; a half-selected parent is treated as unselected when
     * it is toggled.
     */
    private boolean isSelected(final ListElement listElement)
    {
        return listElement.getSelectState() == ListElement.SELECT_STATE.ALL_SELECTED;
    }
    //将该通道下的0通道选中效果取消，并刷新同源通道
    private void checkZeroChannelHasSelectedById(int channelId) {
        // The device is resolved from the channel id; with no device, nothing changes. Each zero
        // channel of that device is deselected wherever it appears as a leaf, and its copies are
        // mirrored.
        Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
        if (device == null) return;
        List<Channel> allZeroChannel = ChannelManager.instance().getZeroChannelsByDid(device.getId());
        for (ListElement ele : PlaybackSearchVidoListActivity.this.mAllList) {
            for (Channel c:allZeroChannel) {
                if (c.getId() == ele.getId() && (!ele.isMhasChild())) {
                    ele.setSelectState(ListElement.SELECT_STATE.NO_SELECTED);
                    refreshSameChannel(ele);
                }
            }
        }
    }

    /**
     * Distinct ids of selected leaf rows outside favorite groups. A channel ticked in a favorite
     * group is counted through its copy under the device, which refreshSameChannel keeps in step.
     * Example: channel 7, selected both in a group and under its device, counts once.
     */
    private ArrayList<Integer> getSelectedChannels()
    {
        ArrayList<Integer> selected = new ArrayList();
        for (ListElement element : this.mAllList)
        {
            if ((!element.isMhasChild()) && (isSelected(element))&&(element.getIsFavorite() != 1)&& (!selected.contains(element.getId())))
            {
                selected.add(element.getId());
            }
        }
        return selected;
    }
}
