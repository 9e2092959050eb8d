/*
 * Drop-down list of door-bell devices shown over DoorPreviewFragment, which it holds weakly and
 * calls back into for playback and for adding devices. The list stays empty until refreshData
 * copies the devices returned by getAllDevice(1) into mDevData, the same list the adapter reads.
 * Tapping a row plays that device, its edit icon opens DoorDeviceDetailActivity, and a long press
 * asks before deleting the device with its stored messages. A subscribed device is deleted only
 * after a push-configuration call on a background thread succeeds.
 */
package com.mm.android.direct.door;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media.R;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 门铃设备下拉菜单
 */
public class DoorDeviceListPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * A weak reference, so the popup does not keep the fragment alive; every callback reaches the
     * fragment through get().
     */
    WeakReference<DoorPreviewFragment> mFragment;

    private Activity mContext;
    private DeviceListAdapter mAdapter;
    /**
     * The adapter holds this same list object, so setData refills it in place and never replaces
     * it.
     */
    private List<DoorDevice> mDevData;

    RelativeLayout mTitleBar;
    ImageView mEmptyView;
    ImageView mLeftButton;
    ImageView mRightButton;

    /**
     * Read by the adapter as each row is bound, so a change shows only on rows bound afterwards,
     * for example after refreshData.
     */
    private boolean mEnableEdit = true;

    public DoorDeviceListPopupWindow(DoorPreviewFragment doorPreviewFragment, View rootView, int width, int height) {
        // rootView's context must be an Activity: it is cast here and later used for dialogs,
        // inflation and runOnUiThread. The list starts empty until refreshData is called.
        super(rootView, width, height);
        mContext = (Activity)(rootView.getContext());
        mFragment = new WeakReference<DoorPreviewFragment>(doorPreviewFragment);
        mDevData = new ArrayList<DoorDevice>();
        initPopUpWindow(rootView);
        initUI(rootView);
    }

    /**
     * 是否允许编辑，true为允许编辑，false不允许编辑
     */
    public void setEdit(boolean enableEdit) {
        mEnableEdit = enableEdit;
        // Turning editing off hides the add-device title bar; the adapter hides the edit icons as
        // rows are bound.
        if (!enableEdit) {
            mTitleBar.setVisibility(View.GONE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化下拉窗口
     *
     */
    public void initPopUpWindow(View rootView) {
        // popupwindow以外区域颜色变化处理
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);// 设置PopupWindow可触摸区域大小，如果不设置，PopupWindow的窗口不能响应外部点击事件
        this.setFocusable(true);// 设置使窗口获取焦点，如不设置，则返回键无法dismiss掉PopupWindow
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // The data is reloaded before the adapter is notified, and the empty image follows the new
        // size: zero devices show it, any other count hides it.
        setData();
        mAdapter.notifyDataSetChanged();
        if (mDevData.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 添加新设备
     *
     */
    private void addDevice() {
        // The popup closes before the fragment shows its device-type chooser.
        dismiss();
        mFragment.get().showPopDeviceType();
    }

    /**
     * 初始化界面控件
     */
    private void initUI(View rootView) {
        mTitleBar = (RelativeLayout) rootView.findViewById(R.id.title);
        mEmptyView = (ImageView)rootView.findViewById(com.mm.android.direct.boshi.R.id.emptyview);

        mLeftButton = (ImageView)rootView.findViewById(com.mm.android.direct.boshi.R.id.title_left_image);
        mLeftButton.setVisibility(View.VISIBLE);
        // The left icon only shows the add-device image; the click that adds a device is set on
        // the whole title bar.
        mLeftButton.setBackgroundResource(com.mm.android.direct.boshi.R.drawable.door_menu_adddeviceicon);

        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDevice();
            }
        });
        
        // The adapter and the popup share mDevData.
        mAdapter = new DeviceListAdapter(mContext, com.mm.android.direct.boshi.R.layout.door_device_item, mDevData);
        ListView device_listview = (ListView)rootView.findViewById(com.mm.android.direct.boshi.R.id.device_listview);
        device_listview.setAdapter(mAdapter);

        device_listview.setOnItemClickListener(this);
        device_listview.setOnItemLongClickListener(this);
    }

    /**
     * 进入设备编辑页面
     */
    public void gotoDeviceDetailPageByEdit(DoorDevice device) {
        Intent intent = new Intent();
        intent.putExtra("type", "edit");
        // The detail page receives type "edit" together with the device's id, name and device
        // type, and is started from the fragment with request code 144, so the result goes back to
        // the fragment.
        intent.putExtra("id", device.getId());
        intent.putExtra("name", device.getDeviceName());
        intent.putExtra("deviceType", device.getDeviceType());
        intent.setClass(mFragment.get().getActivity(), DoorDeviceDetailActivity.class);
        mFragment.get().startActivityForResult(intent, 144);
    }

    private void setData() {
        // Each returned Device is cast to DoorDevice, so the list for 1 must hold only DoorDevice
        // instances, or the cast throws ClassCastException.
        List<Device> list = DeviceManager.instance().getAllDevice(1);
        mDevData.clear();
        for (Device dev : list) {
            mDevData.add((DoorDevice)dev);
        }
    }

    /**
     * edit 点击设备列表项的编辑按钮响应函数
     */
    public void onClickEdit(DoorDevice device) {
        dismiss();
        gotoDeviceDetailPageByEdit(device);
    }

    /**
     * 预览状态下退出设置页面，立即实况操作
     */
    public void startPrevieWithExit(int deviceId) {
        // The popup closes first, then the fragment plays the chosen device id.
        dismiss();
        mFragment.get().playWithDeviceID(deviceId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final DoorDevice dev = mDevData.get(position);
        if (dev == null) {
            return;
        }
        startPrevieWithExit(dev.getId());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final DoorDevice dev = mDevData.get(position);
        if (dev == null) {
            return false;
        }
        new AlertDialog.Builder(mContext).setMessage(com.mm.android.direct.boshi.R.string.dev_msg_delete)
                .setTitle(com.mm.android.direct.boshi.R.string.common_msg_title)
                .setCancelable(false).setPositiveButton(com.mm.android.direct.boshi.R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Subscribed devices go through a push call off the main thread while a
                        // wait dialog shows; other devices are deleted and the list is refreshed
                        // at once.
                        if (dev.getSubscribe() == 1) {
                            UIUtility.showProgressDialog(mContext, mContext.getString(com.mm.android.direct.boshi.R.string.common_msg_wait), false);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The push call needs the device's login handle; a handle of 0
                                    // ends with a toast and deletes nothing.
                                    LoginHandle handle = LoginModule.instance().getLoginHandle(dev);
                                    if (handle.handle == 0) {
                                        UIUtility.showToast(mContext, com.mm.android.direct.boshi.R.string.dev_msg_device_with_push);
                                    } else if (PushHelper.instance().startPushAlarmCfg(handle.handle,
                                            PushHelper.instance().getRegisterID(mContext),
                                            mContext.getPackageName(), 
                                            1000L, 
                                            new HashMap<>(), 
                                            dev.getUid(),
                                            dev.getDeviceName())) {
                                        // The device and its messages are removed only when
                                        // startPushAlarmCfg returns true; the redraw is posted to
                                        // the UI thread because the adapter must be changed there.
                                        DeviceManager.instance().delDeviceById(dev.getId());
                                        DoorMessageManager.instance().deleteMsgsByDeviceId(mContext, dev.getId());
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshData();
                                            }
                                        });
                                    } else {
                                        UIUtility.showToast(mContext, com.mm.android.direct.boshi.R.string.dev_msg_device_with_push);
                                    }
                                    // The wait dialog is hidden after every branch.
                                    UIUtility.hideProgressDialog();
                                }
                            }).start();
                        } else {
                            DeviceManager.instance().delDeviceById(dev.getId());
                            DoorMessageManager.instance().deleteMsgsByDeviceId(mContext, dev.getId());
                            refreshData();
                        }
                    }
                }).setNegativeButton(com.mm.android.direct.boshi.R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
        // Returning true consumes the long press, so onItemClick does not fire for it as well.
        return true;
    }

    private class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private int mResouce;

        private List<DoorDevice> mList = null;

        public DeviceListAdapter(Activity cxt, int resource, List<DoorDevice> list) {
            mInflater = LayoutInflater.from(cxt);
            mResouce = resource;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new view and ViewHolder are made only when no view is offered;
            // otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(mResouce, null);

                holder.deviceName = (TextView)convertView.findViewById(com.mm.android.direct.boshi.R.id.device_item_desc);
                holder.editImage = (ImageView)convertView.findViewById(com.mm.android.direct.boshi.R.id.device_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            final DoorDevice dev = mList.get(position);
            holder.deviceName.setText(dev.getDeviceName());

            holder.editImage.setVisibility(View.VISIBLE);
            // The listener is set again on every bind, so a recycled view edits the device now at
            // this position; the device is read once more when the click happens.
            holder.editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DoorDevice dev = mList.get(position);
                    if (dev == null) {
                        return;
                    }
                    onClickEdit(dev);
                }
            });

            // The icon was made visible just above, so a recycled row always ends up matching the
            // current mEnableEdit.
            if (!mEnableEdit) {
                holder.editImage.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView deviceName;
            ImageView editImage;
        }
    }
}
