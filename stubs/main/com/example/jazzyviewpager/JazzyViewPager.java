/*
 * Stand-in for JazzyViewPager (com.example.jazzyviewpager.JazzyViewPager), a library that no
 * registry serves: an androidx ViewPager that keeps each position's page object for its adapter
 * and draws the one transition effect the app chooses (Stack: the next page waits under the
 * current one, which slides off), fading the pages in and out when fade is on.
 */
package com.example.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

    /**
     * Only Stack is defined here; JazzyViewPager's own enum has many more effects, such as Tablet,
     * CubeIn and ZoomOut.
     */
    public enum TransitionEffect {
        Stack
    }

    private final HashMap<Integer, Object> mObjects = new HashMap<Integer, Object>();
    private boolean mFadeEnabled;

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.Stack) {
            setPageTransformer(true, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // A page to the right stays in place under the current one until it is shown.
                    page.setTranslationX(position > 0 && position < 1 ? -position * page.getWidth() : 0);
                    page.setAlpha(mFadeEnabled ? Math.max(0f, 1f - Math.abs(position)) : 1f);
                }
            });
        }
    }

    public void setObjectForPosition(Object object, int position) {
        if (object == null) {
            mObjects.remove(position);
        } else {
            mObjects.put(position, object);
        }
    }

    /** The child view that holds the page object kept for this position, or null. */
    public View findViewFromObject(int position) {
        Object object = mObjects.get(position);
        PagerAdapter adapter = getAdapter();
        if (object == null || adapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, object)) {
                return child;
            }
        }
        return null;
    }
}
