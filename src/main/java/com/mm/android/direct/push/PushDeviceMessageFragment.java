/*
 * Lists every device from DeviceManager with its count of unread push messages, and opens the
 * message screen for a device when its row is tapped. initData rebuilds mMessageList from
 * PushMessageManager, counting a message as unread when its status field is "0". DevicePushAdapter
 * renders that same list. On view creation initData runs before initUI. It runs again in
 * onActivityResult after the detail screen returns. When the arguments mark a push event meant for
 * this tab, onCreateView also jumps straight to PushMessageActivity.
 */
package com.mm.android.direct.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PushDeviceMessageFragment extends BaseFragment {

    /**
     * Created in initUI, so it is still null during the first initData call; that is why initData
     * checks it before notifying.
     */
    private DevicePushAdapter adapter;
    private ArrayList<Device> mDeviceList;
    private ArrayList<DevicePushInfo> mMessageList;
    /**
     * Filled by initData alongside mMessageList, mapping each device to the same DevicePushInfo
     * object that goes into the list.
     */
    private Map<Device, DevicePushInfo> deviceInfo = new HashMap<Device, DevicePushInfo>();
    /**
     * Request code for the detail screen; onActivityResult reloads counts for this code whatever
     * the result code is.
     */
    private int look_detail = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setRequestedOrientation(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("onCreateView", "onCreateView");
        View view = inflater.inflate(R.layout.device_message_layout, container, false);
        initData();
        initUI(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean isPushEvent = bundle.getBoolean("isPushEvent", false);
            boolean isGoToPushTab = bundle.getBoolean("isGoToPushTab", false);
            // Both flags must be true. The fragment's arguments are copied onto the host
            // activity's own intent, which is then reused to start PushMessageActivity, so those
            // extras also stay on the host's intent.
            if (isPushEvent && isGoToPushTab) {
                Intent intent = getActivity().getIntent();
                intent.putExtras(getArguments());
                intent.setClass(getActivity(), PushMessageActivity.class);
                startActivity(intent);
            }
        }
        return view;
    }

    /**
     * Rebuilds per-device unread counts and message lists. Each message is a "::"-separated
     * string: field 3 is its type, and the read status sits at field 10 for the two call types and
     * at field 8 for all others.
     */
    private void initData() {
        deviceInfo.clear();
        mDeviceList = (ArrayList<Device>) DeviceManager.instance().getAllDevice(0);
        // Emptied and refilled in place, so each call starts from no rows and the adapter keeps
        // reading the same list object.
        if (mMessageList == null) {
            mMessageList = new ArrayList<DevicePushInfo>();
        } else {
            mMessageList.clear();
        }
        // With no devices the list stays empty and the adapter is told so, which shows zero rows.
        if (null == mDeviceList || mDeviceList.size() == 0) {
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        for (Device device : mDeviceList) {
            ArrayList<String> message = PushMessageManager.instance(getActivity()).getMsgByAlarmType("all", device.getId() + "");
            DevicePushInfo info = new DevicePushInfo();
            info.setDeviceName(device.getDeviceName());
            info.setDeviceID(device.getId());
            // A device with no messages still gets a row, with unread count 0 and no message list.
            if (null == message || message.size() == 0) {
                info.setUnreadNum(0);
                info.setMessage(null);
                deviceInfo.put(device, info);
                mMessageList.add(info);
                continue;
            }
            for (int i = 0; i < message.size(); i++) {
                String msg = message.get(i);
                String array[] = msg.split("::");
                String type = array[3];
                // Status defaults to "0". If the expected field is missing, the index exception is
                // caught and the message counts as unread. Example: a non-call message with only 8
                // fields has no index 8, so status stays "0" and the count goes up by one.
                String status = "0";
                try {
                    if (type.equals("NoAnswerCall") || type.equals("CallNoAnswered")) {
                        status = array[10];
                    } else {
                        status = array[8];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (status.equals("0")) {
                    info.increaseUnreadUnm();
                }
                // Every message is kept whatever its status; only the unread counter depends on
                // the status.
                info.addMessage(msg);
            }
            deviceInfo.put(device, info);
            mMessageList.add(info);
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initUI(View parentView) {
        RelativeLayout relativeLayout = (RelativeLayout) parentView.findViewById(androidx.media.R.id.title);
        ImageView backImg = (ImageView) relativeLayout.findViewById(R.id.title_left_image);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The back image opens the left main menu rather than closing the screen.
                UIUtility.showLeftMainMenu(PushDeviceMessageFragment.this);
                CCTVMainActivity.instance.setSelectedMenu(0, 5);
            }
        });
        TextView titleTxt = (TextView) relativeLayout.findViewById(R.id.title_center);
        titleTxt.setText(R.string.fun_alarm_manager);
        PullToRefreshListView mDeviceListView = (PullToRefreshListView) parentView.findViewById(R.id.device_listview);
        adapter = new DevicePushAdapter();
        mDeviceListView.setAdapter(adapter);
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // the list has a pull-to-refresh header at position 0
                Bundle bundle = new Bundle();
                // The selected device's raw message strings and its id are handed to
                // PushMessageActivity, which the fragment waits on with look_detail.
                bundle.putStringArrayList("msg", mMessageList.get(position - 1).getMessage());
                bundle.putInt("deviceID", mMessageList.get(position - 1).getDeviceID());
                Intent intent = new Intent();
                intent.setClass(getActivity(), PushMessageActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, look_detail);
            }
        });
    }

    /**
     * Renders one row per DevicePushInfo in mMessageList, showing the device name and unread
     * count; item ids are plain positions.
     */
    private class DevicePushAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated and looked up only for a fresh row; a recycled row reuses the
            // ViewHolder stored in its tag.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.push_item, null);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                holder.mesNum = (TextView) convertView.findViewById(R.id.unread_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The count is turned into text with + "" because an int passed to setText would be
            // taken as a string resource id.
            holder.mesNum.setText(mMessageList.get(position).getUnreadNum() + "");
            holder.deviceName.setText(mMessageList.get(position).getDeviceName());
            return convertView;
        }

        class ViewHolder {
            TextView deviceName;
            TextView mesNum;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the detail screen on this request code reloads everything, so the counts
        // reflect messages read there.
        if (requestCode == look_detail) {
            initData();
        }
    }
}
