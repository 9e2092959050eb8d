/*
 * Reads channel index 2's motion-detection config through MotionDetectManager, switches it on,
 * puts in a drawn area and a Monday section, saves it and reads it again. The test class listens
 * to both the get and the set task; each callback stores the result (a get also the config) and
 * sets the setup's done flag, and every request is followed by await. The config keeps its area
 * grid either in stuRegion[0].byRegion or in byRegion depending on abDetectRegion, so both the
 * edit and the checks pick the grid by the same test.
 */
package com.mm.android.direct.remoteconfig.motiondetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.motiondetect.SetMotionDetectTask;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Motion detection switched on with a drawn area and a weekday schedule, through the manager that
 * the motion-detection screen uses, saved to the stand-in device and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MotionDetectManagerTest implements GetMotionDetectTask.OnGetMotionDetectResultListener, SetMotionDetectTask.OnSetMotionDetectResultListener {
    private StandInSetup mSetup;
    private int mResult;
    private CFG_MOTION_INFO mInfo;

    @Before
    public void setUp() {
        mSetup = new StandInSetup();
    }

    @After
    public void tearDown() {
        mSetup.close();
    }

    @Test
    public void motionOnWithAreaAndMondayScheduleReadsBack() {
        Device device = mSetup.addDevice();
        // The config returned here becomes mInfo and is edited in place below, then saved as the
        // same object.
        MotionDetectManager.instance().getMotionDetectConfig(device, 2, this);
        mSetup.await();
        assertEquals(0, mResult);

        CFG_MOTION_INFO info = mInfo;
        MotionDetectManager.instance().setMotionDetectEnable(info, true);
        // The area screen hands back its 18x22 grid; cells beyond it are cleared.
        byte[][] area = new byte[18][22];
        area[3][4] = 1;
        area[17][21] = 1;
        (info.abDetectRegion ? info.stuRegion[0].byRegion : info.byRegion)[20][25] = 1;
        MotionDetectManager.instance().setRegion(info, area);
        // Day row 1 is Monday and section 0 its first slot; the array is the config's own, edited
        // and then passed back through setTimeSetion.
        CFG_TIME_SECTION[][] week = info.stuTimeSection;
        // Mask 1 from 8:00 to 18:00:00; the end minutes and seconds are zeroed so the section ends
        // exactly at 18:00 whatever the device held before.
        week[1][0].dwRecordMask = 1;
        week[1][0].nBeginHour = 8;
        week[1][0].nEndHour = 18;
        week[1][0].nEndMin = 0;
        week[1][0].nEndSec = 0;
        MotionDetectManager.instance().setTimeSetion(info, week);
        MotionDetectManager.instance().setMotionDetectConfig(device, 2, info, this);
        mSetup.await();
        assertEquals(0, mResult);

        MotionDetectManager.instance().getMotionDetectConfig(device, 2, this);
        mSetup.await();
        assertTrue(mInfo.bEnable);
        byte[][] grid = mInfo.abDetectRegion ? mInfo.stuRegion[0].byRegion : mInfo.byRegion;
        assertEquals(1, grid[3][4]);
        assertEquals(1, grid[17][21]);
        // Cell [20][25] lies outside the 18x22 area, so it reads back 0 even though it was 1
        // before saving.
        assertEquals(0, grid[20][25]);
        assertEquals(1, mInfo.stuTimeSection[1][0].dwRecordMask);
        assertEquals(8, mInfo.stuTimeSection[1][0].nBeginHour);
        assertEquals(18, mInfo.stuTimeSection[1][0].nEndHour);
    }

    @Override
    public void OnGetMotionDetectResult(int result, LoginHandle loginHandle, int alarmOutMask, CFG_MOTION_INFO motionDetect) {
        mResult = result;
        mInfo = motionDetect;
        mSetup.done = true;
    }

    @Override
    public void OnSetMotionDetectResult(int result) {
        mResult = result;
        mSetup.done = true;
    }
}
