package com.mm.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and pan for a PhotoView: the picture is first fitted to the view and centred (scale 1);
 * pinching zooms it between MIN_SCALE and MAX_SCALE around the fingers, a drag moves a zoomed
 * picture within its edges, and double taps go to the listener that the view is given.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/**
	 * Scale 1 is the fitted picture: zoom never goes below the fit, nor above three times it.
	 */
	public static final float MIN_SCALE = 1.0f;
	public static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	/** Fits the picture into the view. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and pan on top of the fitted picture. */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Base followed by supp; rebuilt on every change and handed to the view.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Scratch array shared by getScale; its values are valid only right after the fill.
	 */
	private final float[] mValues = new float[9];

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// ImageView ignores setImageMatrix unless the scale type is MATRIX.
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// Scroll distances are the previous position minus the current one, so
						// they are negated to move the picture with the finger; applyMatrix then
						// pulls the edges back.
						mSuppMatrix.postTranslate(-dx, -dy);
						applyMatrix();
						return true;
					}
				});
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// The resulting scale is clamped, not the factor: at 2.5 a pinch factor of
						// 1.5 would give 3.75, so the target is 3 and the applied factor is 1.2.
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
						// Scaling about the focus point keeps the spot between the fingers fixed
						// on screen.
						mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		mGestureDetector.setOnDoubleTapListener(listener);
	}

	/** The zoom over the fitted picture, 1 when fitted. */
	public float getScale() {
		// Reading X alone is enough: mSuppMatrix only ever gets equal X and Y scales and
		// translations, so X scale equals Y scale.
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Zooms to scale around the point (x, y) of the view. */
	public void setScale(float scale, float x, float y) {
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		// Relative to the current zoom: going from 3 back to 1 posts a factor of 1/3.
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, x, y);
		applyMatrix();
	}

	/** Fits a new picture or a new view size, dropping the user's zoom. */
	public void update() {
		Drawable d = mImageView.getDrawable();
		// The picture is fitted into the content area inside the padding.
		int viewW = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewH = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		// Every refit drops the user's zoom and pan.
		mSuppMatrix.reset();
		// With no drawable, no size yet (before layout), or no intrinsic size (a colour drawable
		// reports -1), the base stays identity.
		if (d != null && viewW > 0 && viewH > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// CENTER keeps the aspect ratio: a 400x200 picture in a 300x300 area is scaled by 0.75
			// to 300x150 and moved down 75.
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewW, viewH), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Without a picture the touch is not consumed, so other handlers still see it.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		// A zoomed picture keeps a surrounding pager from taking its drags.
		if (v.getParent() != null) {
			// Sent on every event, so a surrounding pager gets its drags back as soon as the zoom
			// returns to the fit.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		// Both detectors see every event, the scale detector first.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// The event is always consumed; the view's own onTouchEvent, and so any click listener on
		// it, never runs.
		return true;
	}

	/** Keeps the zoomed picture over the view (centred where it is smaller) and shows it. */
	private void applyMatrix() {
		// The edge correction is folded into mSuppMatrix itself, so it carries into later gestures
		// and into getScale.
		Drawable d = mImageView.getDrawable();
		if (d != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			// The picture's bounds mapped into view coordinates show where it lands now.
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			float viewW = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
			float viewH = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
			// One shift per axis, applied after the user's change.
			mSuppMatrix.postTranslate(correction(rect.left, rect.right, viewW), correction(rect.top, rect.bottom, viewH));
		}
		// Composed again because mSuppMatrix changed after the first composition.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/**
	 * Shift for one axis. A picture that fits is centred: start 10, end 110, size 300 gives 100 -
	 * 10 = 90, moving it to 100..200. A larger picture only has a gap at an edge closed; otherwise
	 * 0.
	 */
	private static float correction(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		// Gap at the leading edge: move back so the start lands on 0.
		if (start > 0) {
			return -start;
		}
		// Gap at the trailing edge: move so the end reaches the far side.
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
