/*
 * Checks that LoginModule.getLoginHandle can log in to a device that was stored by address, and
 * that it reports the outcome. A login that succeeds gives a nonzero handle and the device's
 * channel count. A login that fails gives a zero handle and the error code.
 */
package com.mm.buss.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.mm.Component.Login.LoginHandle;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Logging in to a device added by address, as BaseTask does, reaches the stand-in device of
 * stubs/ (127.0.0.1:37777, admin/admin123, four channels).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginModuleTest {

    @Before
    public void openDatabase() {
        // as MyApplication.onCreate opens it
        DBHelper.instance().init(RuntimeEnvironment.getApplication());
        DBHelper.instance().open();
        // This runs before each test, so the database is already open when addDevice stores its
        // device. This class never closes the database after a test.
        DBHelper.instance().initDataBase(RuntimeEnvironment.getApplication(), DBHelper.DB_TYPE.PHONE);
    }

    private Device addDevice(String password) {
        Device device = new Device();
        device.setDeviceType(3);
        device.setIp("127.0.0.1");
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassWord(password);
        device.setDeviceName("Stand-in");
        DeviceManager.instance().addDevice(device);
        java.util.List<Device> all = DeviceManager.instance().getAllDevice(0);
        return all.get(all.size() - 1);
    }

    @Test
    public void loginGivesTheDevicesChannelCount() {
        LoginHandle handle = LoginModule.instance().getLoginHandle(addDevice("admin123"));
        // A handle of 0 would mean the login failed, and 4 is the channel count the device reports
        // back.
        assertNotEquals(0, handle.handle);
        assertEquals(4, handle.channelNumber);
    }

    @Test
    public void wrongPasswordFailsWithThePasswordError() {
        LoginHandle handle = LoginModule.instance().getLoginHandle(addDevice("wrong"));
        // The zero handle alone marks the failure, and errorCode then carries the reason.
        assertEquals(0, handle.handle);
        // ErrorHelper shows this code as "wrong password"
        assertEquals(-2147483548, handle.errorCode);
    }
}
