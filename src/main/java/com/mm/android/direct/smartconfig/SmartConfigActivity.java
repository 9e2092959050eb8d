/*
 * Hosts a three-step Wi-Fi setup wizard: it builds the title bar and a three-part step indicator,
 * then puts Step1Fragment, with the launching intent's extras as arguments, into the
 * fragment_comment container. The fragments call back into this activity to move the indicator
 * (setStep), toggle the cancel button, record a device id and finish with a list of channel ids.
 * When the back key or the cancel button closes the screen, the caller receives the recorded
 * device id under RESULT_OK, or RESULT_CANCELED if none was recorded. goToPreview instead finishes
 * with result code 101. The step views are looked up in onCreate, so setStep must not run before
 * then.
 */
package com.mm.android.direct.smartconfig;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.utility.UIUtility;

import java.util.ArrayList;

public class SmartConfigActivity extends BaseFragmentActivity implements OnClickListener
{
    private LinearLayout mStep1ImageView;
    private LinearLayout mStep2ImageView;
    private LinearLayout mStep3ImageView;
    private TextView mStep1TextView;
    private TextView mStep2TextView;
    private TextView mStep3TextView;
    private ImageView mTitleLeft;

    /**
     * TEXT_COLOR_H colours the labels of the current and completed steps, and TEXT_COLOR_N colours
     * the steps not yet reached.
     */
    private static final String TEXT_COLOR_H = "#666666";
    private static final String TEXT_COLOR_N = "#CECDCD";
    /**
     * -1 means no device id has been recorded yet; setDeviceId replaces it, and the close paths
     * use it to choose between RESULT_OK and RESULT_CANCELED.
     */
    private int mDeviceId = -1;

    /**
     * Implemented by a hosted fragment that wants first look at key presses; returning false
     * consumes the key, while true lets the activity's own handling run.
     */
    public interface OnKeyDownListener
    {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartconfig_steps);
        getViewElement();

        Step1Fragment fragment = new Step1Fragment();
        fragment.setArguments(getIntent().getExtras());

        // replace without addToBackStack, so this first step is the bottom of the container and
        // later steps push themselves on top of it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_comment, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragment_comment);
        // The fragment is asked first. If it answers false, the method returns true right away, so
        // the back-key result and finish below are skipped for that press.
        if ((f != null) && (f instanceof OnKeyDownListener) && !((OnKeyDownListener) f).onKeyDown(keyCode, event))
        {
            return true;
        }

        // Back closes the wizard with the same result logic as the cancel button in onClick, then
        // plays the backward slide animation.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mDeviceId != -1)
            {
                Intent intent = new Intent();
                intent.putExtra("deviceId", mDeviceId);
                setResult(Activity.RESULT_OK, intent);
            }
            else
            {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
        }

        // Still runs after finish(), so the base class also sees every key that reaches this
        // point.
        return super.onKeyDown(keyCode, event);
    }

    private void getViewElement()
    {
        initTitle();

        mStep1ImageView = (LinearLayout) findViewById(R.id.step1_img);
        mStep2ImageView = (LinearLayout) findViewById(R.id.step2_img);
        mStep3ImageView = (LinearLayout) findViewById(R.id.step3_img);

        mStep1TextView = (TextView) findViewById(R.id.step1_tx);
        mStep2TextView = (TextView) findViewById(R.id.step2_tx);
        mStep3TextView = (TextView) findViewById(R.id.step3_tx);
    }

    private void initTitle()
    {
        mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
        mTitleLeft.setBackgroundResource(R.drawable.door_palyback_title_cancel);
        mTitleLeft.setOnClickListener(this);

        TextView mTitleCenterTextView = (TextView) findViewById(R.id.title_center);
        mTitleCenterTextView.setText(getString(R.string.smartconfig_title));
    }

    /**
     * Step n shows step n highlighted, the steps before it in their "ok" form and later steps in
     * normal form. For example, 2 gives step 1 ok, step 2 highlighted and step 3 normal, with
     * labels 1 and 2 in TEXT_COLOR_H. Any value other than 1 to 3 leaves the indicator unchanged.
     */
    public void setStep(int step)
    {
        switch (step)
        {
            case 1:
                mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_h);
                mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_n);
                mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
                mStep1TextView.setTextColor(Color.parseColor(TEXT_COLOR_H));
                mStep2TextView.setTextColor(Color.parseColor(TEXT_COLOR_N));
                mStep3TextView.setTextColor(Color.parseColor(TEXT_COLOR_N));
                break;
            case 2:
                mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
                mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_h);
                mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
                mStep1TextView.setTextColor(Color.parseColor(TEXT_COLOR_H));
                mStep2TextView.setTextColor(Color.parseColor(TEXT_COLOR_H));
                mStep3TextView.setTextColor(Color.parseColor(TEXT_COLOR_N));
                break;
            case 3:
                mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
                mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_ok_h);
                mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_h);
                mStep1TextView.setTextColor(Color.parseColor(TEXT_COLOR_H));
                mStep2TextView.setTextColor(Color.parseColor(TEXT_COLOR_H));
                mStep3TextView.setTextColor(Color.parseColor(TEXT_COLOR_H));
                break;
            default:
                break;
        }
    }

    /**
     * The null check lets this be called before initTitle has run without throwing.
     */
    public void setCancelBtnEnable(boolean enable)
    {
        if (mTitleLeft != null)
        {
            UIUtility.setEnabled(mTitleLeft, enable);
        }
    }
    
    public void setDeviceId(int deviceId)
    {
        mDeviceId = deviceId;
    }
    
    /**
     * The ids are packed under the key "gIds", and the activity finishes without the backward
     * animation the other close paths use.
     */
    public void goToPreview(ArrayList<Integer> gIds)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("gIds", gIds);
        intent.putExtras(bundle);
        // 101 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller can tell this exit
        // apart from a plain close.
        setResult(101, intent);
        finish();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.title_left_image:
                // Same result choice as the back key: a device id recorded by setDeviceId is
                // returned with RESULT_OK, otherwise the wizard reports a cancel.
                if (mDeviceId != -1)
                {
                    Intent intent = new Intent();
                    intent.putExtra("deviceId", mDeviceId);
                    setResult(Activity.RESULT_OK, intent);
                }
                else
                {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
                break;
            default:
                break;
        }
    }
}
