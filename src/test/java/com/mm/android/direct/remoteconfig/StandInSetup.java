package com.mm.android.direct.remoteconfig;

import static org.junit.Assert.assertTrue;

import com.company.NetSDK.StandInDevice;
import com.mm.buss.login.LoginModule;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * For the remote-configuration tests: the phone database, the stand-in device (stubs/) added by
 * address as the device edit screen stores it, and a wait for an asynchronous result.
 */
public class StandInSetup {
    /**
     * Set by a test's callback and cleared again by await, so each await waits for a new result.
     */
    public boolean done;

    public StandInSetup() {
        DBHelper.instance().init(RuntimeEnvironment.getApplication());
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(RuntimeEnvironment.getApplication(), DBHelper.DB_TYPE.PHONE);
    }

    public Device addDevice() {
        return addDevice(StandInDevice.instance().deviceUser()[1]);
    }

    /** The stand-in device with the given password (a wrong one makes its login fail). */
    public Device addDevice(String password) {
        StandInDevice standIn = StandInDevice.instance();
        Device device = new Device();
        device.setDeviceType(3);
        device.setIp(standIn.address());
        device.setPort(String.valueOf(standIn.port()));
        device.setUserName(standIn.deviceUser()[0]);
        device.setPassWord(password);
        device.setDeviceName("Stand-in");
        device.setChannelCount(1);
        DeviceManager.instance().addDevice(device);
        // The id is read from the "devices" sequence after the insert, and the channel row below
        // is keyed to it.
        device.setId(DBHelper.instance().getSequence("devices"));
        ChannelManager.instance().insertChannelsByDid(device.getId(), 1, "Channel");
        return device;
    }

    /** Runs the main looper until a result has set done. */
    public void await() {
        // Polls for up to 10 seconds, then the assert fails the test rather than hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!done && System.currentTimeMillis() < end) {
            // Results posted to the main looper only run when it is idled here.
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue("the result came", done);
        done = false;
    }

    public void close() {
        LoginModule.instance().logOutAll();
        DBHelper.instance().close();
    }
}
