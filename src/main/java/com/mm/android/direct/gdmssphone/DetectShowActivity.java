/*
 * Edits the intent's list in place, showing one day at a time: mCurrentDay picks the day, and
 * section i of that day is at mCurrentDay * TIMECOUNT + i. Tapping the day row opens
 * WeekdayChooseActivity with the current day checked. Tapping a section opens DateSettingActivity,
 * and tapping its icon flips the mask. The results of both screens are written into mTimes, and
 * insertView then redraws the day from the list.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;

/**
 * Shows and edits a week's detection schedule: "time" holds 7 days x 6 sections, day by day, each
 * "mask HH:mm:ss-HH:mm:ss" where mask 1 turns the section on. One day is shown at a time; going back
 * returns the edited list as "time".
 */
public class DetectShowActivity extends BaseActivity {
	private static final int OPENDAY = 100;
	private static final int OPENTIME = 101;
	/**
	 * This is the number of sections per day, and also the stride between one day's entries and
	 * the next in mTimes.
	 */
	private static final int TIMECOUNT = 6;
	private static final int[] layoutId = new int[]{R.id.detect_time1_layout, R.id.detect_time2_layout, R.id.detect_time3_layout, R.id.detect_time4_layout, R.id.detect_time5_layout, R.id.detect_time6_layout};
	private static final int[] textId = new int[]{R.id.detect_time1, R.id.detect_time2, R.id.detect_time3, R.id.detect_time4, R.id.detect_time5, R.id.detect_time6};
	private static final int[] enableId = new int[]{R.id.detect_enable1, R.id.detect_enable2, R.id.detect_enable3, R.id.detect_enable4, R.id.detect_enable5, R.id.detect_enable6};
	private ArrayList<String> mTimes;
	private int mCurrentDay;
	private String[] mWeek;
	private TextView mDateText;
	private TextView[] mTimeText = new TextView[TIMECOUNT];
	private ImageView[] mEnableViews = new ImageView[TIMECOUNT];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detect_show);
		// Every day shown needs its TIMECOUNT entries here, each with a space after the mask;
		// otherwise get or substring below throws.
		mTimes = getIntent().getStringArrayListExtra("time");
		mWeek = getResources().getStringArray(R.array.week_short);
		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_time_section);
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		mDateText = (TextView) findViewById(R.id.detect_date);
		findViewById(R.id.detect_date_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> days = new ArrayList<Integer>();
				days.add(mCurrentDay);
				Intent intent = new Intent();
				intent.putIntegerArrayListExtra("usefulDays", days);
				intent.putExtra("type", 1);
				intent.setClass(DetectShowActivity.this, WeekdayChooseActivity.class);
				startActivityForResult(intent, OPENDAY);
			}
		});
		for (int i = 0; i < TIMECOUNT; i++) {
			// Each listener keeps its own section number through this copy of the loop index.
			final int index = i;
			mTimeText[i] = (TextView) findViewById(textId[i]);
			mEnableViews[i] = (ImageView) findViewById(enableId[i]);
			mEnableViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String entry = mTimes.get(mCurrentDay * TIMECOUNT + index);
					// The icon's selected state mirrors the mask, so a selected icon writes "0";
					// for example, "1 08:00:00-12:00:00" becomes "0 08:00:00-12:00:00", since
					// everything from the space is kept.
					String mask = v.isSelected() ? "0" : "1";
					mTimes.set(mCurrentDay * TIMECOUNT + index, mask + entry.substring(entry.indexOf(' ')));
					v.setSelected(!v.isSelected());
				}
			});
			findViewById(layoutId[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("index", index);
					// The shown text is the entry without its mask, which is the
					// "HH:mm:ss-HH:mm:ss" form that DateSettingActivity edits.
					intent.putExtra("time", mTimeText[index].getText().toString());
					intent.setClass(DetectShowActivity.this, DateSettingActivity.class);
					startActivityForResult(intent, OPENTIME);
				}
			});
		}
		insertView();
	}

	private void insertView() {
		mDateText.setText(mWeek[mCurrentDay]);
		for (int i = 0; i < TIMECOUNT; i++) {
			String entry = mTimes.get(mCurrentDay * TIMECOUNT + i);
			// Any entry that does not start with "0 " shows as on, so a mask other than 0 or 1
			// also counts as on.
			mEnableViews[i].setSelected(!entry.startsWith("0 "));
			mTimeText[i].setText(entry.substring(entry.indexOf(' ') + 1));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or editor leaves both mTimes and the view as they were.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == OPENDAY) {
			// The picker returns the tapped row's position, or 0, the first day, if the extra is
			// missing.
			mCurrentDay = data.getIntExtra("channelNum", 0);
		} else if (requestCode == OPENTIME) {
			int index = data.getIntExtra("index", 0);
			String entry = mTimes.get(mCurrentDay * TIMECOUNT + index);
			// Keeps the mask and its space and swaps in the new section; "1 00:00:00-24:00:00"
			// with "08:00:00-18:00:00" becomes "1 08:00:00-18:00:00".
			mTimes.set(mCurrentDay * TIMECOUNT + index, entry.substring(0, entry.indexOf(' ') + 1) + data.getStringExtra("time"));
		}
		insertView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		Intent intent = new Intent();
		// The result is always RESULT_OK, so leaving this screen by either back path returns the
		// list, changed or not.
		intent.putStringArrayListExtra("time", mTimes);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
}
