/*
 * Reads channel index 1's record plan through RecordPlanManager, changes one section, saves it
 * through RecordPlanModule, then reads it again to check it. The test class listens to both the
 * get and the set task; each callback stores its result, the get also its plan, then sets the
 * setup's done flag, and every request is followed by await. The plan that is edited and saved is
 * the same object the first get returned.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.buss.recordplan.SetRecordPlanTask;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A record plan section changed as the record plan screens do: read through RecordPlanManager (the
 * remote configuration list), saved through RecordPlanModule (the setting screen), read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordPlanManagerTest implements GetRecordPlanTask.OnGetRecordPlanResultListener, SetRecordPlanTask.OnSetRecordPlanResultListener {
    private StandInSetup mSetup;
    private int mResult;
    private CFG_RECORD_INFO mPlan;

    @Before
    public void setUp() {
        mSetup = new StandInSetup();
    }

    @After
    public void tearDown() {
        mSetup.close();
    }

    @Test
    public void wednesdaySectionReadsBack() {
        Device device = mSetup.addDevice();
        RecordPlanManager.instance().getRecordPlanConfig(device, 1, this);
        mSetup.await();
        assertEquals(0, mResult);

        // Motion (1) and alarm (2) recording from 20:00 on Wednesday, section 2.
        mPlan.stuTimeSection[3][1].dwRecordMask = 3;
        mPlan.stuTimeSection[3][1].nBeginHour = 20;
        RecordPlanModule.instance().setRecordPlanAsync(device, 1, mPlan, this);
        mSetup.await();
        assertEquals(0, mResult);

        // The second get replaces mPlan, so these checks read what the device returns rather than
        // the edited object.
        RecordPlanManager.instance().getRecordPlanConfig(device, 1, this);
        mSetup.await();
        assertEquals(3, mPlan.stuTimeSection[3][1].dwRecordMask);
        assertEquals(20, mPlan.stuTimeSection[3][1].nBeginHour);
    }

    @Override
    public void OnGetRecordPlanResult(int result, CFG_RECORD_INFO plan) {
        mResult = result;
        mPlan = plan;
        mSetup.done = true;
    }

    @Override
    public void OnSetRecordPlanResult(int result) {
        mResult = result;
        mSetup.done = true;
    }
}
