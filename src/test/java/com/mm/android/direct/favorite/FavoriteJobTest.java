/*
 * Runs the favourites job through AppHost, from a launch into the main screen, with two named
 * channels on the device that StandInSetup adds. Lists are read through laidOut, which is called
 * again after each change because rows are only rebuilt during layout. name types into whichever
 * DialogActivity is on top and returns what is on top after settling: the dialog itself when the
 * name is refused, the screen below when it is accepted. mMain is kept to check that each step
 * ends back on the main screen.
 */
package com.mm.android.direct.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.AppHost;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The favourites job from the app's start: the menu opens the favourites, a group is made (an
 * empty name refused), gets two channels of the stand-in device through the channel tree, is
 * renamed, played in live preview and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobTest {
    private StandInSetup mSetup;
    private AppHost mHost;
    private FragmentActivity mMain;

    /**
     * Before and after each test, so static FirebaseApp instances do not carry over between tests.
     */
    @Before
    @After
    public void forgetFirebaseApps() {
        FirebaseApp.clearInstancesForTest();
    }

    @After
    public void close() {
        mSetup.close();
    }

    private static ListView laidOut(View root, int id) {
        ListView list = (ListView) root.findViewById(id);
        // A ListView creates row views only while laid out, so without this measure and layout
        // getChildAt would return null. Rows that do not fit in 1920 pixels are not children
        // either.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.device_item_desc)).getText().toString();
    }

    /** Types the name in the group-name dialog on top and confirms it. */
    private Activity name(String name) throws InterruptedException {
        Activity dialog = mHost.top();
        assertSame(DialogActivity.class, dialog.getClass());
        ((EditText) dialog.findViewById(R.id.groupname_edit)).setText(name);
        dialog.findViewById(R.id.group_confirm).performClick();
        return mHost.settle(500, 5000);
    }

    private void longClickFirstGroup(View favourites) {
        ListView groups = laidOut(favourites, R.id.fav_list);
        // Calls the long-click listener directly with row 0, position 0 and id 0, instead of
        // sending a touch sequence.
        groups.getOnItemLongClickListener().onItemLongClick(groups, groups.getChildAt(0), 0, 0);
    }

    @Test
    public void aGroupOfTwoChannelsIsMadeRenamedPlayedAndDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        mSetup = new StandInSetup();
        Device device = mSetup.addDevice();
        // Stores names for two of the device's channels before the launch.
        ChannelManager.instance().updateChannelNames(device.getId(), new String[] {"Channel 01", "Channel 02"});
        mHost = AppHost.launchToMain();
        mMain = (FragmentActivity) mHost.top();

        View favourites = mHost.openFunction(4).getView();
        favourites.findViewById(R.id.title_right_image).performClick();
        mHost.settle(200, 5000);
        // an empty name is refused on the dialog's field
        assertSame(mHost.top(), name("  "));
        assertEquals(app.getString(R.string.common_name_null),
                String.valueOf(((EditText) mHost.top().findViewById(R.id.groupname_edit)).getError()));
        assertSame(mMain, name("Hall"));
        ListView groups = laidOut(favourites, R.id.fav_list);
        assertEquals("Hall", text(groups, 0));

        // the group's screen, its add button, the channel tree: the device unfolded, two channels
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        mHost.settle(200, 5000).findViewById(R.id.title_right_image).performClick();
        Activity tree = mHost.settle(200, 5000);
        ListView list = laidOut(tree.getWindow().getDecorView(), R.id.fav_list);
        // Row 0 is tapped, then the arrows of rows 1 and 2. The list is laid out again before each
        // arrow, since each tap can change the rows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        for (int row = 1; row <= 2; row++) {
            laidOut(tree.getWindow().getDecorView(), R.id.fav_list).getChildAt(row)
                    .findViewById(R.id.device_arrow).performClick();
        }
        tree.findViewById(R.id.title_right_image).performClick();
        Activity channels = mHost.settle(200, 5000);
        // The screen that follows must list exactly two rows.
        assertEquals(2, laidOut(channels.getWindow().getDecorView(), R.id.fav_list).getChildCount());
        channels.findViewById(R.id.title_left_image).performClick();
        assertSame(mMain, mHost.settle(200, 5000));

        // long press: rename
        longClickFirstGroup(favourites);
        // The long press shows a popup window, and the application's shadow returns the latest
        // one. Its rename item opens the name dialog filled with the current name.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rename).performClick();
        mHost.settle(200, 5000);
        assertEquals("Hall", ((EditText) mHost.top().findViewById(R.id.groupname_edit)).getText().toString());
        assertSame(mMain, name("Lobby"));
        assertEquals("Lobby", text(laidOut(favourites, R.id.fav_list), 0));
        // After the rename the group still holds two channels, each belonging to the device.
        Group lobby = GroupManager.instance().getGroupByName("Lobby");
        assertEquals(2, lobby.getChannelIds().size());
        for (int id : lobby.getChannelIds()) {
            assertEquals(device.getId(), ChannelManager.instance().getChannelByID(id).getdId());
        }

        // live preview: its favourites button lists the group; a tap plays both channels
        View preview = mHost.openFunction(0).getView();
        preview.findViewById(R.id.home_favorite).performClick();
        ListView favList = laidOut(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), R.id.favorite_list);
        favList.getChildAt(1).performClick(); // after the list's empty header
        mHost.settle(500, 5000);
        PlayWindow window = (PlayWindow) preview.findViewById(R.id.playwindow);
        // Panes 0 and 1 must both be playing after the tap.
        assertTrue(window.isStreamPlayed(0));
        assertTrue(window.isStreamPlayed(1));

        // favourites again: long press, delete, confirm
        favourites = mHost.openFunction(4).getView();
        longClickFirstGroup(favourites);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.settle(200, 5000);
        // After a fresh layout there are no rows, and no group is left in GroupManager.
        assertEquals(0, laidOut(favourites, R.id.fav_list).getChildCount());
        assertTrue(GroupManager.instance().getAllGroups().isEmpty());
    }
}
