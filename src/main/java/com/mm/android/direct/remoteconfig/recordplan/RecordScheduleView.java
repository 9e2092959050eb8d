/*
 * The chart's data comes from setTimes, as an ordered map from day label to sections. onMeasure
 * takes the height from the number of days. onDraw writes the hour scale, then draws each row's
 * label, grey bar, coloured sections (through drawSection) and six-hour grid lines. All x
 * positions come from barLeft and barRight, so the scale, bars and sections line up.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.direct.remoteconfig.common.SetTime;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The week's record plan as a chart: one row a day, in the map's order, with the day's name on the
 * left and a bar from 0:00 to 24:00 on which each time section is drawn in the colour of its record
 * type, one lane each: normal on top, motion in the middle, alarm at the bottom.
 */
public class RecordScheduleView extends View {

    public static final int COLOR_NORMAL = 0xFF2E9B3E;
    public static final int COLOR_MOTION = 0xFFE0A000;
    public static final int COLOR_ALARM = 0xFFD03030;
    private static final int COLOR_BAR = 0xFFE8E8E8;
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_GRID = 0xFFBBBBBB;

    private static final int SECONDS_OF_DAY = 24 * 3600;

    /**
     * The map's iteration order is the row order, and setTimes never leaves this field null.
     */
    private Map<String, List<RecordTime>> mTimes = new LinkedHashMap<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public RecordScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are set in dp and multiplied by the density to give pixels.
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(12 * mDensity);
    }

    public void setTimes(Map<String, List<RecordTime>> times) {
        mTimes = times == null ? new LinkedHashMap<String, List<RecordTime>>() : times;
        // The height depends on the number of days, so a new layout pass is needed; invalidate
        // alone would keep the old height.
        requestLayout();
        invalidate();
    }

    private float rowHeight() {
        return 32 * mDensity;
    }

    private float headerHeight() {
        return 20 * mDensity;
    }

    /** Where the 0:00 end of the bars stands. */
    private float barLeft() {
        // The first 15% of the width is left for the day names; for example, 400 px with no
        // padding puts 0:00 at 60 px.
        return getPaddingLeft() + getWidth() * 0.15f;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - 8 * mDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Header plus one row per day plus padding; at density 2 with 7 days that is 40 + 7 × 64 =
        // 488 px, which resolveSize may cap by the parent's spec.
        int height = (int) (headerHeight() + rowHeight() * mTimes.size()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = barLeft();
        float right = barRight();
        float top = getPaddingTop() + headerHeight();
        float rowHeight = rowHeight();
        // An eighth of the row is kept free above and below each bar; it is also the gap between
        // the hour labels and the first row.
        float gap = rowHeight / 8;

        mPaint.setColor(COLOR_TEXT);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int hour = 0; hour <= 24; hour += 6) {
            // The labels 0, 6, 12, 18 and 24 sit at those fractions of the bar; with left 60 and
            // right 384, 12 lands at 222.
            canvas.drawText(String.valueOf(hour), left + (right - left) * hour / 24, top - gap, mPaint);
        }

        int row = 0;
        for (Map.Entry<String, List<RecordTime>> day : mTimes.entrySet()) {
            float rowTop = top + row * rowHeight + gap;
            float rowBottom = top + (row + 1) * rowHeight - gap;
            // The bar is split into three equal lanes, one per record type.
            float laneHeight = (rowBottom - rowTop) / 3;

            mPaint.setColor(COLOR_TEXT);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(day.getKey(), getPaddingLeft() + 4 * mDensity,
                    (rowTop + rowBottom) / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);

            mPaint.setColor(COLOR_BAR);
            canvas.drawRect(left, rowTop, right, rowBottom, mPaint);

            if (day.getValue() != null) {
                for (RecordTime time : day.getValue()) {
                    // One RecordTime can fill any of the three lanes; drawSection skips its null
                    // sections.
                    drawSection(canvas, time.normal, COLOR_NORMAL, rowTop, laneHeight);
                    drawSection(canvas, time.motion, COLOR_MOTION, rowTop + laneHeight, laneHeight);
                    drawSection(canvas, time.alarm, COLOR_ALARM, rowTop + 2 * laneHeight, laneHeight);
                }
            }

            // The grid is drawn after the sections, so it stays visible over the colours.
            mPaint.setColor(COLOR_GRID);
            for (int hour = 0; hour <= 24; hour += 6) {
                float x = left + (right - left) * hour / 24;
                canvas.drawLine(x, rowTop, x, rowBottom, mPaint);
            }
            row++;
        }
    }

    /** Draws a section from its begin to its end time; one that ends before it begins is empty. */
    private void drawSection(Canvas canvas, SetTime section, int color, float laneTop, float laneHeight) {
        if (section == null || section.begin == null || section.end == null) {
            return;
        }
        // Times are clamped to 0..86400 s before the empty test; 22:00 to 25:00 becomes 79200 to
        // 86400 and reaches the bar's right end, while 8:00 to 8:00 is skipped.
        int begin = Math.max(0, Math.min(SECONDS_OF_DAY, section.begin.toSeconds()));
        int end = Math.max(0, Math.min(SECONDS_OF_DAY, section.end.toSeconds()));
        if (end <= begin) {
            return;
        }
        float left = barLeft();
        float width = barRight() - left;
        mPaint.setColor(color);
        // Seconds map linearly onto the bar; with a 324 px bar, 6:00 (21600 s) starts 81 px right
        // of barLeft.
        canvas.drawRect(left + width * begin / SECONDS_OF_DAY, laneTop,
                left + width * end / SECONDS_OF_DAY, laneTop + laneHeight, mPaint);
    }
}
