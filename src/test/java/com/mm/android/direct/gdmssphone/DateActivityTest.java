/*
 * Tests DateActivity built on its own under a plain Application. pick fills in the date, presses
 * the same OK button to move on and then to confirm the times, and returns the activity so the
 * tests can read its result or its toast.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.mm.android.direct.boshi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The day and time choice that playback opens before it searches a channel's recordings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateActivityTest {

    private DateActivity pick(int startHour, int endHour) {
        ActivityController<DateActivity> c = Robolectric.buildActivity(DateActivity.class, new Intent()).setup();
        DateActivity a = c.get();
        ((DatePicker) a.findViewById(R.id.datePicker)).updateDate(2026, 11, 1);
        // The first OK moves on from the date; the second, after the times are set, confirms the
        // choice.
        a.findViewById(R.id.date_ok).performClick();
        TimePicker start = a.findViewById(R.id.timePicker);
        TimePicker end = a.findViewById(R.id.timePicker2);
        start.setCurrentHour(startHour);
        start.setCurrentMinute(0);
        end.setCurrentHour(endHour);
        end.setCurrentMinute(0);
        a.findViewById(R.id.date_ok).performClick();
        return a;
    }

    @Test
    public void aDayAndSpanComeBackToPlayback() {
        DateActivity a = pick(8, 13);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(2026, data.getIntExtra("year", 0));
        assertEquals(12, data.getIntExtra("month", 0));
        assertEquals(1, data.getIntExtra("day", 0));
        assertEquals(8, data.getIntExtra("startHour", -1));
        assertEquals(13, data.getIntExtra("endHour", -1));
    }

    @Test
    public void anEndNotAfterTheStartIsRefused() {
        // End hour 8 comes before start hour 13, so the activity stays open and shows
        // pb_time_restrict.
        DateActivity a = pick(13, 8);
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.pb_time_restrict), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A local shadowOf, since Shadows.shadowOf is not statically imported in this file.
     */
    private static org.robolectric.shadows.ShadowActivity shadowOf(Activity a) {
        return org.robolectric.Shadows.shadowOf(a);
    }
}
