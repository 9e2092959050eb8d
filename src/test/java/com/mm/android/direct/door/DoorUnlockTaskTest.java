/*
 * Runs DoorUnlockTask against a door stored in the database with StandInDevice's address, port and
 * user, and checks the result handed to its callback. It also checks StandInDevice's
 * doorOpenCount(0). setUp clears OEMMoudle's demo devices and opens and initialises the phone
 * database before any device is added. tearDown logs everything out and closes the database. The
 * right password gives result 0 and one more opening, and a wrong one gives ERR_PASSWORD and none.
 */
package com.mm.android.direct.door;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.company.NetSDK.StandInDevice;
import com.mm.buss.login.LoginModule;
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

/**
 * The unlock of a door station stored at the stand-in device's address (stubs/), as
 * DoorPreviewFragment starts it: the stand-in counts the opening; a wrong password opens nothing.
 * (MyApplication does not compile yet: plain Application.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoorUnlockTaskTest {

    /**
     * A one-element array lets the anonymous callback write the result, and -1 shows that no
     * callback ran.
     */
    private final int[] mResult = {-1};

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the start hands the OEM demo devices over (UIUtility); none here
        OEMMoudle.instance().setDemoDevices(new java.util.ArrayList<com.mm.db.Device>());
        DBHelper.instance().init(app);
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(app, DBHelper.DB_TYPE.PHONE);
    }

    @After
    public void tearDown() {
        LoginModule.instance().logOutAll();
        DBHelper.instance().close();
    }

    private DoorDevice storedDoor(String password) {
        StandInDevice standIn = StandInDevice.instance();
        DoorDevice door = new DoorDevice();
        door.setType(1);
        door.setIp(standIn.address());
        door.setPort(String.valueOf(standIn.port()));
        door.setUserName(standIn.deviceUser()[0]);
        door.setPassWord(password);
        door.setDeviceName("Front door");
        door.setChannelCount(1);
        DeviceManager.instance().addDevice(door);
        // The new row's id comes from the devices sequence, and the device is read back so that
        // the task gets the stored copy.
        int id = DBHelper.instance().getSequence("devices");
        return (DoorDevice) DeviceManager.instance().getDeviceByID(id);
    }

    private int unlock(DoorDevice door) throws Exception {
        new DoorUnlockTask(door, new DoorUnlockTask.IUnlockTask() {
            @Override
            public void onUnlockResult(int result) {
                mResult[0] = result;
            }
        }).execute().get();
        // execute().get() waits only for the background work, and the callback runs on the main
        // looper, so the looper is idled before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return mResult[0];
    }

    @Test
    public void unlockOpensTheStandInDoor() throws Exception {
        StandInDevice standIn = StandInDevice.instance();
        int before = standIn.doorOpenCount(0);
        // deviceUser()[1] is the password that goes with the user name in deviceUser()[0].
        assertEquals(0, unlock(storedDoor(standIn.deviceUser()[1])));
        assertEquals(before + 1, standIn.doorOpenCount(0));
    }

    @Test
    public void wrongPasswordOpensNothingAndReportsTheLoginError() throws Exception {
        StandInDevice standIn = StandInDevice.instance();
        int before = standIn.doorOpenCount(0);
        assertEquals(StandInDevice.ERR_PASSWORD, unlock(storedDoor("wrong")));
        // The count is unchanged because the failed login stops the task before any unlock.
        assertEquals(before, standIn.doorOpenCount(0));
    }
}
