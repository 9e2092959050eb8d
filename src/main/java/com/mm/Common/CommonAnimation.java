/*
 * Slides an AbsoluteLayout across its parent with a TranslateAnimation whose offsets are the
 * distance from the view's current layout-params x and y to the target. moveWindow runs a 500 ms
 * animation that keeps its end frame and attaches a MoveListener. When the animation ends, the
 * listener writes the target into the layout params, clears the animation and may detach the view.
 * moveWindowWithListener hands the end of the move to the caller's listener and with a duration
 * the caller picks.
 */
package com.mm.Common;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

public class CommonAnimation {

	/**
	 * Finishes a move started by moveWindow: commits the x and y coordinates to the layout params and
	 * optionally removes the view from its parent.
	 */
	public static class MoveListener implements AnimationListener
	{
	    int mDesX = 0;
	    int mDesY = 0;
	    AbsoluteLayout mView = null;
	    /**
	     * When set through setBackFlag, onAnimationEnd leaves the layout params alone, so the view
	     * keeps its old position once the animation is gone.
	     */
	    boolean mBackToPostion = false;
	    boolean mDetach = false;
	    
	    public MoveListener(AbsoluteLayout view, float desx, float desy, boolean detach)
        {
            super();
            mView = view;
            // Both target coordinates are kept so the view stays put once the animation is cleared.
            mDesX = (int)desx;
            mDesY = (int)desy;
            mDetach = detach;
        }
        
        public void setBackFlag(boolean backTop)
        {
            mBackToPostion = backTop;
        }
        
	    @Override
	    public void onAnimationEnd(Animation arg0)
	    {
            if (!mBackToPostion)
            {
                // 将视图实际移到目标位置
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mView.getLayoutParams();
                params.x = mDesX;
                params.y = mDesY;
                // The kept end transform is cleared before the new params apply; otherwise it
                // would add to the new position and draw the view twice the offset away.
                mView.clearAnimation();
                mView.setLayoutParams(params);
            }
            
            AbsoluteLayout parentView  = (AbsoluteLayout)mView.getParent();
            // Detaching happens whether or not the back flag is set, but only while the view still
            // has a parent.
            if (mDetach && parentView != null)
            {
                parentView.removeView(mView);
            }
	    }

	    @Override
	    public void onAnimationRepeat(Animation arg0)
	    {

	    }

	    @Override
	    public void onAnimationStart(Animation arg0)
	    {

	    }

	}
	
	public void moveWindow(AbsoluteLayout view, float desx, float desy, boolean detach) {
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
	    // Offsets are relative to the current position: params.x 100 and desx 300 give a shift of
	    // 200 pixels to the right.
	    TranslateAnimation anim = new TranslateAnimation(0, desx - params.x, 0, 
	        desy - params.y);
	    anim.setDuration(500);
	    anim.setFillAfter(true);// 设置为true,动画转化结束后被应用  
	    anim.setAnimationListener(new MoveListener(view, desx, desy, detach));
	    view.startAnimation(anim);
	}
	
	public void moveWindowWithListener(AbsoluteLayout view, float desx, float desy, AnimationListener listener, long duration) {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        TranslateAnimation anim = new TranslateAnimation(0, desx - params.x, 0, 
            desy - params.y);
        anim.setDuration(duration);
        // Without fill-after the view snaps back to its layout position when the animation ends,
        // unless the listener moves it.
        anim.setFillAfter(false);
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
    }
}
