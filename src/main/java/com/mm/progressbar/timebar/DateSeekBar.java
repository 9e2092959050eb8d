package com.mm.progressbar.timebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.progressbar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A custom View: layout sets its pixel geometry, touch and the public setters change it, and
 * onDraw renders it.
 */
public class DateSeekBar extends View {

    //当前进度（秒）
    private float mCurPos = 0.0f;
    /**
     * Cut marker positions in seconds from the start date. Each is drawn as a full-height line,
     * but only while its flag below is set.
     */
    private float mCutStartPos = 0.0f;
    private float mCutStopPos = 0.0f;
    private boolean mCutStartFlag = false;
    private boolean mCutStopFlag = false;
    //背景颜色
    private int mBackGroundColor;
    //录像空闲色
    private int mFillBgColor;
    //录像片段颜色
    private int mFillColor;
    //指示器颜色
    private int mThumbColor;
    //刻度文本颜色
    private int mScaleTextColor;
    //刻度文本大小
    private float mScaleTextSize;
    //当前拖拨指示器时间文本
    private float mDateTextSize;
    //当前拖拨指示器时间文本颜色
    private int mDateTextColor;
    private int mCutLineColor;
    public static final int LANDSCAPE = 1;
    public static final int PORTRAIT = 0;

    //横竖屏模式 0：竖屏 1：横屏
    private int mOrientation = 1;
    //最大时间量
    private static int TIME = 24;
    //放大的最大刻度
    private int mMaxScale = 240;
    //时间轴宽度
    private float mWidth = 0;
    //容器高
    private float mHeight = 0;
    //控件宽
    private float mSourceWidth = 0;
    // 滑动时的时间轴长度
    private float mDrawWidth = 0;
    //滚动进度的区域
    private float mDrawStart = 0;
    /**
     * Pixel x of the axis end (MAX seconds). controlSide keeps it at or right of mSourceWidth -
     * mEmptyWidth, so the end cannot pass left of the thumb's initial centre.
     */
    private float mDrawEnd = 0;
    // 填充区域的高度
    private float mFillHeight = 0;
    // 滑块的位置
    private float mThumbX = 0;
    //两端留白宽度
    private float mEmptyWidth;

    //默认模式
    private static final int NONE = 0;
    //平移模式
    private static final int DRAG = 1;
    //缩放模式
    private static final int ZOOM = 2;
    //触摸模式
    private int mMode = NONE;
    //缩放的中心点，X、Y
    private float mMidX = 0.0f;
    /**
     * Vertical pinch centre. It is averaged from the two fingers, but setZoom does not read its y
     * argument.
     */
    private float mMidY = 0.0f;
    //平移的起始位置X，Y
    private float mStartX = 0.0f;
    private float mStartY = 0.0f;

    //最大秒数
    public static int MAX = TIME * 3600;
    //当前缩放
    private float mCurrentScale = 1.0f;
    //当前缩放、平移的起始位置
    private float mCurrentStart = 0.0f;
    /**
     * mCurrentStart/mCurrentEnd together with mWidth are the committed geometry. setZoom and
     * setMove measure every live frame from them, so they change only when a gesture ends or a
     * setter commits.
     */
    private float mCurrentEnd = 0.0f;
    /**
     * Finger spacing at pinch start and at the latest move. Their ratio is the live zoom factor.
     */
    private float mZoomStartdis = 0.0f;
    private float mZoomEnddis = 0.0f;
    /**
     * Last zoom ratio accepted during the pinch. On release it is multiplied into mCurrentScale.
     */
    private float mZoomScale = 1.0f;
    /**
     * When false, onTouchEvent consumes every event and changes nothing.
     */
    private boolean mCanTouch = true;
    //录像片段
    private ArrayList<ClipRect> mClipRects;
    //开始时间
    private Date mStartDate;
    /**
     * Start date plus TIME/24 - 1 days, set by setStartDate.
     */
    private Date mEnDate;
    //窗口索引
    private int mWinIndex;

    /**
     * Receives gesture events. The shown calls pass the touch x and the view height as the two
     * float values to onProgressChanged and onStartTrackingTouch. onStopTrackingTouch gets
     * absolute epoch seconds and the window index.
     */
    public interface OnDateSeekBarChangeListener {
        void onProgressChanged(DateSeekBar DateSeekBar, float curSeconds, float allSeconds);

