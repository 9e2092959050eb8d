package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.commonSpinner.CommonSpinnerAdapter;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;

/**
 * Weekday picker, Sunday first. Type 1 picks one day and returns its index as "channelNum"; type 2
 * picks the days to use and type 3 the days to copy to, both returned as "usefulDays" when the user
 * goes back. "usefulDays" (types 1 and 2) or "index" (type 3) marks the days checked at the start.
 */
public class WeekdayChooseActivity extends BaseActivity {
	private int mType;
	private ArrayList<CommonSpinnerItem> mItems = new ArrayList<CommonSpinnerItem>();
	private CommonSpinnerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		mType = getIntent().getIntExtra("type", 1);
		ArrayList<Integer> checked = getIntent().getIntegerArrayListExtra("usefulDays");
		if (checked == null) {
			checked = new ArrayList<Integer>();
			checked.add(getIntent().getIntExtra("index", 0));
		}
		String[] days = getResources().getStringArray(R.array.week_short);
		for (int i = 0; i < days.length; i++) {
			CommonSpinnerItem item = new CommonSpinnerItem(days[i], i);
			item.isChecked = checked.contains(i);
			mItems.add(item);
		}
		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_weekday_choose);
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_back_btn_s);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		mAdapter = new CommonSpinnerAdapter(mItems, mType != 1, this);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mType != 1) {
					mItems.get(position).isChecked = !mItems.get(position).isChecked;
					mAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent();
					intent.putExtra("channelNum", position);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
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
		if (mType != 1) {
			ArrayList<Integer> days = new ArrayList<Integer>();
			for (CommonSpinnerItem item : mItems) {
				if (item.isChecked) {
					days.add(item.id);
				}
			}
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("usefulDays", days);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
}
