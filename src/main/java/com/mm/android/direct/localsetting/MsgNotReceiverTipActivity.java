/*
 * Plain help screen: onCreate sets the layout first, and initView then finds its views. The back
 * arrow finishes the activity, and the "more help" row starts the next help screen.
 */
package com.mm.android.direct.localsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * Tips for when alarm messages are not received, opened from local settings; "more help" opens
 * MsgNotReceiverMoreHelpActivity.
 */
public class MsgNotReceiverTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before initView, because findViewById returns null until a layout is set.
        setContentView(R.layout.activity_msg_not_receiver_tip);

        initView();
    }

    private void initView() {
        // The title bar's left image becomes the back button: it gets the back drawable and is
        // made visible.
        View left = findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_back_btn_s);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_center)).setText(R.string.local_cfg_msg_not_received);
        findViewById(R.id.msg_not_receiver_more_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MsgNotReceiverTipActivity.this, MsgNotReceiverMoreHelpActivity.class);
                startActivity(intent);
                // This replaces the default switch animation with the app's own, and it has to
                // follow startActivity to apply to it.
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });
    }
}
