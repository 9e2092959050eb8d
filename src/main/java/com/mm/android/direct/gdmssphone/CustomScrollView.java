/*
 * A vertical scroll view whose stealing of touch events from its children can be switched on or
 * off; it starts off and has no fading edges.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    View.OnTouchListener mGestureListener;
    private boolean mEnable = false;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
    }

    public void setScrollEnable(boolean enable) {
        this.mEnable = enable;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both must hold, so while disabled a vertical drag stays with the child.
        return super.onInterceptTouchEvent(ev) && this.mEnable;
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        YScrollDetector() {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Reports true when vertical movement outweighs horizontal, e.g. distanceX 2 and
            // distanceY 8 gives true.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
