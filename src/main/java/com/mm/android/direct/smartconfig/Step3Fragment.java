/*
 * Final wizard step: looks up the device named by the deviceId argument and, when Start preview is
 * tapped, tries a login on a background thread. If the login succeeds, it logs out again, collects
 * the device's normal channel ids and hands them to SmartConfigActivity.goToPreview, which
 * finishes the wizard. A failed login shows an error toast and keeps the screen open.
 */
package com.mm.android.direct.smartconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class Step3Fragment extends BaseFragment implements OnClickListener
{
    /**
     * Null when there are no arguments or no device matches the id; startPreview then does
     * nothing.
     */
    private Device mDevice;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View parentView = inflater.inflate(R.layout.smartconfig_step3, container, false);

        initData();
        getViewElement(parentView);

        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity a = getActivity();
        if ((a != null) && (a instanceof SmartConfigActivity))
        {
            SmartConfigActivity activity = (SmartConfigActivity) a;
            activity.setStep(3);
            // Turns the cancel button back on, so the user can leave the wizard from this final
            // step.
            activity.setCancelBtnEnable(true);
        }
    }

    private void initData()
    {
        Bundle bundle = getArguments();
        if (bundle == null)
        {
            return;
        }
        // Bundle.getInt returns 0 when the key is absent, so a missing id is looked up as device
        // 0.
        int deviceId = bundle.getInt("deviceId");
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
    }

    private void getViewElement(View parentView)
    {
        TextView startPreview = (TextView) parentView.findViewById(R.id.start_preview);
        startPreview.setOnClickListener(this);
    }

    private void startPreview()
    {
        // Without a device, no dialog is shown and no thread is started.
        if (mDevice == null)
        {
            return;
        }
        showProgressDialog(R.string.common_msg_connecting, false);
        // The login runs off the main thread because getLoginHandle is called synchronously and
        // its result is needed before going on.
        new Thread()
        {
            @Override
            public void run()
            {
                LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
                // A handle of 0 marks a failed login; errorCode is turned into a message by
                // ErrorHelper, and the progress dialog is closed before returning.
                if (loginHandle.handle == 0L)
                {
                    showToast(ErrorHelper.getError(loginHandle.errorCode, getActivity()));
                    hindProgressDialog();
                    return;
                }

                // The session only proves the device can be reached, so it is closed at once.
                LoginModule.instance().logOut(mDevice.getId());

                ArrayList<Integer> gIds = new ArrayList<>();
                // Only channels returned by getNormalChannelsByDid are sent. An empty list still
                // goes to goToPreview.
                List<Channel> channel = ChannelManager.instance().getNormalChannelsByDid(mDevice.getId());
                for (Channel c : channel)
                {
                    gIds.add(c.getId());
                }

                // The fragment may already be detached by the time the thread gets here, in which
                // case no result is sent.
                FragmentActivity a = getActivity();
                if ((a != null) && (a instanceof SmartConfigActivity))
                {
                    ((SmartConfigActivity) a).goToPreview(gIds);
                }
                hindProgressDialog();
            }
        }.start();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.start_preview:
                startPreview();
                break;
            default:
                break;
        }
    }
}
