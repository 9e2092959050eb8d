/*
 * Reads channel index 1's encode config, caps and channel names through EncodeManager, sets a new
 * main-stream bit rate and a new name, saves them, and reads them back after unInit. The test
 * class is the EncodeCallback: the EX get and set callbacks copy their results into fields and set
 * the setup's done flag, and every request is followed by await before those fields are read. The
 * EncodeManager singleton holds the config between getEncodeConfigEx and setEncodeConfigEX, so
 * updateBitRate has to come after a get. The last steps put the old bit rate and name back on the
 * device.
 */
package com.mm.android.direct.remoteconfig.encode;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Channel 2's bit rate and name changed on the stand-in device (stubs/) the way the remote
 * configuration list and the channel editor do it: the stream entry fetches names, encode config
 * and caps (getEncodeConfigEx), the editor changes the held config and saves it with the name
 * (setEncodeConfigEX); reopening reads both back from the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncodeManagerTest implements EncodeManager.EncodeCallback {
    private StandInSetup mSetup;
    private int mResult;
    private CFG_ENCODE_INFO mInfo;
    private EncodeCapabilities mCaps;
    private ArrayList<String> mNames;

    @Before
    public void setUp() {
        mSetup = new StandInSetup();
    }

    @After
    public void tearDown() {
        // The singleton outlives each test, so it is reset here along with the setup.
        EncodeManager.instance().unInit();
        mSetup.close();
    }

    /**
     * Registers this class as the callback, requests the channel's encode config and waits;
     * afterwards mInfo, mCaps and mNames hold that channel's values, and a non-zero result fails
     * the test.
     */
    private void open(Device device, int channel) {
        EncodeManager.instance().setCallback(this);
        EncodeManager.instance().getEncodeConfigEx(device, channel);
        mSetup.await();
        assertEquals(0, mResult);
    }

    @Test
    public void channelTwoBitRateAndNameReadBack() {
        Device device = mSetup.addDevice();

        open(device, 1);
        // Index 1 in the names list belongs to the channel opened above; it is kept so the name
        // can be restored at the end.
        String name = mNames.get(1);
        int oldBitRate = mInfo.stuMainStream[0].stuVideoFormat.nBitRate;
        int max = mCaps.mainFormat[0].BitRateMax;
        // Chooses a rate that differs from the current one: the caps' maximum, or half of it when
        // the rate is already at the maximum; with a maximum of 8192 that is 8192, or 4096 if the
        // current rate is 8192.
        int bitRate = mInfo.stuMainStream[0].stuVideoFormat.nBitRate == max ? max / 2 : max;
        // The change lands in the config EncodeManager holds, which getEncodeInfo then hands to
        // the save; the assertion after reopening reads it from stuMainStream.
        EncodeManager.instance().updateBitRate(true, bitRate);
        EncodeManager.instance().setEncodeConfigEX(device, 1, "Back yard", EncodeManager.instance().getEncodeInfo());
        mSetup.await();
        assertEquals(0, mResult);

        // Dropping the held config before reopening makes the assertions read what the device
        // returns rather than what was kept in memory.
        EncodeManager.instance().unInit();
        open(device, 1);
        assertEquals(bitRate, mInfo.stuMainStream[0].stuVideoFormat.nBitRate);
        assertEquals("Back yard", mNames.get(1));

        // Restores the earlier rate and name; the result is not checked because the read-back has
        // already passed.
        EncodeManager.instance().updateBitRate(true, oldBitRate);
        EncodeManager.instance().setEncodeConfigEX(device, 1, name, EncodeManager.instance().getEncodeInfo());
        mSetup.await();
    }

    /**
     * Left empty: the test only uses the EX get and set, whose callbacks record results.
     */
    @Override
    public void onSetEncodeConfig(int resultCode) {
    }

    @Override
    public void onSetEncodeConfigEX(int resultCode) {
        mResult = resultCode;
        mSetup.done = true;
    }

    @Override
    public void onGetEncodeConfig(int resultCode, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar) {
    }

    @Override
    public void onGetEncodeConfigEX(int resultCode, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar, ArrayList<String> names) {
        mResult = resultCode;
        mInfo = encodeInfo;
        mCaps = encodeCapabilities;
        mNames = names;
        mSetup.done = true;
    }
}
