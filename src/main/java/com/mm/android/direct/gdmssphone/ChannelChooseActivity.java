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
 * Channel picker. It lists "channelNames" with the indexes in "usefulChannel" checked. Type 100
 * picks one channel and returns its index as "channelNum"; any other type picks several and returns
 * the checked indexes as "usefulChannel" when the user goes back.
 */
public class ChannelChooseActivity extends BaseActivity {
	private boolean mIsMutSelect;
	private ArrayList<CommonSpinnerItem> mItems = new ArrayList<CommonSpinnerItem>();
	private CommonSpinnerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		mIsMutSelect = getIntent().getIntExtra("type", -1) != 100;
		String[] names = getIntent().getStringArrayExtra("channelNames");
		int[] useful = getIntent().getIntArrayExtra("usefulChannel");
		for (int i = 0; names != null && i < names.length; i++) {
			CommonSpinnerItem item = new CommonSpinnerItem(names[i], i);
			for (int j = 0; useful != null && j < useful.length; j++) {
				if (useful[j] == i) {
					item.isChecked = true;
				}
			}
			mItems.add(item);
		}
		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_chn_choose);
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
			int[] useful = new int[checked.size()];
			for (int i = 0; i < useful.length; i++) {
				useful[i] = checked.get(i);
			}
			Intent intent = new Intent();
			intent.putExtra("usefulChannel", useful);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
}
