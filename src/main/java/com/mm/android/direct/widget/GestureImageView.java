/*
 * Custom view that draws one bitmap into the destination rect mRectF and lets the user pan with
 * one finger and pinch-zoom with two; public methods also halve or double the zoom. setRect
 * computes the base rect mWindowRectF (aspect-fit centred, or stretched to fill) and resets all
 * gesture state; it runs on size change, on scale-type change and when the bitmap's dimensions
 * change. Each gesture snapshots mRectF into mNowRectF, and setMove and setZoom derive a new
 * mRectF from that snapshot, keeping the image covering the base rect. mCurrentScale tracks the
 * cumulative zoom, kept between 1 and mMaxScale and updated when a gesture ends. A tap is reported
 * through OnGestureClickListener.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GestureImageView extends View {
	private Bitmap mBitmap;//view中显示的Bitmap
	private Rect mRect;//加载的Bitmap的rect范围
	/**
	 * The image rect at scale 1; pan and zoom never let the image edges move inside it.
	 */
	private RectF mWindowRectF;//view窗口范围
	private RectF mRectF;//缩放后显示Bitmap的rectF范围
	/**
	 * Snapshot taken at each gesture start and end, so MOVE deltas apply to a fixed origin instead
	 * of accumulating frame by frame.
	 */
	private RectF mNowRectF;//缩放后显示Bitmap但是未移动的rectF范围
	private Paint mPaint;//bitmap的画笔
	private float mCurrentScale=1;//存放当前的缩放值
	private int mMode=0;//初始状态
	private Context mContext;
	private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";

	private static final int NONE = 0;
	private static final int DRAG = 1;//拖动
	private static final int ZOOM = 2;//缩放

	private  int mMaxScale=8;//缩放最大倍数

	/**
	 * ZoomScale keeps the last accepted pinch ratio, which is folded into mCurrentScale on
	 * release.
	 */
	private float startX,startY,midX,midY,desx,desy,ZoomStartdis,ZoomEnddis,ZoomScale;//中间变量,辅助作用
	public enum ScaleType{
		//居中
		center,
		//拉伸充满窗口
		full
	};
	private int mWidth,mHeight;//view的宽度和高度
	private ScaleType mScaleType = ScaleType.center;//图片充满窗口的方式
	private OnGestureClickListener mListener;
	public GestureImageView(Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext= context;
		mPaint=new Paint();
		mPaint.clearShadowLayer();
		mPaint.setFilterBitmap(true);
		// Starting size read from the layout attributes, defaulting to 250; onSizeChanged replaces
		// it with the measured size.
		mWidth = attrs.getAttributeIntValue(NAMESPACE, "layout_width", 250);
        mHeight = attrs.getAttributeIntValue(NAMESPACE, "layout_height", 250);
	}
	public interface OnGestureClickListener{
		void onClick(View v);
	}

	public void setOnGestureClickListener(OnGestureClickListener listener){
		mListener = listener;
	}

	/**
	 * Only the first bitmap or a change in dimensions recomputes the rect and resets zoom;
	 * same-size frames keep the current pan and zoom. Passing null while a bitmap is set clears
	 * it, and nothing is drawn afterwards.
	 */
	public void setBitmap(Bitmap bitmap){
		if(mBitmap==null){
			mBitmap = bitmap;
			setRect();
		}else{
			if(bitmap!=null && (bitmap.getWidth()!=mBitmap.getWidth() || bitmap.getHeight()!=mBitmap.getHeight()))
			{
				mBitmap = bitmap;
				setRect();
			}else{
				mBitmap = bitmap;
				invalidate();
			}
		}
	}

	/**
	 * The rect is recomputed only when no image was loaded before; later images keep the current
	 * pan and zoom even if their size differs.
	 */
	public void setImageResource(int id){
		if(mBitmap==null){
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
			setRect();
		}

		mBitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
		invalidate();
	}

	public void setScaleType(ScaleType scaleType){
		mScaleType = scaleType;
		setRect();
	}

	public void setMaxScale(int MaxScale){
		// Values of 1 or less are ignored, so the zoom range never collapses.
		if(MaxScale<=1) return;
		mMaxScale = MaxScale;
	}

	/**
	 * After this, onDraw and onTouchEvent do nothing because mBitmap is null.
	 */
	public void release(){
		mContext = null;
		mPaint = null;
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		setRect();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false without a bitmap leaves the gesture to other views.
		if(mBitmap == null)return false;
		// Deltas are taken against the last DRAG start point before the action is known; they are
		// only meaningful for MOVE and UP during a drag.
		desx = event.getX() - startX;
		desy = event.getY() - startY;
		//点击屏幕,DOWN为手指首次点击时触发,POINTER_DOWN为第二根手指触发
		switch (event.getAction()& MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if(mCurrentScale<1){
				mCurrentScale=1;
			}
			if(event.getPointerCount()<=1){
				//如果没有第二根手指,则表示拖动
				mMode =DRAG;
			}else {
				//否则是缩放
				mMode = ZOOM;
			}
			if(mMode ==DRAG){
				startX = event.getX();
				startY = event.getY();
			}
			else if(mMode ==ZOOM){
				ZoomStartdis = spacing(event);
				midPoint(event);
			}
			// Freezes the current rect as the origin for this gesture's moves and pinches.
			mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			//ZOOM和DRAG都可能触发UP事件
			if(mMode ==ZOOM){
				// Final scale is the prior scale times the pinch ratio, clamped to [1, mMaxScale];
				// for example, 2 × 1.5 gives 3.
				float scale = ZoomScale*mCurrentScale;
				if(scale>mMaxScale){
					mCurrentScale = mMaxScale;
				}else if(scale<1){
					mCurrentScale = 1;
				}else{
					mCurrentScale = scale;
				}
			}else {
				//判断为单击事件
				if(Math.abs(desx)<10){
					if(mListener!=null)mListener.onClick(GestureImageView.this);
				}
			}
			mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
			mMode =NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if(mMode ==DRAG){
				setMove(desx, desy);
			}else if(mMode == ZOOM){
				ZoomEnddis = spacing(event);
				float ZoomDis = ZoomEnddis/ZoomStartdis;
				//判断是否已达最大
				if(mCurrentScale*ZoomDis>=mMaxScale && ZoomDis>=1){
					break;
				}
				//把原图进行放大
				ZoomScale= ZoomDis;
				// Scales the gesture-start snapshot about the pinch midpoint fixed at
				// POINTER_DOWN.
				setZoom(ZoomDis,midX,midY);
			}
			break;
		}
		return true;
	}

	/**
	 * 两点的距离
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it needs at least two pointers in the event.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 两点的中点
	 */
	private void midPoint(MotionEvent event) {
		midX = event.getX(0) + event.getX(1);
		midY = event.getY(0) + event.getY(1);
		midX/=2;
		midY/=2;
	}

	private void setRect() {
		if(mBitmap != null){
			mRect = new Rect(0,0,mBitmap.getWidth(),mBitmap.getHeight());
			if(mScaleType == ScaleType.center){
				mRectF = getRectToFitView(mBitmap.getWidth(),mBitmap.getHeight(),mWidth,mHeight);
			}else{
				mRectF = new RectF(0,0,mWidth,mHeight);
			}
		}else{
			mRect = new Rect(0,0,mWidth,mHeight);
			mRectF = new RectF(0,0,mWidth,mHeight);
		}
		// Both copies start at the base rect, so a new image or size always begins unzoomed and
		// centred.
		mWindowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
		mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
		startX = 0;
		startY = 0;
		midX = 0;
		midY = 0;
		desx = 0;//moving 时移动距离
		desy = 0;//moving 时移动y距离
		ZoomStartdis = 0;//缩放起始距离
		ZoomEnddis = 0;//缩放结束距离
		ZoomScale = 0;
		mCurrentScale = 1;
		mMode = NONE;
		invalidate();
	}

	/** 根据原图添加缩放系数，使一个矩形恰好填充view
	 * @param targetWidth 原图宽度
	 * @param targetHeight 原图高度
	 * @param viewWidth view的宽度
	 * @param viewHeight view的高度
	 * @return 返回适应view的rect
	 */
	private RectF getRectToFitView(int targetWidth, int targetHeight, int viewWidth, int viewHeight) {
		RectF rect = new RectF();
		// Example: a 1920x1080 image has ratio 0.5625; in an 800x600 view, 600 is not below 450,
		// so the rect is (0,75,800,525). In an 800x400 view, padding is 711.1, giving
		// (44,0,755,400) after truncation and integer halving.
		float targetRatio = ((float) targetHeight)/targetWidth;
		if (viewHeight < (targetRatio*viewWidth)) {
			float padding = viewHeight/targetRatio;
			rect.set(((int) ((viewWidth-padding)))/2, 0,
					((int) ((viewWidth+padding)))/2 , viewHeight);
		} else {
		    float padding = targetRatio*viewWidth;
		    rect.set(0,((int) ((viewHeight-padding)))/2 ,
		            viewWidth,((int) ((viewHeight+padding)))/2);
		}
		return rect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//根据缩放和移动,绘制view
		if(mBitmap != null){
			// Fills the destination rect with mPaint before the bitmap is drawn over it.
			canvas.drawRect(mRectF, mPaint);
			canvas.drawBitmap(mBitmap, mRect, mRectF, mPaint);
		}
		super.onDraw(canvas);
	}

	/**
	 * 按中心缩小，无法缩小时恢复到窗口范围
	 */
	public void zoomIn(){
		if(setZoom(0.5f, (mWindowRectF.left+mWindowRectF.right)/2, (mWindowRectF.top+mWindowRectF.bottom)/2)){
			mCurrentScale = mCurrentScale*0.5f;
			mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
		}else{
			mCurrentScale = 1;
			mRectF = new RectF(mWindowRectF.left, mWindowRectF.top, mWindowRectF.right, mWindowRectF.bottom);
			invalidate();
		}
	}

	/**
	 * 按中心放大
	 */
	public void zoomOut(){
		if(mCurrentScale<1){
			mCurrentScale=1;
		}
		float midx = (mWindowRectF.left+mWindowRectF.right)/2;
		float midy = (mWindowRectF.top+mWindowRectF.bottom)/2;

		//判断是否已达最大
		if(mCurrentScale>= mMaxScale){
			mCurrentScale = mMaxScale;
			return;
		}else if(mCurrentScale*2>mMaxScale){
			mCurrentScale = mMaxScale;
			// Scales the base rect about its centre: x' = mid + (x - mid) * scale.
			float left = midx*(1-mCurrentScale) + mWindowRectF.left*mCurrentScale;
			float right = midx*(1-mCurrentScale) + mWindowRectF.right*mCurrentScale;
			float top = midy*(1-mCurrentScale) + mWindowRectF.top*mCurrentScale;
			float bottom = midy*(1-mCurrentScale) + mWindowRectF.bottom*mCurrentScale;
			mRectF = new RectF(left, top, right, bottom);
			invalidate();
			return;
		}else{
			if(setZoom(2, midx, midy)){
				mCurrentScale = mCurrentScale*2;
				mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
			}
		}

	}

	/**
	 * 根据中心点缩放
	 * @param size 缩放值
	 * @param midx 中心点x
	 * @param midy 中心点y
	 * @return 缩放是否成功
	 */
	private boolean setZoom(float size,float midx,float midy){//Ｘ轴坐标，y轴坐标
		float left = midx*(1-size) + mNowRectF.left*size;
		float top = midy*(1-size) + mNowRectF.top*size;
		float right = midx*(1-size) + mNowRectF.right*size;
		float bottom = midy*(1-size) + mNowRectF.bottom*size;

		if(mWindowRectF.left<left && mWindowRectF.right>right){
			return false;
		}
		float xdis=0,ydis=0;
		if(mWindowRectF.left<left && mWindowRectF.right<right){
			xdis = mWindowRectF.left-left;
		}else if(mWindowRectF.right>right && mWindowRectF.left>left){
			xdis = mWindowRectF.right-right;
		}
		left = left+xdis;
		// Clamps after the shift so the image always covers the base on this axis.
		if(left>mWindowRectF.left){
			left = mWindowRectF.left;
		}
		right = right+xdis;
		if(right<mWindowRectF.right){
			right = mWindowRectF.right;
		}

		if(mWindowRectF.top<top && mWindowRectF.bottom>bottom){
			return false;
		}
		if(mWindowRectF.top<top && mWindowRectF.bottom<bottom){
			ydis = mWindowRectF.top-top;
		}else if(mWindowRectF.bottom>bottom && mWindowRectF.top>top){
			ydis = mWindowRectF.bottom-bottom;
		}
		top = top+ydis;
		if(top>mWindowRectF.top){
			top = mWindowRectF.top;
		}
		bottom = bottom+ydis;
		if(bottom<mWindowRectF.bottom){
			bottom = mWindowRectF.bottom;
		}


		mRectF = new RectF(left, top, right, bottom);
		invalidate();
		return true;
	}

	/**
	 * 移动图片
	 * @param x-x方向移动距离，y-y方向移动距离
	 */
	private void setMove(float x,float y){
		float left = mNowRectF.left+x;
		float right = mNowRectF.right+x;
		float top = mNowRectF.top+y;
		float bottom = mNowRectF.bottom+y;
		boolean xf = (mWindowRectF.left<left || mWindowRectF.right>right);
		if(xf){
			left = mRectF.left;
			right = mRectF.right;
		}

		boolean yf = (mWindowRectF.top<top || mWindowRectF.bottom>bottom);
		if(yf){
			top = mRectF.top;
			bottom = mRectF.bottom;
		}
		mRectF = new RectF(left, top, right, bottom);

		invalidate();
	}

}
