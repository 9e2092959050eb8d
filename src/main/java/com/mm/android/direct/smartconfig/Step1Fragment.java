/*
 * First wizard step: shows the SSID of the Wi-Fi network the phone is connected to, takes the
 * Wi-Fi password in a length-limited field, and on Next hands both to Step2Fragment. The SSID is
 * read when the view is built and again on every resume, so the field reflects the current
 * connection. The arguments Bundle from the activity is extended in place and passed on, so extras
 * from the launching intent travel to the next step with the new values.
 */
package com.mm.android.direct.smartconfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class Step1Fragment extends BaseFragment implements OnClickListener
{
    private TextView mSSIDTextView;
    private TextView mNextBtn;
    private EditText mWIFIPsdEditText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View parentView = inflater.inflate(R.layout.smartconfig_step1, container, false);

        mSSIDTextView = (TextView) parentView.findViewById(R.id.ssid);
        mNextBtn = (TextView) parentView.findViewById(R.id.next);
        mNextBtn.setOnClickListener(this);

        mWIFIPsdEditText = (EditText) parentView.findViewById(R.id.wifi_pwd);
        // Keeps the password at 64 by rejecting a whole insertion that would go over, rather than
        // cutting it short.
        InputFilter inputTextFilter = new InputFilter()
        {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                int dl;
                int sl;

                try
                {
                    // The existing text is measured in UTF-8 bytes and the inserted text in
                    // characters. For example, 60 bytes already typed plus a 5-character paste
                    // gives 65 > 64, so the paste is dropped; a 4-character paste gives 64 and is
                    // kept.
                    dl = dest.toString().getBytes("utf-8").length;
                    sl = source.toString().length();
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    return "";
                }

                if ((dl + sl) > 64)
                {
                    return "";
                }
                return source;
            }
        };

        mWIFIPsdEditText.setFilters(new InputFilter[]
        {inputTextFilter});

        // Filled here so the SSID is shown as soon as the view exists. onResume refreshes it
        // later.
        getWIFIInfo();

        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity a = getActivity();
        if ((a != null) && (a instanceof SmartConfigActivity))
        {
            ((SmartConfigActivity) a).setStep(1);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getWIFIInfo();
    }

    private void getWIFIInfo()
    {
        ConnectivityManager conMan = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Only an active Wi-Fi connection yields an SSID. Any other state clears the field, so
        // Next then passes an empty ssid.
        if (info.getState() == NetworkInfo.State.CONNECTED)
        {
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            if (null != wifiinfo)
            {
                // WifiInfo.getSSID wraps a readable name in double quotes, so the quotes are
                // stripped before the name is shown and later passed on.
                mSSIDTextView.setText(wifiinfo.getSSID().replaceAll("\"", ""));
            }

            if (null != wifiinfo)
            {
                List<ScanResult> mwifiList = wifiManager.getScanResults();
                if (null != mwifiList)
                {
                    for (ScanResult scanResult : mwifiList)
                    {
                        if (scanResult.SSID.replaceAll("\"", "").equals(wifiinfo.getSSID().replaceAll("\"", "")))
                        {
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            mSSIDTextView.setText("");
        }
    }

	private void switchContent(Fragment fragment)
	{
		// getFragmentManager here is the manager the activity used to add this fragment, so the
		// same fragment_comment container is replaced.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_comment, fragment);
		// Putting the transaction on the back stack lets the back key pop Step2 and show this step
		// again.
		ft.addToBackStack(null);
		// Allowing state loss lets the switch go through even if it happens after the activity
		// saved its state, at the cost of not restoring it.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.next:
                Step2Fragment fragment = new Step2Fragment();
                // This is the same Bundle set from the activity's intent extras. The new keys are
                // added to it, and it becomes Step2's arguments.
                Bundle bundle = getArguments();
                bundle.putString("ssid", mSSIDTextView.getText().toString().trim());
                bundle.putString("ssidPassword", mWIFIPsdEditText.getText().toString());
                fragment.setArguments(bundle);
                switchContent(fragment);
                break;
            default:
                break;
        }
    }
}
