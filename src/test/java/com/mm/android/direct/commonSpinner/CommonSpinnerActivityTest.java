/*
 * Starts CommonSpinnerActivity with the extras the settings and push screens pass and checks what
 * it returns. In single-select mode, a tap on a row finishes the screen at once with that row's
 * index and echoes the eventId back. In multi-select mode, taps toggle rows and the back key
 * confirms. The title's right image selects all rows, and the left image then confirms.
 */
package com.mm.android.direct.commonSpinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.mm.android.direct.boshi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The picker as the settings and push screens open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonSpinnerActivityTest {

    /**
     * Measures the list and lays it out at 480 by 800 so that getChildAt returns row views.
     * Without a layout the list has no children, and the clicks would get a null view.
     */
    private static ListView shown(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void singleSelectReturnsTheTappedRowAndTheEvent() {
        Intent intent = new Intent();
        intent.putExtra("title", "Time");
        intent.putStringArrayListExtra("item_titles", new ArrayList<String>(Arrays.asList("10 s", "20 s", "30 s")));
        // Row 0 starts selected; the tap on row 2 replaces it rather than adding to it, as the
        // one-element result shows.
        intent.putIntegerArrayListExtra("item_selected_ids", new ArrayList<Integer>(Arrays.asList(0)));
        // The activity copies this value into the result as given: 138 in, 138 out.
        intent.putExtra("eventId", 138);
        ActivityController<CommonSpinnerActivity> c = Robolectric.buildActivity(CommonSpinnerActivity.class, intent).setup();
        CommonSpinnerActivity activity = c.get();

        ListView list = shown(activity);
        // In single-select mode one tap is enough to finish; no confirm button is pressed.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));

        assertTrue(activity.isFinishing());
        Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(2), result.getIntegerArrayListExtra("item_selected_ids"));
        assertEquals(138, result.getIntExtra("eventId", 0));
    }

    @Test
    public void multiSelectTogglesRowsSelectsAllAndConfirmsOnBack() {
        ArrayList<CommonSpinnerItem> items = new ArrayList<CommonSpinnerItem>();
        for (int i = 0; i < 3; i++) {
            items.add(new CommonSpinnerItem("Channel " + i, i));
        }
        // Row 1 starts checked, so the first tap below unchecks it.
        items.get(1).isChecked = true;
        Intent intent = new Intent();
        intent.putExtra("items", items);
        intent.putExtra("isMutSelect", true);
        intent.putExtra("title", "Channels");
        CommonSpinnerActivity activity = Robolectric.buildActivity(CommonSpinnerActivity.class, intent).setup().get();

        ListView list = shown(activity);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // Tapping row 0 checks it; with row 1 now off, the selection is just index 0.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // Back confirms rather than cancels: the result code is RESULT_OK and the result carries
        // the toggled selection.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(0), org.robolectric.Shadows.shadowOf(activity).getResultIntent()
                .getIntegerArrayListExtra("item_selected_ids"));

        // A second activity is built from the same intent to test select-all apart from the taps
        // above.
        activity = Robolectric.buildActivity(CommonSpinnerActivity.class, intent).setup().get();
        activity.findViewById(R.id.title_right_image).performClick();
        // After select-all, the right image reads unselected.
        assertFalse(activity.findViewById(R.id.title_right_image).isSelected());
        // The left title image finishes with the current selection, which is all three rows.
        activity.findViewById(R.id.title_left_image).performClick();
        assertEquals(Arrays.asList(0, 1, 2), org.robolectric.Shadows.shadowOf(activity).getResultIntent()
                .getIntegerArrayListExtra("item_selected_ids"));
    }
}
