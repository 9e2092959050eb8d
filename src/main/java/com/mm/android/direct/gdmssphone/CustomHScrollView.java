/*
 * A horizontal scroll view whose stealing of touch events from its children can be switched on or
 * off; it starts off and has no fading edges.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomHScrollView extends HorizontalScrollView {
    View.OnTouchListener mGestureListener;
    private boolean mEnable = false;

    public CustomHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
    }

    public void setScrollEnable(boolean enable) {
        this.mEnable = enable;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both must hold, so while disabled a drag stays with the child even when the scroll view
        // would take it.
        return super.onInterceptTouchEvent(ev) && this.mEnable;
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        YScrollDetector() {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Reports true when horizontal movement outweighs vertical, e.g. distanceX 10 and
            // distanceY 3 gives true.
            return Math.abs(distanceY) < Math.abs(distanceX);
        }
    }
}
