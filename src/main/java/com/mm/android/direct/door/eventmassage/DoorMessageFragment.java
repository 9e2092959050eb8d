/*
 * Shows the stored door push messages as a list and lets the user mark them read, delete one, or
 * clear them all. The list is loaded from DoorMessageManager once when the view is created and
 * handed to MessageAdapter by reference. Every later refresh empties and refills that same list
 * object and notifies the adapter, so both keep sharing one instance. While resumed, the fragment
 * registers itself with DoorDataCenter as the receive listener and reloads on each push; onPause
 * removes that registration. Each delete, clear or read mark is written to storage first, and then
 * the list is reloaded from storage rather than patched in memory.
 */
package com.mm.android.direct.door.eventmassage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.mm.android.direct.c2dm.C2DMReciveListenter;
import com.mm.android.direct.c2dm.DoorDataCenter;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

import java.util.List;

/**
 * The fragment is its own listener for the title button click, item click, item long click and
 * push arrival.
 */
public class DoorMessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, C2DMReciveListenter {

    /**
     * Shared with mAdapter, which holds this same object; it is only cleared and refilled, never
     * reassigned, so the adapter keeps seeing current data.
     */
    private List<DoorMessageBean> mMessageList;
    private ListView mMaggageListView;
    private MessageAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mMainView = inflater.inflate(R.layout.common_list, container, false);

