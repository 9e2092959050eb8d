/*
 * Runs MotionDetectModule's asynchronous motion-detect read and write against StandInDevice, the
 * way a screen would. Each call's listener copies its result into the fields and sets
 * mStandIn.done, and mStandIn.await blocks until then, so every assert sees a finished call. The
 * first test turns enable on or off, steps the sense level, writes both, reads them back, and then
 * checks what the login stored for the device. The second test checks that a failed login's error
 * reaches the read listener unchanged.
 */
package com.mm.buss.motiondetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.StandInDevice;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.buss.login.LoginModule;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The motion-detect setting of a channel of the stand-in device (stubs/), read and written back
 * through the tasks that MotionDetectManager starts, as the motion-detect screen does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MotionDetectTaskTest {

    /**
     * These fields are written by the listeners on whatever thread they run on, and the test reads
     * them only after await returns.
     */
    private int mError;
    private CFG_MOTION_INFO mInfo;
    private StandInSetup mStandIn;

    @Before
    public void openDatabase() {
        // Each test gets a new StandInSetup, and logOut closes it again after the test.
        mStandIn = new StandInSetup();
    }

    @After
    public void logOut() {
        mStandIn.close();
    }

    /**
     * Starts the read and waits in await until the listener has set done. The listener's
     * loginHandle and alarmOutCount are not kept.
     */
    private void read(Device device, int channel) {
        MotionDetectModule.instance().getMotionDetectAsync(device, channel,
                new GetMotionDetectTask.OnGetMotionDetectResultListener() {
                    @Override
                    public void OnGetMotionDetectResult(int error, LoginHandle loginHandle, int alarmOutCount,
                            CFG_MOTION_INFO motionInfo) {
                        mError = error;
                        mInfo = motionInfo;
                        mStandIn.done = true;
                    }
                });
        mStandIn.await();
    }

    @Test
    public void changedSettingReadsBackFromTheDevice() {
        Device device = mStandIn.addDevice();
        read(device, 1);
        assertEquals(0, mError);
        CFG_MOTION_INFO info = mInfo;
        boolean enabled = info.bEnable;
        info.bEnable = !enabled;
        // Keeps the level from 1 to 6 and always changes it. For example, 3 % 6 + 1 gives 4, and 6
        // % 6 + 1 gives 1.
        info.nSenseLevel = info.nSenseLevel % 6 + 1;
        int level = info.nSenseLevel;

        // Writes the changed object back to channel 1, so the second read must see both the
        // inverted enable and the new level.
        MotionDetectModule.instance().setMotionDetectAsync(device, 1, info,
                new SetMotionDetectTask.OnSetMotionDetectResultListener() {
                    @Override
                    public void OnSetMotionDetectResult(int error) {
                        mError = error;
                        mStandIn.done = true;
                    }
                });
        mStandIn.await();
        assertEquals(0, mError);

        read(device, 1);
        assertEquals(0, mError);
        assertEquals(!enabled, mInfo.bEnable);
        assertEquals(level, mInfo.nSenseLevel);

        // The login on the way updated the stored device from what it found: its four channels.
        assertEquals(StandInDevice.instance().channelCount(), DeviceManager.instance().getDeviceByID(device.getId()).getChannelCount());
        assertEquals(Arrays.asList("Channel 01", "Channel 02", "Channel 03", "Channel 04"),
                ChannelManager.instance().getNormalChannelNamesByDid(device.getId()));
    }

    @Test
    public void failedLoginErrorIsWhatTheTaskReports() {
        Device device = mStandIn.addDevice("wrong");
        // Logs in directly first to learn the code a wrong password gives. The read task must then
        // report that same code through its listener.
        LoginHandle handle = LoginModule.instance().getLoginHandle(device);
        assertEquals(0, handle.handle);

        read(device, 0);
        assertNotEquals(0, mError);
        assertEquals(handle.errorCode, mError);
    }
}
