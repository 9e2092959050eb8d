/*
 * Checks DoorMessageManager against messages written straight into the door_pushMessages
 * preferences. Each message is a ::-separated string stored under its numeric key, and the "first"
 * and "last" entries bound the keys. setUp stores one door device, then three messages: two for
 * that device and one for device id 99, which does not exist. The tests read the list, mark one
 * message read, delete by device id and clear everything, checking order, parsed fields and the
 * kept last key.
 */
package com.mm.android.direct.door.eventmassage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.mm.buss.oem.OEMMoudle;
import com.mm.db.DBHelper;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The door messages as DoorDataCenter stores them ("door_pushMessages", "::"-separated) and
 * DoorMessageFragment lists them: newest key first, with the door station's name; read, delete
 * by device and clear all. (MyApplication does not compile yet: plain Application.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoorMessageManagerTest {

    private Application mApp;
    private int mDoorId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // the start hands the OEM demo devices over (UIUtility); none here
        OEMMoudle.instance().setDemoDevices(new java.util.ArrayList<com.mm.db.Device>());
        DBHelper.instance().init(mApp);
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(mApp, DBHelper.DB_TYPE.PHONE);
        DoorDevice door = new DoorDevice();
        door.setType(1);
        door.setIp("127.0.0.1");
        door.setPort("37777");
        door.setDeviceName("Front door");
        DeviceManager.instance().addDevice(door);
        // The devices sequence gives the id of the door just added, which the messages below refer
        // to.
        mDoorId = DBHelper.instance().getSequence("devices");
        SharedPreferences.Editor editor = mApp.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE).edit();
        editor.putString("first", "3").putString("last", "10");
        // The third field is read back as the event type, the fourth as the device id and the
        // fifth as the call id; a final 0 comes back as unread.
        editor.putString("3", "3::ring::call::" + mDoorId + "::c3::t::2026-12-13 10:00:00::0");
        editor.putString("10", "10::alarm::VideoMotion::" + mDoorId + "::c10::t::2026-12-13 12:00:00::1");
        // Device id 99 matches no stored device, and key 7 lies between first and last.
        editor.putString("7", "7::ring::call::99::c7::t::2026-12-13 11:00:00::0");
        editor.commit();
    }

    @After
    public void tearDown() {
        DBHelper.instance().close();
    }

    @Test
    public void messagesListNewestFirstWithTheDoorName() {
        // Keys come back in descending numeric order: 10, 7, 3.
        List<DoorMessageBean> list = DoorMessageManager.instance().getMassages(mApp);
        assertEquals(3, list.size());
        assertEquals("10", list.get(0).mMessageKey);
        assertEquals("7", list.get(1).mMessageKey);
        assertEquals("3", list.get(2).mMessageKey);
        // The name is looked up from the device id, so message 3 gets the stored door's name.
        assertEquals("Front door", list.get(2).mDeviceName);
        assertEquals("call", list.get(2).mEventType);
        assertEquals("c3", list.get(2).mCallID);
        assertFalse(list.get(2).mIsRead);
        // a message of a device that is gone keeps an empty name
        assertEquals("", list.get(1).mDeviceName);
    }

    @Test
    public void readDeleteByDeviceAndClear() {
        DoorMessageManager manager = DoorMessageManager.instance();
        manager.readMessageByKey(mApp, "3");
        // Deleting by id 99 removes only message 7, which leaves 10 and then 3.
        manager.deleteMsgsByDeviceId(mApp, 99);
        List<DoorMessageBean> list = manager.getMassages(mApp);
        assertEquals(2, list.size());
        assertEquals("3", list.get(1).mMessageKey);
        assertTrue(list.get(1).mIsRead);

        // Clearing removes every message, but the last entry stays at 10.
        manager.clearAllMessage(mApp);
        assertTrue(manager.getMassages(mApp).isEmpty());
        SharedPreferences prefs = mApp.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
        assertEquals("10", prefs.getString("last", null));
    }
}