        void onStartTrackingTouch(DateSeekBar DateSeekBar, float curSeconds, float allSeconds);

        void onStopTrackingTouch(DateSeekBar DateSeekBar, long curSeconds, int winIndex);

        void onStopZoom(DateSeekBar DateSeekBar, float zoom);

        void onDateChangeRefreshWindows(DateSeekBar DateSeekBar, String startDate, String curDate);
    }

    /**
     * Null means no callbacks, and no debounced stop task is scheduled either.
     */
    private OnDateSeekBarChangeListener mSeekBarListener;

    public DateSeekBar(Context context) {
        this(context, null);
    }

    public DateSeekBar(Context context, AttributeSet attrs) {
        // Falls back to the platform seek bar style as the default style attribute.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public DateSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Reads the TimeBar attributes; each missing attribute takes the default given in its
        // call.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TimeBar);
        mBackGroundColor = typedArray.getColor(R.styleable.TimeBar_background_color, Color.WHITE);
        mFillBgColor = typedArray.getColor(R.styleable.TimeBar_fill_bg_color, Color.BLACK);
        mFillColor = typedArray.getColor(R.styleable.TimeBar_fill_color, Color.WHITE);

        mScaleTextSize = typedArray.getDimension(R.styleable.TimeBar_scale_text_size, sp2px(12));
        mScaleTextColor = typedArray.getColor(R.styleable.TimeBar_scale_text_color, Color.WHITE);

        mDateTextSize = typedArray.getDimension(R.styleable.TimeBar_date_text_size, sp2px(14));
        mDateTextColor = typedArray.getColor(R.styleable.TimeBar_date_text_color, Color.WHITE);

        mThumbColor = typedArray.getColor(R.styleable.TimeBar_thumb_color, Color.WHITE);
        mCutLineColor = typedArray.getColor(R.styleable.TimeBar_cut_line_color, Color.RED);
        // max_time is in hours and defaults to 96 (four days). TIME and MAX are static, so the
        // last instance inflated sets the range for every bar.
        TIME = typedArray.getInt(R.styleable.TimeBar_max_time, 24 * 4);
        typedArray.recycle();

        MAX = TIME * 3600;
        // Starts the cursor at six hours. Nothing moves the axis to match this until setProgress
        // or a touch recomputes the geometry.
        mCurPos = 6 * 3600;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order is painter's order: later layers cover earlier ones, so the thumb and its text
        // stay on top of the ticks and clips.
        drawBack(canvas);
        drawFill(canvas);
        drawText(canvas);
        drawThumb(canvas);
        drawCurPos(canvas);
    }

    private void drawBack(Canvas canvas) {
        Paint paint_back = new Paint();
        paint_back.setAntiAlias(true);
        paint_back.setStyle(Style.FILL);
        paint_back.setColor(mBackGroundColor);

        // Extends by mEmptyWidth past both ends so the blank margins beside the axis are painted
        // too.
        canvas.drawRect(mDrawStart - mEmptyWidth, 0, mDrawEnd + mEmptyWidth, mHeight, paint_back);
    }

