/*
 * Runs the door-station job through the whole app. AppHost.launchToMain starts the app, and
 * MainActivity's door_module click opens DoorActivity. From there, helpers add a station through
 * the device list's popup bar, deliver pushes through FirebaseMessagingService.deliver and answer
 * calls from DoorCallActivity. StandInDevice is one shared instance: it gives the station's
 * address, port and credentials, counts door openings, and is made to ring or hang up.
 * AppHost.settle lets the app come to rest and returns the activity on top, which each step
 * compares with the screen it expects.
 */
package com.mm.android.direct.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.NetSDK.StandInDevice;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.AppHost;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The door-station job from the app's start, with the stand-in device (stubs/): add a door station
 * at its address, preview it, unlock the door, take the visitor's call and see it in the messages.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorJobTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final StandInDevice mStandIn = StandInDevice.instance();
    /**
     * Set by openDoor, which must therefore run first in every test, since the other helpers use
     * it.
     */
    private AppHost mHost;

    /** FirebaseApp keeps its apps in a static map, and each test's MyApplication names DEFAULT. */
    @After
    public void logOut() {
        // Logs every device out so that the next test's logins start over.
        LoginModule.instance().logOutAll();
        FirebaseApp.clearInstancesForTest();
    }

    /** The start, then the door part as MainActivity opens it (its door_module handler). */
    private DoorActivity openDoor() throws Exception {
        mHost = AppHost.launchToMain();
        MainActivity main = (MainActivity) MyApplication.getInstance().getMainActivity();
        // A new View carrying the door_module id is passed to MainActivity.onClick in place of a
        // tap on the real button.
        View doorModule = new View(main);
        doorModule.setId(R.id.door_module);
        main.onClick(doorModule);
        // The cast fails unless DoorActivity is on top once the app settles.
        return (DoorActivity) mHost.settle(500, 5000);
    }

    /** The device list, its add bar, "IP/domain": the stand-in's address, saved. */
    private Activity addStation(DoorActivity door, String name, String password) throws Exception {
        // The device-list menu shows a popup; its title opens the add bar, whose IP/domain entry
        // opens DoorDeviceDetailActivity.
        door.findViewById(R.id.menu_devicelist).performClick();
        popupView(R.id.title).performClick();
        popupView(R.id.bar_IPdomain).performClick();
        Activity detail = mHost.settle(500, 5000);
        assertSame(DoorDeviceDetailActivity.class, detail.getClass());
        ((EditText) detail.findViewById(R.id.device_edit_name)).setText(name);
        ((EditText) detail.findViewById(R.id.device_edit_address)).setText(mStandIn.address());
        ((EditText) detail.findViewById(R.id.device_edit_port)).setText(String.valueOf(mStandIn.port()));
        ((EditText) detail.findViewById(R.id.device_edit_password)).setText(password);
        // Saving logs in to the station; the activity on top afterwards shows whether the detail
        // screen stayed open (refused) or gave way to the door screen.
        detail.findViewById(R.id.title_right_image).performClick();
        return mHost.settle(1000, 10000);
    }

    private static View popupView(int id) {
        // Reads from the latest popup and first asserts that it is still showing, so a dismissed
        // popup fails here instead of yielding a view that is no longer on screen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    /** A push of the station's event, as its push server hands it to the app's push service. */
    private void push(String uid, String event) {
        Map<String, String> data = new HashMap<>();
        // Seven ::-separated fields, of which only the uid and the event change between calls.
        data.put("msg", "Front door::" + uid + "::0::" + event + "::2026-12-13 10:00:00::8001::5");
        // deliver reports whether the push service took the data.
        assertTrue(FirebaseMessagingService.deliver(mApp, data));
    }

    /** The call screen that a call push brings, answered: the door screen it opens. */
    private DoorPreviewFragment answer(String uid) throws Exception {
        // A NoAnswerCall event brings up DoorCallActivity showing the name from the push.
        push(uid, "NoAnswerCall");
        Activity call = mHost.settle(500, 5000);
        assertSame(DoorCallActivity.class, call.getClass());
        assertEquals("Front door", ((TextView) call.findViewById(R.id.device_name)).getText());
        call.findViewById(R.id.answer).performClick();
        DoorActivity door = (DoorActivity) mHost.settle(1000, 10000);
        // After the answer, the preview fragment sits in the door screen's content container.
        return (DoorPreviewFragment) door.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private int callState() throws Exception {
        // callState is private in StandInDevice, so it is read by reflection; if the field is
        // renamed, this throws NoSuchFieldException.
        Field field = StandInDevice.class.getDeclaredField("callState");
        field.setAccessible(true);
        return field.getInt(mStandIn);
    }

    @Test
    public void aDoorStationIsAddedPreviewedUnlockedAndItsCallAnsweredAndListed() throws Exception {
        DoorActivity door = openDoor();
        // With an empty name the save is refused with the name error, and group 1, where the door
        // stations are counted, stays empty.
        Activity detail = addStation(door, "", mStandIn.deviceUser()[1]);
        EditText name = detail.findViewById(R.id.device_edit_name);
        assertEquals(mApp.getString(R.string.dev_msg_name_null), String.valueOf(name.getError()));
        assertEquals(0, DeviceManager.instance().getAllDevice(1).size());

        name.setText("Front door");
        detail.findViewById(R.id.title_right_image).performClick();
        // After a good save the door screen is back on top.
        assertSame(door, mHost.settle(1000, 10000));
        List<Device> doors = DeviceManager.instance().getAllDevice(1);
        assertEquals(1, doors.size());

        // the list again: the new station, tapped, plays
        ListView list = (ListView) popupView(R.id.device_listview);
        assertEquals(1, list.getCount());
        // An item click at position 0, with no row view, picks the new station to play.
        list.performItemClick(null, 0, 0);
        mHost.settle(500, 5000);
        assertEquals("Front door", ((TextView) door.findViewById(R.id.device_title)).getText());
        // Stream 0 of the play window plays once the station is picked.
        assertTrue(((PlayWindow) door.findViewById(R.id.playwindow)).isStreamPlayed(0));

        // unlock, confirmed
        int opened = mStandIn.doorOpenCount(0);
        door.findViewById(R.id.menu_unlock).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.settle(500, 5000);
        assertEquals(opened + 1, mStandIn.doorOpenCount(0));

        // a visitor rings; answered, the door screen talks to the station; hung up with the talk button
        mStandIn.ringDoor();
        DoorPreviewFragment preview = answer(doors.get(0).getUid());
        assertTrue(preview.isTalking());
        preview.getView().findViewById(R.id.menu_starttalk).performClick();
        mHost.settle(1000, 10000);
        assertFalse(preview.isTalking());
        // After the talk button hangs up, the station's call state reads 1.
        assertEquals(1, callState());

        // the messages page lists the call
        Activity answered = mHost.top();
        answered.findViewById(R.id.title_center).performClick();
        popupView(R.id.bar_msg).performClick();
        mHost.settle(500, 5000);
        ListView messages = answered.findViewById(R.id.list);
        assertEquals(1, messages.getCount());
        // The row is built straight from the adapter because this ListView is never laid out.
        View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.device_name)).getText());
        assertEquals(mApp.getString(R.string.push_door_call), ((TextView) row.findViewById(R.id.event_type)).getText());
    }

    @Test
    public void aStationWhoseLoginFailsIsNotKept() throws Exception {
        // With the wrong password the detail screen stays on top, nothing is stored, and the toast
        // shows ErrorHelper's text for ERR_PASSWORD.
        Activity detail = addStation(openDoor(), "Front door", "wrong");
        assertSame(DoorDeviceDetailActivity.class, detail.getClass());
        assertEquals(0, DeviceManager.instance().getAllDevice(1).size());
        assertEquals(ErrorHelper.getError(StandInDevice.ERR_PASSWORD, mApp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTalkFollowsTheStationsCallState() throws Exception {
        DoorActivity door = openDoor();
        addStation(door, "Front door", mStandIn.deviceUser()[1]);
        String uid = DeviceManager.instance().getAllDevice(1).get(0).getUid();

        // the visitor has left before the call is answered: no talk
        mStandIn.hangUpDoor();
        assertFalse(answer(uid).isTalking());

        // the visitor hangs up while they talk: the talk ends
        mStandIn.ringDoor();
        DoorPreviewFragment preview = answer(uid);
        assertTrue(preview.isTalking());
        // A hang-up during the talk ends it once the app settles.
        mStandIn.hangUpDoor();
        mHost.settle(1000, 10000);
        assertFalse(preview.isTalking());
    }

    @Test
    public void theOpenMessagesPageShowsTheStationsEventsAndNoneOfOtherDevices() throws Exception {
        DoorActivity door = openDoor();
        addStation(door, "Front door", mStandIn.deviceUser()[1]);
        String uid = DeviceManager.instance().getAllDevice(1).get(0).getUid();
        door.findViewById(R.id.title_center).performClick();
        popupView(R.id.bar_msg).performClick();
        mHost.settle(500, 5000);
        ListView messages = door.findViewById(R.id.list);
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

        // A push for a uid that belongs to no stored device is dropped: no call screen opens and
        // the list stays empty.
        push("unknown-uid", "NoAnswerCall");
        assertSame(door, mHost.settle(500, 5000));
        assertEquals(0, messages.getCount());

        push(uid, "VideoMotion");
        // A push from the stored station shows in the open list without another settle, and posts
        // one notification.
        assertEquals(1, messages.getCount());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
