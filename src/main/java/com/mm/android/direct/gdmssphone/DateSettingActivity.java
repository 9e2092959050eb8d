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
 * Edits one time section "HH:mm:ss-HH:mm:ss" handed in as "time". The save button returns it as
 * "time", with the caller's "index" handed back; a begin or end that is no time of day, or an end
 * before the begin, is refused.
 */
public class DateSettingActivity extends BaseActivity {
	private EditText mBeginText;
	private EditText mEndText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_setting);
		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_time_section);
		mBeginText = (EditText) findViewById(R.id.begin_time_text);
		mEndText = (EditText) findViewById(R.id.end_time_text);
		String time = getIntent().getStringExtra("time");
		// The text is split at the first '-'; text without one leaves both fields empty.
		if (time != null && time.contains("-")) {
			mBeginText.setText(time.substring(0, time.indexOf('-')));
			mEndText.setText(time.substring(time.indexOf('-') + 1));
		}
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

	/**
	 * Seconds of the day for "H:m:s", or -1 when the text is no time of day (24:00:00 is the end
	 * of the day).
	 */
	private static int seconds(String text) {
		// Surrounding spaces are dropped. "8:00" has only two parts and fails the length check.
		String[] parts = text.trim().split(":");
		if (parts.length != 3) {
			return -1;
		}
		try {
			int h = Integer.parseInt(parts[0]);
			int m = Integer.parseInt(parts[1]);
			int s = Integer.parseInt(parts[2]);
			// Hours are bounded only through the total: 24:00:00 (86400) passes, 24:00:01 does
			// not.
			if (h < 0 || m < 0 || m > 59 || s < 0 || s > 59 || h * 3600 + m * 60 + s > 24 * 3600) {
				return -1;
			}
			return h * 3600 + m * 60 + s;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void save() {
		int begin = seconds(mBeginText.getText().toString());
		int end = seconds(mEndText.getText().toString());
		// An end equal to the begin is accepted, so 00:00:00-00:00:00 can be saved.
		if (begin < 0 || end < begin) {
			showToast(R.string.remote_time_invalid);
			return;
		}
		Intent intent = new Intent();
		// The caller's index is echoed so it knows which section changed; it is 0 when none was
		// given.
		intent.putExtra("index", getIntent().getIntExtra("index", 0));
		// Rebuilt from seconds, so "8:5:0" returns as "08:05:00". Locale.US keeps the digits
		// ASCII.
		intent.putExtra("time", String.format(java.util.Locale.US, "%02d:%02d:%02d-%02d:%02d:%02d",
				begin / 3600, begin / 60 % 60, begin % 60, end / 3600, end / 60 % 60, end % 60));
		setResult(RESULT_OK, intent);
		finish();
	}
}