        // Must run before getViewElement, because the adapter is built from mMessageList and a
        // null list would fail in getCount.
        initData();
        getViewElement(mMainView);

        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up messages stored while the fragment was not registered; only
        // after that does it start listening for new pushes.
        refreshList();
        DoorDataCenter.instance().setReciveListener(this);
    }

    @Override
    public void onPause() {
        // Unregistering before the pause completes keeps pushes that arrive while the fragment is
        // not shown from triggering refreshes.
        DoorDataCenter.instance().setReciveListener(null);
        super.onPause();
    }

    private void initData() {

        mMessageList = DoorMessageManager.instance().getMassages(getActivity());
    }

    private void getViewElement(View mainView) {

        // The fragment's own title bar is hidden; the clear-all button is the right image in the
        // hosting activity's title bar, found through the activity's root view, and onClick
        // matches it by id.
        mainView.findViewById(R.id.title_layout).setVisibility(View.GONE);

        ImageView rightImage = (ImageView) UIUtility.getRootView(getActivity()).findViewById(androidx.media.R.id.title).findViewById(R.id.title_right_image);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setBackgroundResource(R.drawable.title_btn_clearall);
        rightImage.setOnClickListener(this);

        mMaggageListView = (ListView) mainView.findViewById(R.id.list);
        mAdapter = new MessageAdapter(getActivity(), mMessageList);
        mMaggageListView.setAdapter(mAdapter);
        mMaggageListView.setOnItemClickListener(this);
        mMaggageListView.setOnItemLongClickListener(this);
    }

    private void onClearAllClick() {

        // With nothing stored, a toast is shown instead of the confirmation dialog.
        if (mMessageList == null || mMessageList.size() == 0) {

            showToast(R.string.push_no_data);
            return;
        }

        // The dialog is not cancelable, so it closes only through Confirm or Cancel; only Confirm
        // clears storage and reloads.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title)
                .setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        DoorMessageManager.instance().clearAllMessage(getActivity());
                        refreshList();
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    private void refreshList() {
        // The list is filled in place instead of assigning the new list, because the adapter reads
        // this exact object.
        mMessageList.clear();
        mMessageList.addAll(DoorMessageManager.instance().getMassages(getActivity()));

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation and, on Confirm, deletes the stored entry whose key belongs to the
     * bean at position, read from mMessageList when Confirm is pressed. Returning true consumes
     * the long press, so onItemClick is not also fired for it.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title)
                .setMessage(R.string.common_msg_del_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        DoorMessageManager.instance().deleteMessageByKey(getActivity(), mMessageList.get(position).mMessageKey);
                        refreshList();
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
        return true;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Call events have no read toggle here. Only an unread non-call message is marked read,
        // persisted through readMessageByKey, and then the list is reloaded so the stored flag is
        // shown.
        DoorMessageBean bean = mMessageList.get(position);
        if ("call".equals(bean.mEventType)) {
            return;
        }
        if (!bean.mIsRead) {
            bean.mIsRead = true;
            DoorMessageManager.instance().readMessageByKey(getActivity(), bean.mMessageKey);
            refreshList();
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.title_right_image) {
            onClearAllClick();
        }
    }

    /**
     * Builds one row per DoorMessageBean in mData; the icons and label depend on whether the event
     * type is "call" and on the read flag.
     */
    class MessageAdapter extends BaseAdapter {

        /**
         * Drawable ids: the event icon is either the call or the alarm image, and the status icon
         * is picked from the read or unread variant for calls or for other messages.
         */
        private final int EVENT_ICON_CALL = R.drawable.door_event_body_call_n;
        private final int EVENT_ICON_ALARM = R.drawable.door_event_body_arm_n;
        private final int STATUE_ICON_CALL = R.drawable.door_event_body_call_ok_n;
        private final int STATUE_ICON_CALL_NO = R.drawable.door_event_body_call_no_n;
        private final int STATUE_ICON_READ = R.drawable.door_event_body_news_ok_n;
        private final int STATUE_ICON_READ_NO = R.drawable.door_event_body_news_no_n;

        private LayoutInflater mInflater;
        /**
         * The same list instance as the fragment's mMessageList, so notifyDataSetChanged reflects
         * refreshList.
         */
        private List<DoorMessageBean> mData;

        public MessageAdapter(Context context, List<DoorMessageBean> data) {

            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; its child views are
            // cached in a ViewHolder tag so reused rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.door_massage_item, null);

                holder = new ViewHolder();

                holder.eventIcon = (ImageView) convertView.findViewById(R.id.event_icon);
                holder.statueIcon = (ImageView) convertView.findViewById(R.id.statue_icon);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                holder.eventType = (TextView) convertView.findViewById(R.id.event_type);
                holder.dateTime = (TextView) convertView.findViewById(androidx.media.R.id.time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DoorMessageBean bean = mData.get(position);

            // For example, an unread bean with event type "call" gets the call event icon, the
            // call-not-read status icon and the fixed push_door_call label. Any other type gets
            // the alarm icon, a read or unread status icon, and its raw event type text as the
            // label.
            if ("call".equals(bean.mEventType)) {
                holder.eventIcon.setBackgroundResource(EVENT_ICON_CALL);
                if (bean.mIsRead) {
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_CALL);
                } else {
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_CALL_NO);
                }
                holder.eventType.setText(R.string.push_door_call);
            } else {
                holder.eventIcon.setBackgroundResource(EVENT_ICON_ALARM);
                if (bean.mIsRead) {
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_READ);
                } else {
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_READ_NO);
                }
                holder.eventType.setText(bean.mEventType);
            }
            holder.deviceName.setText(bean.mDeviceName);
            holder.dateTime.setText(bean.mDateTime);

            return convertView;
        }

        class ViewHolder {

            ImageView eventIcon;
            ImageView statueIcon;
            TextView deviceName;
            TextView eventType;
            TextView dateTime;
        }
    }

    /**
     * Skips the reload when the fragment is not visible; onResume reloads anyway. The mAdapter
     * check covers a push that arrives before the view is built. The refresh is posted to the UI
     * thread because adapter notification and list changes must run there.
     */
    public void onReceive() {
        if (!isVisible()) {
            return;
        }

        if (mAdapter != null) {

            getActivity().runOnUiThread(new Runnable() {

                public void run() {

                    refreshList();

                }
            });
        }
    }

}
