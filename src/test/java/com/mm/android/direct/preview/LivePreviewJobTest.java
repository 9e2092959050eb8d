/*
 * Drives the live preview screen from the app's start under Robolectric, with a fresh StandInSetup
 * device whose two channels are renamed before launch. Each test picks channels through
 * DeviceListActivity and checks the PlayWindow's per-window state, toolbar titles, files under the
 * SD card path, toasts, dialogs and fields of StandInDevice read by reflection. The helpers share
 * mHost, mScreen and mWindow, which start sets up. click and clickRow settle the looper after each
 * action so the next lookup sees the new top activity. chosen must follow a confirmed choice,
 * because the list returns to the preview only after a worker thread has asked the device.
 */
package com.mm.android.direct.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.company.NetSDK.StandInDevice;
import com.google.firebase.FirebaseApp;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.AppHost;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/**
 * Live preview from the start: the sliding menu opens it, the device list chooses channels of the
 * stand-in device (stubs/), the player stand-in plays them; snapshot, recording, stream, PTZ, alarm
 * outputs and split go through the preview's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewJobTest {
    /**
     * Used only to resolve string resources into the texts the assertions expect.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Owns the device setup for one test and is closed in close, so each test starts from its own
     * device.
     */
    private StandInSetup mSetup;
    /**
     * Its id keys every ChannelManager lookup in clickChannel and name.
     */
    private Device mStandIn;
    private AppHost mHost;
    /**
     * Root view of the preview fragment; its Context is the activity that chosen waits to see on
     * top again.
     */
    private View mScreen;
    private PlayWindow mWindow;

    @Before
    public void start() throws Exception {
        // Cleared before launching so the app can set up Firebase again in the same process, since
        // a default FirebaseApp may exist only once.
        FirebaseApp.clearInstancesForTest();
        // Marks external storage mounted before launch, because the snapshot and recording checks
        // look for files under the SD card path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mSetup = new StandInSetup();
        mStandIn = mSetup.addDevice();
        // Known names let rows be matched as "Channel 01" and "Channel 02", and let name read them
        // back later.
        ChannelManager.instance().updateChannelNames(mStandIn.getId(),
                new String[] {"Channel 01", "Channel 02"});

        mHost = AppHost.launchToMain();
        FragmentActivity main = (FragmentActivity) mHost.top();
        LivePreviewFragment live = (LivePreviewFragment) mHost.openFunction(0); // Live preview
        mHost.settle(600, 10000);
        mScreen = live.getView();
        mWindow = (PlayWindow) mScreen.findViewById(R.id.playwindow);
        assertTrue((main.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0); // video keeps it on
    }

    @After
    public void close() {
        mSetup.close();
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Settles after the click so activities, dialogs and device calls posted by it have run before
     * the caller asserts.
     */
    private void click(View view) throws InterruptedException {
        view.performClick();
        mHost.settle(600, 10000);
    }

    /** Waits for the device list, whose worker thread asks the device first, to give its result. */
    private void chosen() throws InterruptedException {
        // Polls up to 100 times and stops as soon as the preview's activity is on top again; the
        // assertSame below turns a timeout into a failure.
        for (int i = 0; i < 100 && mHost.top() != mScreen.getContext(); i++) {
            mHost.settle(100, 1000);
        }
        assertSame(mScreen.getContext(), mHost.top());
    }

    /** Clicks the n-th row (from 0) of the device list that shows the text. */
    private void clickRow(String text, int n) throws Exception {
        // Each row is built fresh through the adapter rather than taken from laid-out children, so
        // rows outside any visible area count too.
        ListView list = (ListView) mHost.top().findViewById(R.id.list_tree);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.device_item_desc)).getText().toString())
                    && n-- == 0) {
                list.performItemClick(row, i, 0);
                mHost.settle(600, 10000);
                return;
            }
        }
        // Reached when fewer than n + 1 rows show the text.
        throw new AssertionError("no row " + text);
    }

    /** The row of the stand-in device's channel, by the name the database holds now. */
    private void clickChannel(int num) throws Exception {
        // Reads the name the database holds at call time, so it still matches after the device
        // list has replaced the names with the device's own.
        clickRow(ChannelManager.instance().getChannelByDIDAndNum(mStandIn.getId(), num).getName(), 0);
    }

    /** The window's title line, as the preview sets it. */
    private String text(int index) {
        // index is the window's position in the play window.
        return mWindow.getPageHandle().getToolbarText(index);
    }

    private String name(int num) {
        return "Stand-in-" + ChannelManager.instance().getChannelByDIDAndNum(mStandIn.getId(), num).getName();
    }

    /** The visible view showing the text, under the view. */
    private static View find(View view, String text) {
        // An invisible view hides its whole subtree, so a hidden button with the same text is
        // never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first in child order; the first match wins, and null means no visible view under
        // this one shows the text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void twoChosenChannelsPlaySnapRecordAndGoToSubStreamAndAFailedLoginShowsWhy()
            throws Exception {
        // A second device whose login fails, which gives window 2 its error title further down.
        mSetup.addDevice("wrong");
        // The title's right image opens the device list for a multi-channel choice.
        click(mScreen.findViewById(R.id.title_right_image));
        assertSame(DeviceListActivity.class, mHost.top().getClass());
        clickRow("Stand-in", 0);
        clickRow("Channel 01", 0);
        clickRow("Channel 02", 0);
        clickRow("Stand-in", 1);
        clickRow("Channel 01", 0); // the wrong device's; the first device folded again
        // Confirms the chosen channels and sends the list back to the preview.
        click(mHost.top().findViewById(R.id.start_parent));
        chosen();

        // the list took the channels' names from the device before it returned
        assertEquals(name(0), text(0));
        assertEquals(name(1), text(1));
        assertTrue(mWindow.isStreamPlayed(0));
        assertTrue(mWindow.isStreamPlayed(1));
        // The failed window's title joins the login error text to the channel name instead of
        // playing.
        assertEquals(mApp.getString(R.string.login_psw_error) + " - Stand-in-Channel 01", text(2));
        assertFalse(mWindow.isStreamPlayed(2));

        File snapshots = new File(SDCardUtil.getSDCardPath() + "/snapshot/");
        click(mScreen.findViewById(R.id.menu_capture));
        // Exactly one picture is expected, so the folder must hold no other .jpg files when this
        // test runs.
        assertEquals(1, snapshots.listFiles(f -> f.getName().endsWith(".jpg")).length);

        File videos = new File(snapshots, "video");
        click(mScreen.findViewById(R.id.menu_record));
        assertTrue(mWindow.isRecording(0));
        // Lets the recording run for a while before it is stopped, so a .dav file exists when the
        // folder is counted.
        mHost.settle(1200, 1200);
        click(mScreen.findViewById(R.id.menu_record));
        assertFalse(mWindow.isRecording(0));
        assertEquals(mApp.getString(R.string.pb_record_finish), ShadowToast.getTextOfLatestToast());
        assertEquals(1, videos.listFiles(f -> f.getName().endsWith(".dav")).length);

        click(mScreen.findViewById(R.id.menu_stream));
        click(mScreen.findViewById(R.id.stream_sd));
        assertEquals(3, ((DirectBaseCamera) mWindow.getCamera(0)).getStreamType());
        assertTrue(mWindow.isStreamPlayed(0));
        // The sub-stream badge in window 0 gains a background once the stream switch has taken
        // effect.
        assertTrue(find((View) mWindow.getWindow(0), "SD").getBackground() != null); // its badge
    }

    @Test
    public void aWindowsOpenButtonPlaysTheChosenChannelThereAndRefusesOneAlreadyOpen()
            throws Exception {
        // The open button inside an empty window is found by its label text.
        String open = mApp.getString(R.string.uc_open);
        click(find((View) mWindow.getWindow(0), open));
        clickRow("Stand-in", 0);
        clickChannel(0);
        chosen();
        assertEquals(name(0), text(0));

        // Window 1 is asked to open channel 0, which window 0 already plays.
        click(find((View) mWindow.getWindow(1), open));
        Activity list = mHost.top();
        clickRow("Stand-in", 0);
        clickChannel(0);
        // The refusal keeps the device list on top instead of returning to the preview.
        assertSame(list, mHost.top());
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.preview_chn_already_open),
                shadowOf(refused).getMessage().toString());
        // Dismissing the refusal leaves the list open, so another channel can still be chosen for
        // window 1.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clickChannel(1);
        chosen();
        assertEquals(name(0), text(0));
        assertEquals(name(1), text(1));
    }

    @Test
    public void switchingTheStreamWhileRecordingAsksAndStopsTheRecordingFirst() throws Exception {
        click(mScreen.findViewById(R.id.title_right_image));
        clickRow("Stand-in", 0);
        clickChannel(0);
        click(mHost.top().findViewById(R.id.start_parent));
        chosen();
        click(mScreen.findViewById(R.id.menu_record));
        assertTrue(mWindow.isRecording(0));

        click(mScreen.findViewById(R.id.menu_stream));
        click(mScreen.findViewById(R.id.stream_sd));
        // Switching the stream while recording first asks; the recording keeps running until the
        // answer is positive.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.preview_recoding), shadowOf(ask).getMessage().toString());
        assertTrue(mWindow.isRecording(0));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.settle(600, 10000);
        assertFalse(mWindow.isRecording(0));
        assertEquals(3, ((DirectBaseCamera) mWindow.getCamera(0)).getStreamType());
    }

    @Test
    public void aLongPressOnTalkChoosesTheDeviceAndTalkStarts() throws Exception {
        // Granted up front, as talk records from the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mScreen.findViewById(R.id.menu_talk).performLongClick();
        mHost.settle(600, 10000);
        ListView devices = (ListView) mHost.top().findViewById(R.id.device_listview);
        // Without measure and layout the ListView has no child views, and getChildAt would return
        // null.
        devices.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        devices.layout(0, 0, 480, 1600);
        devices.performItemClick(devices.getChildAt(1), 1, 1); // under the pull-to-refresh header
        mHost.settle(1000, 10000);
        assertSame(mScreen.getContext(), mHost.top());
        // The selected talk button shows that talk has started on the chosen device.
        assertTrue(mScreen.findViewById(R.id.menu_hor_talk).isSelected());
    }

    @Test
    public void ptzZoomAndAnAlarmOutputReachTheDeviceAndOneWindowSplitTurnsToTheNextChannel()
            throws Exception {
        click(mScreen.findViewById(R.id.title_right_image));
        clickRow("Stand-in", 0);
        clickChannel(0);
        clickChannel(1);
        click(mHost.top().findViewById(R.id.start_parent));
        chosen();
        StandInDevice device = StandInDevice.instance();
        // Live map of the device's current PTZ commands keyed by channel, so later reads see
        // commands given and stopped.
        Map<Integer, String> ptz = ReflectionHelpers.getField(device, "ptzCommands");

        click(mScreen.findViewById(R.id.menu_cloud));
        View zoomIn = mScreen.findViewById(R.id.zoom_add);
        long now = SystemClock.uptimeMillis();
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("4:0:5", ptz.get(0)); // zoom in, step 5, while held
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(ptz.containsKey(0)); // stopped on release
        click(mScreen.findViewById(R.id.menu_cloud));

        // The device's own array, not a copy, so a read after the click sees the switched output.
        boolean[] states = ReflectionHelpers.getField(ReflectionHelpers.getField(device, "data"),
                "alarmOutputs");
        boolean was = states[0]; // the tests of a process share the device
        click(mScreen.findViewById(R.id.menu_alarm));
        PopupWindow outputs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first child of the popup's alarm layout stands for output 1.
        click(((ViewGroup) outputs.getContentView().findViewById(R.id.alarm_layout)).getChildAt(0));
        assertEquals(!was, states[0]); // output 1 switched
        // Dismissed so the popup does not stay over the play window for the swipe below.
        outputs.dismiss();

        // One-window split, where a horizontal swipe turns the page to the next window.
        click(mScreen.findViewById(R.id.home_one_windows));
        mHost.settle(1000, 1000); // a swipe within half a second of the last counts as a repeat
        now = SystemClock.uptimeMillis();
        // x runs 300, 210, 120, 30 at 20 ms steps: a 270-pixel leftward swipe made of one DOWN,
        // two MOVE and one UP event.
        for (int i = 0; i < 4; i++) {
            mWindow.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20,
                    i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP
                            : MotionEvent.ACTION_MOVE, 300 - i * 90, 100, 0));
        }
        mHost.settle(600, 10000);
        // The swipe moves the split to page 1, selects window 1 and plays its channel there.
        assertEquals(1, mWindow.getCurrentPage());
        assertEquals(1, mWindow.getSelectedWindowIndex());
        assertTrue(mWindow.isStreamPlayed(1));
    }
}
