package com.mm.android.direct.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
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

    /** FirebaseApp keeps its apps in a static map, and each test's MyApplication names DEFAULT. */
    @After
    public void logOut() {
        LoginModule.instance().logOutAll();
        FirebaseApp.clearInstancesForTest();
    }

    private static View popupView(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aDoorStationIsAddedPreviewedUnlockedAndItsCallAnsweredAndListed() throws Exception {
        mApp.getSharedPreferences("start_guide", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstIn", false).commit();
        AppHost host = AppHost.launch();
        host.settle(3000, 10000);
        // the door part, as MainActivity opens it (its door_module handler)
        MainActivity main = (MainActivity) MyApplication.getInstance().getMainActivity();
        View doorModule = new View(main);
        doorModule.setId(R.id.door_module);
        main.onClick(doorModule);
        DoorActivity door = (DoorActivity) host.settle(500, 5000);

        // the device list, its add bar, "IP/domain"
        door.findViewById(R.id.menu_devicelist).performClick();
        popupView(R.id.title).performClick();
        popupView(R.id.bar_IPdomain).performClick();
        Activity detail = host.settle(500, 5000);
        assertSame(DoorDeviceDetailActivity.class, detail.getClass());
        StandInDevice standIn = StandInDevice.instance();
        EditText name = detail.findViewById(R.id.device_edit_name);
        name.setText("");
        ((EditText) detail.findViewById(R.id.device_edit_address)).setText(standIn.address());
        ((EditText) detail.findViewById(R.id.device_edit_port)).setText(String.valueOf(standIn.port()));
        ((EditText) detail.findViewById(R.id.device_edit_password)).setText(standIn.deviceUser()[1]);
        detail.findViewById(R.id.title_right_image).performClick();
        assertEquals(mApp.getString(R.string.dev_msg_name_null), String.valueOf(name.getError()));
        assertEquals(0, DeviceManager.instance().getAllDevice(1).size());

        name.setText("Front door");
        detail.findViewById(R.id.title_right_image).performClick();
        assertSame(door, host.settle(1000, 10000));
        List<Device> doors = DeviceManager.instance().getAllDevice(1);
        assertEquals(1, doors.size());

        // the list again: the new station, tapped, plays
        ListView list = (ListView) popupView(R.id.device_listview);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        host.settle(500, 5000);
        DoorPreviewFragment preview = (DoorPreviewFragment) door.getSupportFragmentManager()
                .findFragmentById(R.id.content);
        assertEquals("Front door", ((TextView) door.findViewById(R.id.device_title)).getText());
        assertTrue(((PlayWindow) door.findViewById(R.id.playwindow)).isStreamPlayed(0));

        // unlock, confirmed
        int opened = standIn.doorOpenCount(0);
        door.findViewById(R.id.menu_unlock).performClick();
        confirm();
        host.settle(500, 5000);
        assertEquals(opened + 1, standIn.doorOpenCount(0));

        // a visitor rings; the device's push (to the id it was given when the station was added)
        standIn.ringDoor();
        Map<String, String> push = new HashMap<>();
        push.put("msg", "Front door::" + doors.get(0).getUid() + "::0::NoAnswerCall::2026-12-13 10:00:00::8001::5");
        assertTrue(FirebaseMessagingService.deliver(mApp, push));
        Activity call = host.settle(500, 5000);
        assertSame(DoorCallActivity.class, call.getClass());
        assertEquals("Front door", ((TextView) call.findViewById(R.id.device_name)).getText());

        // answered: the door's preview talks to the station; hung up with the talk button
        call.findViewById(R.id.answer).performClick();
        DoorActivity answered = (DoorActivity) host.settle(1000, 10000);
        preview = (DoorPreviewFragment) answered.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(preview.isTalking());
        answered.findViewById(R.id.menu_starttalk).performClick();
        host.settle(1000, 10000);
        assertTrue(!preview.isTalking());
        assertEquals(1, callState(standIn));

        // the messages page lists the call
        answered.findViewById(R.id.title_center).performClick();
        popupView(R.id.bar_msg).performClick();
        host.settle(500, 5000);
        ListView messages = answered.findViewById(R.id.list);
        assertEquals(1, messages.getCount());
        View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.device_name)).getText());
        assertEquals(mApp.getString(R.string.push_door_call), ((TextView) row.findViewById(R.id.event_type)).getText());
    }

    private static int callState(StandInDevice standIn) throws Exception {
        Field field = StandInDevice.class.getDeclaredField("callState");
        field.setAccessible(true);
        return field.getInt(standIn);
    }
}
