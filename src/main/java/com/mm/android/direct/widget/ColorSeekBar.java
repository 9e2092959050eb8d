/*
 * A horizontal slider view that draws only a thumb bitmap, loaded from the android:thumb
 * attribute, and turns a float progress into a thumb position in pixels and back. Touch events
 * recompute progress from the finger's x, move the thumb and report to the listener. setProgress
 * and onSizeChanged rebuild the thumb's target rectangle from the current width, and onDraw only
 * paints that rectangle. Progress lives in m_curPos, the thumb centre in mThumbX and the drawn
 * rectangle in mThumbRectF, so a progress set before layout is kept and applied once a width is
 * known.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

	/**
	 * Callbacks fired from onTouchEvent: start gets the clamped touch x and view height, progress
	 * gets the drag x shifted left by FILLWIDTH plus 6 pixels, the height and the progress
	 * truncated to int.
	 */
	public interface OnColorSeekBarChangeListener {
		void onProgressChanged(ColorSeekBar color, float progress, float height, int retProgress);

		void onStartTrackingTouch(ColorSeekBar color, float x, float height);

		void onStopTrackingTouch(ColorSeekBar color);
	}

	private OnColorSeekBarChangeListener mListener;

	private Bitmap mThumb;
	private RectF mThumbRectF;
	private Rect mThumbRect;
	private float mThumbTop = 0f;
	private float mWidth = 0f;
	private float mHeight = 0f;

	private float max = 100f;
	private float mThumbX = 50f;
	/**
	 * Inset in pixels from each edge that the thumb centre is clamped to.
	 */
	private static final int LESSLEN = 22;
	/**
	 * Horizontal shift applied to the thumb rectangle in most placements.
	 */
	private static final int FILLWIDTH = 3;

	private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";

	public ColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		int i = attrs.getAttributeResourceValue(NAMESPACE, "thumb", 0);
		mThumb = BitmapFactory.decodeResource(this.getResources(), i);
		attrs.getAttributeResourceValue(NAMESPACE, "src", 0);
	}

	public void setOnColorSeekBarChangeListener(OnColorSeekBarChangeListener l) {
		mListener = l;
	}

	public float getMax() {
		return max;
	}

	public void setMax(float max) {
		this.max = max;
	}

	private float m_curPos = 0f;

	/**
	 * Negative values become 0; values above max are stored as given. Example with max 100 and
	 * width 400: progress 50 gives x 200 and a rectangle centred on 197; progress 2 gives x 8,
	 * which clamps to 22 with no offset.
	 */
	public void setProgress(float progress) {
		if (progress < 0f) {
			progress = 0f;
		}
		m_curPos = progress;
		// Without a width or thumb the value is only stored; onSizeChanged replays it later.
		if (mWidth <= 0 || mThumb == null) {
			return;
		}
		float x = progress / max * mWidth;

		// no offset when the thumb is clamped to the left edge
		int offset = FILLWIDTH;
		if (x < LESSLEN) {
			offset = 0;
			x = LESSLEN;
		}
		if (x > (mWidth - LESSLEN)) {
			x = mWidth - LESSLEN;
		}
		mThumbRectF = new RectF(x - mThumb.getWidth() / 2 - offset, mThumbTop, mThumb.getWidth() / 2 + x - offset,
				mThumb.getHeight() + mThumbTop);
		mThumbX = x;
		invalidate();
	}

	public float getProgress() {
		return m_curPos;
	}

	public float getSeekBarWidth() {
		return mWidth;
	}

	protected void onDraw(Canvas canvas) {

		if (mThumb != null) {
			if (mThumbRect == null) {
				mThumbRect = new Rect(0, 0, mThumb.getWidth(), mThumb.getHeight());
			}
			// A thumb not placed yet is drawn at the left clamp position.
			if (mThumbRectF == null) {
				mThumbRectF = new RectF(LESSLEN - mThumb.getWidth() / 2 - FILLWIDTH, mThumbTop, mThumb.getWidth() / 2
						+ LESSLEN - FILLWIDTH, mThumb.getHeight() + mThumbTop);
			}
			canvas.drawBitmap(mThumb, mThumbRect, mThumbRectF, new Paint());
		}

	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mHeight = h;
		mWidth = w;
		if (mThumb == null) {
			return;
		}
		// On a resize the thumb keeps its relative position; e.g. mThumbX 100 with width 200 going
		// to 400 gives x 200.
		if (oldw > 0) {
			int x = (int) (((float) mThumbX / oldw) * w);
			if (x < LESSLEN) {
				x = LESSLEN;
			}
			if (x > (mWidth - LESSLEN)) {
				x = (int) (mWidth - LESSLEN);
			}
			mThumbRectF = new RectF(x - mThumb.getWidth() / 2 - FILLWIDTH, mThumbTop, mThumb.getWidth() / 2 + x
					- FILLWIDTH, mThumb.getHeight() + mThumbTop);
			mThumbX = x;
		}
		// Centres the thumb vertically, then lifts it by a fifth of its height; e.g. height 100
		// and thumb 40 give (60 / 2) - 8 = 22, and a negative result becomes 0.
		float top = ((float) (mHeight - mThumb.getHeight()) / 2) - (mThumb.getHeight() / 5);
		mThumbTop = top > 0 ? ((float) (mHeight - mThumb.getHeight()) / 2)
				- (mThumb.getHeight() / 5) : 0f;
		// Rebuilds the rectangle with the new top and width from the stored progress.
		setProgress(m_curPos);
		invalidate();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		if (x < 0f) {
			x = 0f;
		}
		if (x > mWidth) {
			x = mWidth;
		}
		// Progress is taken from the clamped x before the action is handled, so every action
		// updates it.
		m_curPos = x / mWidth * max;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (mListener != null) {
				mListener.onStartTrackingTouch(this, x, mHeight);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Unlike setProgress, the moved thumb is centred on x with no further offset, after
			// the shift.
			x -= FILLWIDTH;
			if (mListener != null) {
				mListener.onProgressChanged(this, x - 6, mHeight, (int) m_curPos);
			}
			if (x < LESSLEN) {
				x = LESSLEN;
			}
			if (x > (mWidth - LESSLEN)) {
				x = mWidth - LESSLEN;
			}
			if (mThumb != null) {
				mThumbRectF = new RectF(x - mThumb.getWidth() / 2, mThumbTop, mThumb.getWidth() / 2 + x, mThumb.getHeight()
						+ mThumbTop);
			}
			mThumbX = x;
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			setPressed(false);
			break;
		}
		// Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this view.
		return true;
	}
}
