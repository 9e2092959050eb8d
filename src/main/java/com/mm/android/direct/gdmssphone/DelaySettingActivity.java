/*
 * Reads the range and the starting value from the intent and shows the range beside an edit box.
 * On save it parses the text, checks it against the range and returns it. The back button finishes
 * without setting a result, which the caller receives as RESULT_CANCELED.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * Edits one number ("delay") within "min" and "max", under the title "configTitle". The save button
 * returns the number as "delay"; a value outside the range or not a number is refused.
 */
public class DelaySettingActivity extends BaseActivity {
	private EditText mDelayText;
	private int mMin;
	private int mMax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delay_setting);
		// Both default to 0 when absent, which leaves 0 as the only value that passes the check.
		mMin = getIntent().getIntExtra("min", 0);
		mMax = getIntent().getIntExtra("max", 0);
		((TextView) findViewById(R.id.title_center)).setText(getIntent().getStringExtra("configTitle"));
		((TextView) findViewById(R.id.delay_range)).setText(mMin + "~" + mMax);
		mDelayText = (EditText) findViewById(R.id.delay_text);
		mDelayText.setText(String.valueOf(getIntent().getIntExtra("delay", 0)));
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView save = (ImageView) findViewById(R.id.title_right_image);
		save.setBackgroundResource(R.drawable.title_save_btn);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		int delay;
		try {
			// trim lets surrounding spaces through, so " 15 " is accepted as 15.
			delay = Integer.parseInt(mDelayText.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Text that is not a number becomes one below the minimum, so the range check rejects
			// it with the same toast; for example, min 5 gives 4.
			delay = mMin - 1;
		}
		// Both bounds are inclusive: with min 5 and max 30, 5 and 30 pass, and 4 or 31 shows the
		// toast and keeps the screen open.
		if (delay < mMin || delay > mMax) {
			showToast(getString(R.string.remote_delay_range) + " " + mMin + "~" + mMax);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("delay", delay);
		setResult(RESULT_OK, intent);
		finish();
	}
}
