/*
 * Stand-in for JazzyViewPager's page frame (com.example.jazzyviewpager.OutlineContainer), a library
 * that no registry serves: a frame around one page.
 */
package com.example.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws no outline around its page, unlike the library's OutlineContainer, which strokes one and
 * fades it.
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
