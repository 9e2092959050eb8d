/*
 * Drives the cloud disk screens under Robolectric. Each case first builds a device, channel and
 * date tree of files in a temporary folder and publishes its path through a system property. The
 * cases then log in, walk the device and channel lists, open a file list, and download, delete or
 * count files. The helpers share one pattern: poll a condition while idling the main looper,
 * because adapters and started activities arrive asynchronously. Screens are either driven through
 * AppHost's activity stack (pick) or built one at a time from the intent the previous screen
 * started (choose).
 */
package com.mm.android.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.AppHost;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.utility.SDCardUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The cloud disk job from the app's start: Local files, its Cloud disk link, log in with the
 * stand-in's account, go down through device and channel to a date with two files, download one,
 * and Local files lists it; "All" channels, and a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskJobTest {
    /**
     * JUnit creates this folder before each case and deletes it after, so every case starts from
     * the same tree built in setUp.
     */
    @Rule
    public TemporaryFolder mCloud = new TemporaryFolder();

    /**
     * Runs both before and after each case, so FirebaseApp instances made while one case built its
     * screens are not seen by the next case.
     */
    @Before
    @After
    public void forgetFirebaseApps() {
        // Removes every FirebaseApp registered in this process, including the default one.
        FirebaseApp.clearInstancesForTest();
    }

    @Before
    public void setUp() throws IOException {
        // The first channel's date folder gets two files, which is the count of 2 the
        // single-channel list waits for. CH02 adds one more in a jpg subfolder, giving the 3 that
        // "All" waits for. mkdirs returns false if the folder already exists, which a fresh
        // temporary folder rules out.
        File date = new File(mCloud.getRoot(), "STANDIN0001/CH01/2026-12-01");
        assertTrue(date.mkdirs());
        write(new File(date, "080500.jpg"), 300);
        write(new File(date, "081000.dav"), 2000);
        File other = new File(mCloud.getRoot(), "STANDIN0001/CH02/2026-12-01/jpg");
        assertTrue(other.mkdirs());
        write(new File(other, "090000.jpg"), 100);
        // The cases read their listings, downloads and deletions against this tree, so the path is
        // set before any screen is built.
        System.setProperty("standin.cloud.dir", mCloud.getRoot().getPath());
        // External storage is reported mounted and given 100000 blocks for total, free and
        // available space, so downloads into the SD card path have room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Fills the file with size zero bytes; only lengths matter. For example, the 2000-byte .dav is
     * later compared by length after its download.
     */
    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /**
     * Checks the condition first, so a condition that already holds returns without idling.
     * Otherwise it sleeps 20 ms and runs the main looper's pending work before asking again. It
     * fails with "timed out" once about 10000 ms of wall-clock time have passed.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Each call consumes one intent from the application's queue of started activities. The
     * one-element array carries the value out of the lambda, which cannot assign a local variable.
     */
    private static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * ListView wraps its adapter in HeaderViewListAdapter when headers or footers are added.
     * Unwrapping gives the adapter whose count and rows are the files themselves.
     */
    private static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Only fills the fields and taps the button; whether the login succeeds shows up later, as a
     * started activity or a toast.
     */
    private static void logIn(Activity login, String password) {
        ((EditText) login.findViewById(R.id.cloud_disk_account_number)).setText("owner@standin.example");
        ((EditText) login.findViewById(R.id.cloud_disk_password)).setText(password);
        login.findViewById(R.id.cloud_disk_login).performClick();
    }

    /**
     * Builds a login screen of its own, outside AppHost. The screen it opens on success must be
     * read with nextStarted.
     */
    private static void login(String password) {
        logIn(Robolectric.buildActivity(CloudDiskLoginActivity.class).setup().get(), password);
    }

    /** Taps the row of the list on top once it is there; returns the screen that it opens. */
    private static Activity pick(AppHost host, Class<? extends Activity> screen, int listId, int position) throws InterruptedException {
        // Fails fast if an earlier step left a different screen on top.
        assertSame(screen, host.top().getClass());
        ListView list = host.top().findViewById(listId);
        // The rows load asynchronously, so the tap waits until the row at position exists.
        waitFor(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
        return host.settle(500, 10000);
    }

    /**
     * Checks that the intent targets the expected screen, builds that screen from it, taps a row,
     * and returns the intent the tap started. Calls can therefore be chained screen by screen.
     */
    private static Intent choose(Intent intent, Class<? extends Activity> screen, int listId, int position) throws InterruptedException {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ListView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
        return nextStarted();
    }

    @Test
    public void downloadOneIntoLocalFiles() throws InterruptedException {
        // Starts the whole app at its main screen; main is kept to prove that the back presses at
        // the end return to it.
        AppHost host = AppHost.launchToMain();
        Activity main = host.top();
        View local = host.openFunction(3).getView(); // Local files, on its videos
        GridView videos = local.findViewById(R.id.video_grid);
        // Local files lists no videos before the download.
        assertEquals(0, videos.getAdapter().getCount());
        assertEquals(View.VISIBLE, local.findViewById(R.id.login_cloud_disk_ll).getVisibility());
        local.findViewById(R.id.login_cloud_disk).performClick();
        Activity login = host.settle(200, 5000);
        assertSame(CloudDiskLoginActivity.class, login.getClass());
        logIn(login, "owner123");
        host.settle(500, 10000);
        // The first device opens its channel list.
        pick(host, CloudDiskDeviceActivity.class, R.id.cloud_device_list, 0);
        // position 0 is "All", 1 the one channel
        Activity fileList = pick(host, CloudDiskChannelActivity.class, R.id.cloud_channel_list, 1);
        assertSame(CloudFileListActivity.class, fileList.getClass());

        ListView list = fileList.findViewById(R.id.cloud_device_file_download_list);
        ListAdapter adapter = adapter(list);
        // Two rows means the date folder of the first channel with its two files.
        waitFor(() -> adapter.getCount() == 2);
        // Row 1 is the .dav recording, so the .jpg sorts first; its downloaded mark starts hidden.
        View dav = adapter.getView(1, null, list);
        assertEquals("081000.dav", ((TextView) dav.findViewById(R.id.cloud_file_name)).getText().toString());
        assertEquals(View.GONE, dav.findViewById(R.id.cloud_file_img_downloaded).getVisibility());
        // Checks the row, then the download button acts on the checked files.
        dav.findViewById(R.id.cloud_file_checked).performClick();
        fileList.findViewById(R.id.file_download).performClick();
        // Asks the adapter for a new row view on each poll, because an old view does not change
        // when the adapter's data does.
        waitFor(() -> adapter.getView(1, null, list).findViewById(R.id.cloud_file_img_downloaded).getVisibility() == View.VISIBLE);
        // Only the checked file is marked, not the .jpg in row 0.
        assertEquals(View.GONE, adapter.getView(0, null, list).findViewById(R.id.cloud_file_img_downloaded).getVisibility());
        // The whole 2000 bytes land under snapshot/video on the SD card path.
        assertEquals(2000, new File(SDCardUtil.getSDCardPath(), "snapshot/video/081000.dav").length());

        // back through the cloud screens to Local files, which lists the recording
        for (int back : new int[] {R.id.device_file_download_left, R.id.channel_title_left,
                R.id.device_title_left, R.id.title_back}) {
            // The buttons are pressed in stack order: file list, channel, device, then the login
            // screen's back.
            host.top().findViewById(back).performClick();
            host.settle(200, 5000);
        }
        assertSame(main, host.top());
        // On return, Local files lists the one downloaded recording.
        assertEquals(1, videos.getAdapter().getCount());
        assertEquals(View.VISIBLE, videos.getVisibility());
    }

    /** Beside videos and pictures the link gives way to the manage menu while editing, then comes back. */
    @Test
    public void theLinkGivesWayToTheManageMenu() {
        // Hosts the fragment in a bare FragmentActivity. commitNow makes its views exist before
        // the first findViewById.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LocalFileFragment()).commitNow();
        for (int tab : new int[] {R.id.tag_video, R.id.tag_photo}) {
            activity.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View link = activity.findViewById(R.id.login_cloud_disk_ll);
            assertEquals(View.VISIBLE, link.getVisibility());
            // The first manage tap enters editing and the second leaves it. The link is INVISIBLE,
            // not GONE, while editing.
            activity.findViewById(R.id.manage).performClick();
            assertEquals(View.INVISIBLE, link.getVisibility());
            activity.findViewById(R.id.manage).performClick();
            assertEquals(View.VISIBLE, link.getVisibility());
        }
    }

    /** "All" lists the files of every channel, not only the last one's. */
    @Test
    public void allChannelsListEveryFile() throws InterruptedException {
        // Skips AppHost: each screen is built from the intent its predecessor started.
        login("owner123");
        Intent channels = choose(nextStarted(), CloudDiskDeviceActivity.class, R.id.cloud_device_list, 0);
        // Position 0 of the channel list is "All".
        Intent files = choose(channels, CloudDiskChannelActivity.class, R.id.cloud_channel_list, 0);
        Activity fileList = Robolectric.buildActivity(CloudFileListActivity.class, files).setup().get();
        ListAdapter adapter = adapter(fileList.findViewById(R.id.cloud_device_file_download_list));
        // 3 is the two files of CH01 plus the one in CH02's jpg folder.
        waitFor(() -> adapter.getCount() == 3);
    }

    /** Logging in again with the same account keeps the client that is logged in. */
    @Test
    public void aSecondLoginKeepsTheOpenSession() throws InterruptedException {
        login("owner123");
        nextStarted();
        // CloudClient.Token is static, so it can be compared across the two logins.
        int token = CloudClient.Token;
        login("owner123");
        nextStarted();
        assertEquals(token, CloudClient.Token);
    }

    /** Tapping a file's image with none selected deletes nothing, and its progress dialog closes. */
    @Test
    public void aDeleteWithNothingSelectedEnds() throws InterruptedException {
        login("owner123");
        nextStarted();
        // Opens the download screen directly on CH02's jpg folder, which holds the single file
        // 090000.jpg.
        Intent intent = new Intent().putExtra("typePath", "/STANDIN0001/CH02/2026-12-01/jpg");
        Activity files = Robolectric.buildActivity(CloudFileDownLoadActivity.class, intent).setup().get();
        ListView list = files.findViewById(R.id.cloud_device_file_download_list);
        ListAdapter adapter = adapter(list);
        waitFor(() -> adapter.getCount() == 1);
        // DialogHelper shows no progress dialog within 500 ms of the last, which an earlier case
        // may have shown at a later time of the test clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Nothing is checked, so the tap on the image starts a delete with no files.
        adapter.getView(0, null, list).findViewById(R.id.cloud_file_img).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        // The list still has its one row, and the file below is still on disk.
        assertEquals(1, adapter.getCount());
        assertTrue(new File(mCloud.getRoot(), "STANDIN0001/CH02/2026-12-01/jpg/090000.jpg").isFile());
    }

    @Test
    public void wrongPasswordIsRefused() throws InterruptedException {
        // Waits for the failure toast, whose text comes from the app's own string resource.
        login("wrong");
        String refused = RuntimeEnvironment.getApplication().getString(R.string.cloud_disk_login_fail);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no other screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
