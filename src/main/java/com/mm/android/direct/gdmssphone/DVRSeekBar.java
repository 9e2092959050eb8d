/*
 * Draws a horizontal seek track with rounded ends, optional filled clip segments and a draggable
 * thumb bitmap, and reports touch drags to an OnDVRSeekBarChangeListener. Progress is a float in
 * units of max, and positions are mapped onto the track width, which is the view width minus
 * mMargin on each side. setProgress and touch moves both replace mThumbRectF and call invalidate,
 * and onDraw paints the background, the clip fills and then the thumb at that rectangle.
 * onSizeChanged stores the view size that every drawing and mapping step reads, so those steps
 * depend on layout having run first.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.utility.UIUtility;
import com.mm.progressbar.timebar.ClipRect;

import java.util.ArrayList;

public class DVRSeekBar extends View {
	private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
	/**
	 * Default bar thickness of 3dp; the attribute constructor replaces it with the seekbar_height
	 * dimension, while the one-argument constructor keeps it and leaves the thumb null.
	 */
	private int SEEKBARHEIGHT = UIUtility.dip2px(getContext(), 3);
	
	/**
	 * Horizontal inset applied on both sides of the track, in pixels.
	 */
	private float mMargin = 0;
	private float mThumbTop = 0;
	private float mSeekTop = 0;
	private float mWidth = 0;
	private float mHeight = 0;
	
	private Bitmap mThumb;
	private Rect mThumbRect;
	private RectF mThumbRectF;
	
	/**
	 * Progress value that maps to the full track width; setMax keeps it above zero.
	 */
	private float max = 100;
	
	private float mThumbX = 0;
	/**
	 * Last progress in units of max, written by setProgress and by every touch event.
	 */
	private float m_curPos = 0;
	
    private OnDVRSeekBarChangeListener mSeekBarListener;
    /**
     * When true the thumb's left edge sits at the progress point; when false the thumb is shifted
     * left by half its width so it is centred there.
     */
    private boolean mBDVR = true;
    /**
     * Ranges painted as filled segments, with start and end in the same units as max.
     */
    private ArrayList<ClipRect> mClipRects;
    private boolean mCanTouch = true;

    public DVRSeekBar(Context context) {
        super(context);
    }

    public DVRSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb comes from the android:thumb resource; an absent attribute gives id 0.
        int thumbId = attrs.getAttributeResourceValue(NAMESPACE, "thumb", 0);
        mThumb = BitmapFactory.decodeResource(getResources(), thumbId);

        int paddingId = attrs.getAttributeResourceValue(NAMESPACE, "padding", 0);
        if(paddingId!=0) {
        	// The raw padding attribute value is used directly as the margin in pixels.
        	mMargin = (float)paddingId;
        }
        
        SEEKBARHEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.seekbar_height);
    }
    
    public void setOnSeekBarChangeListener(OnDVRSeekBarChangeListener mSeekBar) {
    	mSeekBarListener = mSeekBar;
    }
    
    public void unInit(){
    	if(mThumb != null){
    		mThumb.recycle();
    		mThumb = null;
    	}
		mSeekBarListener = null;
	}
    
    public interface OnDVRSeekBarChangeListener {

        void onProgressChanged(DVRSeekBar seekBar, float progress, float fromUser);

        void onStartTrackingTouch(DVRSeekBar seekBar, float progress, float fromUser);
       
        void onStopTrackingTouch(DVRSeekBar seekBar);
        
    }
    
    public float getMax() {
    	return max;
    }
    
    /**
     * Zero or negative values become 1, so the divisions by max in drawFill and setProgress never
     * divide by zero.
     */
    public void setMax(float max) {
    	this.max = max;
    	if (max <= 0) {
			this.max = 1;
		}
    }
    
    public ArrayList<ClipRect> getClipRects(){
    	return mClipRects;
    }
    
    public void setClipRects(ArrayList<ClipRect> clipRects){
    	this.mClipRects = clipRects;
    } 
    
    /**
     * Example: a width of 400 with a margin of 10 gives a track of 380.
     */
    public float getSeekBarWidth(){
    	return mWidth - 2 * mMargin;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {

    	// Centres the thumb vertically: a height of 40 with a 24px thumb gives a top of 8, and a
    	// thumb taller than the view gets 0.
    	mThumbTop = mThumb != null && ( mHeight - mThumb.getHeight() )/2 > 0 ? ( mHeight - mThumb.getHeight() )/2 : 0;
    	mSeekTop = ( mHeight - SEEKBARHEIGHT )/2 > 0 ? ( mHeight - SEEKBARHEIGHT )/2 : 0;
        
        drawBack(canvas);
        
        drawFill(canvas); 
        
        if (mThumb != null) {
        	
        	// The source rectangle and the first destination rectangle are built once; later thumb
        	// positions come from setProgress, touch moves and onSizeChanged replacing
        	// mThumbRectF.
        	if( null == mThumbRect ){
				mThumbRect = new Rect(0,0,mThumb.getWidth(),mThumb.getHeight());
				mThumbRectF = new RectF(mThumbX, mThumbTop, mThumbX + mThumb.getWidth(), mThumbTop + mThumb.getHeight());
        	}
        	
            canvas.drawBitmap(mThumb, mThumbRect, mThumbRectF, new Paint());
        }
    }
    
    public void clear(){
    	mClipRects = null;
    	setProgress(0);
    	invalidate();
    }
    
    private void drawFill(Canvas canvas){
		// Example: max 100, track 380, margin 10 and a clip from 25 to 50 give from = 105 and to =
		// 200; the right cap and the bar end are then drawn at to minus the margin.
		if(null != mClipRects && mClipRects.size()>0){
        	for(int i=0;i<mClipRects.size();i++){
        		float from = (float)(mMargin + getSeekBarWidth() * mClipRects.get(i).start/max);
        		float to = (float)(mMargin + getSeekBarWidth() * mClipRects.get(i).end/max);
        		
        		RectF roundAreaFrom = new RectF(from, mSeekTop + 0.5f, from + SEEKBARHEIGHT, mSeekTop + SEEKBARHEIGHT - 0.5f);
        	    Paint p = new Paint();
        	    p.setAntiAlias(true);
        	    p.setStyle(Paint.Style.FILL);
        	    int clipBegin = getResources().getColor(R.color.colour_app_background_h);
        		int clipEnd = getResources().getColor(R.color.colour_app_background_h);
        	    p.setShader(new LinearGradient(0, 0, 0, SEEKBARHEIGHT, clipBegin, clipEnd, Shader.TileMode.CLAMP)); //定义线性渐变
        	    canvas.drawArc(roundAreaFrom, 90, 180, true, p);
        		
        	    // The bar runs from the centre of the left half-circle cap to where the right cap
        	    // begins, so the caps and the bar join into one rounded segment.
        	    canvas.drawRect((from + from + SEEKBARHEIGHT)/2 - 1, mSeekTop + 0.5f, to - SEEKBARHEIGHT/2 - mMargin, mSeekTop + SEEKBARHEIGHT - 0.5f, p);
        		
        		RectF roundAreaTo = new RectF(to - SEEKBARHEIGHT - mMargin, mSeekTop, to - mMargin, mSeekTop + SEEKBARHEIGHT);
        	    canvas.drawArc(roundAreaTo, 270, 180, true, p);
        	}
        }
    }
    
    private void drawBack(Canvas canvas){
    	 // The background has three parts, a left half circle, a middle rectangle and a right half
    	 // circle, all sharing one vertical gradient.
    	 RectF roundArea = new RectF(mMargin, mSeekTop, mMargin + SEEKBARHEIGHT + 1, mSeekTop + SEEKBARHEIGHT);
         Paint p = new Paint();
         p.setAntiAlias(true);
         p.setStyle(Paint.Style.FILL);
         int begin = getResources().getColor(R.color.seek_bg_begin_color);
 		int end = getResources().getColor(R.color.seek_bg_end_color);
         p.setShader(new LinearGradient(0, 0, 0, SEEKBARHEIGHT, begin, end, Shader.TileMode.CLAMP)); //定义线性渐变
         canvas.drawArc(roundArea, 90, 180, true, p);
         
         canvas.drawRect((SEEKBARHEIGHT + mMargin + mMargin)/2, mSeekTop, mWidth - SEEKBARHEIGHT/2 - mMargin, mSeekTop + SEEKBARHEIGHT, p);
         
         RectF roundAreaTo = new RectF(mWidth - SEEKBARHEIGHT - mMargin, mSeekTop, mWidth - mMargin, mSeekTop + SEEKBARHEIGHT);
 	    canvas.drawArc(roundAreaTo, 270, 180, true, p);
    }
    
    /**
     * 设置进度
     */
    public void setProgress(float pos) {
    	// Negative input is clamped to 0; values above max are not clamped here, but the thumb
    	// position is clamped below.
    	if (pos < 0)
            pos = 0;

        m_curPos = pos;
        // Without a thumb, only the value is stored and nothing is redrawn.
        if (mThumb == null)
            return;
        
        // Example: pos 50, max 100 and a track of 380 give left = 190; in non-DVR mode a 20px
        // thumb moves it to 180.
        float left = pos / max * getSeekBarWidth();
        if(mBDVR || pos == 0){
	        
        }else{
        	left -= mThumb.getWidth()/2;
        	if(left < 0){
        		left = 0;
        	}
        }
        
        // Keeps the thumb's right edge inside the track width.
        if(left > getSeekBarWidth() - mThumb.getWidth()){
        	left = getSeekBarWidth() - mThumb.getWidth();
        }

        mThumbRectF = new RectF(left, mThumbTop, left + mThumb.getWidth(), mThumbTop + mThumb.getHeight());
        mThumbX = left;
        invalidate();
    }
    
    public void setDVR(boolean bDVR){
    	mBDVR = bDVR;
    }
    
    public float getProgress(){
    	return m_curPos;
    }
    
    public void setCanTouch(boolean bTouch){
    	mCanTouch = bTouch;
    }    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

    	// When touch is disabled, events are still consumed so that nothing behind the bar
    	// receives them.
    	if( !mCanTouch ){
    		return true;
    	}
    	
    	float x = event.getX();

        if (x < 0)
            x = 0;
        if (x > mWidth)
            x = mWidth;

        // Progress is taken from x over the whole view width, not the track: with x = 150, a width
        // of 300 and max 100 it becomes 50.
        m_curPos = x/mWidth * max;
        
        int action = event.getAction();
        switch (action) {
        	case MotionEvent.ACTION_DOWN:
        		setPressed(true);
        		if (mSeekBarListener != null) {
        			// The listener receives the clamped x coordinate and the view height as its
        			// two float arguments, not m_curPos.
        			mSeekBarListener.onStartTrackingTouch(this, x, mHeight);
        		}
        		break;           
        	case MotionEvent.ACTION_MOVE:
        		if (mThumb == null)
        			break;
        		// During a drag the thumb's left edge is held between mMargin and mWidth - mMargin
        		// - thumbWidth.
        		if( x <= mMargin){
        			x = mMargin;
        		}else if( x > mWidth - mMargin - mThumb.getWidth() ){
        			x = mWidth - mMargin - mThumb.getWidth();
        		}
        		
	            mThumbRectF = new RectF(x, mThumbTop, x + mThumb.getWidth(), mThumbTop + mThumb.getHeight());
	            mThumbX = x;
	            invalidate();
	            
	            if (mSeekBarListener != null) {
	            	mSeekBarListener.onProgressChanged(this, x, mHeight);
    	        }
        		break;
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL:
        		if (mSeekBarListener != null) {
    	        	 mSeekBarListener.onStopTrackingTouch(this);
    	        }
        		setPressed(false);
        		break;
        	}
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	
    	mHeight = h;
    	mWidth = w;
    	
    	if (mThumb != null) {
    		// Rescales the thumb x by the ratio of the new track width to the old one; setProgress
    		// right after then recomputes the position from m_curPos.
    		mThumbX = (int)( mThumbX/(oldw - 2 * mMargin) * (w - 2 * mMargin)); 
    		mThumbRectF = new RectF(mThumbX, mThumbTop, mThumbX + mThumb.getWidth(), mThumbTop + mThumb.getHeight());
    		
    		setProgress(m_curPos);
    	}
    	
    	invalidate();
    }
}
