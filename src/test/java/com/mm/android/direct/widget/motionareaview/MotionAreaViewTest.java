package com.mm.android.direct.widget.motionareaview;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The motion grid's cells: a drag marks (edit) or clears (delete) the rectangle it spans, the
 * other cells keep what the config gave, and drag mode leaves the cells alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MotionAreaViewTest {

    /**
     * The view under test: a 3-row, 4-column grid laid out at 400 x 300, so every cell is 100 x
     * 100.
     */
    private MotionAreaView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new MotionAreaView(activity, null);
        view.setRowAndCol(3, 4);
        // The config's grid is larger than the rows and columns shown; only those are taken.
        byte[][] config = new byte[32][32];
        config[0][0] = 1;
        config[2][3] = 1;
        config[5][5] = 1;
        view.setAreas(config);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300); // cells of 100 x 100
    }

    /**
     * Sends x,y pairs as one gesture: the first pair is DOWN, the last is UP and any between are
     * MOVE. Give at least two pairs, or the gesture never ends.
     */
    private void drag(float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void editMarksTheDraggedRectangleAndDeleteClearsIt() {
        // From cell (1,1) out to (2,3), then back to (1,2): the rectangle follows the finger.
        drag(150, 150, 350, 250, 250, 150);
        // Row 1, columns 1-2, is the final rectangle. (0,0) and (2,3) come from the config.
        // config[5][5] lies outside 3 x 4 and is not taken.
        assertArrayEquals(new byte[][]{{1, 0, 0, 0}, {0, 1, 1, 0}, {0, 0, 0, 1}}, view.getAreas());

        view.setMode(MotionAreaView.MODE_DELETE);
        // Clears the 2 x 2 block from (0,0) to (1,1). The marked (1,2) lies outside it and stays.
        drag(50, 50, 150, 150);
        assertArrayEquals(new byte[][]{{0, 0, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}}, view.getAreas());

        view.setMode(MotionAreaView.MODE_DRAG);
        // The same cells as before: a drag in this mode changes none.
        drag(350, 50, 50, 250);
        assertArrayEquals(new byte[][]{{0, 0, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}}, view.getAreas());
    }
}
