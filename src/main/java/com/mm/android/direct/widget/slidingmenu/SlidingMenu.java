package com.mm.android.direct.widget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A content view that slides aside to show a menu behind it: the menu on the left
 * (showMenu) or the secondary menu on the right (showSecondaryMenu); showContent slides it back.
 * While a menu shows, a touch on the uncovered strip of the content closes it.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;

	/** Swipes on the content don't open the menus. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIMATION_DURATION = 250;

	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;

	// The side and the touch mode for swipes; this view opens its menus only by the show calls.
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_NONE;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private boolean mFadeEnabled;
	private float mFadeDegree;
	private float mBehindScrollScale;

	/** Where the content's left edge stands: 0 shows the content, > 0 the menu, < 0 the secondary menu. */
	private float mOffset;
	/**
	 * Where the running or last slide ends; isMenuShowing reads it, so a menu counts as showing
	 * from the start of its opening slide.
	 */
	private float mTarget;
	private ValueAnimator mAnimator;

	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	public SlidingMenu(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		// Added last, so the content draws over the menus.
		addView(mContent);
	}

	public void setMenu(int res) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
		// Index 0 puts the menu under the content.
		addView(mMenu, 0);
		updateMenus();
	}

	public void setSecondaryMenu(int res) {
		if (mSecondaryMenu != null) {
			removeView(mSecondaryMenu);
		}
		mSecondaryMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
		addView(mSecondaryMenu, 0);
		updateMenus();
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** How much of the content stays in sight while a menu shows, in pixels. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		// This getDrawable overload needs API 21.
		mShadowDrawable = getContext().getResources().getDrawable(resId, null);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = getContext().getResources().getDrawable(resId, null);
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	/** How dark a closed menu is shaded, 0 to 1, while it slides in. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** How far the menu moves for each pixel the content moves, 0 to 1. */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void showMenu(boolean animate) {
		// The distance comes from the laid-out width, so before the first layout it is 0 and the
		// menu stays shut.
		slideTo(menuWidth(), animate);
	}

	public void showSecondaryMenu(boolean animate) {
		slideTo(-menuWidth(), animate);
	}

	public void showContent() {
		slideTo(0, true);
	}

	public boolean isMenuShowing() {
		return mTarget != 0;
	}

	private int menuWidth() {
		// Example: 1080 wide with an offset of 200 gives 880; an offset above the width gives 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(float target, boolean animate) {
		if (mAnimator != null) {
			// The old slide stops where it is; the new one starts from the current mOffset.
			mAnimator.cancel();
		}
		final boolean opening = target != 0;
		// Listeners hear only a change between shown and hidden: going from one menu straight to
		// the other reports nothing.
		boolean changed = (mTarget != 0) != opening;
		mTarget = target;
		// With no width there is nothing to animate, so the offset jumps at once.
		if (!animate || getWidth() == 0) {
			setOffset(target);
			if (changed) {
				notifyState(opening);
			}
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		if (changed) {
			mAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					notifyState(opening);
				}
			});
		}
		mAnimator.start();
	}

	private void notifyState(boolean opened) {
		if (opened && mOpenedListener != null) {
			mOpenedListener.onOpened();
		} else if (!opened && mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	private void setOffset(float offset) {
		mOffset = offset;
		if (mContent != null) {
			mContent.setTranslationX(offset);
		}
		updateMenus();
		invalidate();
	}

	/** Shows the menu on the side that the content uncovers, moved by the behind scroll scale. */
	private void updateMenus() {
		int width = menuWidth();
		if (mMenu != null) {
			mMenu.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
			// At offset 0 the menu lies width * scale to the left; fully open it lies at 0.
			// Example: width 880, scale 0.25, offset 440 gives -110.
			mMenu.setTranslationX(-(width - mOffset) * mBehindScrollScale);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(mOffset < 0 ? VISIBLE : INVISIBLE);
			// The mirror of the menu: it comes in from the right as the offset goes below 0.
			mSecondaryMenu.setTranslationX((width + mOffset) * mBehindScrollScale);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// The same as menuWidth, but from the width being measured, since getWidth is not yet set.
		int menuWidth = Math.max(0, width - mBehindOffset);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child == mContent ? width : menuWidth;
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), exactHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mSecondaryMenu) {
				// The secondary menu lines up with the right edge, the menu with the left.
				child.layout(width - child.getMeasuredWidth(), 0, width, height);
			} else {
				child.layout(0, 0, child.getMeasuredWidth(), height);
			}
		}
		// Only while resting open; during a slide the animator sets the offset.
		if (mTarget != 0 && mOffset != 0 && (mAnimator == null || !mAnimator.isRunning())) {
			// Keeps an open menu open across a size change.
			mTarget = mTarget > 0 ? menuWidth() : -menuWidth();
			setOffset(mTarget);
		} else {
			updateMenus();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mContent == null || mOffset == 0) {
			return;
		}
		int width = menuWidth();
		// How far the menu is open, from 0 to 1; a zero-width menu counts as fully open.
		float shown = width == 0 ? 1 : Math.min(1, Math.abs(mOffset) / width);
		if (mFadeEnabled && mFadeDegree > 0) {
			// Darkens the uncovered menu, less the further it is open.
			int alpha = (int) (255 * mFadeDegree * (1 - shown));
			// Example: degree 0.5 at half open gives alpha 63. The clip keeps the shade to the
			// uncovered strip.
			canvas.save();
			if (mOffset > 0) {
				canvas.clipRect(0, 0, mOffset, getHeight());
			} else {
				canvas.clipRect(getWidth() + mOffset, 0, getWidth(), getHeight());
			}
			canvas.drawARGB(alpha, 0, 0, 0);
			canvas.restore();
		}
		Drawable shadow = mOffset > 0 ? mShadowDrawable : mSecondaryShadowDrawable;
		if (shadow != null && mShadowWidth > 0) {
			// The shadow lies just outside the content's edge: to its left for the menu, to its
			// right for the secondary menu.
			int left = mOffset > 0 ? (int) mOffset - mShadowWidth : getWidth() + (int) mOffset;
			shadow.setBounds(left, 0, left + mShadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes touches on the strip of content still in sight while a menu shows; touches on the
		// menu go through to it.
		return isMenuShowing() && onContent(ev.getX());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isMenuShowing() && event.getAction() == MotionEvent.ACTION_UP && onContent(event.getX())) {
			showContent();
		}
		// While a menu shows, every touch that reaches here is consumed.
		return isMenuShowing();
	}

	private boolean onContent(float x) {
		// Example: content shifted 880 right in a 1080-wide view: x from 880 on is content.
		return mOffset > 0 ? x >= mOffset : x <= getWidth() + mOffset;
	}
}
