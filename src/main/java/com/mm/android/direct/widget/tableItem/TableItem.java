/*
 * Row view that inflates a layout into itself and keeps its root, icon, arrow and title children,
 * found by id. Each setter returns without effect when its child was not found in that layout.
 */
package com.mm.android.direct.widget.tableItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.utility.UIUtility;

public class TableItem extends LinearLayout {
	private View mContentView;
	private ImageView mIcon;
	private ImageView mArrow;
	private TextView mTitle;
	public TableItem(Context context, AttributeSet attrs) {
		super(context, attrs);	
		// Inflating with this as parent attaches the layout's views directly under this row, so
		// the id lookups below can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.device_item, this);
		
		mContentView = findViewById(R.id.root);
		mIcon = (ImageView) findViewById(R.id.device_icon);
		mArrow = (ImageView) findViewById(R.id.device_arrow);
		mTitle = (TextView) findViewById(R.id.device_item_desc);
	}
	
	public ImageView getArrow(){
		return mArrow;
	}
	public void setContentBackgroundRes(int resId){
		if(null == mContentView){
			return;
		}
		mContentView.setBackgroundResource(resId);
		// Padding is set after the background because setting a background resource can replace
		// the view's padding with the drawable's own; the 12, 8, 4 and 8 values passed through
		// dip2px take effect last.
		int left = UIUtility.dip2px(getContext(), 12);
		int top = UIUtility.dip2px(getContext(), 8);
		int right = UIUtility.dip2px(getContext(), 4);
		int bottom = UIUtility.dip2px(getContext(), 8);
		mContentView.setPadding(left, top, right, bottom);
	}
	
	public void setIconBackgroundRes(int resId){
		if(null == mIcon){
			return;
		}
		mIcon.setBackgroundResource(resId);		
	}
	public void setIconVisibility(int visibility){
		if(null == mIcon){
			return;
		}
		mIcon.setVisibility(visibility);		
	}
	
	public void setArrowBackgroundRes(int resId){
		if(null == mArrow){
			return;
		}
		mArrow.setBackgroundResource(resId);
	}
	public void setArrowVisibility(int visibility){
		if(null == mArrow){
			return;
		}
		mArrow.setVisibility(visibility);
	}
	public void setTitleText(String text){
		if(null == mTitle){
			return;
		}
		mTitle.setText(text);
	}
	public void setTitleText(int resId){
		if(null == mTitle){
			return;
		}
		// The string is resolved here through getString before being set on the title.
		mTitle.setText(getContext().getString(resId));
	}
}
