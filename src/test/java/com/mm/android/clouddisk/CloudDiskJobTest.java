package com.mm.android.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The cloud disk job: log in with the stand-in's account, go down through device and channel to a
 * date with two files, list them and download one; "All" channels, and a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudDiskJobTest {
    @Rule
    public TemporaryFolder mCloud = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        File date = new File(mCloud.getRoot(), "STANDIN0001/CH01/2026-12-01");
        assertTrue(date.mkdirs());
        write(new File(date, "080500.jpg"), 300);
        write(new File(date, "081000.dav"), 2000);
        File other = new File(mCloud.getRoot(), "STANDIN0001/CH02/2026-12-01/jpg");
        assertTrue(other.mkdirs());
        write(new File(other, "090000.jpg"), 100);
        System.setProperty("standin.cloud.dir", mCloud.getRoot().getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static void login(String password) {
        Activity login = Robolectric.buildActivity(CloudDiskLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.cloud_disk_account_number)).setText("owner@standin.example");
        ((EditText) login.findViewById(R.id.cloud_disk_password)).setText(password);
        login.findViewById(R.id.cloud_disk_login).performClick();
    }

    private static Intent choose(Intent intent, Class<? extends Activity> screen, int listId, int position) throws InterruptedException {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ListView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
        return nextStarted();
    }

    @Test
    public void logInBrowseListAndDownloadOne() throws InterruptedException {
        login("owner123");
        Intent devices = nextStarted();
        assertEquals("Dropbox", devices.getStringExtra("type"));
        Intent channels = choose(devices, CloudDiskDeviceActivity.class, R.id.cloud_device_list, 0);
        assertEquals("/STANDIN0001", channels.getStringExtra("devicePath"));
        // position 0 is "All", 1 the one channel
        Intent files = choose(channels, CloudDiskChannelActivity.class, R.id.cloud_channel_list, 1);
        assertEquals(CloudFileListActivity.class.getName(), files.getComponent().getClassName());

        Activity fileList = Robolectric.buildActivity(CloudFileListActivity.class, files).setup().get();
        ListView list = fileList.findViewById(R.id.cloud_device_file_download_list);
        ListAdapter adapter = adapter(list);
        waitFor(() -> adapter.getCount() == 2);
        View dav = adapter.getView(1, null, list);
        assertEquals("081000.dav", ((TextView) dav.findViewById(R.id.cloud_file_name)).getText().toString());
        assertEquals(View.GONE, dav.findViewById(R.id.cloud_file_img_downloaded).getVisibility());

        dav.findViewById(R.id.cloud_file_checked).performClick();
        fileList.findViewById(R.id.file_download).performClick();
        File local = new File(Environment.getExternalStorageDirectory(), "snapshot/video/081000.dav");
        waitFor(() -> adapter.getView(1, null, list).findViewById(R.id.cloud_file_img_downloaded).getVisibility() == View.VISIBLE);
        assertEquals(2000, local.length());
        assertEquals(View.GONE, adapter.getView(0, null, list).findViewById(R.id.cloud_file_img_downloaded).getVisibility());
    }

    /** "All" lists the files of every channel, not only the last one's. */
    @Test
    public void allChannelsListEveryFile() throws InterruptedException {
        login("owner123");
        Intent channels = choose(nextStarted(), CloudDiskDeviceActivity.class, R.id.cloud_device_list, 0);
        Intent files = choose(channels, CloudDiskChannelActivity.class, R.id.cloud_channel_list, 0);
        Activity fileList = Robolectric.buildActivity(CloudFileListActivity.class, files).setup().get();
        ListAdapter adapter = adapter(fileList.findViewById(R.id.cloud_device_file_download_list));
        waitFor(() -> adapter.getCount() == 3);
    }

    @Test
    public void wrongPasswordIsRefused() throws InterruptedException {
        login("wrong");
        String refused = RuntimeEnvironment.getApplication().getString(R.string.cloud_disk_login_fail);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
