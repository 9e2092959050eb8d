/*
 * Shows the alarm-management menu with two rows: the event list opens PushDeviceMessageActivity
 * and push settings opens DevicePushActivity. onCreate captures the host activity and reads
 * "isPushEvent" from the arguments. When that flag is true, onCreateView forwards all arguments to
 * PushDeviceMessageActivity straight away. The title's back image opens the left main menu.
 */
package com.mm.android.direct.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

public class PushFragment extends BaseFragment {

    private Activity mActivity;
    private View mEventListBtn;
    private View mPushConfigBtn;
    private boolean mIsPushEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once here and used by each click handler to start activities and set transitions.
        mActivity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsPushEvent = bundle.getBoolean("isPushEvent", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.push_fragment_layout, container, false);
        InitUI(rootView);
        // mIsPushEvent is set only in onCreate and never cleared here, so every view creation
        // while it is true starts the activity again.
        if (mIsPushEvent) {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            intent.setClass(mActivity, PushDeviceMessageActivity.class);
            startActivity(intent);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void InitUI(View parentView) {
        initTitle(parentView);
        mEventListBtn = parentView.findViewById(R.id.event_list);
        // Both rows use the same child ids, so each lookup is scoped to its own row view instead
        // of the whole layout.
        TextView txtEventList = (TextView) mEventListBtn.findViewById(R.id.device_item_desc);
        ImageView imgViewEventList = (ImageView) mEventListBtn.findViewById(R.id.device_icon);
        mPushConfigBtn = parentView.findViewById(R.id.push_config);
        TextView txtviewPushConfig = (TextView) mPushConfigBtn.findViewById(R.id.device_item_desc);
        ImageView imgViewPushConfig = (ImageView) mPushConfigBtn.findViewById(R.id.device_icon);
        txtEventList.setText(R.string.fun_event_list);
        imgViewEventList.setBackgroundResource(R.drawable.push_body_alarmmessage);
        txtviewPushConfig.setText(R.string.fun_push_config);
        imgViewPushConfig.setBackgroundResource(R.drawable.push_body_pushsetting);
        mEventListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mActivity, PushDeviceMessageActivity.class);
                startActivity(intent);
                // Applied right after startActivity so the new screen slides in with these
                // animations.
                mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });
        mPushConfigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mActivity, DevicePushActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });
    }

    private void initTitle(View parentView) {
        RelativeLayout relativeLayout = (RelativeLayout) parentView.findViewById(androidx.media.R.id.title);
        ImageView imgBack = (ImageView) relativeLayout.findViewById(R.id.title_left_image);
        imgBack.setVisibility(View.VISIBLE);
        TextView txtTitle = (TextView) relativeLayout.findViewById(R.id.title_center);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back opens the left main menu instead of finishing the host activity.
                UIUtility.showLeftMainMenu(PushFragment.this);
            }
        });
        txtTitle.setText(R.string.fun_alarm_manager);
    }
}
