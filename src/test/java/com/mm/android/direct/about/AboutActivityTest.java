/*
 * Tests the About screen's version check by reading the toast it answers with. checkVersion builds
 * the screen, checks the version label, taps the check, and polls the latest toast until it
 * differs from the one shown at the tap. One case provides no update file and expects a failed
 * check. The other writes gDMSSPackage.xml into the snapshot folder of mounted external storage
 * and expects the "latest version" answer.
 */
package com.mm.android.direct.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.utility.SDCardUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/**
 * About: the version check asks the update file (the local copy in the app's folder first, else
 * the update host over HTTP) and answers with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Before
    @After
    public void forgetFirebaseApps() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Taps the version check and waits for GetVersionInfoTask's answer on the main looper. */
    private static String checkVersion() throws InterruptedException {
        // The label must read 3.3.4, which is the version the update file in the second case lists
        // for Phone.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version: 3.3.4", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.checkversion).performClick();
        // Remembers the toast shown at the moment of the tap, so that only a different, later
        // toast counts as the answer.
        String checking = ShadowToast.getTextOfLatestToast();
        // Up to 300 rounds of 100 ms, about 30 seconds, idling the main looper each round so the
        // answer can be posted; null if no new toast appears.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = ShadowToast.getTextOfLatestToast();
            if (text != null && !text.equals(checking)) {
                return text;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void noAnswerFromTheUpdateHostIsAFailedCheck() throws Exception {
        assertEquals("The version check failed.", checkVersion());
    }

    @Test
    public void theUpdateFilesPackageOfThisVersionIsNotNewer() throws Exception {
        // SDCardUtil's path only leads to usable storage once the state is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(SDCardUtil.getSDCardPath(), "snapshot");
        dir.mkdirs();
        FileWriter writer = new FileWriter(new File(dir, "gDMSSPackage.xml"));
        // The Pad entry lists a higher version, 9.0.0, and the Phone entry the same 3.3.4 as the
        // label. The case still expects "latest version".
        writer.write("<Applications><Application name=\"app\">"
                + "<System os=\"Android\" hardware=\"Pad\"/><Version cur_ver=\"9.0.0\" interal_ver=\"900\"/>"
                + "<Package type=\"VerLite\" url=\"market://details?id=app\"/></Application>"
                + "<Application name=\"app\">"
                + "<System os=\"Android\" hardware=\"Phone\"/><Version cur_ver=\"3.3.4\" interal_ver=\"103\"/>"
                + "<Package type=\"VerPlus\" url=\"market://details?id=plus\"/>"
                + "<Package type=\"VerLite\" url=\"market://details?id=app\"><Market name=\"com.android.vending\"/></Package>"
                + "</Application></Applications>");
        writer.close();
        assertEquals("You have the latest version.", checkVersion());
    }
}
