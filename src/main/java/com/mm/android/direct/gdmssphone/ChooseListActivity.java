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
 * The pickers' list (ChannelChooseActivity, WeekdayChooseActivity). A single choice returns the
 * tapped row's index as "channelNum" at once, and going back cancels it; a multiple choice toggles
 * rows, and going back returns the checked ids through putChecked.
 */
public abstract class ChooseListActivity extends BaseActivity {
	/**
	 * Filled by initItems before the adapter is made; the adapter shows this same list.
	 */
	protected ArrayList<CommonSpinnerItem> mItems = new ArrayList<CommonSpinnerItem>();
	private boolean mIsMutSelect;
	private CommonSpinnerAdapter mAdapter;

	/** Fills mItems, checked as the choice starts; true when several may be chosen. */
	protected abstract boolean initItems();

	protected abstract int titleId();

	/** Puts the checked ids of a multiple choice into the result. */
	protected abstract void putChecked(Intent intent, ArrayList<Integer> checked);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		// Must run before the adapter is built: it fills mItems and fixes the choice mode.
		mIsMutSelect = initItems();
		((TextView) findViewById(R.id.title_center)).setText(titleId());
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_back_btn_s);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		mAdapter = new CommonSpinnerAdapter(mItems, mIsMutSelect, this);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mIsMutSelect) {
					// Toggles the shared row object in place, then asks the adapter to redraw.
					mItems.get(position).isChecked = !mItems.get(position).isChecked;
					mAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent();
					// Returns the row position, not the item id; for ChannelChooseActivity the two
					// are equal.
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
			// The back key also goes through goBack, so it confirms a multiple choice rather than
			// just closing.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Going back confirms a multiple choice and cancels a single one.
	 */
	private void goBack() {
		if (mIsMutSelect) {
			ArrayList<Integer> checked = new ArrayList<Integer>();
			for (CommonSpinnerItem item : mItems) {
				if (item.isChecked) {
					checked.add(item.id);
				}
			}
			Intent intent = new Intent();
			putChecked(intent, checked);
			// RESULT_OK even when nothing is checked, since an empty array is a valid answer.
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
		// Must follow finish() to replace the closing animation.
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
}
