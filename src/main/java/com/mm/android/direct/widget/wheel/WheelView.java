package com.mm.android.direct.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of text items from a WheelAdapter. The chosen item sits in the middle row; a
 * drag moves the items with the finger, and on release the wheel settles on the item nearest to
 * the middle and reports it to its ChangeListener. A cyclic wheel goes round from the last item to
 * the first.
 */
public class WheelView extends View {

	/** Rows shown at once; the middle one is the chosen item. */
	private static final int VISIBLE_ITEMS = 3;

	private static final int SELECTED_COLOR = 0xFF000000;
	private static final int ITEM_COLOR = 0xFF888888;

	private WheelAdapter adapter;
	/**
	 * Kept within the items by normalize.
	 */
	private int currentItem = 0;
	private boolean isCyclic = false;
	private ChangeListener changeListener;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	private float downY;
	private float dragOffset; // finger travel of the running drag, in pixels
	private boolean dragging;

	public interface ChangeListener {
		void onChanged(int selectedItem);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
		linePaint.setColor(Color.GRAY);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter starts at its first item.
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setTextSize(int size) {
		textPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void setBgRes(int resId) {
		setBackgroundResource(resId);
	}

	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Shows the item at index without telling the listener, which hears only the user's choice.
	 */
	public void setCurrentItem(int index) {
		// Without an adapter or items the index is ignored.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		currentItem = normalize(index);
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** Wraps index round a cyclic wheel, else keeps it within the items. */
	private int normalize(int index) {
		int count = count();
		if (isCyclic) {
			// Example: count 12, index -1 gives 11, index 13 gives 1. Callers check first that
			// count isn't 0.
			return ((index % count) + count) % count;
		}
		// Example: index -1 gives 0 on a wheel that doesn't go round.
		return Math.max(0, Math.min(count - 1, index));
	}

	/** A row is twice as tall as the text. */
	private int itemHeight() {
		return (int) Math.ceil(textPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 1 : Math.max(1, adapter.getMaximumLength());
		// 0.7 of the text size per character, plus room for two more.
		int width = (int) (textPaint.getTextSize() * 0.7f * (length + 2)) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// The two lines frame the middle row, the chosen item.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}
		// The drag moves every row with the finger: position is the (fractional) item at the
		// middle.
		float position = currentItem - dragOffset / itemHeight;
		int first = (int) Math.floor(position);
		// Enough rows each way to cover half the height, plus the rows cut at the edges.
		int rows = getHeight() / itemHeight / 2 + 2;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moves the baseline so the text is centred on y.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		for (int i = first - rows; i <= first + rows; i++) {
			// A wheel that doesn't go round leaves blank rows past its ends.
			if (!isCyclic && (i < 0 || i >= count)) {
				continue;
			}
			String text = adapter.getItem(normalize(i));
			if (text == null) {
				continue;
			}
			float y = centerY + (i - position) * itemHeight;
			// Only the row within half a row of the middle is dark.
			textPaint.setColor(Math.abs(i - position) < 0.5f ? SELECTED_COLOR : ITEM_COLOR);
			canvas.drawText(text, centerX, y + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragOffset = 0;
			dragging = true;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				dragOffset = event.getY() - downY;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// A cancel drops the drag and keeps the item.
			dragOffset = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				dragOffset = event.getY() - downY;
				// Moving the finger up by one row brings the next item to the middle.
				int steps = Math.round(-dragOffset / itemHeight());
				// Example: rows 96 pixels high and the finger 150 pixels up gives steps =
				// round(1.56) = 2.
				dragOffset = 0;
				int old = currentItem;
				currentItem = normalize(currentItem + steps);
				invalidate();
				// The listener hears only a real change; a drag back to the same item, or one held
				// at an end, stays silent.
				if (currentItem != old && changeListener != null) {
					changeListener.onChanged(currentItem);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
