package com.mm.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap toggles between two zoom steps: a picture at its fitted size zooms in to the maximum
 * scale around the tap; a zoomed picture goes back to its fitted size.
 */
public class TwoTipDoubleTapListener implements GestureDetector.OnDoubleTapListener {

	private final PhotoViewAttacher mAttacher;

	public TwoTipDoubleTapListener(PhotoViewAttacher attacher) {
		mAttacher = attacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Any zoom above the fit counts as zoomed, so a slightly pinched picture goes back to the
		// fit rather than to the maximum.
		if (mAttacher.getScale() > PhotoViewAttacher.MIN_SCALE) {
			// Returning to scale 1 about the tap still ends centred, since applyMatrix centres a
			// picture that fits.
			mAttacher.setScale(PhotoViewAttacher.MIN_SCALE, e.getX(), e.getY());
		} else {
			mAttacher.setScale(PhotoViewAttacher.MAX_SCALE, e.getX(), e.getY());
		}
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Single taps are left unhandled.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
