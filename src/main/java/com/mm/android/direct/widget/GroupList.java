/*
 * ListView subclass whose interception decision depends on how far the finger has travelled along
 * each axis in the current gesture, so sideways swipes can reach child views or an enclosing
 * horizontal container while vertical drags still scroll the list.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 *横向滑动距离大于纵向滑动距离时，
 *此listview不拦截触摸事件
 */
public class GroupList extends ListView {

	/**
	 * Distances are reset on each ACTION_DOWN and accumulate over the gesture's MOVE events.
	 */
	private float xDistance, yDistance, xLast, yLast;

	public GroupList(Context context) {
		super(context);
	}

	public GroupList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GroupList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            xDistance = yDistance = 0f;
	            xLast = ev.getX();
	            yLast = ev.getY();
	            break;
	        case MotionEvent.ACTION_MOVE:
	            final float curX = ev.getX();
	            final float curY = ev.getY();

	            // Sums absolute step deltas, so back-and-forth motion still counts; for example,
	            // steps (+10,+2) then (-10,+2) total x 20 and y 4.
	            xDistance += Math.abs(curX - xLast);
	            yDistance += Math.abs(curY - yLast);
	            xLast = curX;
	            yLast = curY;

	            if (xDistance > yDistance) {
	                return false;
	            }
		}
		// Otherwise ListView's own interception applies, so vertical drags still scroll the list.
		return super.onInterceptTouchEvent(ev);
	}

}
