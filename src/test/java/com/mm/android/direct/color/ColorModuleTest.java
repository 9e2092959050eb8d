/*
 * Exercises Color_module through a get, a set, a second get and a restoring set. After each
 * request it waits on the setup's await until one of the ColorModule callbacks sets done. The test
 * class is itself the callback, so mResult holds the error code of the most recently finished
 * request.
 */
package com.mm.android.direct.color;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.buss.color.ColorModule;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The live preview's colour control: the window's Color_module reads the channel's picture
 * colours, the brightness is raised as the preview's brightness button does it, sent, and read back
 * from the stand-in device by a fresh module.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorModuleTest implements ColorModule.ColorCallBack {
    private StandInSetup mSetup;
    /**
     * The assertions expect 0 here after each get and set.
     */
    private int mResult;

    @Before
    public void setUp() {
        mSetup = new StandInSetup();
        // Registered on the shared singleton, so the replies to this test's requests land on this
        // instance.
        ColorModule.instance().setCallback(this);
    }

    @After
    public void tearDown() {
        mSetup.close();
    }

    @Test
    public void brightnessRaisedReadsBack() {
        Device device = mSetup.addDevice();
        Color_module color = new Color_module();
        color.getColorConfig(device, 0);
        // Each request is followed by await, so the reads below see values only after the callback
        // has run.
        mSetup.await();
        assertEquals(0, mResult);
        int before = color.getVideoColor().nBrightness;

        color.getVideoColor().nBrightness = before + 10;
        color.setColorConfig();
        mSetup.await();
        assertEquals(0, mResult);

        // A new module reads the channel again, so the checked value comes from the device rather
        // than from the first module's copy.
        Color_module again = new Color_module();
        again.getColorConfig(device, 0);
        mSetup.await();
        assertEquals(before + 10, again.getVideoColor().nBrightness);

        // Puts the original brightness back; the result of this last set is not asserted.
        again.getVideoColor().nBrightness = before;
        again.setColorConfig();
        mSetup.await();
    }

    @Override
    public void onGetColorConfig(int error) {
        mResult = error;
        // mResult is stored before done is set, so await returns with the error code already in
        // place.
        mSetup.done = true;
    }

    @Override
    public void onSetColorConfig(int error) {
        mResult = error;
        mSetup.done = true;
    }
}
