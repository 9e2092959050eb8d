package com.mm.android.direct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;

/**
 * A list whose first row is a refresh header (so list positions of the items start at 1). Pulling
 * the top of the list down past the header's height and letting go calls the OnRefreshListener;
 * the header shows "refreshing" until onRefreshComplete hides it again.
 */
public class PullToRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** The header moves half as far as the finger. */
	private static final int RATIO = 2;

	private TextView mHeader;
	private int mHeaderHeight;
	/**
	 * DONE → PULL_TO_REFRESH ↔ RELEASE_TO_REFRESH → REFRESHING → DONE. Only onRefreshComplete
	 * leaves REFRESHING.
	 */
	private int mState = DONE;
	private float mStartY;
	private boolean mTracking;
	private OnRefreshListener mRefreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp. At density 2 that is 100 px, so the finger must travel 200 px before letting go
		// refreshes.
		mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText(R.string.pull_to_refresh_pull);
		// Not selectable, so the header never takes a click.
		addHeaderView(mHeader, null, false);
		showHeader(0);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Ends the refresh that a pull started, hiding the header.
	 */
	public void onRefreshComplete() {
		mState = DONE;
		mHeader.setText(R.string.pull_to_refresh_pull);
		showHeader(0);
	}

	/** Shows the given height of the header; 0 hides it. */
	private void showHeader(int visibleHeight) {
		mHeader.setHeight(visibleHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts with the first row visible can pull from its first point.
			mTracking = getFirstVisiblePosition() == 0;
			mStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking && getFirstVisiblePosition() == 0) {
				// The list reached its top during this gesture: the pull starts from here.
				mTracking = true;
				mStartY = event.getY();
			}
			if (mTracking && mState != REFRESHING) {
				// Cast before dividing: a 121.5 px move gives 121 / 2 = 60 px of header.
				int pull = (int) (event.getY() - mStartY) / RATIO;
				if (pull > 0) {
					if (mState == DONE) {
						// Within the touch slop the gesture is still a tap on the row.
						if (event.getY() - mStartY <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
							break;
						}
						// The pull takes over the gesture: the list drops its pending press.
						MotionEvent cancel = MotionEvent.obtain(event);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					mState = pull >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					mHeader.setText(mState == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release
							: R.string.pull_to_refresh_pull);
					showHeader(pull);
					// Keeps the list pinned at its top while the header grows.
					setSelection(0);
					// The event is consumed, so the list does not scroll while the header is
					// pulled.
					return true;
				}
				// Moving back to or above the start point ends the pull.
				if (mState != DONE) {
					mState = DONE;
					showHeader(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			// A cancelled gesture never refreshes, even past the threshold.
			if (mState == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				mState = REFRESHING;
				mHeader.setText(R.string.pull_to_refresh_refreshing);
				// The header stays at full height until onRefreshComplete.
				showHeader(mHeaderHeight);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState != REFRESHING) {
				mState = DONE;
				showHeader(0);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
