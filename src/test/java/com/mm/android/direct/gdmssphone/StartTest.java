/*
 * Drives the app's start through AppHost the way a user would: launch, let the splash run out
 * through settle, then check which activity is on top. State passes between steps and launches
 * through shared preferences. In start_guide, isFirstIn decides whether the guide shows; in
 * dss_password, password and isOpen decide whether DialogActivity asks first. The menu test walks
 * the main screen's expandable list and matches each child row, in list order, to the fragment
 * that appears in main_content_fragment.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.emap.EMapGridtFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.guide.GuideActivity;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.more.MoreFragment;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushDeviceMessageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The start as a user meets it: launcher, splash, guide, password prompt, main screen, menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Every launch and every preference write in these tests goes through this application, so
     * preferences written before a launch are in place when the app starts.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Past the splash's two seconds, which a thread of its own waits out. */
    private static final long SPLASH_MILLIS = 3000;

    /** FirebaseApp keeps its apps in a static map, and each test's MyApplication names DEFAULT. */
    @Before
    @After
    public void forgetFirebaseApps() {
        // Runs both before and after each test, so a failing test cannot leave a DEFAULT app
        // behind for the next launch to collide with.
        FirebaseApp.clearInstancesForTest();
    }

    private static void guideSeen() {
        // commit writes synchronously, so the flag is stored before the following AppHost.launch.
        app().getSharedPreferences("start_guide", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstIn", false).commit();
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreenAndALaterStartGoesStraightThere()
            throws Exception {
        // No start_guide entry exists yet, so the first launch is expected to reach the guide once
        // the splash time has passed.
        AppHost host = AppHost.launch();
        assertSame(GuideActivity.class, host.settle(SPLASH_MILLIS, 10000).getClass());

        // Skipping the guide must also store isFirstIn as false; the assertion reads it with true
        // as the default, so a missing entry fails.
        host.top().findViewById(R.id.guide_skip).performClick();
        assertSame(CCTVMainActivity.class, host.settle(500, 10000).getClass());
        assertFalse(app().getSharedPreferences("start_guide", Context.MODE_PRIVATE)
                .getBoolean("isFirstIn", true));

        // A second launch in the same test sees the flag just stored and is expected to skip the
        // guide.
        AppHost later = AppHost.launch();
        assertSame(CCTVMainActivity.class, later.settle(SPLASH_MILLIS, 10000).getClass());
    }

    @Test
    public void withAPasswordSetAWrongOneIsRefusedAndTheRightOneLetsTheAppIn() throws Exception {
        guideSeen();
        // A stored password with isOpen 1 puts DialogActivity between the splash and the main
        // screen.
        app().getSharedPreferences("dss_password", 0).edit()
                .putString("password", "4321").putInt("isOpen", 1).commit();
        AppHost host = AppHost.launch();
        Activity dialog = host.settle(SPLASH_MILLIS, 10000);
        assertSame(DialogActivity.class, dialog.getClass());
        EditText password = (EditText) dialog.findViewById(R.id.enter_password_edit);

        password.setText("1234");
        dialog.findViewById(R.id.group_confirm).performClick();
        // A wrong entry keeps the same dialog instance on top and sets login_psw_error as the
        // field's error.
        assertSame(dialog, host.settle(500, 5000));
        assertEquals(app().getString(R.string.login_psw_error), String.valueOf(password.getError()));

        password.setText("4321");
        dialog.findViewById(R.id.group_confirm).performClick();
        assertSame(CCTVMainActivity.class, host.settle(500, 10000).getClass());
    }

    @Test
    public void eachFunctionOfTheMenuOpensItsScreen() throws Exception {
        guideSeen();
        // Playback opens only with room on the storage that the app writes to.
        ShadowStatFs.registerStats(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                100000, 100000, 100000);
        // Launched with the guide already seen, so settle is expected to return the main screen
        // itself, which is cast to FragmentActivity.
        AppHost host = AppHost.launch();
        FragmentActivity main = (FragmentActivity) host.settle(SPLASH_MILLIS, 10000);
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.mainmenu_leftmenu);
        Class<?>[] screens = { LivePreviewFragment.class, PlayBackTabFragment.class,
                DeviceManagerFragment.class, LocalFileFragment.class, FavoriteListFragment.class,
                PushDeviceMessageFragment.class, EMapGridtFragment.class, MoreFragment.class };
        int opened = 0;
        // Only child rows are functions, so group rows are skipped by their packed position type;
        // opened counts only child rows and so indexes screens in menu order.
        for (int position = 0; position < menu.getCount(); position++) {
            long packed = menu.getExpandableListPosition(position);
            if (ExpandableListView.getPackedPositionType(packed)
                    != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                continue;
            }
            // performItemClick needs the row's view, and getChildAt counts from the first visible
            // row, so the flat position is shifted by getFirstVisiblePosition.
            View item = menu.getChildAt(position - menu.getFirstVisiblePosition());
            menu.performItemClick(item, position, menu.getItemIdAtPosition(position));
            host.settle(200, 5000);
            Fragment content = main.getSupportFragmentManager()
                    .findFragmentById(R.id.main_content_fragment);
            assertSame(screens[opened], content.getClass());
            opened++;
        }
        // All eight screens must have been reached, and no row may have opened an activity over
        // the main screen.
        assertEquals(screens.length, opened);
        assertTrue(main == host.top());
    }
}
