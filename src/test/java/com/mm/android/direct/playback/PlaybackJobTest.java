/*
 * Runs the playback job end to end on the main screen. start prepares storage and a device through
 * StandInSetup, launches to the main screen through AppHost, and opens the second menu function.
 * search and pickDay then walk the channel list and the date and time pickers. After that, the
 * playback fragment inside PlayBackTabFragment is expected to have played what it found in its
 * PlayWindow. The tests read the window's stream state, current time and toolbar text, and they
 * read the time bar's clip list by reflection.
 */
package com.mm.android.direct.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.AppHost;
import com.mm.android.direct.gdmssphone.DateActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.CellWindow;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The playback job from the start: the menu's Playback, the search button, the stand-in device's
 * first channel, a day and a span; the records found show on the time bar and play through the
 * player stand-in, and a drag of the bar seeks into the other record.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest {
    /**
     * Filled by start in order: the device before the launch, then main from the host once it is
     * on top.
     */
    private StandInSetup setup;
    private AppHost host;
    private FragmentActivity main;
    private Device device;

    @Before
    public void start() throws Exception {
        FirebaseApp.clearInstancesForTest();
        Context app = RuntimeEnvironment.getApplication();
        // Playback needs room on the downloads folder and a mounted external storage state, so
        // both are set before the launch.
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setup = new StandInSetup();
        // Added before launching, so the device is in place from the app's start; the third test
        // also uses its id to rename channels.
        device = setup.addDevice();
        host = AppHost.launchToMain();
        main = (FragmentActivity) host.top();
        host.openFunction(1); // the second function of the sliding menu
    }

    @After
    public void stop() {
        setup.close();
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * The playback tab holds the fragment under test, and its current fragment is cast to
     * PlaybackFragment, so another tab being current fails here.
     */
    private PlaybackFragment playback() {
        PlayBackTabFragment tab = (PlayBackTabFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_fragment);
        return (PlaybackFragment) tab.getCurrentFragment();
    }

    /** The title's Search, the device's channels (rows 3, ...), Start, then the day and span. */
    private void search(int day, int fromHour, int toHour, int channels) throws Exception {
        main.findViewById(R.id.playback_search_channels).performClick();
        Activity list = host.settle(200, 5000);
        assertSame(PlaybackSearchVidoListActivity.class, list.getClass());
        ListView tree = (ListView) list.findViewById(R.id.list_tree);
        // Channel rows begin at 3 because row 2, the device, unfolds them below itself; with
        // channels 2 the loop ticks rows 3 and 4.
        tree.performItemClick(null, 2, 0); // the device: unfolds
        for (int row = 3; row < 3 + channels; row++) {
            tree.performItemClick(null, row, 0); // a channel: ticked
        }
        list.findViewById(R.id.start_parent).performClick();
        pickDay(day, fromHour, toHour);
    }

    /** The day, OK, then the span, OK, in the picker that the channel list opened. */
    private void pickDay(int day, int fromHour, int toHour) throws Exception {
        Activity date = host.settle(200, 5000);
        assertSame(DateActivity.class, date.getClass());
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2026, 11, day);
        // updateDate takes a zero-based month, so 11 is the twelfth. This first OK accepts the day
        // on the same screen; the second, after the time pickers, must return to the main screen.
        date.findViewById(R.id.date_ok).performClick();
        ((TimePicker) date.findViewById(R.id.timePicker)).setCurrentHour(fromHour);
        ((TimePicker) date.findViewById(R.id.timePicker)).setCurrentMinute(0);
        ((TimePicker) date.findViewById(R.id.timePicker2)).setCurrentHour(toHour);
        ((TimePicker) date.findViewById(R.id.timePicker2)).setCurrentMinute(0);
        date.findViewById(R.id.date_ok).performClick();
        assertSame(main, host.settle(1000, 10000));
    }

    private PlayWindow window() {
        return (PlayWindow) playback().getView().findViewById(R.id.playwindow);
    }

    private static String time(long seconds) {
        // The value is in seconds and Date takes milliseconds; the format uses the default time
        // zone, as the expected strings do.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    @Test
    public void bothRecordsOfTheDayShowOnTheBarPlayAndADragSeeksIntoTheOther() throws Exception {
        search(1, 7, 13, 1);

        PlayWindow window = window();
        // Window 0 is expected to play the first record of the day, with the channel's name in its
        // toolbar.
        assertTrue(window.isStreamPlayed(0));
        assertEquals("2026-12-01 08:00", time(window.getCurTime(0)));
        assertEquals("Stand-in-Channel 01", window.getPageHandle().getToolbarText(0));
        // the bar, from midnight, shows 08:00-08:30 and 12:15-12:20
        DateSeekBar bar = (DateSeekBar) playback().getView().findViewById(R.id.playBackSeekBar);
        // mClipRects is private, so reflection reads the bar's list. 28800 is 8 × 3600 and 30600
        // is 28800 + 1800, each taken in seconds from midnight.
        Field clips = DateSeekBar.class.getDeclaredField("mClipRects");
        clips.setAccessible(true);
        List<String> spans = new ArrayList<String>();
        for (ClipRect clip : (List<ClipRect>) clips.get(bar)) {
            spans.add(clip.start + "-" + clip.end);
        }
        assertEquals(Arrays.asList("28800-30600", "44100-44400"), spans);

        // twice the speed, and a snapshot of the playing window
        playback().getView().findViewById(R.id.playBackfast).performClick();
        // One press of the fast button is expected to give a speed of exactly 2.
        assertEquals(2f, window.getPlaySpeed(0), 0f);
        playback().getView().findViewById(R.id.playback_menucamera).performClick();
        // Only .jpg files directly under snapshot are counted, and this test writes none itself,
        // so the single file is the snapshot.
        File[] shots = new File(SDCardUtil.getSDCardPath() + "/snapshot")
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, shots.length);

        // drag the time bar half its width to the left: later, into the gap before the second
        // record, whose start the seek takes
        long t = SystemClock.uptimeMillis();
        // The drag runs at mid-height from three quarters of the width to a quarter (0.75 / 3 =
        // 0.25), half the width to the left, with the three events 10 ms apart.
        float y = bar.getHeight() / 2f;
        float x = bar.getWidth() * 0.75f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x / 3, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x / 3, y, 0));
        // The settle gives the seek time to finish before the current time is read.
        host.settle(1000, 5000);
        assertEquals("2026-12-01 12:15", time(window.getCurTime(0)));
    }

    @Test
    public void aDayWithoutRecordsShowsTheNoRecordMessage() throws Exception {
        // Day 3 has no record, so window 0's toolbar shows the no-record message instead of a
        // channel name.
        search(3, 7, 13, 1);

        assertEquals("No recordings found.", window().getPageHandle().getToolbarText(0));
    }

    @Test
    public void twoChannelsAreSearchedInTurnAndPlayInTwoWindows() throws Exception {
        // Naming two channels gives the device two rows in the list, which search(…, 2) ticks.
        ChannelManager.instance().updateChannelNames(device.getId(),
                new String[]{"Channel 01", "Channel 02"});
        search(1, 7, 13, 2);

        // the stand-in's second channel has one main-stream record, 09:00-10:00
        PlayWindow window = window();
        assertTrue(window.isStreamPlayed(0));
        assertTrue(window.isStreamPlayed(1));
        assertEquals("Stand-in-Channel 02", window.getPageHandle().getToolbarText(1));
        // Window 1 plays the second channel's record, so its current time starts where that record
        // starts.
        assertEquals("2026-12-01 09:00", time(window.getCurTime(1)));
    }

    @Test
    public void anEmptyWindowsOpenButtonOpensOneChannelsRecords() throws Exception {
        // No search has run, so window 0 is empty. Each visible text view in its cell that reads
        // uc_open is clicked.
        ViewGroup cell = ((CellWindow) window().getWindow(0)).getCellPlayWin();
        for (int i = 0; i < cell.getChildCount(); i++) {
            View child = cell.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof TextView && main
                    .getString(R.string.uc_open).equals(((TextView) child).getText().toString())) {
                child.performClick();
            }
        }
        Activity list = host.settle(200, 5000);
        // The open button leads to DeviceListActivity, not the search list. Rows 2 and 3 unfold
        // the device and pick its first channel, and the same date picker follows.
        assertSame(DeviceListActivity.class, list.getClass());
        ListView tree = (ListView) list.findViewById(R.id.list_tree);
        tree.performItemClick(null, 2, 0);
        tree.performItemClick(null, 3, 0);
        pickDay(1, 7, 13);

        assertTrue(window().isStreamPlayed(0));
        assertEquals("2026-12-01 08:00", time(window().getCurTime(0)));
    }
}
