/*
 * Runs QueryRecoedModule.queryRecord against StandInDevice and checks what reaches the callback:
 * the error code, the stream the files came from, and the file times. The test class is itself the
 * callback. onQueryRecord stores the result and sets done, and query waits in await, so each
 * assert reads a finished search. Every search falls within a single day on channel 0.
 */
package com.mm.buss.queryrecord;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.logic.utility.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The playback search as PlaybackManager runs it (QueryRecordFileTask), against the stand-in
 * device of stubs/: channel 0 has two main-stream record files on 2026-12-01 and one on the extra
 * stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QueryRecordTest implements QueryRecoedModule.QueryRecordCallback {
    private StandInSetup setup;
    private Device device;
    private Channel channel;
    private int code;
    /**
     * These hold the last callback's values. Each new query overwrites them.
     */
    private List<NET_RECORDFILE_INFO> files;
    private int stream;

    @Before
    public void setUp() {
        // MyApplication hands the config file's demo devices (none) to OEMMoudle at the start.
        OEMMoudle.instance().setDemoDevices(new ArrayList<Device>());
        setup = new StandInSetup();
        device = setup.addDevice();
        device.setPlaybackType(1);
        channel = ChannelManager.instance().getChannelByDIDAndNum(device.getId(), 0);
        // Registers this instance as the module's callback, so every search result arrives in
        // onQueryRecord.
        QueryRecoedModule.instance().setCallback(this);
    }

    @After
    public void tearDown() {
        setup.close();
    }

    @Override
    public void onQueryRecord(int errorCode, int winIndex, Device logicDevice, int channelNo,
                              List<NET_RECORDFILE_INFO> recordfiles, int streamType) {
        code = errorCode;
        files = recordfiles;
        stream = streamType;
        setup.done = true;
    }

    private void query(int fromHour, int fromMinute, int toHour, int toMinute) {
        // Uses window index 0, and both ends fall on the same day, from fromHour:fromMinute:00 to
        // toHour:toMinute:00.
        QueryRecoedModule.instance().queryRecord(0, device, channel,
                TimeUtils.toNetTime(2026, 12, 1, fromHour, fromMinute, 0),
                TimeUtils.toNetTime(2026, 12, 1, toHour, toMinute, 0));
        setup.await();
    }

    @Test
    public void aDayGivesTheTwoMainStreamFilesInOrderClippedToTheSearch() {
        query(0, 0, 23, 59);
        assertEquals(0, code);
        assertEquals(1, stream);
        assertEquals(2, files.size());
        assertEquals("2026-12-01 08:00:00", fmt(files.get(0).starttime));
        assertEquals("2026-12-01 12:20:00", fmt(files.get(1).endtime));

        // A search from 08:10 to 12:18 still finds both files. The first file now starts, and the
        // second now ends, at the search bounds rather than at 08:00 and 12:20.
        query(8, 10, 12, 18);
        assertEquals(2, files.size());
        assertEquals("2026-12-01 08:10:00", fmt(files.get(0).starttime));
        assertEquals("2026-12-01 12:18:00", fmt(files.get(1).endtime));
    }

    @Test
    public void noMainStreamFileFallsBackToTheExtraStreamAndNoneAtAllIsNoRecord() {
        // No main-stream file overlaps 20:00 to 21:00, so stream 2 answers with its single file.
        query(20, 0, 21, 0);
        assertEquals(0, code);
        assertEquals(2, stream);
        assertEquals(1, files.size());

        // Neither stream has anything between 01:00 and 05:00, so the callback gets this code
        // instead of an empty list.
        query(1, 0, 5, 0);
        assertEquals(-2147483624, code);
        assertEquals("No recordings found.", ErrorHelper.getError(code, RuntimeEnvironment.getApplication()));
    }

    /**
     * Zero-pads each part of the time. For example, hour 8 and minute 0 give 08:00:00.
     */
    private static String fmt(com.company.NetSDK.NET_TIME t) {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", t.dwYear, t.dwMonth, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
    }
}
