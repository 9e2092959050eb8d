/*
 * Drives the app's screens under Robolectric the way a user would: from the main screen, through
 * the device list's popup menu, into remote configuration, alarm outputs, or a refused login. Each
 * test changes settings on the StandInDevice instance, saves them, leaves, reopens the screen and
 * checks that the values read back match. Helpers tap or click a view, then wait through
 * AppHost.settle and return the activity in front, so assertSame on that result checks which
 * screen a step lands on. Switches are read before they are toggled and expected inverted
 * afterwards, so the tests hold whatever state the device starts in.
 */
package com.mm.android.direct.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.company.NetSDK.StandInDevice;
import com.google.firebase.FirebaseApp;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.AppHost;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DateSettingActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.WeekdayChooseActivity;
import com.mm.android.direct.remoteconfig.alarmmotion.AlarmMotionActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.remoteconfig.blinddetect.BlindDetectConfigActivity;
import com.mm.android.direct.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.remoteconfig.flashlight.FlashlightConfigActivity;
import com.mm.android.direct.remoteconfig.motiondetect.DetectAreaActivity;
import com.mm.android.direct.remoteconfig.motiondetect.MotionDetectConfigActivity;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanConfigActivity;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanSettingActivity;
import com.mm.android.direct.widget.motionareaview.MotionAreaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Remote configuration as a user reaches it: the app's start, Devices in the sliding menu, the
 * stand-in device's row, remote configuration; each setting changed, saved, and read back from the
 * device when its screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigJobTest {
    private StandInSetup mSetup;
    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        // Clears any FirebaseApp left by another test before StandInSetup opens the phone
        // database.
        FirebaseApp.clearInstancesForTest();
        mSetup = new StandInSetup();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
        mSetup.close();
    }

    private Activity settle() throws InterruptedException {
        // Every step waits here, so the activity returned is the one in front once the step has
        // been handled.
        return mHost.settle(600, 15000);
    }

    private Activity tap(ListView list, int position) throws InterruptedException {
        // No row view is passed, and the id equals the position.
        list.performItemClick(null, position, position);
        return settle();
    }

    private Activity click(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        return settle();
    }

    /** Adds the device, then the start, Devices in the sliding menu, the device's row: its menu. */
    private View openDeviceMenu(String password) throws Exception {
        // The device is stored before launch so that it appears in the device list.
        mSetup.addDevice(password);
        mHost = AppHost.launchToMain();
        ListView devices = (ListView) mHost.openFunction(2).getView().findViewById(R.id.device_listview);
        // The device's row is child index 1. Its menu opens as a popup window rather than an
        // activity, so the menu's content view is taken from the latest popup the application has
        // shown.
        devices.performItemClick(devices.getChildAt(1), 1, 1);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private TeleConfigListActivity openRemoteConfig() throws Exception {
        // Logs in with the StandInDevice's own password, so the configuration screens load.
        View menu = openDeviceMenu(StandInDevice.instance().deviceUser()[1]);
        menu.findViewById(R.id.devicemanager_remote).performClick();
        return (TeleConfigListActivity) settle();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // Positions are fractions of the view's size, so 0.5 and 0.5 is its centre. Only a down
        // and an up event are sent, 50 ms apart, with no move between them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                fromX * view.getWidth(), fromY * view.getHeight(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP,
                toX * view.getWidth(), toY * view.getHeight(), 0));
    }

    /** From the motion screen: the schedule, Monday picked, its first section's text and switch. */
    private DetectShowActivity openMonday(Activity motion) throws InterruptedException {
        // Opens the schedule screen, then its day picker.
        DetectShowActivity week = (DetectShowActivity) click(motion, R.id.detect_time_layout);
        WeekdayChooseActivity days = (WeekdayChooseActivity) click(week, R.id.detect_date_layout);
        // Tapping position 1 in the one-choice day picker closes it and brings back the same
        // schedule instance.
        assertSame(week, tap((ListView) days.findViewById(R.id.list), 1));
        return week;
    }

    @Test
    public void motionDetectionOnWithADrawnAreaAndAMondaySectionReadsBack() throws Exception {
        TeleConfigListActivity list = openRemoteConfig();
        // Position 0 is tapped first; after that, position 1 opens the motion detection screen.
        tap(list.getListView(), 0);
        MotionDetectConfigActivity motion = (MotionDetectConfigActivity) tap(list.getListView(), 1);
        // The stored switch state is read first, so after one click the test expects its inverse,
        // whatever the device held.
        boolean wasOn = motion.findViewById(R.id.enable_btn).isSelected();
        click(motion, R.id.motion_enable_layout);

        DetectAreaActivity area = (DetectAreaActivity) click(motion, R.id.region_layout);
        MotionAreaView grid = (MotionAreaView) area.findViewById(R.id.motion_areaView);
        // The drag runs from 1% to 30% across and from 1% to 20% down, so the top-left cell lies
        // inside it; drawn[0][0] checks exactly that cell.
        drag(grid, 0.01f, 0.01f, 0.3f, 0.2f);
        byte[][] drawn = grid.getAreas();
        assertEquals(1, drawn[0][0]);
        // Back returns to the same motion screen instance, and the areas are saved along with it
        // later.
        assertSame(motion, click(area, R.id.title_left_image));

        DetectShowActivity week = openMonday(motion);
        // Section 1 is switched on only if it is off, so the later check holds in either starting
        // state.
        if (!week.findViewById(R.id.detect_enable1).isSelected()) {
            week.findViewById(R.id.detect_enable1).performClick();
        }
        DateSettingActivity time = (DateSettingActivity) click(week, R.id.detect_time1_layout);
        ((EditText) time.findViewById(R.id.begin_time_text)).setText("18:00:00");
        ((EditText) time.findViewById(R.id.end_time_text)).setText("08:00:00");
        // 18:00:00 to 08:00:00 ends before it begins, so confirming shows remote_time_invalid and
        // the time screen stays in front.
        assertSame(time, click(time, R.id.title_right_image));
        assertEquals(time.getString(R.string.remote_time_invalid), ShadowToast.getTextOfLatestToast());
        ((EditText) time.findViewById(R.id.begin_time_text)).setText("8:00:00");
        ((EditText) time.findViewById(R.id.end_time_text)).setText("18:30:00");
        // 8:00:00 is accepted even with a one-digit hour. Confirming returns to the schedule.
        assertSame(week, click(time, R.id.title_right_image));
        assertSame(motion, click(week, R.id.title_left_image));

        // One save on the motion screen covers the switch, area and schedule changes, as the
        // readback below shows.
        click(motion, R.id.title_right_image);
        assertEquals(motion.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        assertSame(list, click(motion, R.id.title_left_image));

        // Reopening the screen reads the configuration back from the device.
        motion = (MotionDetectConfigActivity) tap(list.getListView(), 1);
        assertEquals(!wasOn, motion.findViewById(R.id.enable_btn).isSelected());
        area = (DetectAreaActivity) click(motion, R.id.region_layout);
        assertTrue(Arrays.deepEquals(drawn,
                ((MotionAreaView) area.findViewById(R.id.motion_areaView)).getAreas()));
        click(area, R.id.title_left_image);
        week = openMonday(motion);
        assertTrue(week.findViewById(R.id.detect_enable1).isSelected());
        // The hour typed as 8 comes back zero-padded, and the section shows its begin and end
        // joined by a dash.
        assertEquals("08:00:00-18:30:00", ((TextView) week.findViewById(R.id.detect_time1)).getText().toString());
        assertFalse(week.isFinishing());
    }

    /** Picks the second entry of a one-choice picker that the screen opens with a tap on id. */
    private Activity pickSecond(Activity screen, int id) throws InterruptedException {
        // Position 1 is the second entry. Tapping it closes the picker, and callers check that
        // their own screen comes back.
        ChannelChooseActivity picker = (ChannelChooseActivity) click(screen, id);
        return tap((ListView) picker.findViewById(R.id.list), 1);
    }

    @Test
    public void blindDetectionOnAndAnAlarmInputsRecordActionReadBack() throws Exception {
        TeleConfigListActivity list = openRemoteConfig();
        tap(list.getListView(), 0);
        // Position 0 is tapped first; after that, position 2 opens blind detection.
        BlindDetectConfigActivity blind = (BlindDetectConfigActivity) tap(list.getListView(), 2);
        boolean blindWasOn = blind.findViewById(R.id.enable_btn).isSelected();
        click(blind, R.id.blind_enable_layout);
        click(blind, R.id.title_right_image);
        assertEquals(blind.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        assertSame(list, click(blind, R.id.title_left_image));
        blind = (BlindDetectConfigActivity) tap(list.getListView(), 2);
        assertEquals(!blindWasOn, blind.findViewById(R.id.enable_btn).isSelected());
        assertSame(list, click(blind, R.id.title_left_image));

        // Alarm, then its linkage: the second alarm input records for 120 s
        tap(list.getListView(), 3);
        // Position 3, then position 5, opens the alarm input screen.
        AlarmMotionActivity alarm = (AlarmMotionActivity) tap(list.getListView(), 5);
        // The second alarm input is picked. Its record switch and delay are what the save changes.
        assertSame(alarm, pickSecond(alarm, R.id.alarm_channel_layout));
        boolean recordWasOn = alarm.findViewById(R.id.alarm_record).isSelected();
        click(alarm, R.id.alarm_record_layout);
        DelaySettingActivity delay = (DelaySettingActivity) click(alarm, R.id.alarm_record_delay_layout);
        ((EditText) delay.findViewById(R.id.delay_text)).setText("5");
        // A delay of 5 is refused, and the delay screen stays in front.
        assertSame(delay, click(delay, R.id.title_right_image));
        ((EditText) delay.findViewById(R.id.delay_text)).setText("120");
        // 120 is accepted, and the alarm screen comes back.
        assertSame(alarm, click(delay, R.id.title_right_image));
        click(alarm, R.id.title_right_image);
        assertEquals(alarm.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        assertSame(list, click(alarm, R.id.title_left_image));

        alarm = (AlarmMotionActivity) tap(list.getListView(), 5);
        // The second input is picked again before its values are checked.
        pickSecond(alarm, R.id.alarm_channel_layout);
        assertEquals(!recordWasOn, alarm.findViewById(R.id.alarm_record).isSelected());
        // The delay shows as the number followed by the remote_second string, here "120" plus that
        // text.
        assertEquals("120" + alarm.getString(R.string.remote_second),
                ((TextView) alarm.findViewById(R.id.alarm_record_delay)).getText().toString());
    }

    @Test
    public void channelTwoRenamedWithANewBitRateReadsBack() throws Exception {
        TeleConfigListActivity list = openRemoteConfig();
        tap(list.getListView(), 2);
        ChannelConfigActivity channel = (ChannelConfigActivity) tap(list.getListView(), 3);
        // The second entry of the channel picker selects channel two, whose name and bit rate the
        // fields then show.
        assertSame(channel, pickSecond(channel, R.id.channel_lable));
        EditText name = (EditText) channel.findViewById(R.id.channel_name_text);
        // The name and the bit rate each swap between two values depending on what is shown. Each
        // run therefore saves something different from what the device held, and the readback
        // proves the value was stored.
        String renamed = "Garage".equals(name.getText().toString()) ? "Back yard" : "Garage";
        name.setText(renamed);
        EditText bitRate = (EditText) channel.findViewById(R.id.bitrate_text);
        String rate = "1024".equals(bitRate.getText().toString()) ? "2048" : "1024";
        bitRate.setText(rate);
        click(channel, R.id.title_right_image);
        assertEquals(channel.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        assertSame(list, click(channel, R.id.title_left_image));

        channel = (ChannelConfigActivity) tap(list.getListView(), 3);
        pickSecond(channel, R.id.channel_lable);
        assertEquals(renamed, ((EditText) channel.findViewById(R.id.channel_name_text)).getText().toString());
        assertEquals(rate, ((EditText) channel.findViewById(R.id.bitrate_text)).getText().toString());
    }

    /**
     * Types the begin and end times into the time screen and confirms. The caller's assertSame
     * checks that the time screen closed back to the caller.
     */
    private Activity setTime(Activity screen, int id, String begin, String end) throws InterruptedException {
        DateSettingActivity time = (DateSettingActivity) click(screen, id);
        ((EditText) time.findViewById(R.id.begin_time_text)).setText(begin);
        ((EditText) time.findViewById(R.id.end_time_text)).setText(end);
        return click(time, R.id.title_right_image);
    }

    /** Ticks the given days in a several-days picker and goes back with them. */
    private Activity tickDays(Activity screen, int id, int... days) throws InterruptedException {
        // Unlike the one-choice picker, this one stays open while days are tapped, each tap
        // ticking or unticking that day. It is left with its back button.
        WeekdayChooseActivity picker = (WeekdayChooseActivity) click(screen, id);
        for (int day : days) {
            ((ListView) picker.findViewById(R.id.list)).performItemClick(null, day, day);
        }
        return click(picker, R.id.title_left_image);
    }

    @Test
    public void recordPlanSectionCopiedToThursdayAndFlashlightDaysReadBack() throws Exception {
        TeleConfigListActivity list = openRemoteConfig();
        tap(list.getListView(), 3);
        RecordPlanConfigActivity plan = (RecordPlanConfigActivity) tap(list.getListView(), 4);
        // On the plan screen, the right title button opens the editor rather than saving.
        RecordPlanSettingActivity edit = (RecordPlanSettingActivity) click(plan, R.id.title_right_image);
        WeekdayChooseActivity day = (WeekdayChooseActivity) click(edit, R.id.detect_date_layout);
        // Position 3 picks the day to edit. The copy picker then ticks position 4, the next day,
        // to receive the same sections.
        assertSame(edit, tap((ListView) day.findViewById(R.id.list), 3));
        assertSame(edit, tickDays(edit, R.id.detect_copy_layout, 4));
        assertSame(edit, setTime(edit, R.id.detect_time1_layout, "09:00:00", "17:00:00"));
        // The normal recording switch keeps its state as the tag on or off. It is read before the
        // click, so the tag expected after reload is the other one.
        boolean normalWasOn = "on".equals(edit.findViewById(R.id.time1_normal).getTag());
        click(edit, R.id.time1_normal);
        click(edit, R.id.title_right_image);
        assertEquals(edit.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        assertSame(plan, click(edit, R.id.title_left_image));
        assertSame(list, click(plan, R.id.title_left_image));

        plan = (RecordPlanConfigActivity) tap(list.getListView(), 4);
        edit = (RecordPlanSettingActivity) click(plan, R.id.title_right_image);
        day = (WeekdayChooseActivity) click(edit, R.id.detect_date_layout);
        // Thursday is opened on reload; its first section showing 09:00:00-17:00:00 proves the
        // copy was saved.
        tap((ListView) day.findViewById(R.id.list), 4);
        assertEquals("09:00:00-17:00:00", ((TextView) edit.findViewById(R.id.detect_time1)).getText().toString());
        assertEquals(normalWasOn ? "off" : "on", edit.findViewById(R.id.time1_normal).getTag());
        click(edit, R.id.title_left_image);
        assertSame(list, click(plan, R.id.title_left_image));

        // Alarm, then its flash light: Sunday and Saturday ticked (or unticked), 19:00 to 23:00
        tap(list.getListView(), 1);
        // Position 1, then position 2, reaches the flash light screen.
        FlashlightConfigActivity flash = (FlashlightConfigActivity) tap(list.getListView(), 2);
        boolean flashWasOn = flash.findViewById(R.id.enable_btn).isSelected();
        click(flash, R.id.enable_layout);
        TextView days = (TextView) flash.findViewById(R.id.date_text);
        String daysBefore = days.getText().toString();
        // Positions 0 and 6 are toggled, so the day text must change. The reload must then show
        // the new text, not a fixed one.
        assertSame(flash, tickDays(flash, R.id.date_choose, 0, 6));
        String daysAfter = days.getText().toString();
        assertFalse(daysBefore.equals(daysAfter));
        assertSame(flash, setTime(flash, R.id.time_choose, "19:00:00", "23:00:00"));
        click(flash, R.id.title_right_image);
        assertEquals(flash.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        assertSame(list, click(flash, R.id.title_left_image));

        flash = (FlashlightConfigActivity) tap(list.getListView(), 2);
        assertEquals(!flashWasOn, flash.findViewById(R.id.enable_btn).isSelected());
        assertEquals("19:00:00-23:00:00", ((TextView) flash.findViewById(R.id.time_text)).getText().toString());
        assertEquals(daysAfter, ((TextView) flash.findViewById(R.id.date_text)).getText().toString());
    }

    @Test
    public void firstAlarmOutputSwitchedOnFromTheDeviceMenuReadsBack() throws Exception {
        View menu = openDeviceMenu(StandInDevice.instance().deviceUser()[1]);
        menu.findViewById(R.id.devicemanager_alarm).performClick();
        AlarmOutActivity outputs = (AlarmOutActivity) settle();
        // Each output row has a push icon whose tag holds its state, and the first output is
        // expected to start off.
        View first = outputs.getListView().getChildAt(0).findViewById(R.id.device_push_icon);
        assertEquals("off", first.getTag());
        first.performClick();
        settle();
        // The row is fetched again after the wait rather than reusing first.
        assertEquals("on", outputs.getListView().getChildAt(0).findViewById(R.id.device_push_icon).getTag());
        // Back from the outputs screen goes to the main activity.
        assertSame(CCTVMainActivity.class, click(outputs, R.id.title_left_image).getClass());

        // The same popup content view is clicked again to reopen the outputs, which must now read
        // on.
        menu.findViewById(R.id.devicemanager_alarm).performClick();
        outputs = (AlarmOutActivity) settle();
        assertEquals("on", outputs.getListView().getChildAt(0).findViewById(R.id.device_push_icon).getTag());
    }

    @Test
    public void aDeviceThatRefusesTheLoginShowsWhyAndRemoteConfigurationCloses() throws Exception {
        // A wrong password is stored, so the device refuses the login.
        View menu = openDeviceMenu("wrong");
        menu.findViewById(R.id.devicemanager_remote).performClick();
        // The remote configuration screen still opens, then shows an alert giving the reason for
        // the refusal.
        assertSame(TeleConfigListActivity.class, settle().getClass());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wrong user name or password.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert closes remote configuration and returns to the main activity.
        assertSame(CCTVMainActivity.class, settle().getClass());
    }
}