    private void drawFill(Canvas canvas) {
        Paint paint_fill = new Paint();
        paint_fill.setAntiAlias(true);
        paint_fill.setStyle(Style.FILL);
        //填充背景
        paint_fill.setColor(mFillBgColor);
        // The fill band is centred vertically with height mFillHeight, which onSizeChanged sets
        // from the orientation.
        canvas.drawRect(mDrawStart - mEmptyWidth, mHeight / 2 - mFillHeight / 2,
                mDrawEnd + mEmptyWidth, mHeight / 2 + mFillHeight / 2, paint_fill);

        // 画上选中的区域
        if (mClipRects != null && mClipRects.size() > 0) {
            for (ClipRect clipRect : mClipRects) {
                // Clip seconds are mapped to pixels with the live draw width, so clips follow the
                // axis during a drag or pinch. Example: width 2000, start -500, MAX 345600, a clip
                // at 86400 s lands at x 0.
                float start = mDrawStart + mDrawWidth * clipRect.start / MAX;
                float end = mDrawStart + mDrawWidth * clipRect.end / MAX;
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);

                //有录像的区域
                paint.setColor(mFillColor);
                canvas.drawRect(start, mHeight / 2 - mFillHeight / 2, end,
                        mHeight / 2 + mFillHeight / 2, paint);
            }
        }
    }

    private void drawText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL);

        paint.setColor(mScaleTextColor);
        paint.setTextAlign(Paint.Align.LEFT);

        // Ticks are evaluated once per minute of the whole range. With TIME 96 the loop runs 5761
        // times and relies on drawCell to skip off-screen positions.
        float perMinuteLen = mDrawWidth / (TIME * 60);

        paint.setTextSize(mScaleTextSize);
        float markHeight = dip2px(5F);
        for (int i = 0; i <= TIME * 60; i++) {
            //偏移+当前刻度的距离
            float startX = mDrawStart + i * perMinuteLen;

            // Tick spacing is chosen from the committed scale, so density changes only after a
            // pinch ends. The bands are half-open, so at most one labelled band matches. At scale
            // 240 and above, the unlabelled per-minute ticks are drawn in addition to the
            // 10-minute labels.
            if (mCurrentScale >= 1 && mCurrentScale < 2) {
                //每8小时一个刻度
                if (i % 480 == 0) {
                    // i / 60 is the hour index across all days; timeTo24H folds it back to a clock
                    // hour.
                    drawCell(canvas, paint, markHeight, startX, "%02d",  true, timeTo24H(i / 60));
                }
            }
            if (mCurrentScale >= 2 && mCurrentScale < 4) {
                //每4小时一个刻度
                if (i % 240 == 0) {
                    drawCell(canvas, paint, markHeight, startX, "%02d",  true, timeTo24H(i / 60));
                }
            }
            if (mCurrentScale >= 4 && mCurrentScale < 16) {
                //每2小时一个刻度
                if (i % 120 == 0) {
                    drawCell(canvas, paint, markHeight, startX, "%02d",  true, timeTo24H(i / 60));
                }
            }
            if (mCurrentScale >= 16 && mCurrentScale < 40) {
                // 每1小时1刻度
                if (i % 60 == 0) {
                    // Because i is a multiple of 60 here, i / 30 is even and the minutes field is
                    // always 00. For example, i = 120 gives 4 % 2 = 0.
                    drawCell(canvas, paint, markHeight, startX, "%02d:%02d",  true, timeTo24H(i / 60), (i / 30 % 2) * 30);
                }
            }
            if (mCurrentScale >= 40 && mCurrentScale < 100) {
                // 每半个小时1刻度
                if (i % 30 == 0) {
                    drawCell(canvas, paint, markHeight, startX, "%02d:%02d",  true, timeTo24H(i / 60), i % 60);
                }
            }
            if (mCurrentScale >= 100) {
                // 每10分钟1刻度
                if (i % 10 == 0) {
                    drawCell(canvas, paint, markHeight, startX, "%02d:%02d",  true, timeTo24H(i / 60), i % 60);
                }
            }

            if (mCurrentScale >= 240) {
                //每1分钟1刻度，不画文本
                drawCell(canvas, paint, markHeight, startX, "%02d:%02d", false, timeTo24H(i / 60), i % 60);
            }
        }

        if (mCutStartFlag == true) {
            paint.setColor(mCutLineColor);
            // Cut lines use the committed mWidth rather than the live draw width, so they are
            // placed by the snapshot taken at the last commit.
            float startX = mDrawStart + (mCutStartPos * mWidth / MAX);
            drawCutLine(canvas, paint, markHeight, startX);
        }

        if (mCutStopFlag == true) {
            paint.setColor(mCutLineColor);
            float startX = mDrawStart + (mCutStopPos * mWidth / MAX);
            drawCutLine(canvas, paint, markHeight, startX);
        }

    }

    private void drawCutLine(Canvas canvas, Paint paint, float markHeight, float startX) {
        // Lines outside the visible view width are not drawn.
        if (startX < 0 || startX > mSourceWidth) {
            return;
        }
        canvas.drawLine(startX, 0, startX, mHeight, paint);
    }

    private void drawCell(Canvas canvas, Paint paint, float markHeight, float startX, String format, boolean flag, Object... args) {
        // Shared culling: positions left of 0 or right of the view width are skipped before any
        // text is formatted.
        if (startX < 0 || startX > mSourceWidth) {
            return;
        }
        String text = String.format(format, args); 
        float textWidth = paint.measureText(text);
        FontMetrics fm = paint.getFontMetrics();
        // Line height is taken from ascent to descent, rounded up. It offsets the portrait labels
        // below their tick.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Portrait puts a short tick under the fill band with the label below it. Landscape puts
        // the tick at the bottom edge with the label 5 px above the tick, centred on startX.
        if (mOrientation == PORTRAIT) {
            //下半区刻度线的画法 短横线
            canvas.drawLine(startX, mHeight / 2 + mFillHeight / 2, startX, mHeight / 2 + mFillHeight / 2 + markHeight, paint);
            //下半区刻度的画法
            if (flag) {
                canvas.drawText(text,
                        startX - textWidth / 2, mHeight / 2 + mFillHeight / 2 + markHeight + textHeight, paint
                );
            }
        } else {
            canvas.drawLine(startX, mHeight - markHeight, startX, mHeight, paint);
            if (flag) {
                canvas.drawText(text,
                        (startX - textWidth / 2), (mHeight - markHeight - 5), paint
                );
            }

        }
    }

    private void drawThumb(Canvas canvas) {
        Paint paint = new Paint();
        //画布的风格：仅填充
        paint.setStyle(Style.FILL);
        paint.setColor(mThumbColor);
        paint.setAntiAlias(true);
        //箭头宽度
        float thumbWidth = dip2px(11);
        //箭头高度
        float arrowHeight = dip2px(5F);
        paint.setStrokeWidth(0);
        //thumb竖线
        canvas.drawLine(mThumbX, arrowHeight, mThumbX, mHeight - arrowHeight, paint);

        Path path = new Path();
        //上箭头
        path.moveTo(mThumbX - thumbWidth / 2, 0);
        path.lineTo(mThumbX + thumbWidth / 2, 0);
        path.lineTo(mThumbX, arrowHeight);
        path.close();
        canvas.drawPath(path, paint);
        //下箭头
        path.moveTo(mThumbX - thumbWidth / 2, mHeight);
        path.lineTo(mThumbX, mHeight - arrowHeight);
        path.lineTo(mThumbX + thumbWidth / 2, mHeight);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawCurPos(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL);

        paint.setColor(mDateTextColor);
        paint.setTextSize(mDateTextSize);
        // Gap in px between the thumb and each text. The time is drawn to the right of the thumb,
        // and the date is right-aligned to its left.
        int space = dip2px(14);
        String date = getDateStr(mCurPos);

        FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Landscape puts both texts on a baseline one line height from the top. Portrait puts them
        // just above the fill band.
        if (mOrientation == LANDSCAPE) {
            String text = getTimeStr(mCurPos);
            canvas.drawText(text, mThumbX + space, textHeight, paint);
            float textWidth = paint.measureText(date);
            canvas.drawText(getDateStr(mCurPos), (mThumbX - textWidth - space), textHeight, paint);
        } else {
            String text = getTimeStr(mCurPos);
            canvas.drawText(text, mThumbX + space, mHeight / 2 - mFillHeight / 2 - dip2px(4F), paint);
            float textWidth = paint.measureText(date);
            canvas.drawText(getDateStr(mCurPos), (mThumbX - textWidth - space),
                    mHeight / 2 - mFillHeight / 2 - dip2px(4F), paint);
        }

    }

    private float spacing(MotionEvent event) {
        // 两点的距离
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(MotionEvent event) {
        // 水平方向以滑块为缩放中心
        mMidX = mThumbX;
        float y = event.getY(0) + event.getY(1);
        mMidY = y / 2;
    }

    private Timer mSeekTimer = null;
    public TimerTask mSeekTimerTask = null;
    /**
     * Debounce delay in milliseconds before the stop-tracking callback fires.
     */
    private static final int SEEK_DELEY = 500;

    /**
     * Runs on the Timer thread and posts both steps to the view's UI thread: clearing the pressed
     * state, then notifying the listener with the values captured when it was created.
     */
    private class StopTrackingTask extends TimerTask {
        private OnDateSeekBarChangeListener listener;
        private DateSeekBar seekBar;
        private long curSeconds;
        private int winIndex;

        public StopTrackingTask(OnDateSeekBarChangeListener Listener, DateSeekBar DateSeekBar, long cur, int winIndex) {
            listener = Listener;
            seekBar = DateSeekBar;
            curSeconds = cur;
            this.winIndex = winIndex;
        }

        @Override
        public void run() {
            DateSeekBar.this.post(new Runnable() {
                @Override
                public void run() {
                    DateSeekBar.this.setPressed(false);
                }
            });
            if (listener != null) {
                DateSeekBar.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // 在主线程回调
                        listener.onStopTrackingTouch(seekBar, curSeconds, winIndex);
                    }
                });
            }
        }

    }

    /**
     * Debounces drag releases: any pending task is cancelled and replaced, so releases less than
     * 500 ms apart produce one callback with the latest seconds. A new task is built each time
     * because a cancelled TimerTask cannot be scheduled again; the Timer itself is created once
     * and reused.
     */
    public void changeSeekTask(int winIndex, long curSeconds) {
        if (mSeekTimerTask == null) {
            mSeekTimerTask = new StopTrackingTask(mSeekBarListener, this, curSeconds, winIndex);
        } else {
            mSeekTimerTask.cancel();
            mSeekTimerTask = null;
            mSeekTimerTask = new StopTrackingTask(mSeekBarListener, this, curSeconds, winIndex);
        }

        if (mSeekTimer == null) {
            mSeekTimer = new Timer();
        }
        mSeekTimer.schedule(mSeekTimerTask, SEEK_DELEY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanTouch == false) {
            return true;
        }
        float currentX = event.getX();
        float currentY = event.getY();

        // Clamps the touch x to [0, mWidth]. The stored start x below uses the raw event x.
        currentX = currentX < 0 ? 0 : currentX;
        currentX = currentX > mWidth ? mWidth : currentX;

        // Offsets are measured from the down point, so each move sets an absolute shift from the
        // committed geometry, not an increment.
        float xMove = currentX - mStartX;
        float yMove = currentY - mStartY;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                setPressed(true);
                if (mCurrentScale < 1) {
                    mCurrentScale = 1;
                }

                // A second finger arriving as POINTER_DOWN switches the gesture to zoom. The drag
                // state set by the first finger is then left as it was.
                if (event.getPointerCount() <= 1) {
                    //一个触点时候为拖动模式
                    mMode = DRAG;
                } else {
                    //双点为放大模式
                    mMode = ZOOM;
                }
                if (mMode == DRAG) {
                    // Cancels a pending stop callback so it does not fire while the user is
                    // dragging again.
                    if (mSeekTimerTask != null) {
                        mSeekTimerTask.cancel();
                        mSeekTimerTask = null;
                    }

                    //记录起始点的值，以绝对值作为开始
                    mCurPos = (mThumbX - mDrawStart) / mWidth * MAX;
                    mStartX = event.getX();
                    mStartY = event.getY();
                    if (mSeekBarListener != null) {
                        mSeekBarListener.onStartTrackingTouch(this, currentX, mHeight);
                    }
                } else if (mMode == ZOOM) {
                    //记录两指距离
                    mZoomStartdis = spacing(event);
                    //重新记录新点
                    midPoint(event);
                }
                break;
            // Lifting any finger ends the gesture. After a pinch, the remaining finger's moves are
            // ignored until a new down event.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMode == ZOOM) {
                    //最后滑动的缩放比例
                    mCurrentScale *= mZoomScale;
                    if (mCurrentScale > mMaxScale) {
                        mCurrentScale = mMaxScale;
                    } else if (mCurrentScale < 1) {
                        mCurrentScale = 1;
                    }
                    if (mDrawStart > mEmptyWidth) {
                        mDrawStart = mEmptyWidth;
                    }
                    if (mDrawEnd < mSourceWidth - mEmptyWidth) {
                        mDrawEnd = mSourceWidth - mEmptyWidth;
                    }
                }

                // Commits the live geometry as the new baseline for the next gesture and for
                // setProgress.
                mWidth = mDrawWidth;
                mCurrentStart = mDrawStart;
                mCurrentEnd = mDrawEnd;
                controlSide();
                //当前进度条指向的时间
                mCurPos = (mThumbX - mDrawStart) / mWidth * MAX;
                invalidate();
                if ((mMode == DRAG) && (mSeekBarListener != null)) {
                    // Absolute epoch seconds: the offset plus the start date truncated to whole
                    // seconds. mStartDate must be set at this point.
                    long cur = (long) mCurPos + mStartDate.getTime() / 1000;
                    changeSeekTask(mWinIndex, cur);
                }
                if ((mMode == ZOOM) && (mSeekBarListener != null)) {
                    setPressed(false);
                    mSeekBarListener.onStopZoom(this, mCurrentScale);
                }
                mMode = NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    //拖动一个移动的距离
                    mCurPos = (mThumbX - mDrawStart) / mWidth * MAX;
                    setMove(xMove, yMove);
                    if (mSeekBarListener != null) {
                        mSeekBarListener.onProgressChanged(this, currentX, mHeight);
                    }
                } else if ( mMode == ZOOM) {
                    //拖动、缩放模式的缩放，缩放的新/旧比例
                    mZoomEnddis = spacing(event);
                    // Ratio of current to initial finger spacing. 1.0 means no change and values
                    // below 1 zoom out.
                    float zoomScale = mZoomEnddis / mZoomStartdis;
                    //放大不超过最大缩放
                    if (mCurrentScale * zoomScale < mMaxScale || zoomScale < 1) {
                        mZoomScale = zoomScale;
                        setZoom(zoomScale, mMidX, mMidY);
                    }
                }
                break;
        }
        return true;
    }

    @Override

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        mSourceWidth = w;

        // Zero draw width means first layout: the axis fills the view, the margins and thumb sit
        // at half the width, and the thumb starts at the midpoint of the range.
        if (mDrawWidth == 0) {
            mDrawWidth = mSourceWidth;
            //初始化的时候，开始、终点时间
            mDrawStart = 0;
            mDrawEnd = mSourceWidth;
            //两端留白
            mEmptyWidth = mSourceWidth / 2;
            //thumb,初始位置在2分之1
            mThumbX = mSourceWidth / 2;
        } else {
            // Later resizes scale every horizontal value by w / oldw. For example, going from 1000
            // to 2000 doubles each value, which keeps the same time under the thumb.
            mDrawWidth = mDrawWidth * w / oldw;
            mDrawStart = mDrawStart * w / oldw;
            mDrawEnd = mDrawEnd * w / oldw;
            mEmptyWidth = mEmptyWidth * w / oldw;
            mThumbX = mThumbX * w / oldw;
        }
        mCurrentStart = mDrawStart;
        mCurrentEnd = mDrawEnd;
        mWidth = mDrawWidth;

        // Landscape fills the whole height; portrait uses 1 / 2.5 of it, which leaves room for the
        // labels. The orientation must be set before layout for this to apply.
        if (mOrientation == LANDSCAPE) {
            mFillHeight = h;
        } else {
            mFillHeight = h / 2.5f;
        }
    }

    private void setZoom(float zoomScale, float x, float y) {
        // Zooming out below the view width is replaced by the factor that restores exactly the
        // view width.
        if (mWidth * zoomScale < mSourceWidth) {
            //不让缩小到比控件小的程度
            zoomScale = mSourceWidth / mWidth;
            mDrawWidth = mSourceWidth;
            // Scales both ends about anchor x. Example: x 500, committed ends 0 and 1000, factor 2
            // give -500 and 1500.
            mDrawStart = x - (x - mCurrentStart) * (zoomScale);
            mDrawEnd = x + (mCurrentEnd - x) * (zoomScale);
        } else {
            mDrawWidth = mWidth * zoomScale;
            mDrawStart = x - (x - mCurrentStart) * (zoomScale);
            mDrawEnd = x + (mCurrentEnd - x) * (zoomScale);
        }
        controlSide();
        invalidate();
    }

    private void setMove(float x, float y) {
        float xstart = mCurrentStart;
        float xend = mCurrentEnd;
        // Keeps the axis start from moving right of the left margin, and the end from moving left
        // of the right margin's edge, by shortening the shift. Example: committed start 300,
        // margin 500, shift +400 is reduced to +200.
        if (xstart + x > mEmptyWidth) {
            mDrawStart = mEmptyWidth;
            x = mDrawStart - xstart;
        } else if (xend + x < mSourceWidth - mEmptyWidth) {
            mDrawEnd = mSourceWidth - mEmptyWidth;
            x = mDrawEnd - xend;
        }
        mDrawStart = xstart + x;
        mDrawEnd = xend + x;
        controlSide();
        invalidate();
    }

    private void controlSide() {
        // A width smaller than the view resets the axis to fill the view exactly before the edge
        // clamps run.
        if (mDrawWidth < mSourceWidth) {
            mDrawWidth = mSourceWidth;
            mDrawStart = 0;
            mDrawEnd = mSourceWidth - 0;
        }

        if (mDrawStart > mEmptyWidth) {
            mDrawStart = mEmptyWidth;
        }

        if (mDrawEnd < mSourceWidth - mEmptyWidth) {
            mDrawEnd = mSourceWidth - mEmptyWidth;
        }
    }

    // 当前的时间
    private String getTimeStr(float time) {
        // Adds the offset to the start date's whole seconds and formats hours, minutes and seconds
        // with Date's getters, which use the default time zone.
        long t = mStartDate.getTime() / 1000 + (long) time;
        Date current_date = new Date(t * 1000);
        return String.format("%02d:%02d:%02d", current_date.getHours(), current_date.getMinutes(), current_date.getSeconds());
    }

    // 当前的时间
    public Date getSeekBarTime(float time) {
        // Same conversion as getTimeStr, returned as a Date instead of text.
        long t = mStartDate.getTime() / 1000 + (long) time;
        Date current_date = new Date(t * 1000);

        return current_date;
    }

    //根据天数划分日期
    private String getDateStr(float time) {
        Date date = null;
        // Number of days in the range, using integer division. With TIME 96 it is 4 and each day
        // spans MAX / 4 = 86400 s.
        float day = TIME / 24;
        // Picks a day offset of 0 to 4 from the range the time falls in. Example: 100000 s is in
        // the second span, so the start date plus one day is shown.
        if (time < MAX / day) {
            date = mStartDate;
        } else if (time >= MAX / day && time < MAX * 2.0f / day) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mStartDate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date = calendar.getTime();
        } else if (time >= MAX * 2.0f / day && time < MAX * 3.0f / day) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mStartDate);
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            date = calendar.getTime();
        } else if (time >= MAX * 3.0f / day && time < MAX * 4.0f / day) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mStartDate);
            calendar.add(Calendar.DAY_OF_MONTH, 3);
            date = calendar.getTime();
        } else if (time >= MAX * 4.0f / day) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mStartDate);
            calendar.add(Calendar.DAY_OF_MONTH, 4);
            date = calendar.getTime();
        } else {
            date = mEnDate;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. Example: density 2.75 and 5 dp
        // give 14.25, which becomes 14.
        return (int) (dpValue * scale + 0.5f);
    }

    public int sp2px(float spValue){
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Uses the scaled density, so the result follows the user's font size setting. It rounds
        // the same way as dip2px.
        return (int) (spValue * scale + 0.5f);
    }

    public void setOnSeekBarChangeListener(
            OnDateSeekBarChangeListener seekbarListener) {
        mSeekBarListener = seekbarListener;
    }
 
    public void setStartDate(Date date) {
        mStartDate = date;
        // With TIME 96 the end date is three days after the start date. Calendar carries the
        // change across month ends.
        int afterDay = TIME / 24 - 1;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mStartDate);
        calendar.add(Calendar.DAY_OF_MONTH, afterDay);
        mEnDate = calendar.getTime();
    }

    public void setScaleTextSize(int size) {
        mScaleTextSize = size;
    }

    public void setScaleTextColrt(int color) {
        mScaleTextColor = color;
    }

    public void setDateTextSize(int size) {
        mDateTextSize = size;
    }

    public void setDateTextColor(int color) {
        mDateTextColor = color;
    }

    public void setThumbColor(int color) {
        mThumbColor = color;
    }

    public void setFillBgColor(int color) {
        mFillBgColor = color;
    }

    public void setFillColoe(int color) {
        mFillColor = color;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setClipRects(ArrayList<ClipRect> clipRects) {
        // Redraws at once. A null list simply draws no clip bands.
        mClipRects = clipRects;
        invalidate();
    }

    public float getProgress() {
        return mCurPos;
    }

    public void setCutStartProgress(float start) {
        // Only store the marker. They appear at the next redraw that something else triggers.
        mCutStartFlag = true;
        mCutStartPos = start;
    }

    public void setCutStopProgress(float stop) {
        mCutStopFlag = true;
        mCutStopPos = stop;
    }

    public void setClearCutFlag() {
        // Hides both cut lines without resetting their stored positions.
        mCutStartFlag = false;
        mCutStopFlag = false;
    }

    public void setCanTouch(boolean flag) {
        mCanTouch = flag;
    }

    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        }
        mCurPos = progress;
        // Slides the axis so that progress seconds sit under the thumb. Example: thumb 500, mWidth
        // 1000, MAX 345600, progress 86400 give a start of 250. There is no upper clamp here;
        // controlSide limits the ends.
        mDrawStart = mThumbX - (progress / MAX) * mWidth;
        mDrawEnd = mDrawStart + mDrawWidth;
        mCurrentStart = mDrawStart;
        mCurrentEnd = mDrawEnd;

        controlSide();
        invalidate();
    }

    public void scaleEnd(float scale) {
        // Commits a zoom done by setZoom. Unlike the touch path, it clamps the ends to the view
        // edges (0 and mSourceWidth) rather than the margins.
        mCurrentScale *= scale;
        if (mCurrentScale > mMaxScale) {
            mCurrentScale = mMaxScale;
        } else if (mCurrentScale < 1) {
            mCurrentScale = 1;
        }
        if (mDrawStart > 0) {
            mDrawStart = 0;
        }
        if (mDrawEnd < mSourceWidth) {
            mDrawEnd = mSourceWidth;
        }

        mWidth = mDrawWidth;
        mCurrentStart = mDrawStart;
        mCurrentEnd = mDrawEnd;
        controlSide();
    }

    // 设置缩放度
    public void setScale(float scale) {
        if (scale < 1) {
            scale = 1;
        } else if (scale > mMaxScale) {
            scale = mMaxScale;
        }
        // The target is expressed as a ratio to the committed scale. The zoom is anchored at
        // mMidX, which midPoint sets to the thumb and clear resets to 0.
        float setZoomScale = scale / mCurrentScale;
        setZoom(setZoomScale, mMidX, 0);
        scaleEnd(setZoomScale);
        invalidate();
    }

    // 获取当前的缩放度
    public float getCurScale() {
        return mCurrentScale;
    }

    public void setWinIndex(int index) {
        mWinIndex = index;
    }

    // 根据录像片段的范围自动缩放
    public void autoZoom() {
        if (mClipRects == null || mClipRects.size() == 0)
            return;
        // The span runs from the first clip's start to the last clip's end, so it assumes the list
        // is in time order.
        long max = mClipRects.get(mClipRects.size() - 1).end - mClipRects.get(0).start;
        // Example: a one-hour span with MAX 345600 gives zoom 96. A zero span gives Infinity,
        // which is clamped to mMaxScale.
        float zoom = (float) MAX / (float) max;
        if (zoom < 1) {
            zoom = 1;
        } else if (zoom > mMaxScale) {
            zoom = mMaxScale;
        }
        setScale(zoom);
    }

    public void clear() {
        // Zooming out runs before the gesture fields are zeroed, so it still uses the last pinch
        // anchor.
        setScale(1);
        setProgress(6 * 3600);

        setCanTouch(true);
        setClipRects(null);
        mStartX = 0.0f;
        mStartY = 0.0f;
        mMidX = 0.0f;
        mMidY = 0.0f;
        mZoomStartdis = 0.0f;
        mZoomEnddis = 0.0f;
        mZoomScale = 1.0f;
        mMode = 0;
    }


    /**
     * Folds an hour index of up to four days onto a clock hour by subtracting whole days. Example:
     * 50 becomes 2, and the final tick of 96 becomes 24.
     */
    private int timeTo24H(int time) {
        if (time >= 24 * 3) {
            return time - 24 * 3;
        }
        if (time >= 24 * 2 && time < 24 * 3) {
            return time - 24 * 2;
        }
        if (time >= 24 && time < 24 * 2) {
            return time - 24;
        }
        return  time;
    }
}
