package com.mm.uc;

import android.view.MotionEvent;

/**
 * Turns a two-finger pinch on a cell into the cell's zoom calls: begin, the spread relative to
 * the start, and the end with 1 for spreading out and -1 for pinching in.
 */
public class CellWindowZoomDeal {
    private final CellWindow mCell;
    private float mStartDistance;
    /**
     * Current finger spread divided by the starting spread; 1 means unchanged.
     */
    private float mScale = 1;
    private boolean mZooming;

    public CellWindowZoomDeal(CellWindow cell) {
        mCell = cell;
    }

    /** Returns true while the event belongs to a pinch. */
    public boolean dealZoomMode(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger down starts a pinch; a third one does not restart it.
                if (ev.getPointerCount() == 2) {
                    mStartDistance = distance(ev);
                    mScale = 1;
                    // Two fingers on one spot give distance 0: no pinch starts, which also keeps
                    // the ratio below from dividing by zero.
                    mZooming = mStartDistance > 0;
                    if (mZooming) {
                        mCell.onZoomBegin();
                    }
                }
                return mZooming;
            case MotionEvent.ACTION_MOVE:
                if (mZooming && ev.getPointerCount() >= 2) {
                    // Uses pointers 0 and 1: a start spread of 100 px and a current one of 150 px
                    // give 1.5.
                    mScale = distance(ev) / mStartDistance;
                    mCell.onDoingZoom(mScale);
                }
                return mZooming;
            case MotionEvent.ACTION_POINTER_UP:
            // The first finger lifted ends the pinch, even if others stay down.
            case MotionEvent.ACTION_CANCEL:
                if (mZooming) {
                    mZooming = false;
                    // An unchanged spread counts as spreading out.
                    mCell.onZoomEnd(mScale >= 1 ? 1 : -1);
                    return true;
                }
                return false;
            default:
                // Events between the start and end of a pinch stay claimed by it.
                return mZooming;
        }
    }

    private static float distance(MotionEvent ev) {
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
