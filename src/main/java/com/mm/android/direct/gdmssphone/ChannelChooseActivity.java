package com.mm.android.direct.gdmssphone;

import android.content.Intent;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;

import java.util.ArrayList;

/**
 * Channel picker. It lists "channelNames" with the indexes in "usefulChannel" checked. Type 100
 * picks one channel and returns its index as "channelNum"; any other type picks several and returns
 * the checked indexes as "usefulChannel" when the user goes back.
 */
public class ChannelChooseActivity extends ChooseListActivity {

	@Override
	protected boolean initItems() {
		String[] names = getIntent().getStringArrayExtra("channelNames");
		int[] useful = getIntent().getIntArrayExtra("usefulChannel");
		// Each row takes its array index as its id, so the returned ids are channel indexes.
		for (int i = 0; names != null && i < names.length; i++) {
			CommonSpinnerItem item = new CommonSpinnerItem(names[i], i);
			// Indexes outside the names are ignored; a duplicate only checks the row again.
			for (int j = 0; useful != null && j < useful.length; j++) {
				if (useful[j] == i) {
					item.isChecked = true;
				}
			}
			mItems.add(item);
		}
		// A missing "type" counts as -1, so multiple choice is the default.
		return getIntent().getIntExtra("type", -1) != 100;
	}

	@Override
	protected int titleId() {
		return R.string.remote_chn_choose;
	}

	@Override
	protected void putChecked(Intent intent, ArrayList<Integer> checked) {
		// The ids arrive in row order, ascending, whatever order "usefulChannel" had.
		int[] useful = new int[checked.size()];
		for (int i = 0; i < useful.length; i++) {
			useful[i] = checked.get(i);
		}
		intent.putExtra("usefulChannel", useful);
	}
}
