package com.mm.android.direct.widget.motionareaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.gdmssphone.CustomHScrollView;
import com.mm.android.direct.gdmssphone.CustomScrollView;

/**
 * The motion detection grid drawn over the video: rows x columns of cells, each 1 (watched) or 0,
 * as the motion config holds them (one byte per cell, a row per array). In edit mode (0) a drag
 * marks the rectangle of cells between where it starts and where the finger is; in delete mode (1)
 * it clears them; in drag mode (2) the grid lets the touches through to the scroll views and the
 * video below.
 */
public class MotionAreaView extends View {

	public static final int MODE_EDIT = 0;
	public static final int MODE_DELETE = 1;
	public static final int MODE_DRAG = 2;

	private int mRows;
	private int mCols;
	/**
	 * Empty until setRowAndCol, so drawing and touches stop at the zero-size checks.
	 */
	private byte[][] mAreas = new byte[0][0];
	/** The cells as they were when the running drag started. */
	private byte[][] mBefore;
	private int mStartRow;
	private int mStartCol;
	private int mMode = MODE_EDIT;

	private CustomScrollView mVScrollView;
	private CustomHScrollView mHScrollView;
	private View mPlayView;

	private final Paint mCellPaint = new Paint();
	private final Paint mLinePaint = new Paint();

	public MotionAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCellPaint.setColor(0x66FF0000);
		mLinePaint.setColor(0x80FFFFFF);
	}

	/** The scroll views that pan the video; they scroll in drag mode only. */
	public void setScrollView(CustomScrollView vScrollView, CustomHScrollView hScrollView) {
		mVScrollView = vScrollView;
		mHScrollView = hScrollView;
	}

	/** The video window under the grid, which gets the touches in drag mode. */
	public void setPlayView(View playView) {
		mPlayView = playView;
	}

	public void setRowAndCol(int rows, int cols) {
		mRows = rows;
		mCols = cols;
		// A new size clears every cell; call setAreas after it.
		mAreas = new byte[rows][cols];
		invalidate();
	}

	/** Takes the cells of the given grid that fall inside the rows and columns set. */
	public void setAreas(byte[][] areas) {
		for (int i = 0; i < mRows; i++) {
			for (int j = 0; j < mCols; j++) {
				// A null grid, a missing row or a missing cell counts as 0; any nonzero byte
				// becomes 1.
				boolean in = areas != null && i < areas.length && j < areas[i].length && areas[i][j] != 0;
				mAreas[i][j] = (byte) (in ? 1 : 0);
			}
		}
		invalidate();
	}

	public byte[][] getAreas() {
		// The grid itself, not a copy: later drags keep changing what the caller holds.
		return mAreas;
	}

	public void setMode(int mode) {
		mMode = mode;
		// Scrolling is switched only when both scroll views have been given.
		if (mVScrollView != null && mHScrollView != null) {
			mVScrollView.setScrollEnable(mode == MODE_DRAG);
			mHScrollView.setScrollEnable(mode == MODE_DRAG);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mRows == 0 || mCols == 0) {
			return;
		}
		// Example: 352 pixels wide with 22 columns gives 16-pixel cells.
		float cellW = (float) getWidth() / mCols;
		float cellH = (float) getHeight() / mRows;
		for (int i = 0; i < mRows; i++) {
			for (int j = 0; j < mCols; j++) {
				if (mAreas[i][j] != 0) {
					canvas.drawRect(j * cellW, i * cellH, (j + 1) * cellW, (i + 1) * cellH, mCellPaint);
				}
			}
		}
		for (int i = 0; i <= mRows; i++) {
			canvas.drawLine(0, i * cellH, getWidth(), i * cellH, mLinePaint);
		}
		for (int j = 0; j <= mCols; j++) {
			canvas.drawLine(j * cellW, 0, j * cellW, getHeight(), mLinePaint);
		}
	}

	private int row(float y) {
		// Clamped so a touch on or past an edge maps to an edge row: y equal to the height gives
		// rows, which becomes rows - 1.
		return Math.max(0, Math.min(mRows - 1, (int) (y * mRows / getHeight())));
	}

	private int col(float x) {
		return Math.max(0, Math.min(mCols - 1, (int) (x * mCols / getWidth())));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == MODE_DRAG) {
			// With no play view the touch is not taken.
			return mPlayView != null && mPlayView.dispatchTouchEvent(event);
		}
		// Keeps row and col from dividing by a zero size before layout or setRowAndCol.
		if (mRows == 0 || mCols == 0 || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps the scroll views from taking the drag over.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The cells as they were at the start, so the rectangle can shrink again: cells it
			// leaves get back their old value.
			mBefore = new byte[mRows][];
			for (int i = 0; i < mRows; i++) {
				mBefore[i] = mAreas[i].clone();
			}
			mStartRow = row(event.getY());
			mStartCol = col(event.getX());
			mark(mStartRow, mStartCol);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// A move or up with no down seen changes nothing.
			if (mBefore != null) {
				mark(row(event.getY()), col(event.getX()));
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mBefore = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel keeps the cells marked so far.
			mBefore = null;
			break;
		default:
			break;
		}
		return true;
	}

	/** Sets (edit) or clears (delete) the cells from the drag's start cell to the given cell. */
	private void mark(int row, int col) {
		// Any mode but edit clears; drag mode never reaches here.
		byte value = (byte) (mMode == MODE_EDIT ? 1 : 0);
		int top = Math.min(mStartRow, row);
		int bottom = Math.max(mStartRow, row);
		int left = Math.min(mStartCol, col);
		int right = Math.max(mStartCol, col);
		for (int i = 0; i < mRows; i++) {
			for (int j = 0; j < mCols; j++) {
				boolean inRect = i >= top && i <= bottom && j >= left && j <= right;
				// Example: start at row 1, col 1 and finger at row 3, col 0 marks rows 1 to 3,
				// cols 0 to 1; every other cell takes its value from mBefore.
				mAreas[i][j] = inRect ? value : mBefore[i][j];
			}
		}
		invalidate();
	}
}
