package com.mm.android.direct.playbackimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.AppHost;
import com.mm.android.direct.push.PushEventsTabActivity;
import com.mm.android.direct.remoteconfig.StandInSetup;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Playback pictures as a push message's photo tab opens them: the stand-in device's pictures
 * around the alarm time are searched and downloaded, and shown under the channel's name.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPictureTest {
    private StandInSetup setup;
    private AppHost host;

    @After
    public void stop() {
        setup.close();
        FirebaseApp.clearInstancesForTest();
    }

    /** The app started, then a picture push for the stand-in's first channel at this time. */
    private FragmentActivity openPush(String alarmTime) throws Exception {
        // Firebase instances outlive a test in one JVM. Clearing them lets the app's start
        // initialise Firebase again.
        FirebaseApp.clearInstancesForTest();
        Context app = RuntimeEnvironment.getApplication();
        // Free space for the downloads folder, so free-space checks pass.
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                100000, 100000, 100000);
        setup = new StandInSetup();
        Device device = setup.addDevice();
        host = AppHost.launchToMain();
        Activity main = host.top();

        // as PushMessageActivity hands a picture push on
        Intent push = new Intent(main, PushEventsTabActivity.class);
        // Fields joined by "::": name, device id, channel 0, event type and alarm time.
        push.putExtra("msg", "Stand-in::" + device.getId() + "::0::Alarm::" + alarmTime);
        // 1 marks a picture push, which opens on the photo tab.
        push.putExtra("pushType", 1);
        main.startActivity(push);
        FragmentActivity tabs = (FragmentActivity) host.settle(200, 5000);
        assertSame(PushEventsTabActivity.class, tabs.getClass());
        assertSame(PlaybackPictureFragment.class, tabs.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content).getClass());
        return tabs;
    }

    @Test
    public void thePicturesAroundTheAlarmAreDownloadedAndShown() throws Exception {
        // the stand-in's 08:05:00 and 08:05:30 pictures lie within 30 seconds of the alarm
        FragmentActivity tabs = openPush("2026-12-01 08:05:15");

        // the fragment's folder, fixed when the class was loaded (by this JVM's first test)
        Field folder = PlaybackPictureFragment.class.getDeclaredField("TEMP_PATH");
        folder.setAccessible(true);
        File picture = new File(folder.get(null) + "20261201080500.jpg");
        // Polls up to 100 rounds for the download before the assertion fails.
        for (int i = 0; i < 100 && !picture.isFile(); i++) {
            host.settle(100, 100);
        }
        assertTrue(picture.isFile());
        // Gives the picture and the channel name time to be shown.
        host.settle(1500, 5000);
        assertEquals("Stand-in-Channel 01",
                ((TextView) tabs.findViewById(R.id.smartpic_text)).getText().toString());
        // a downloaded picture is shown on the picture background
        ImageView shown = (ImageView) tabs.findViewById(R.id.source);
        // Only a shown picture sets this background colour. The next test waits on the same sign.
        assertEquals(tabs.getResources().getColor(R.color.playback_pic_video_bg_color),
                ((ColorDrawable) shown.getBackground()).getColor());
    }

    @Test
    public void theSnapshotSavesThePictureThatIsShown() throws Exception {
        // the 08:05:00 and 08:05:30 pictures, shown a second apart
        FragmentActivity tabs = openPush("2026-12-01 08:05:15");
        ImageView shown = (ImageView) tabs.findViewById(R.id.source);
        int pictureBg = tabs.getResources().getColor(R.color.playback_pic_video_bg_color);
        // Up to 500 short rounds until the first picture is shown.
        for (int i = 0; i < 500 && !(shown.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) shown.getBackground()).getColor() == pictureBg); i++) {
            host.settle(20, 20);
        }
        // Pausing keeps the second picture, due a second later, from replacing the first before
        // the capture.
        tabs.findViewById(R.id.playBackPlay).performClick();   // pause on the first picture
        tabs.findViewById(R.id.menucapture).performClick();

        // The snapshot keeps the picture's time as its file name.
        assertTrue(new File(SDCardUtil.getSDCardPath() + "/snapshot/20261201080500.jpg").isFile());
        host.settle(100, 100);
        // Lets any toast appear, then makes sure the capture did not report failure.
        assertNotEquals("Snapshot failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlarmWithoutPicturesSaysSo() throws Exception {
        // 10:00:00 has no picture within 30 seconds.
        openPush("2026-12-01 10:00:00");
        host.settle(1000, 5000);

        assertEquals("No recordings found.", ShadowToast.getTextOfLatestToast());
    }
}
