/*
 * Next builds a Device from the fragment's arguments and saves it through DeviceManager. It reads
 * the new id back as the "devices" sequence and creates one video channel and the alarm channels
 * under that id. On -1 it shows a toast and stays on this step. Otherwise the id goes to
 * SmartConfigActivity and, added to the same arguments, to Step3Fragment, which replaces this
 * fragment.
 */
package com.mm.android.direct.smartconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.db.AlarmChannelManager;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.UUID;

/**
 * Second step: shows the Wi-Fi network the device is to join and, on Next, adds the device that
 * DeviceDetailActivity passed (reached by its serial number, as a P2P device) and hands its id to
 * the last step under "deviceId".
 */
public class Step2Fragment extends BaseFragment implements OnClickListener
{
    /**
     * The extras carry no port; the login code needs a number, so the recorders' default is used.
     */
    private static final String DEVICE_PORT = "37777";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View parentView = inflater.inflate(R.layout.smartconfig_step2, container, false);

        ((TextView) parentView.findViewById(R.id.smartconfig_step2_ssid)).setText(getArguments().getString("ssid"));
        parentView.findViewById(R.id.smartconfig_step2_next).setOnClickListener(this);

        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity a = getActivity();
        // The step indicator and cancel button are updated only when the host is
        // SmartConfigActivity.
        if ((a != null) && (a instanceof SmartConfigActivity))
        {
            SmartConfigActivity activity = (SmartConfigActivity) a;
            activity.setStep(2);
            activity.setCancelBtnEnable(false);
        }
    }

    private int addDevice(Bundle bundle)
    {
        Device device = new Device();
        device.setType(0);
        device.setDeviceName(bundle.getString("devName"));
        // The address field holds the serial number rather than an IP.
        device.setIp(bundle.getString("devSN"));
        device.setPort(DEVICE_PORT);
        device.setUserName(bundle.getString("devUsername"));
        device.setPassWord(bundle.getString("devPassword"));
        // One channel, to match the single video channel inserted below.
        device.setChannelCount(1);
        // A random UUID gives each added device its own uid, even when the same device is added
        // twice.
        device.setUid(UUID.randomUUID().toString());
        device.setPreviewType(bundle.getInt("devPreviewType"));
        device.setTlsType(bundle.getInt("devTlsType"));
        device.setPlaybackType(bundle.getInt("devPlaybackType"));
        device.setDeviceType(0);

        DeviceManager.instance().addDevice(device);
        // The id is read as the table's sequence right after the insert, so it is only that
        // device's id if no other row is inserted in between. Both this method and onClick treat
        // -1 as failure.
        int deviceId = DBHelper.instance().getSequence("devices");
        if (deviceId != -1)
        {
            // Channel rows are created only for a valid id, so a failed lookup leaves no channels
            // tied to -1.
            ChannelManager.instance().insertChannelsByDid(deviceId, 1, getString(R.string.remote_chn_num));
            AlarmChannelManager.instance().insertAlarmChannelByDev(deviceId, 20, getString(R.string.fun_alarm_out));
        }
        return deviceId;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.smartconfig_step2_next:
                Bundle bundle = getArguments();
                int deviceId = addDevice(bundle);
                if (deviceId == -1)
                {
                    showToast(R.string.dev_insert_database_error);
                    break;
                }
                ((SmartConfigActivity) getActivity()).setDeviceId(deviceId);
                // Because the same bundle is reused, Step3Fragment gets every argument of this
                // step plus deviceId.
                bundle.putInt("deviceId", deviceId);
                Step3Fragment fragment = new Step3Fragment();
                fragment.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_comment, fragment);
                // The switch still happens after the activity's state is saved, but it may then be
                // lost on restore.
                ft.commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }
}
