/*
 * Queries the disk state of a device added by StandInSetup through DiskModule, then opens
 * DiskStateActivity with that state and checks the rows it builds. The query is asynchronous: the
 * callback stores the state in mDisks and sets the setup's done flag, and the test waits with
 * await before it builds the intent, so the activity only starts once the callback has run. setUp
 * creates a fresh setup for each test and tearDown closes it.
 */
package com.mm.android.direct.remoteconfig.disk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.buss.disk.DiskModule;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The disk state of the stand-in device, queried as the device list does and shown by the disk
 * screen with the extras that the device list passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiskStateActivityTest {
    private StandInSetup mSetup;
    /**
     * Filled by the query callback; it is null until the callback runs and is read only after
     * await returns.
     */
    private SDK_HARDDISK_STATE mDisks;

    @Before
    public void setUp() {
        mSetup = new StandInSetup();
    }

    @After
    public void tearDown() {
        mSetup.close();
    }

    /**
     * Reads the text of the view with the given id inside one disk row; the cast fails with
     * ClassCastException if that view is not a TextView, and a row without that id gives a
     * NullPointerException.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void disksShowStatusAndSizes() {
        Device device = mSetup.addDevice();
        DiskModule.instance().setCallback(new DiskModule.DiskCallBack() {
            @Override
            public void onQueryDiskInfo(int result, SDK_HARDDISK_STATE diskInfo) {
                assertEquals(0, result);
                mDisks = diskInfo;
                mSetup.done = true;
            }
        });
        DiskModule.instance().queryDiskInfo(device);
        mSetup.await();

        // mDisks is only set once await has returned, so building the intent before the wait would
        // put null under disk_info.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiskStateActivity.class);
        intent.putExtra("deviceId", device.getId());
        intent.putExtra("disk_info", mDisks);
        DiskStateActivity activity = Robolectric.buildActivity(DiskStateActivity.class, intent).setup().get();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.disk_layout_parent);
        // The queried state yields two disk rows in the parent layout; the first row is checked
        // field by field and the second only for its status.
        assertEquals(2, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertEquals("Disk 01", text(first, R.id.disk_item_name_value));
        assertEquals("Normal", text(first, R.id.disk_item_status_value));
        assertEquals("392.69 G", text(first, R.id.disk_item_free_value));
        assertEquals("931.51 G", text(first, R.id.disk_item_total_value));
        assertEquals("Sleeping", text(rows.getChildAt(1), R.id.disk_item_status_value));
    }
}
