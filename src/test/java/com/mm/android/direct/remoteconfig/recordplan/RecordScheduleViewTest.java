/*
 * Draws a RecordScheduleView with three days of sections into a 700-pixel-wide bitmap and checks
 * the colour of single pixels. The pixel helper rebuilds the view's geometry from the density:
 * rows start 20dp down and are 32dp tall, each row keeps an eighth of its height above and below
 * and splits the rest into three lanes, and the bar spans from 15% of the width to 8dp short of
 * the right edge. A pixel at 23:30 in Sunday's normal lane, where nothing is drawn, gives the
 * empty bar colour the other checks compare against.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mm.android.direct.remoteconfig.common.SetTime;
import com.mm.android.direct.remoteconfig.common.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The record schedule's sections: each day's row shows each section from its begin to its end
 * time, in the lane and colour of its record type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordScheduleViewTest {

    /**
     * Used both as the exact measure width and as the bitmap width, so the bar geometry below
     * matches what was drawn.
     */
    private static final int WIDTH = 700;

    private static SetTime section(int beginHour, int endHour) {
        // Minutes and seconds are zero, so each section covers whole hours.
        return new SetTime(new Time(beginHour, 0, 0), new Time(endHour, 0, 0));
    }

    @Test
    public void sectionsShowFromBeginToEndInTheirTypesLane() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordScheduleView view = new RecordScheduleView(activity, null);
        Map<String, List<RecordTime>> times = new LinkedHashMap<>();
        // Each RecordTime holds the normal, motion and alarm section in that order, drawn in lanes
        // 0, 1 and 2; null leaves that lane empty.
        times.put("Sun", Collections.singletonList(new RecordTime(section(0, 12), null, null)));
        times.put("Mon", Arrays.asList(new RecordTime(null, section(6, 18), section(6, 18)),
                new RecordTime(section(20, 22), null, null)));
        times.put("Tue", Collections.singletonList(new RecordTime(section(18, 6), null, null)));
        view.setTimes(times);

        // An unspecified height lets the view report its own height, which the bitmap then takes.
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        float density = activity.getResources().getDisplayMetrics().density;
        float row = 32 * density;
        // At density 1 a row is 32 pixels, its margins 4 each, and each lane (32 - 8) / 3 = 8.
        float lane = (row - 2 * row / 8) / 3;
        // At density 1 the bar starts at x 105 and is 700 - 8 - 105 = 587 wide.
        float barLeft = WIDTH * 0.15f;
        float barWidth = WIDTH - 8 * density - barLeft;
        // Sunday's only section ends at 12:00, so 23:30 in lane 0 shows the bar without a section.
        int bar = pixel(bitmap, density, row, lane, barLeft, barWidth, 0, 0, 23.5f);

        // Sunday: normal recording from 0:00 to 12:00 only.
        assertEquals(RecordScheduleView.COLOR_NORMAL, pixel(bitmap, density, row, lane, barLeft, barWidth, 0, 0, 3));
        assertEquals(RecordScheduleView.COLOR_NORMAL, pixel(bitmap, density, row, lane, barLeft, barWidth, 0, 0, 11.5f));
        assertEquals(bar, pixel(bitmap, density, row, lane, barLeft, barWidth, 0, 0, 12.5f));
        assertEquals(bar, pixel(bitmap, density, row, lane, barLeft, barWidth, 0, 1, 3));
        // Monday: motion and alarm from 6:00 to 18:00 in their lanes, normal from 20:00 to 22:00.
        assertEquals(RecordScheduleView.COLOR_MOTION, pixel(bitmap, density, row, lane, barLeft, barWidth, 1, 1, 7));
        assertEquals(RecordScheduleView.COLOR_ALARM, pixel(bitmap, density, row, lane, barLeft, barWidth, 1, 2, 17));
        assertEquals(bar, pixel(bitmap, density, row, lane, barLeft, barWidth, 1, 1, 5));
        assertEquals(bar, pixel(bitmap, density, row, lane, barLeft, barWidth, 1, 0, 7));
        assertEquals(RecordScheduleView.COLOR_NORMAL, pixel(bitmap, density, row, lane, barLeft, barWidth, 1, 0, 21));
        // Tuesday: a section that ends before it begins shows nothing.
        assertEquals(bar, pixel(bitmap, density, row, lane, barLeft, barWidth, 2, 0, 3));
        assertEquals(bar, pixel(bitmap, density, row, lane, barLeft, barWidth, 2, 0, 20));
    }

    /** The colour in the middle of lane (0 normal, 1 motion, 2 alarm) of the day's row at hour. */
    private static int pixel(Bitmap bitmap, float density, float row, float lane, float barLeft,
            float barWidth, int day, int laneIndex, float hour) {
        // At density 1, Monday's motion lane at 7:00 gives top = 20 + 32 + 4 = 56, y = 56 + 8 + 4
        // = 68, and x = 105 + 587 * 7 / 24 = 276 after truncation.
        float top = 20 * density + day * row + row / 8;
        int y = (int) (top + lane * laneIndex + lane / 2);
        int x = (int) (barLeft + barWidth * hour / 24);
        return bitmap.getPixel(x, y);
    }
}
