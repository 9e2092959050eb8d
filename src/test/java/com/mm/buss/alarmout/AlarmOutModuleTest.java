package com.mm.buss.alarmout;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An alarm output switched on as the alarm output screen does it (the states it holds, one of them
 * flipped, sent back whole), then read back from the stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmOutModuleTest implements AlarmOutModule.AlarmOutCallBack {
    private StandInSetup mSetup;
    private int mResult;
    /**
     * The states from the last query, sent back whole by ioControl.
     */
    private ALARM_CONTROL[] mStates;

    @Before
    public void setUp() {
        mSetup = new StandInSetup();
        AlarmOutModule.instance().setCallback(this);
    }

    @After
    public void tearDown() {
        mSetup.close();
    }

    @Test
    public void firstOutputSwitchedOnReadsBack() {
        Device device = mSetup.addDevice();
        AlarmOutModule.instance().queryStates(device);
        mSetup.await();
        assertEquals(0, mResult);
        // The first output starts off.
        assertEquals(0, mStates[0].state);

        mStates[0].state = 1;
        // Every state is sent, not only the flipped one.
        AlarmOutModule.instance().ioControl(device, mStates);
        mSetup.await();
        assertEquals(0, mResult);

        AlarmOutModule.instance().queryStates(device);
        mSetup.await();
        assertEquals(1, mStates[0].state);
        // After the write, both the first and the second output read on.
        assertEquals(1, mStates[1].state);

        // Switches the first output back off. The result is not checked.
        mStates[0].state = 0;
        AlarmOutModule.instance().ioControl(device, mStates);
        mSetup.await();
    }

    @Override
    public void onIOContril(int result, ALARM_CONTROL[] states) {
        mResult = result;
        mSetup.done = true;
    }

    @Override
    public void onQueryStates(int result, ALARM_CONTROL[] states) {
        mResult = result;
        mStates = states;
        mSetup.done = true;
    }
}
