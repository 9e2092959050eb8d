/*
 * Lists the devices that have stored push messages, each with its unread count, and opens the
 * message screen for the chosen device. initData gathers every message of every device from
 * PushMessageManager and groups them by device id into DevicePushInfo entries. It then copies the
 * map into two parallel lists, which the adapter and the click handler index by the same position.
 * The data reloads after the detail screen returns, and a launch intent with both push flags is
 * forwarded straight to PushMessageActivity.
 */
package com.mm.android.direct.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushDeviceMessageActivity extends BaseActivity {
    /**
     * Grouping map keyed by Device; matching is done by device id in a loop, so grouping does not
     * rely on Device equality.
     */
    private Map<Device, DevicePushInfo> deviceInfo = new HashMap<Device, DevicePushInfo>();
    /**
     * Parallel to mDeviceList: index i in both refers to the same device.
     */
    private ArrayList<DevicePushInfo> mMessageList;
    private ArrayList<Device> mDeviceList;
    private DevicePushAdapter adapter;
    /**
     * Request code for the detail screen; a result with this code triggers a reload.
     */
    private int look_detail = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_message_layout);
        // initData runs before initUI, so the adapter finds non-null lists on its first layout.
        initData();
        initUI();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean isPushEvent = bundle.getBoolean("isPushEvent", false);
            boolean isGoToPushTab = bundle.getBoolean("isGoToPushTab", false);
            // Both flags must be true; the incoming intent is reused with all its extras and only
            // its target class changed, and this activity stays underneath.
            if (isPushEvent && isGoToPushTab) {
                Intent intent = getIntent();
                intent.setClass(PushDeviceMessageActivity.this, PushMessageActivity.class);
                startActivity(intent);
            }
        }
    }

    private void initData() {
        String allMsg = "all";
        deviceInfo.clear();
        // The data centers store each device's messages in its own store.
        ArrayList<String> allData = new ArrayList<String>();
        for (Device device : DeviceManager.instance().getAllDevice(0)) {
            // Fetches each device's messages by its id with the type filter "all"; each message is
            // a "::"-separated string.
            allData.addAll(PushMessageManager.instance(this).getMsgByAlarmType(allMsg, device.getId() + ""));
        }
        // With no messages, both lists are replaced by empty ones and the map stays cleared, so
        // the adapter shows no rows.
        if (allData.size() == 0) {
            mMessageList = new ArrayList<DevicePushInfo>();
            mDeviceList = new ArrayList<Device>();
            return;
        }
        for (int i = 0; i < allData.size(); i++) {
            boolean isExist = false;
            Device key = null;
            String msg = allData.get(i);
            String data[] = msg.split("::");
            // 0消息标识
            // 1设备id
            // 2时间
            // 3alarmType
            // 4 异常alt描述
            String alarmType = data[3];
            String device_id = data[1];
            String msgId = data[0];
            String isReaded = "0";
            try {
                // Call records keep the read flag at index 10 and other alarms at index 8; a
                // missing field falls back to "0", which counts as unread.
                if (alarmType.equals("CallNoAnswered") || alarmType.equals("NoAnswerCall")) {
                    isReaded = data[10];
                } else {
                    isReaded = data[8];
                }
            } catch (Exception e) {
                e.printStackTrace();
                isReaded = "0";
            }
            Device deviceId = DeviceManager.instance().getDeviceByID(Integer.valueOf(device_id));
            if (deviceInfo.size() > 0) {
                // Linear search by id, so a device seen before reuses its key. Three messages from
                // device 7, one of them read, give one entry holding three messages with an unread
                // count of 2.
                for (Device dk : deviceInfo.keySet()) {
                    if (dk.getId() == deviceId.getId()) {
                        isExist = true;
                        key = dk;
                        break;
                    }
                }
            }
            if (isExist) {
                deviceInfo.get(key).addMessage(msg);
                if (isReaded.equals("0")) {
                    deviceInfo.get(key).increaseUnreadUnm();
                }
            } else {
                DevicePushInfo devicePushInfo = new DevicePushInfo();
                if (isReaded.equals("0")) {
                    devicePushInfo.increaseUnreadUnm();
                }
                devicePushInfo.addMessage(msg);
                devicePushInfo.setDeviceName(deviceId.getDeviceName());
                deviceInfo.put(deviceId, devicePushInfo);
            }
        }
        // Existing lists are cleared and refilled rather than replaced.
        if (deviceInfo.size() != 0) {
            if (mDeviceList == null) {
                mDeviceList = new ArrayList<Device>();
            } else {
                mDeviceList.clear();
            }
            if (mMessageList == null) {
                mMessageList = new ArrayList<DevicePushInfo>();
            } else {
                mMessageList.clear();
            }

        }
        // Device order follows HashMap iteration, not message order; both lists are filled in the
        // same loop, so their indexes stay aligned.
        Iterator<Map.Entry<Device, DevicePushInfo>> iterator = deviceInfo.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            mDeviceList.add((Device) mapEntry.getKey());
            mMessageList.add((DevicePushInfo) mapEntry.getValue());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the detail screen reloads the data, whatever the resultCode.
        if (requestCode == look_detail) {
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initUI() {
        RelativeLayout layout = findViewById(R.id.title);
        ImageView back = layout.findViewById(R.id.title_left_image);
        back.setVisibility(View.VISIBLE);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });
        TextView title = layout.findViewById(R.id.title_center);
        title.setText(R.string.fun_event_list);

        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.device_listview);
        adapter = new DevicePushAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The list position is one ahead of the adapter index, so one is subtracted; the
                // device's messages and id go to PushMessageActivity, and its result comes back to
                // onActivityResult.
                bundle.putStringArrayList("msg", mMessageList.get(position - 1).getMessage());
                bundle.putInt("deviceID", mDeviceList.get(position - 1).getId());
                Intent intent = new Intent();
                intent.setClass(PushDeviceMessageActivity.this, PushMessageActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, look_detail);
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });
    }

    private class DevicePushAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Rows come from mMessageList; mDeviceList is read only for the id in the click
            // handler.
            return mMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when none is recycled and caches its TextViews in a ViewHolder
            // tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(PushDeviceMessageActivity.this);
                convertView = inflater.inflate(R.layout.push_item, null);
                holder.deviceName = convertView.findViewById(R.id.device_name);
                holder.mesNum = convertView.findViewById(R.id.unread_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mesNum.setText(mMessageList.get(position).getUnreadNum() + "");
            holder.deviceName.setText(mMessageList.get(position).getDeviceName());
            return convertView;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        class ViewHolder {
            TextView deviceName;
            TextView mesNum;
        }
    }
}
