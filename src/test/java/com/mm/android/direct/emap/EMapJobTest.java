/*
 * Drives the e-map screens under Robolectric in two ways. The first test runs the whole app
 * through AppHost, which starts each activity that another asks for and hands results back as
 * activities finish. The other two build EMapManagerActivity alone and answer each activity it
 * starts by hand with receiveResult. Each test assigns mSetup before anything else, because close
 * calls it after every test and also deletes the relative "sdcard" folder. Every test gives the
 * new map a picture through pickPicture first.
 */
package com.mm.android.direct.emap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.AppHost;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.Emap;
import com.mm.db.EmapManager;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The e-map job from the app's start: the e-map list from the menu, a map from a picture, a channel
 * of the stand-in device placed on it, saved under a name, reopened with the channel in place, its
 * video played.
 */
@RunWith(RobolectricTestRunner.class)
public class EMapJobTest {
    private StandInSetup mSetup;
    private AppHost mHost;

    /**
     * Runs both before and after each test. FirebaseApp keeps its instances in static state, which
     * outlives a test while the class stays loaded, so an app initialised in one test is not found
     * by the next.
     */
    @Before
    @After
    public void forgetFirebaseApps() {
        FirebaseApp.clearInstancesForTest();
    }

    @After
    public void close() {
        mSetup.close();
        // the code names its map files "sdcard/...", relative to the process's directory
        UIUtility.DeleteFolder("sdcard");
    }

    private static View view(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Sends one touch straight to the view's dispatchTouchEvent, with down time and event time
     * both now and no meta state. Its x and y are in the view's own coordinates, and the event
     * goes back to the pool after dispatch.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The marker's place on the screen. */
    private static int[] place(View marker) {
        // Reads x and y from AbsoluteLayout params, so the marker must be a child of an
        // AbsoluteLayout for this cast to hold.
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) marker.getLayoutParams();
        return new int[] {p.x, p.y};
    }

