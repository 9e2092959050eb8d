/*
 * Drives WheelView with synthetic drags and checks the chosen item, both through PTZWheel, built
 * over a layout holding wheels with the wheel100, wheel10 and wheel1 ids that read as one
 * three-digit number, and through a single bit-rate wheel with a listener. drag moves the finger
 * by whole or fractional rows, taking a row as a third of the wheel's height, and sends down, a
 * half-way move and up in one go. Each wheel must be laid out before it is dragged, since the
 * helper reads its size.
 */
package com.mm.android.direct.widget.wheel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.mm.android.direct.boshi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The wheel's chosen index: a drag of whole rows moves the choice by that many items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelViewTest {

    private static void drag(WheelView wheel, float rows) {
        // A positive rows value moves the finger up by that many rows, a negative one down.
        float row = wheel.getHeight() / 3f;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The half-way move gives the gesture an intermediate step before the up event.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - rows * row / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y - rows * row, 0));
    }

    private static WheelView addWheel(Activity activity, LinearLayout layout, int id) {
        WheelView wheel = new WheelView(activity, null);
        wheel.setId(id);
        layout.addView(wheel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return wheel;
    }

    @Test
    public void ptzWheelsFormTheNumberOfTheirChosenDigits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        WheelView hundreds = addWheel(activity, layout, R.id.wheel100);
        WheelView tens = addWheel(activity, layout, R.id.wheel10);
        WheelView units = addWheel(activity, layout, R.id.wheel1);
        activity.setContentView(layout);
        PTZWheel ptz = new PTZWheel(activity, layout);
        // measure(0, 0) passes UNSPECIFIED for both sides, so each wheel takes its wrap-content
        // size.
        layout.measure(0, 0);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        // Before any drag the wheels read as 001.
        assertEquals(1, ptz.getCurrentNum());
        drag(units, 2);     // finger up two rows: 1 -> 3
        drag(tens, -1);     // finger down one row on a cyclic 0-9 wheel: 0 -> 9
        drag(hundreds, 12); // twelve rows on a cyclic wheel: 0 -> 2
        // Hundreds 2, tens 9 and units 3 give 2 * 100 + 9 * 10 + 3 = 293.
        assertEquals(293, ptz.getCurrentNum());
    }

    @Test
    public void listenerHearsOnlyTheUsersChoiceAndAnOpenWheelStopsAtItsEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        WheelView wheel = addWheel(activity, layout, R.id.wheel_bit_rate);
        activity.setContentView(layout);
        final List<Integer> chosen = new ArrayList<>();
        wheel.setChangeListener(new WheelView.ChangeListener() {
            public void onChanged(int selectedItem) {
                chosen.add(selectedItem);
            }
        });
        // Four items at indexes 0 to 3; this wheel does not wrap, so drags stop at 0 and 3.
        wheel.setAdapter(new ArrayWheelAdapter<Integer>(Arrays.asList(64, 128, 256, 512)));
        // Setting the item from code is not recorded by the listener, so chosen starts empty.
        wheel.setCurrentItem(1);
        layout.measure(0, 0);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        drag(wheel, 0.3f);  // less than half a row: stays on 1
        drag(wheel, 1.6f);  // rounds to two rows: 3
        drag(wheel, 5);     // past the last item: stays on the last
        drag(wheel, -9);    // past the first item: 0

        // Only drags that changed the item reach the listener: 0.3 rows and the drag past the end
        // change nothing, 1.6 rows gives 3, and -9 rows gives 0.
        assertEquals(Arrays.asList(3, 0), chosen);
        assertEquals(0, wheel.getCurrentItem());
    }
}
