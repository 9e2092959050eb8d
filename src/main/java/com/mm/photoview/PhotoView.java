package com.mm.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed and moved by touch; its PhotoViewAttacher does the
 * work.
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attacher switches the view to MATRIX scaling and takes its touch listener, so
		// setting either again later turns zoom off.
		mAttacher = new PhotoViewAttacher(this);
	}

	public PhotoViewAttacher getIPhotoViewImplementation() {
		return mAttacher;
	}

	/** The listener for double taps (and confirmed single taps) on the picture. */
	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		mAttacher.setOnDoubleTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can set a drawable from the layout attributes before mAttacher
		// is assigned, hence the null check here and in the two setters below.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new view size refits the picture and drops any zoom.
		mAttacher.update();
	}
}
