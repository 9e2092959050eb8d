package com.mm.android.direct.gdmssphone;

import android.content.Intent;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;

import java.util.ArrayList;

/**
 * Weekday picker, Sunday first. Type 1 picks one day and returns its index as "channelNum"; type 2
 * picks the days to use and type 3 the days to copy to, both returned as "usefulDays" when the user
 * goes back. "usefulDays" (types 1 and 2) or "index" (type 3) marks the days checked at the start.
 */
public class WeekdayChooseActivity extends ChooseListActivity {

	@Override
	protected boolean initItems() {
		// With no "usefulDays" (type 3), only the day under "index" starts checked; without
		// "index" as well, day 0, the first day of the week.
		ArrayList<Integer> checked = getIntent().getIntegerArrayListExtra("usefulDays");
		if (checked == null) {
			checked = new ArrayList<Integer>();
			checked.add(getIntent().getIntExtra("index", 0));
		}
		String[] days = getResources().getStringArray(R.array.week_short);
		for (int i = 0; i < days.length; i++) {
			// The item value is the day's position in week_short, so 0 is Sunday, and these values
			// are what "usefulDays" holds.
			CommonSpinnerItem item = new CommonSpinnerItem(days[i], i);
			item.isChecked = checked.contains(i);
			mItems.add(item);
		}
		// False only for type 1, the one-day pick; a missing "type" counts as 1.
		return getIntent().getIntExtra("type", 1) != 1;
	}

	@Override
	protected int titleId() {
		return R.string.remote_weekday_choose;
	}

	@Override
	protected void putChecked(Intent intent, ArrayList<Integer> checked) {
		// This is the key initItems reads, so a returned list can be passed back in as the
		// starting days.
		intent.putIntegerArrayListExtra("usefulDays", checked);
	}
}
