/*
 * Shows up to six selectable rows, each labelled from mSenseResStr, under a title set from the
 * remote_detect_time string. Tapping a row returns that row's position to the caller as the
 * "index" extra with RESULT_OK and closes the screen. The back image closes it without setting a
 * result.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class SenseTypeActivity extends BaseActivity {

    /**
     * Row labels. The loop runs once per entry, so the array length sets how many rows are wired,
     * and it cannot exceed the six ids in LAYOUTRES and TEXTRES.
     */
    private String[] mSenseResStr;

    /**
     * Parallel to TEXTRES and mSenseResStr: the same position i in all three arrays is one row.
     */
    private static final int[] LAYOUTRES = new int[] { R.id.sense_layout1, R.id.sense_layout2, R.id.sense_layout3, R.id.sense_layout4,
            R.id.sense_layout5, R.id.sense_layout6, };

    private static final int[] TEXTRES = new int[] { R.id.sense_text1, R.id.sense_text2, R.id.sense_text3, R.id.sense_text4, R.id.sense_text5,
            R.id.sense_text6, };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sense_type);
        for (int i = 0; i < mSenseResStr.length; i++) {
            View senseLayout = findViewById(LAYOUTRES[i]);
            // The tag stores the row position so each click can recover which row it came from;
            // for example, the third row is tagged 2.
            senseLayout.setTag(i);
            senseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is a boxed Integer, so toString then parseInt returns the same
                    // position; the third row yields index 2.
                    int index = Integer.parseInt(v.getTag().toString());
                    Intent intent = new Intent();
                    intent.putExtra("index", index);
                    // The caller receives this intent in its onActivityResult for the request that
                    // started this screen.
                    setResult(RESULT_OK, intent);
                    exit();
                }
            });
            TextView title = (TextView) findViewById(TEXTRES[i]);
            title.setText(mSenseResStr[i]);
        }

        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.remote_detect_time);

        ImageView leftButton = (ImageView) findViewById(R.id.title_left_image);
        leftButton.setBackgroundResource(R.drawable.title_btn_back);
        // Finishing without setResult leaves Android's default RESULT_CANCELED for the caller.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void exit() {
        this.finish();
    }

}
