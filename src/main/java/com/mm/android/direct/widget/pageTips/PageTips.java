/*
 * Page indicator view that stacks a centered horizontal row of indicator images over a text label
 * and shows one or the other. The constructor reads styled attributes, falling back to built-in
 * drawables, a 5 px margin, white text and a 10 px text size. It then builds eight images with
 * only the first visible and highlighted, and adds the label hidden. setCurrentTip switches to the
 * label, showing "current/total", and getViewHeight reports the height that label needs.
 */
package com.mm.android.direct.widget.pageTips;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.UIUtility;

public class PageTips extends LinearLayout {
	private Context mContext;
	private float mTextSize;
	private LinearLayout mTipsLayout;
	private int mMaxCountInDrawType = 8;

	private TextView mTextLayout;
	private int mTipsDrawableH;
	private int mTipsDrawableN;

	private ImageView[] mTipsItems;

	public PageTips(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		// 加载自定义属性
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.PageTips);

		// getResourceId returns the -1 default when the attribute is absent, which triggers the
		// fallback drawable below.
		mTipsDrawableH = ta.getResourceId(R.styleable.PageTips_TipsDrawableH,
				-1);
		if (-1 == mTipsDrawableH) {
			mTipsDrawableH = com.mm.android.direct.boshi.R.drawable.livepreview_body_selected_h;
		}
		mTipsDrawableN = ta.getResourceId(R.styleable.PageTips_TipsDrawableN,
				-1);
		if (-1 == mTipsDrawableN) {
			mTipsDrawableN = com.mm.android.direct.boshi.R.drawable.livepreview_body_selected_n;
		}

		// The defaults 5 and 10 given to getDimension are raw pixels, not scaled from dp or sp.
		int margin = (int) ta.getDimension(R.styleable.PageTips_TipsMargin, 5);

		int textColor = ta.getColor(R.styleable.PageTips_TextColor, 0xFFFFFFFF);
		mTextSize = ta.getDimension(R.styleable.PageTips_TextSize, 10);

		// Recycled once every attribute has been read; ta must not be used after this.
		ta.recycle();

		// Eight slots, taken from the field's initial value.
		mTipsItems = new ImageView[mMaxCountInDrawType];

		mTipsLayout = new LinearLayout(context);
		mTipsLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTipsLayout.setGravity(Gravity.CENTER);
		mTipsLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		for (int i = 0; i < mTipsItems.length; i++) {
			ImageView imageView = new ImageView(mContext);

			LinearLayout.LayoutParams linear_layout_params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			linear_layout_params.setMargins(margin, 0, margin, 0);

			imageView.setLayoutParams(linear_layout_params);
			mTipsItems[i] = imageView;
			// Only the first image starts highlighted and visible.
			if (i == 0) // 默认选中第一张图片
			{
				mTipsItems[i].setImageResource(mTipsDrawableH);
			} else {
				mTipsItems[i].setImageResource(mTipsDrawableN);
				// The other images are GONE, so they take no room in the row until shown.
				mTipsItems[i].setVisibility(View.GONE);
			}
			mTipsLayout.addView(imageView);
		}

		mTextLayout = new TextView(mContext);
		mTextLayout.setGravity(Gravity.CENTER);
		mTextLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mTextLayout.setTextColor(textColor);
		// Pixel unit because mTextSize came from getDimension, which already yields pixels.
		mTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

		addView(mTipsLayout);
		addView(mTextLayout);

		// The image row starts shown and the label hidden; setCurrentTip reverses this.
		mTipsLayout.setVisibility(View.VISIBLE);
		mTextLayout.setVisibility(View.GONE);
	}

	public int getViewHeight() {
		Paint paint = new Paint();
		paint.setTextSize(mTextSize);
		FontMetrics fm = paint.getFontMetrics();
		// Line height from font metrics, rounded up: an ascent of -9.1 and a descent of 2.5 give
		// 11.6, which becomes 12, before two dip2px(5) values are added.
		int tiphight = (int) Math.ceil((fm.descent - fm.ascent));

		return tiphight + UIUtility.dip2px(mContext, 5)
				+ UIUtility.dip2px(mContext, 5);
	}

	public void setTipsPadding(int left, int top, int right, int bottom) {
		setPadding(UIUtility.dip2px(mContext, left),
				UIUtility.dip2px(mContext, top),
				UIUtility.dip2px(mContext, right),
				UIUtility.dip2px(mContext, bottom));
	}

	public void setMaxConntInDrawType(int max) {
		mMaxCountInDrawType = max;
	}

	public void setTipsBgRes(int tipsDrawableN, int tipsDrawableH) {
		mTipsDrawableH = tipsDrawableH;
		mTipsDrawableN = tipsDrawableN;
	}

	public void setTextColor(int color) {
		if (null != mTextLayout) {
			mTextLayout.setTextColor(color);
		}

	}

	/**
	 * Unlike the constructor, this uses TextView's one-argument setTextSize, which reads the value
	 * as sp.
	 */
	public void setTextSize(int sp) {
		if (null != mTextLayout) {
			mTextLayout.setTextSize(sp);
		}
	}

	public void setCurrentTip(int totalCount, int currentNum, boolean isContTip) {
		if (isContTip) {
			// isContTip makes the background fully transparent; otherwise it is fully opaque.
			getBackground().setAlpha(0);
		} else {
			getBackground().setAlpha(255);
		}

		mTipsLayout.setVisibility(View.GONE);
		mTextLayout.setVisibility(View.VISIBLE);
		// E.g. currentNum 3 and totalCount 10 show "3/10"; the two values are not checked against
		// each other.
		mTextLayout.setText(currentNum + "/" + totalCount);
	}

	public void setBackGroud(int resId) {
		// -1 keeps the current background drawable but makes it transparent instead of replacing
		// it.
		if (-1 == resId) {
			getBackground().setAlpha(0);
		} else {
			setBackgroundResource(resId);
		}
	}
}
