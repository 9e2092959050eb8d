/*
 * Shows the ways to add a device and opens DeviceDetailActivity in "add" mode with an integer
 * deviceType for the chosen entry: 0 for P2P, 1 and 2 for the two DDNS entries, 3 for IP, and 5
 * for smart config. The detail screen's result is passed back to this screen's caller. RESULT_OK
 * finishes with OK, and code 101 finishes with 101 plus a copy of the returned extras. Back, from
 * the key or the title button, finishes with RESULT_CANCELED and a reverse slide.
 */
package com.mm.android.direct.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * device type list activity
 *
 */
public class DeviceTypeActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_type_list_layout);

        getViewElement();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancel from the detail screen, leaves this list open
        // for another choice.
        if (resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        } else if (resultCode == 101) {
            Intent newIntent = new Intent();
            newIntent.putExtras(data);
            setResult(101,newIntent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exit();
            // Returns false after finishing, so the key event is not marked as handled; exit() has
            // already set the result.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getViewElement() {

        initTitle();
        findViewById(R.id.device_type_p2p).setOnClickListener(this);
        findViewById(R.id.device_type_quick_ddns).setOnClickListener(this);
        View dahuaddns = findViewById(R.id.device_type_dahua_ddns);
        dahuaddns.setOnClickListener(this);
        findViewById(R.id.device_type_ip).setOnClickListener(this);
        findViewById(R.id.device_type_smart_config).setOnClickListener(this);

        //OS version offers no Dahua DDNS type
        if (OEMConfig.instance().getIsOSVersion().equals("true")) {
            dahuaddns.setVisibility(View.GONE);
        }

    }

    private void initTitle() {

        ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftImage.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.dev_add_device);
    }

    private void exit() {
        setResult(RESULT_CANCELED);
        finish();
        // Exit uses the reverse slide pair; goToDeviceDetail uses the forward pair.
        overridePendingTransition(R.anim.activity_right_back,
                R.anim.activity_left_back);
    }

    private void goToDeviceDetail(Intent intent) {
        // Request code 0 is the only one used, and onActivityResult looks only at the result code.
        intent.putExtra("type", "add");
        intent.setClass(this, DeviceDetailActivity.class);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_right,
                R.anim.activity_left);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        // A fresh intent is built on each click, and only the device-type cases send it.
        Intent intent = new Intent();
        switch (viewID) {
            case R.id.title_left_image:
                exit();
                break;
            case R.id.device_type_p2p:
                intent.putExtra("deviceType", 0);
                goToDeviceDetail(intent);
                break;
            case R.id.device_type_quick_ddns:
                intent.putExtra("deviceType", 1);
                goToDeviceDetail(intent);
                break;
            case R.id.device_type_dahua_ddns:
                intent.putExtra("deviceType", 2);
                goToDeviceDetail(intent);
                break;
            case R.id.device_type_ip:
                intent.putExtra("deviceType", 3);
                goToDeviceDetail(intent);
                break;
            case R.id.device_type_smart_config:
                // Smart config uses code 5; code 4 is not offered from this list.
                intent.putExtra("deviceType", 5);
                goToDeviceDetail(intent);
                break;
            default:
                break;
        }
    }
}
