/*
 * Adapter for a grid of ViewSource items that can be reordered by dragging. Each call to getView
 * inflates drag_item, fills the name and icon, sizes the icon from Configure.screenWidth and,
 * while Configure.isEditMode is set, shows a delete button on items that are not default. exchange
 * moves an item in the shared list and records where it landed; setHideItem records a position to
 * hide, and showDropItem turns that hiding off. getView leaves the view at holdPosition invisible
 * while isChanged is set and ShowItem is false.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;

import java.util.List;

public class DateAdapter extends BaseAdapter {

	private List<ViewSource> mSourceData;

	private Context mContext;

	// 是否隐藏正在拖动的item
	private boolean isChanged = false;

	private boolean ShowItem = false;

	/**
	 * Position of the item being dragged; -1 matches no position.
	 */
	private int holdPosition;

	private IconClickListener mListener;

	public interface IconClickListener {
		public void onClick(View view, int position);
	}

	public void setListener(IconClickListener listener) {
		mListener = listener;
	}

	public DateAdapter(Context mContext, List<ViewSource> source) {
		this.mContext = mContext;
		mSourceData = source;
	}

	@Override
	public int getCount() {
		return mSourceData == null ? 0 : mSourceData.size();
	}

	@Override
	public Object getItem(int position) {
		return mSourceData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clearEditMode() {
		// isChanged stays set, but -1 keeps every item visible.
		holdPosition = -1;
	}

	/**
	 * Moves the item from startPostion to endPosition in the caller's list. Down, from 0 to 2 in
	 * [A,B,C,D]: add at 3 gives [A,B,C,A,D], removing 0 gives [B,C,A,D]. Up, from 3 to 1: add at 1
	 * gives [A,D,B,C,D], removing 4 gives [A,D,B,C].
	 */
	public void exchange(int startPostion, int endPosition) {
		System.out.println(startPostion + "--" + endPosition);
		holdPosition = endPosition;
		Object getOject = getItem(startPostion);// 获取点击的item值
		System.out.println(startPostion + "========" + endPosition);

		Log.d("ON", "startPostion ==== " + startPostion);
		Log.d("ON", "endPosition ==== " + endPosition);

		if (startPostion < endPosition) {// 如果向下拖动
			mSourceData.add(endPosition + 1, (ViewSource) getOject);
			mSourceData.remove(startPostion);
		} else {

			mSourceData.add(endPosition, (ViewSource) getOject);
			// The insert shifted the original item one place right, hence the +1.
			mSourceData.remove(startPostion + 1);

		}
		isChanged = true;
		notifyDataSetChanged();
	}

	/**
	 * 显示放下的ITEM项
	 */
	public void showDropItem(boolean showItem) {
		ShowItem = showItem;
	}

	/**
	 * 隐藏某一ITEM项
	 */
	public void setHideItem(int position) {
		isChanged = true;
		holdPosition = position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.drag_item, null);

		// 获取控件
		TextView mTextView = (TextView) view.findViewById(R.id.text);
		mTextView.setTextColor(Color.rgb(94, 93, 91));
		mTextView.setText(mSourceData.get(position).name);

		ImageView mImageView = (ImageView) view.findViewById(R.id.icon);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		// Square icon half of the screen width minus 60; e.g. a width of 1080 gives 510 pixels and
		// a text bottom padding of 5610 / 100 = 56.
		params.width = (Configure.screenWidth - 60) / 2;
		params.height = (Configure.screenWidth - 60) / 2;
		mTextView.setPadding(0, 0, 0, params.width * 11 / 100);
		mImageView.setLayoutParams(params);

		mImageView.setImageResource(mSourceData.get(position).resId);

		ImageView del = (ImageView) view.findViewById(R.id.delete);
		del.setImageResource(R.drawable.main_delete);
		boolean isDefault = mSourceData.get(position).bDefault;

		del.setVisibility(View.INVISIBLE);
		if (Configure.isEditMode) {
			if (!isDefault) {
				del.setVisibility(View.VISIBLE);
				// The click reports the position this view was bound to.
				del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mListener != null) {
							mListener.onClick(view, position);
						}
					}
				});
			}
		}

		if (isChanged && (position == holdPosition) && !ShowItem) {

			view.setVisibility(View.INVISIBLE);
		}

		return view;
	}
}
