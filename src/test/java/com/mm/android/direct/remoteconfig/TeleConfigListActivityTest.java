package com.mm.android.direct.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.remoteconfig.encode.ChannelConfigActivity;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Remote configuration of the stand-in device as the device list opens it: the channel settings
 * entry opens the channel editor; channel 2's bit rate is changed and saved, and reopening the
 * editor reads it back from the device. Left out of the test compile (testExcludes in pom.xml)
 * until UIUtility (which needs CCTVMainActivity and MyApplication) and PushConfigActivity compile;
 * it passed with throwaway stand-ins for those three.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TeleConfigListActivityTest {
    private StandInSetup mSetup;

    @Before
    public void setUp() {
        mSetup = new StandInSetup();
    }

    @After
    public void tearDown() {
        // MyApplication registers the default FirebaseApp once per application
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        mSetup.close();
    }

    /** Runs the main looper on its clock too: the list ignores a tap within 500 ms of the last. */
    private void idle(int ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.yield();
        }
    }

    /** Taps "Encode", then "Channel settings", and starts the editor that the list asks for. */
    private ChannelConfigActivity openChannelEditor(TeleConfigListActivity list, boolean expand) {
        ListView rows = list.getListView();
        if (expand) {
            rows.performItemClick(null, 2, 2);
            idle(1000);
        }
        rows.performItemClick(null, 3, 3);
        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(list).getNextStartedActivity();
        }
        assertEquals(ChannelConfigActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChannelConfigActivity.class, next).setup().get();
    }

    /** Picks channel 2 as the channel chooser returns it. */
    private void chooseChannelTwo(ChannelConfigActivity editor) {
        editor.findViewById(R.id.channel_lable).performClick();
        Intent choose = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("channelNum", 1));
        idle(3000);
    }

    @Test
    public void channelTwoBitRateSavedAndReadBack() {
        Device device = mSetup.addDevice();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeleConfigListActivity.class);
        intent.putExtra("id", device.getId());
        ActivityController<TeleConfigListActivity> controller = Robolectric.buildActivity(TeleConfigListActivity.class, intent).setup();
        TeleConfigListActivity list = controller.get();
        idle(3000);
        ChannelConfigActivity editor = openChannelEditor(list, true);
        chooseChannelTwo(editor);
        EditText bitRate = (EditText) editor.findViewById(R.id.bitrate_text);
        int newRate = Integer.parseInt(bitRate.getText().toString()) == 1024 ? 2048 : 1024;
        bitRate.setText(String.valueOf(newRate));
        editor.findViewById(R.id.title_right_image).performClick();
        idle(3000);
        controller.pause();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.resume();

        idle(1000);
        ChannelConfigActivity reopened = openChannelEditor(list, false);
        chooseChannelTwo(reopened);
        assertEquals(String.valueOf(newRate), ((EditText) reopened.findViewById(R.id.bitrate_text)).getText().toString());
    }
}
