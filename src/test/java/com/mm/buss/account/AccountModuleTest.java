/*
 * Changes a device's password through AccountModule, first with a wrong and then with the right
 * old password, and checks the text ErrorHelper gives for the refusal. The test class is the
 * AccountCallBack, set once in setUp; onModifyPW stores the code and sets the setup's done flag,
 * and modify waits with await before returning it.
 */
package com.mm.buss.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.company.NetSDK.StandInDevice;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The device password change that the password screen starts: a wrong old password is refused by
 * the device with the error the screen shows, the right one changes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountModuleTest implements AccountModule.AccountCallBack {
    private StandInSetup mSetup;
    private int mResult;

    @Before
    public void setUp() {
        mSetup = new StandInSetup();
        AccountModule.instance().setCallback(this);
    }

    @After
    public void tearDown() {
        mSetup.close();
    }

    private int modify(Device device, String oldPassword, String newPassword) {
        AccountModule.instance().modifyPW(device, oldPassword, newPassword);
        mSetup.await();
        return mResult;
    }

    @Test
    public void wrongOldPasswordRefusedRightOneChanges() {
        Device device = mSetup.addDevice();
        // Index 1 of deviceUser() is the device's current password; it is used to change and then
        // restore it so the device ends as it began.
        String password = StandInDevice.instance().deviceUser()[1];
        int result = modify(device, "wrong", "changed1");
        assertEquals("Wrong password.", ErrorHelper.getError(result, RuntimeEnvironment.getApplication()));

        assertEquals(0, modify(device, password, "changed1"));
        // Sets the password back, which also shows the new one is accepted as the old one.
        assertEquals(0, modify(device, "changed1", password));
    }

    @Override
    public void onModifyPW(int errorCode) {
        mResult = errorCode;
        mSetup.done = true;
    }
}
