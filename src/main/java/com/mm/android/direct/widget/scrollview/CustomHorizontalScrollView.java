/*
 * Wraps a HorizontalScrollView so a listener hears what the scrolling is doing. A drag reports
 * TOUCH_SCROLL; on release the view samples its scroll position every 50 ms on the owner's
 * Handler. It reports FLING while the position still moves and IDLE once two samples match.
 * Without a Handler set, nothing is reported after the finger lifts.
 */
package com.mm.android.direct.widget.scrollview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that tells its listener whether the user drags it (TOUCH_SCROLL), it keeps
 * moving after the finger left (FLING), or it has come to rest (IDLE). The rest check runs on the
 * Handler that the owner hands in.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);
    }

    private static final int CHECK_DELAY = 50;

    private Handler mHandler;
    private ScrollViewListener mListener;
    /**
     * Last sampled scroll position for the rest check; it goes back to -1 once IDLE has been
     * reported.
     */
    private int mLastScrollX = -1;

    // Polls the scroll position until it stops changing, then reports IDLE.
    private final Runnable mCheckIdle = new Runnable() {
        @Override
        public void run() {
            // Equal samples 50 ms apart mean the view is at rest; for example, 100 then 180
            // reports FLING, and a following 180 reports IDLE.
            if (getScrollX() == mLastScrollX) {
                mLastScrollX = -1;
                notifyState(ScrollType.IDLE);
            } else {
                mLastScrollX = getScrollX();
                notifyState(ScrollType.FLING);
                // Re-posting itself keeps the sampling going until the position holds still; run
                // is only ever posted when a Handler is set.
                mHandler.postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setOnScrollStateChangedListener(ScrollViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE:
            // Cancels a check still pending from an earlier release, so a new drag is not reported
            // as IDLE or FLING part way through.
            if (mHandler != null) {
                mHandler.removeCallbacks(mCheckIdle);
            }
            notifyState(ScrollType.TOUCH_SCROLL);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mHandler != null) {
                // Records the position at release, so the first check can tell whether the view is
                // still moving.
                mLastScrollX = getScrollX();
                mHandler.postDelayed(mCheckIdle, CHECK_DELAY);
            }
            break;
        default:
            break;
        }
        // The state reports never consume the event; the base class still does the scrolling
        // itself.
        return super.onTouchEvent(ev);
    }

    private void notifyState(ScrollType type) {
        if (mListener != null) {
            mListener.onScrollChanged(type);
        }
    }
}
