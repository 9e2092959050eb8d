/*
 * Switches an alarm output on the way the alarm output screen does and reads it back. The test
 * class is itself the AlarmOutModule callback. Each callback stores the result and sets
 * StandInSetup's done flag, which mSetup.await() waits for, so every asynchronous call is followed
 * by await before its fields are read. A second case reads the same states through ConfigManager
 * with its own callback.
 */
package com.mm.buss.alarmout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.buss.commonconfig.ConfigManager;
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
    /**
     * A fresh StandInSetup for each case; tearDown closes it.
     */
    private StandInSetup mSetup;
    /**
     * The last result code a callback reported; 0 means success in every assertion here.
     */
    private int mResult;
    private ALARM_CONTROL[] mStates;

    @Before
    public void setUp() {
        mSetup = new StandInSetup();
        // AlarmOutModule is a singleton, so the callback is set again for every case.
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
        // Output 0 starts switched off.
        assertEquals(0, mStates[0].state);

        // The array the query handed back is changed in place and sent back whole, not just the
        // one entry.
        mStates[0].state = 1;
        AlarmOutModule.instance().ioControl(device, mStates);
        mSetup.await();
        assertEquals(0, mResult);

        AlarmOutModule.instance().queryStates(device);
        mSetup.await();
        assertEquals(1, mStates[0].state);
        // Output 1 is expected on as well in the read-back.
        assertEquals(1, mStates[1].state);

        // Switches output 0 back off; nothing is asserted about this last write.
        mStates[0].state = 0;
        AlarmOutModule.instance().ioControl(device, mStates);
        mSetup.await();
    }

    /** The common config query fills the alarm output states it is handed, as the task above does. */
    @Test
    public void commonConfigQueryFillsTheStates() {
        Device device = mSetup.addDevice();
        // Two zeroed entries, matching the count of 2 passed to the query.
        final ALARM_CONTROL[] states = { new ALARM_CONTROL(), new ALARM_CONTROL() };
        final Object[] back = new Object[1];
        ConfigManager.instance().setCallback(new ConfigManager.ConfigCallback() {
            public void onGetNewDevConfigResult(int error, int commond, Object outData) {}
            public void OnSetNewDevConfigResult(int error) {}
            public void OnQueryNewSystemInfoResult(int error, int commond, Object outData) {}
            public void OnQueryIOControlResult(int error, int commond, Object outData) {
                mResult = error;
                back[0] = outData;
                // Unlike onQueryStates, the results arrive through this anonymous callback, which
                // stores them itself.
                mSetup.done = true;
            }
        });
        ConfigManager.instance().queryIOControlStateAsync(device, 2, states);
        mSetup.await();
        assertEquals(0, mResult);
        // The query fills the array it was given and returns that same array, not a copy.
        assertSame(states, back[0]);
        assertEquals(1, states[1].index);
        assertEquals(1, states[1].state);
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
