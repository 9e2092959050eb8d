/*
 * Lists PushNode groups in a ListView with one row per group, showing the group title and, in the
 * state text, the titles of its checked child items joined by two spaces. Rows reuse recycled
 * views through a ViewHolder kept as the view's tag. The list is either passed in directly or read
 * from a Bundle under the "data" key.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;

import java.util.ArrayList;

public class PushSelectAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<PushNode> mPushParents;
	
	public PushSelectAdapter(Context contex,ArrayList<PushNode> items) {
		mInflater = LayoutInflater.from(contex);
		mPushParents = items;
	}
	
	/**
	 * The list is read as a Serializable under "data"; if the key is absent the list is null, and
	 * getCount then reports zero rows.
	 */
	public PushSelectAdapter(Bundle data,Context contex) {
		mPushParents =  (ArrayList<PushNode>)data.getSerializable("data");
		mInflater = LayoutInflater.from(contex);
	}
	
	@Override
	public int getCount() {
		return mPushParents == null ? 0 : mPushParents.size();
	}

	@Override
	public PushNode getItem(int position) {
		return mPushParents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up once; a recycled row takes its
		// holder from the tag, which avoids repeating the findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_item, null);
			holder = new ViewHolder();
			holder.icon =(ImageView) convertView.findViewById(R.id.device_icon);
			holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
			holder.state = (TextView) convertView.findViewById(R.id.device_state);
			holder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow); 
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		final PushNode data = mPushParents.get(position); 
		// Every shown property is reset on each bind, because a recycled row may still carry text
		// or visibility from another group.
		holder.icon.setVisibility(View.GONE);
		holder.state.setVisibility(View.VISIBLE);
		holder.state.setText("");
		holder.arrowIcon.setVisibility(View.VISIBLE);
		holder.arrowIcon.setImageResource(R.drawable.devicemanager_arrow_select);
		holder.name.setText(data.getTitle());
		
		ArrayList<String> checkeds = new ArrayList<String>();
		for(PushNode item : data.getPushItems()) {
			if(item.isChecked()) {
				checkeds.add(item.getTitle());
			}
		}
		
		// Example: checked children "A", "B" and "C" give "A  B  C", and the break at the last
		// index keeps a trailing separator off. With no checked child the state text stays empty,
		// as set above.
		if(checkeds.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<checkeds.size();i++) {
				buffer.append(checkeds.get(i));
				
				if(i == checkeds.size() -1) {
					break;
				}
				buffer.append("  ");
			}
			holder.state.setText(buffer.toString());
		}
		return convertView;
	}
	
	/**
	 * Caches one row's child views and is attached to the row as its tag.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView state;
		ImageView arrowIcon;
	}
}