    /** The new map's screen asks for a picture; the chooser hands back a picture's address. */
    private static void pickPicture(Activity map) throws Exception {
        // Writes a 400 by 300 PNG into the activity's cache directory, so the file Uri handed back
        // points at a real, decodable picture.
        File picture = new File(map.getCacheDir(), "floor.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Advances the main looper 600 ms of its clock, so that a request posted with a delay up
        // to that long has been made before the next line reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShadowActivity.IntentForResult pick = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Answers that request as a successful pick whose data is the PNG's file Uri;
        // receiveResult matches it to the request code it was started with.
        shadowOf(map).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void aMapFromAPictureKeepsItsChannelInPlaceAndPlaysIt() throws Exception {
        // Marks external storage as mounted for the code under test; the test that saves nothing
        // leaves it unset.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mSetup = new StandInSetup();
        Device device = mSetup.addDevice();

        mHost = AppHost.launchToMain();
        FragmentActivity main = (FragmentActivity) mHost.top();
        Fragment emaps = mHost.openFunction(6); // E-map, after Alarm Push in the menu
        assertSame(EMapGridtFragment.class, emaps.getClass());
        View list = emaps.getView();
        // The list's right title button asks for the new-map screen; settle follows that start and
        // returns once nothing has moved for 100 ms.
        list.findViewById(R.id.title_right_image).performClick();
        Activity map = mHost.settle(100, 2000);
        assertSame(EMapManagerActivity.class, map.getClass());

        pickPicture(map);

        // add a marker: the device list binds it to the stand-in's channel
        view(map, R.id.emap_addBtn).performClick();
        ListView devices = (ListView) mHost.settle(200, 5000).findViewById(R.id.list_tree);
        assertSame(DeviceListActivity.class, mHost.top().getClass());
        devices.performItemClick(null, 2, 2); // under the favourites' and devices' titles
        devices.performItemClick(null, 3, 3);
        // Choosing finishes the device list, and AppHost hands its result back to the map, which
        // must then be on top again.
        assertSame(map, mHost.settle(500, 10000));

        // drag it a little, then save the map under a name
        ViewGroup layout = (ViewGroup) view(map, R.id.emap_layout);
        // Index 2: the second test shows the layout holding two children before a marker is added
        // and three after, so the new marker is the third.
        View marker = layout.getChildAt(2);
        int[] before = place(marker);
        // Down at (100,100), move to (130,120) and up there: a drag of 30 right and 20 down. The
        // asserts expect that shift in the marker's layout x and y, e.g. (40,50) becomes (70,70).
        touch(marker, MotionEvent.ACTION_DOWN, 100, 100);
        touch(marker, MotionEvent.ACTION_MOVE, 130, 120);
        touch(marker, MotionEvent.ACTION_UP, 130, 120);
        int[] placed = place(marker);
        assertEquals(before[0] + 30, placed[0]);
        assertEquals(before[1] + 20, placed[1]);
        // With a bound marker, the save button asks for a name in DialogActivity, not the
        // not-bound toast seen in the second test.
        view(map, R.id.title_right_image).performClick();
        Activity dialog = mHost.settle(200, 5000);
        assertSame(DialogActivity.class, dialog.getClass());
        ((EditText) dialog.findViewById(R.id.groupname_edit)).setText("Floor 1");
        dialog.findViewById(R.id.group_confirm).performClick();
        assertSame(map, mHost.settle(500, 5000));
        // Exactly one map is stored, under the typed name, with its picture saved as a file.
        List<Emap> saved = EmapManager.instance().getAllEmap();
        assertEquals(1, saved.size());
        assertEquals("Floor 1", saved.get(0).getEmapName());
        assertTrue(new File(saved.get(0).getEmapPath()).isFile());
        // The device's first channel. The map's description must begin with its id and a comma:
        // for id 7, "7,..." passes and "17,..." does not.
        int channel = ChannelManager.instance().getChannelsByDid(device.getId()).get(0).getId();
        assertTrue(saved.get(0).getEmapDesc().startsWith(channel + ","));

        // leave, and come back through the list
        view(map, R.id.title_left_image).performClick();
        assertSame(main, mHost.settle(500, 5000));
        // The grid is looked up in the list fragment's view kept from before, which now holds one
        // entry for the saved map.
        GridView grid = (GridView) list.findViewById(R.id.emap_grid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        map = mHost.settle(1000, 5000);
        assertSame(EMapManagerActivity.class, map.getClass());
        layout = (ViewGroup) view(map, R.id.emap_layout);
        // Three children again, as right after the marker was added, so the reloaded marker is
        // again at index 2.
        assertEquals(3, layout.getChildCount());
        marker = layout.getChildAt(2);
        int[] again = place(marker);
        // The reloaded place may differ from the dragged one by at most one pixel on each axis: an
        // x off by 1 passes, off by 2 fails.
        assertTrue(Math.abs(again[0] - placed[0]) <= 1 && Math.abs(again[1] - placed[1]) <= 1);

        // its video
        marker.performClick();
        Activity play = mHost.settle(500, 5000);
        assertSame(EMapRealPlayActivity.class, play.getClass());
        assertTrue(((PlayWindow) play.findViewById(R.id.playwindow)).isStreamPlayed(0));
    }

    /** A map without a bound marker is not saved; a marker whose device list closes unchosen goes. */
    @Test
    public void aMapIsSavedOnlyWithItsMarkersBound() throws Exception {
        mSetup = new StandInSetup();
        Intent add = new Intent(RuntimeEnvironment.getApplication(), EMapManagerActivity.class);
        // Built directly rather than through AppHost, with the extra "add" set to true. Nothing
        // answers the activities it asks for, so each stays recorded in its shadow for the test to
        // read and answer.
        Activity map = Robolectric.buildActivity(EMapManagerActivity.class, add.putExtra("add", true)).setup().get();
        pickPicture(map);
        String notBound = map.getString(R.string.emap_channel_notbind);

        view(map, R.id.title_right_image).performClick();
        // Idles the looper so the toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notBound, ShadowToast.getTextOfLatestToast());
        // Null: refusing the save started no activity, so no name dialog appeared.
        assertNull(shadowOf(map).getNextStartedActivityForResult());

        view(map, R.id.emap_addBtn).performClick();
        ViewGroup layout = (ViewGroup) view(map, R.id.emap_layout);
        // The marker is added at once, before any channel is chosen, taking the layout from two
        // children to three.
        assertEquals(3, layout.getChildCount());
        Intent list = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
        // Cancelled with no data, the unbound marker is removed again.
        shadowOf(map).receiveResult(list, Activity.RESULT_CANCELED, null);
        assertEquals(2, layout.getChildCount());
        // Clears the earlier toast, so the next assert reads a toast from the second save rather
        // than the first.
        ShadowToast.reset();
        view(map, R.id.title_right_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notBound, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(map).getNextStartedActivityForResult());
    }

    /** A name dialog from the title, closed while the map was not ready, does not keep the map from being saved. */
    @Test
    public void aMapIsSavedAfterItsTitleDialogWasClosedUnnamed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mSetup = new StandInSetup();
        Device device = mSetup.addDevice();
        int channel = ChannelManager.instance().getChannelsByDid(device.getId()).get(0).getId();
        Intent add = new Intent(RuntimeEnvironment.getApplication(), EMapManagerActivity.class);
        Activity map = Robolectric.buildActivity(EMapManagerActivity.class, add.putExtra("add", true)).setup().get();
        pickPicture(map);
        // The centre title also asks for a name; cancelling it leaves the map unnamed.
        view(map, R.id.title_center).performClick();
        Intent name = shadowOf(map).getNextStartedActivityForResult().intent;
        shadowOf(map).receiveResult(name, Activity.RESULT_CANCELED, null);

        view(map, R.id.emap_addBtn).performClick();
        Intent list = shadowOf(map).getNextStartedActivityForResult().intent;
        // Answers the device list with the channel's id under "channelId", binding the marker.
        shadowOf(map).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("channelId", channel));
        view(map, R.id.title_right_image).performClick();
        name = shadowOf(map).getNextStartedActivityForResult().intent;
        // The name comes back under "emapName", and EmapManager is read right after, with no
        // looper idle in between.
        shadowOf(map).receiveResult(name, Activity.RESULT_OK, new Intent().putExtra("emapName", "Floor 1"));
        List<Emap> saved = EmapManager.instance().getAllEmap();
        assertEquals(1, saved.size());
        assertEquals("Floor 1", saved.get(0).getEmapName());
    }
}
