/*
 * Tests the local files screen on real files written under SDCardUtil's folder. Pictures go
 * straight into snapshot, while recordings and their pictures go into snapshot/video.
 * openLocalFiles hosts LocalFileFragment in a plain FragmentActivity and drains the main looper.
 * The tests then click grids and menus, read the started intents, and build the next activity from
 * each intent to follow the flow. waitFor polls because the grid's count changes only after the
 * work that a click starts has finished.
 */
package com.mm.android.direct.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.door.localfile.DoorFilePlayBackActivity;
import com.mm.android.direct.utility.SDCardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Local files: the snapshots and recordings in the app's folder (SDCardUtil), listed newest first,
 * opened, swiped, played, deleted and converted. The main screen hosts LocalFileFragment as the
 * function menu does (FunctionListFragment); a plain FragmentActivity stands in for it here.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileTest {

    /**
     * Written as the content of each .dav file; playAndConvertRecording expects the player's start
     * and end labels to come from it.
     */
    private static final String RECORDING = "stand-in recording, format 1, from 1767441600\nend 1767441660\n";

    private static File write(String name, String text) throws Exception {
        // Names may contain a subfolder, so video/x.dav lands in snapshot/video; mkdirs creates
        // any missing folders first.
        File f = new File(SDCardUtil.getSDCardPath() + "/snapshot/" + name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes());
        out.close();
        return f;
    }

    private static FragmentActivity openLocalFiles() {
        // setup takes the activity through create, start and resume, so the fragment is added to a
        // resumed activity.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, and idling the main looper then runs
        // anything the fragment posted while starting.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LocalFileFragment()).commitNow();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(GridView grid, int count) throws Exception {
        // Polls at most 100 times, 20 ms apart, which is about two seconds in all, draining the
        // main looper each time. It returns without error on timeout, so each caller asserts the
        // count afterwards.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listOpenSwipeAndDeletePictures() throws Exception {
        // Two pictures at the top level and one recording with its own picture in video; the photo
        // grid is expected to count only the two top-level pictures.
        write("20260101120000.jpg", "older");
        File newer = write("20260102120000.jpg", "newer");
        write("video/20260103120000.dav", RECORDING);
        write("video/20260103120000.jpg", "picture of the recording");
        FragmentActivity activity = openLocalFiles();

        GridView videos = (GridView) activity.findViewById(R.id.video_grid);
        // The video grid is shown first and counts the one .dav file.
        assertEquals(1, videos.getAdapter().getCount());
        // Switching to the photo tab needs a looper drain before its grid is read.
        activity.findViewById(R.id.tag_photo).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        GridView photos = (GridView) activity.findViewById(R.id.photo_grid);
        assertEquals(2, photos.getAdapter().getCount());

        // The newest picture comes first; tapping it opens the viewer on it, and a swipe shows the next.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        // The tap starts the viewer with every path; the first path being the later-named file
        // confirms the newest-first order.
        Intent open = Shadows.shadowOf(activity).getNextStartedActivity();
        ArrayList<String> paths = open.getStringArrayListExtra("paths");
        assertEquals(newer.getPath(), paths.get(0));
        ActivityController<ImageActivity> viewing = Robolectric.buildActivity(ImageActivity.class, open).setup();
        ImageActivity viewer = viewing.get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // Moving to item 1 stands for the swipe, which works only because the intent carried both
        // paths.
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        // Tearing down the viewer leaves the fragment's grid in place, so photos can still be used
        // below.
        viewing.pause().stop().destroy(); // back to the grid

        // A long press selects the picture and opens the manage menu; delete and confirm.
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);
        // The listener was called directly with a null view at position 0, the newest picture. The
        // manage menu it shows is the application's latest popup window.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.localfile_manage_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmed delete is awaited; one picture must remain and the newest file must be
        // gone from disk.
        waitFor(photos, 1);
        assertEquals(1, photos.getAdapter().getCount());
        assertFalse(newer.exists());
    }

    @Test
    public void playAndConvertRecording() throws Exception {
        // Only the recording and its picture exist in this test, so the video grid holds exactly
        // one item at position 0.
        File dav = write("video/20260103120000.dav", RECORDING);
        write("video/20260103120000.jpg", "picture of the recording");

        // The grid opens the player with the recording's name and its .dav file, when the card has room.
        ShadowStatFs.registerStats(SDCardUtil.getSDCardPath(), 100000, 100000, 100000);
        // The stats registered just above cover SDCardUtil's own path, which the player check
        // relies on.
        FragmentActivity activity = openLocalFiles();
        GridView videos = (GridView) activity.findViewById(R.id.video_grid);
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        Intent play = Shadows.shadowOf(activity).getNextStartedActivity();
        // The fileName extra is the .dav path, not the picture the grid shows.
        assertEquals(dav.getPath(), play.getStringExtra("fileName"));
        FilePlayBackActivity player = Robolectric.buildActivity(FilePlayBackActivity.class, play).setup().get();
        // The looper drain after setup lets the player fill its time labels before they are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String start = ((TextView) player.findViewById(R.id.file_playBack_startTime)).getText().toString();
        String end = ((TextView) player.findViewById(R.id.file_playBack_endTime)).getText().toString();
        // The message carries both labels, so a failure shows what the player displayed.
        assertTrue(start + " - " + end, start.endsWith(":00:00") && end.endsWith(":01:00"));

        // Export to MP4 through the converter: the file lands in snapshot/mp4 and the result is told.
        videos.getOnItemLongClickListener().onItemLongClick(videos, null, 0, 0);
        // The long press on the only recording opens the manage menu, and export starts the
        // conversion.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.localfile_manage_export).performClick();
        File mp4 = new File(SDCardUtil.getSDCardPath() + "/snapshot/mp4/20260103120000.mp4");
        // Up to 100 rounds, each sleeping 20 ms and advancing the looper clock by 100 ms, until
        // any toast appears. The file and the exact toast text are checked only after that.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(mp4.exists());
        assertEquals("1 selected, 1 converted to MP4", ShadowToast.getTextOfLatestToast());
    }

    /** The player sizes its video by the screen; the title and its back button stay above it, and a tap there goes back. */
    @Test
    public void playersBackButtonIsAboveTheVideoAndGoesBack() throws Exception {
        File dav = write("video/20260103120000.dav", RECORDING);
        // Both player classes get only the fileName extra, and each must finish when the back
        // image in its title is touched.
        for (Class<? extends Activity> kind : Arrays.asList(FilePlayBackActivity.class, DoorFilePlayBackActivity.class)) {
            Intent play = new Intent(RuntimeEnvironment.getApplication(), kind).putExtra("fileName", dav.getPath());
            Activity player = Robolectric.buildActivity(kind, play).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            View back = player.findViewById(R.id.title_left_image);
            // The touch goes to the decor view at the back image's centre in window coordinates.
            // If the video were laid over the title, the video would receive the touch and the
            // player would not finish.
            int[] at = new int[2];
            back.getLocationInWindow(at);
            float x = at[0] + back.getWidth() / 2f;
            float y = at[1] + back.getHeight() / 2f;
            View window = player.getWindow().getDecorView();
            long now = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // The UP event comes 50 ms after the DOWN at the same point, so the pair forms a tap.
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue(kind.getSimpleName(), player.isFinishing());
        }
    }

    @Test
    public void emptyFolderShowsTheEmptyText() {
        // No file is written here, so both grids are expected to be empty.
        FragmentActivity activity = openLocalFiles();
        assertEquals(View.GONE, activity.findViewById(R.id.video_grid).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_grid_background).getVisibility());
        activity.findViewById(R.id.tag_photo).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_grid_background).getVisibility());
    }

    /** MyApplication registers the default FirebaseApp once per application. */
    @org.junit.After
    public void forgetFirebaseApps() {
        com.google.firebase.FirebaseApp.clearInstancesForTest();
    }
}
