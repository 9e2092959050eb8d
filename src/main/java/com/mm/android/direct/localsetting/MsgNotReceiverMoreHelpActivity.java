/*
 * Shows a static help page from its layout; the only wiring is the title back button, which
 * finishes the activity.
 */
package com.mm.android.direct.localsetting;

import android.os.Bundle;
import android.view.View;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class MsgNotReceiverMoreHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msg_not_receiver_more_help);

        initView();
    }

    private void initView() {
        // The back image is made visible here because the shared title layout may leave it hidden.
        View left = findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_back_btn_s);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
