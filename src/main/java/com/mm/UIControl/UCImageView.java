/*
 * Keeps a normal and a focus bitmap, and a focus flag that picks which of them is shown. Setting a
 * picture redraws only when the picture belongs to the current state, while setNormalState and
 * setFocusState switch the flag and the picture together. Touch handling can be switched off.
 */
package com.mm.UIControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image button with a normal and a focus picture; the toolbar makes it blink by switching
 * between the two.
 */
public class UCImageView extends ImageView {
    private Bitmap mNormalSrc;
    private Bitmap mFocusSrc;
    private boolean mFocus;
    private boolean mTouchEnable = true;

    public UCImageView(Context context) {
        super(context);
    }

    public void setNormalSrc(Bitmap bitmap) {
        mNormalSrc = bitmap;
        // The bitmap is stored either way, so a later setNormalState shows it even if it was set
        // while focused.
        if (!mFocus) {
            setImageBitmap(bitmap);
        }
    }

    public void setFocusSrc(Bitmap bitmap) {
        mFocusSrc = bitmap;
        if (mFocus) {
            setImageBitmap(bitmap);
        }
    }

    public void setNormalState() {
        mFocus = false;
        setImageBitmap(mNormalSrc);
    }

    public void setFocusState() {
        mFocus = true;
        setImageBitmap(mFocusSrc);
    }

    public boolean isFocus() {
        return mFocus;
    }

    public void setTouchEnable(boolean enable) {
        mTouchEnable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is disabled, super is never called and false is returned, so the view neither
        // handles the touch nor performs its click.
        return mTouchEnable && super.onTouchEvent(event);
    }
}
