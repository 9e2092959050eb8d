/*
 * Runs the alarm push path against a device record that logs in to StandInDevice, with four
 * channels stored under UID. Subscriptions are made either through PushConfigActivity, whose
 * pickers pick answers, or directly with PushHelper, and are read back from the device's private
 * pushSubscriptions map. Alarm messages enter through FirebaseMessagingService.deliver as
 * "::"-separated text of a sender name, device uid, channel number, alarm type and time. Results
 * are checked in notifications, PushManager, PushMessageManager and the message screens. Each test
 * resets two static fields, opens the database and stores the device first; afterwards every login
 * is logged out and the database closed.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.StandInDevice;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The alarm push job with the stand-in device (stubs/): subscribe motion alarms of two channels
 * on the push settings screen, receive two alarm messages through the push service, see the
 * notifications and the device's message list.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushJobTest {

    /**
     * Stored as the device's uid; delivered messages name their device by it, and startPushAlarm
     * is given it.
     */
    private static final String UID = "0f3c-standin";
    private Application mApp;
    private Device mDevice;

    @Before
    public void addDevice() throws Exception {
        // the app starts once a process; each test starts it again, with its clock from zero
        Field lastClick = UIUtility.class.getDeclaredField("mLastClickTime");
        lastClick.setAccessible(true);
        // mLastClickTime is static and would otherwise keep a value set by an earlier test in this
        // process.
        lastClick.setLong(null, 0L);
        // and with no message store yet, which keeps the context of whichever screen first asks
        ReflectionHelpers.setStaticField(PushMessageManager.class, "messageManager", null);
        mApp = RuntimeEnvironment.getApplication();
        // Opened before any manager writes, and closed again in logOut.
        DBHelper.instance().open();
        StandInDevice standIn = StandInDevice.instance();
        mDevice = new Device();
        mDevice.setDeviceType(3);
        // The address, port and account come from StandInDevice, so logins made by the push
        // screens reach it.
        mDevice.setIp(standIn.address());
        mDevice.setPort(String.valueOf(standIn.port()));
        mDevice.setUserName(standIn.deviceUser()[0]);
        mDevice.setPassWord(standIn.deviceUser()[1]);
        mDevice.setDeviceName("Stand-in");
        // Matches the four channels inserted below, which the rows show as "Channel 01" to
        // "Channel 04".
        mDevice.setChannelCount(4);
        mDevice.setUid(UID);
        DeviceManager.instance().addDevice(mDevice);
        // Read back from the devices table's sequence after the insert; channel and push rows key
        // on this id.
        mDevice.setId(DBHelper.instance().getSequence("devices"));
        ChannelManager.instance().insertChannelsByDid(mDevice.getId(), 4, "Channel");
    }

    @After
    public void logOut() {
        // Drops the logins the push settings screen and startPushAlarm made, so the next test logs
        // in afresh.
        LoginModule.instance().logOutAll();
        DBHelper.instance().close();
        FirebaseApp.clearInstancesForTest();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Waits by wall clock, up to 15 seconds, idling the main looper between checks so results
        // posted by worker threads get handled.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails with "done in time".
        assertTrue("done in time", done.call());
    }

    private static String subscription(String registerId) throws Exception {
        Field field = StandInDevice.class.getDeclaredField("pushSubscriptions");
        field.setAccessible(true);
        // Returns null when the device holds no subscription for this register id, which the
        // unsubscribe test relies on.
        return (String) ((Map<?, ?>) field.get(StandInDevice.instance())).get("MobilePushNotification." + registerId);
    }

    /**
     * Taps the row at position of the push settings list and answers the picker that it opens:
     * the channels in rows are chosen, or, for a picker of groups, none of them.
     */
    private static void pick(Activity activity, ListView list, int position, Integer... rows) {
        // Needs a laid-out list, since getChildAt returns only views that exist after layout.
        list.performItemClick(list.getChildAt(position), position, position);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        // Two kinds of picker: one carrying "data" is answered with every item unchecked; the
        // other gets the row indexes, so pick(config, list, 0, 0, 1) returns [0, 1] and pick with
        // no rows returns an empty list.
        if (picker.hasExtra("data")) {
            @SuppressWarnings("unchecked")
            ArrayList<PushNode> nodes = (ArrayList<PushNode>) picker.getSerializableExtra("data");
            for (PushNode group : nodes) {
                for (PushNode node : group.getPushItems()) {
                    node.setChecked(false);
                }
            }
            result.putExtra("data", nodes);
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        } else {
            result.putIntegerArrayListExtra("item_selected_ids", new ArrayList<>(Arrays.asList(rows)));
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        }
    }

    @Test
    public void motionAlarmsOfTwoChannelsAreSubscribedReceivedAndListed() throws Exception {
        // the push settings screen, as DevicePushActivity opens it
        Intent open = new Intent(mApp, PushConfigActivity.class).putExtra("isDirectVTO", false)
                .putExtra("name", mDevice.getDeviceName()).putExtra("deviceId", mDevice.getId())
                .putExtra("alarmInCount", 0);
        final PushConfigActivity config = Robolectric.buildActivity(PushConfigActivity.class, open).setup().get();
        final View switchBtn = config.findViewById(R.id.push_config_enable_img);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the screen ignores a click within 500 ms of the last
        // Turns subscriptions on; the list of alarm kinds is used only once the switch shows
        // selected.
        switchBtn.performClick();
        waitFor(() -> switchBtn.isSelected());
        ListView list = config.findViewById(R.id.common_list);
        // Measure and layout give the list child views for pick to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        pick(config, list, 0, 0, 1);   // motion detection: channels 1 and 2
        // Row 0 was answered above; every later row is answered with nothing chosen.
        for (int row = 1; row < list.getCount(); row++) {
            pick(config, list, row);    // nothing of the others
        }
        // Another second passes so the save click is not dropped by the 500 ms guard.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        config.findViewById(R.id.title_right_image).performClick();
        waitFor(() -> config.isFinishing());
        assertEquals(129, shadowOf(config).getResultCode());

        String registerId = PushHelper.instance().getRegisterID(mApp);
        // Only motion detection on channels 0 and 1 reaches the device, so the rows answered with
        // nothing add no codes.
        assertEquals("[{\"Code\":\"VideoMotion\",\"SubCode\":\"\",\"Indexs\":[0,1]}]", subscription(registerId));
        List<PushItem> items = PushManager.instance().getPushItemsByDid(mDevice.getId());
        // One stored push item per chosen channel.
        assertEquals(2, items.size());

        // two alarms of the device, as its push server hands them on
        deliver(mApp, "Recorder::" + UID + "::0::VideoMotion::2026-12-13 10:00:00");
        deliver(mApp, "Recorder::" + UID + "::1::VideoMotion::2026-12-13 10:05:00");
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(2, shown.size());
        // The notification title begins with the device name and " - ".
        assertTrue(shown.get(0).extras.getString(Notification.EXTRA_TITLE).startsWith("Stand-in - "));

        // the event list, then the device's messages
        PushDeviceMessageActivity devices = Robolectric.buildActivity(PushDeviceMessageActivity.class).setup().get();
        ListView deviceList = devices.findViewById(R.id.device_listview);
        assertEquals(2, deviceList.getCount());   // refresh header and the device
        // Position 1 is the device row below the refresh header; no row view is needed for this
        // click.
        deviceList.performItemClick(null, 1, 1);
        Intent messages = shadowOf(devices).getNextStartedActivityForResult().intent;
        PushMessageActivity messageList = Robolectric.buildActivity(PushMessageActivity.class, messages).setup().get();
        ListView rows = messageList.findViewById(R.id.device_listview);
        List<String> shownRows = new ArrayList<>();
        // Starts at 1 to skip the refresh header; each row is built through the adapter.
        for (int i = 1; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shownRows.add(((TextView) row.findViewById(R.id.push_time)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.push_device)).getText());
        }
        // Sorted so the check does not depend on the order the list shows messages in.
        Collections.sort(shownRows);
        assertEquals(Arrays.asList("Stand-in - Channel 01 | Motion detection     12-13 10:00:00",
                "Stand-in - Channel 02 | Motion detection     12-13 10:05:00"), shownRows);

        // a tap on a message opens it
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // The list was laid out just above, so child 1 is the first message row.
        View row = rows.getChildAt(1);
        // The row keeps its full message text as the hint of push_id, and that text must reach the
        // opened screen as its "msg" extra.
        String msg = ((TextView) row.findViewById(R.id.push_id)).getHint().toString();
        // A second passes so the row click is not taken as a repeat of the last one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        rows.performItemClick(row, 1, rows.getItemIdAtPosition(1));
        Intent opened = shadowOf(messageList).getNextStartedActivity();
        assertEquals(PushEventsTabActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(msg, opened.getStringExtra("msg"));
    }

    private void storePushItem(int channelNum, String type) {
        storePushItem(mDevice, channelNum, type);
    }

    private static void storePushItem(Device device, int channelNum, String type) {
        // Subscribes one channel in the database only, without asking the device, which is enough
        // for an incoming message of this type to be kept.
        int channelId = ChannelManager.instance().getChannelByDIDAndNum(device.getId(), channelNum).getId();
        PushManager.instance().insertPushItem(new PushItem(channelId, device.getId(), device.getUid(), type, 0,
                System.currentTimeMillis() + 500654080L));
    }

    /** A push message with this text, as the push server hands it to the app's push service. */
    private static void deliver(Application app, String msg) {
        // The push data carries only a "msg" key; deliver returning false fails the test.
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        assertTrue(FirebaseMessagingService.deliver(app, data));
    }

    /** The device's messages, as the event list opens them. */
    private ActivityController<PushMessageActivity> openMessages() {
        // Builds the intent the way the event list does, preloaded with every stored message of
        // the device from a new PushMessageManager.
        Intent messages = new Intent(mApp, PushMessageActivity.class).putExtra("deviceID", mDevice.getId())
                .putStringArrayListExtra("msg",
                        new PushMessageManager(mApp).getMsgByAlarmType("all", "" + mDevice.getId()));
        return Robolectric.buildActivity(PushMessageActivity.class, messages).setup();
    }

    @Test
    public void anAlarmInputPushIsNamedAnAlarmInput() throws Exception {
        storePushItem(0, "AlarmLocal");

        // A single delivered AlarmLocal message, so notification 0 is its own.
        deliver(mApp, "Recorder::" + UID + "::0::AlarmLocal::2026-12-13 10:00:00");
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Stand-in - Channel 01\nAlarm input    2026-12-13 10:00:00",
                shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        ActivityController<PushMessageActivity> messageList = openMessages();
        ListView rows = messageList.get().findViewById(R.id.device_listview);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Alarm input     12-13 10:00:00",
                ((TextView) row.findViewById(R.id.push_device)).getText().toString());
        // Torn down so it no longer listens for pushes after this test.
        messageList.pause().stop().destroy();   // it listens for pushes until then
    }

    @Test
    public void clearingTheMessagesOfADeviceKeepsThePicturesOfAnother() throws Exception {
        // Both devices get a subscribed channel 0, so both alarms below are kept.
        storePushItem(0, "VideoMotion");
        Device other = new Device();
        other.setDeviceName("Other");
        other.setChannelCount(1);
        other.setUid("5e6f-other");
        DeviceManager.instance().addDevice(other);
        other.setId(DBHelper.instance().getSequence("devices"));
        ChannelManager.instance().insertChannelsByDid(other.getId(), 1, "Channel");
        storePushItem(other, 0, "VideoMotion");
        deliver(mApp, "Recorder::" + UID + "::0::VideoMotion::2026-12-13 10:00:00");
        deliver(mApp, "Recorder::5e6f-other::0::VideoMotion::2026-12-13 10:01:00");
        // the other device's alarm pictures, where the message's screens keep them
        String[] kept = new PushMessageManager(mApp).getMsgByAlarmType("all", "" + other.getId()).get(0).split("::");
        File images = new File("sdcard/.boshi/pushImage");
        // The folder path joins the push id kept in the "demoDevice" preferences, that field, and
        // the digits of the other alarm's time.
        File pictures = new File(images, mApp.getSharedPreferences("demoDevice", 0).getString("pushId", null)
                + "/" + kept[5] + "/20261213100100");
        assertTrue(pictures.mkdirs());
        // the list is open inside the main screen, which keeps the face pictures' folder at hand
        CCTVMainActivity.instance = Robolectric.buildActivity(CCTVMainActivity.class).get();
        try {
            ActivityController<PushMessageActivity> messageList = openMessages();
            ListView rows = messageList.get().findViewById(R.id.device_listview);
            // Header row plus this device's one message; the other device's message is not listed.
            assertEquals(2, rows.getCount());
            // The title's right button clears the messages, and the positive answer confirms it.
            messageList.get().findViewById(R.id.title_right_image).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Only the header row remains once the clearing has run.
            waitFor(() -> rows.getCount() == 1);
            messageList.pause().stop().destroy();
            // Clearing one device's messages leaves the other device's picture folder in place.
            assertTrue(pictures.exists());
        } finally {
            CCTVMainActivity.instance = null;
            // Removes the relative sdcard folder this test created, even when an assertion failed.
            UIUtility.DeleteFolder("sdcard");
        }
    }

    @Test
    public void unsubscribingCancelsTheSubscriptionOnTheDevice() throws Exception {
        storePushItem(0, "VideoMotion");
        String registerId = PushHelper.instance().getRegisterID(mApp);
        // Logs in through LoginModule to get the handle startPushAlarm subscribes with.
        long handle = LoginModule.instance().getLoginHandle(mDevice).handle;
        // getPushMap builds the device's subscriptions from the push item stored above, so the
        // device then holds one.
        assertTrue(PushHelper.instance().startPushAlarm(handle, registerId, 500654080L,
                PushHelper.instance().getPushMap(mDevice.getId()), UID, "Stand-in"));
        assertTrue(subscription(registerId) != null);

        // the push settings of the subscribed device, switched off and confirmed

        Intent open = new Intent(mApp, PushConfigActivity.class).putExtra("deviceId", mDevice.getId());
        final PushConfigActivity config = Robolectric.buildActivity(PushConfigActivity.class, open).setup().get();
        final View switchBtn = config.findViewById(R.id.push_config_enable_img);
        // The switch turns selected once the screen has found the device subscribed.
        waitFor(() -> switchBtn.isSelected());
        // A second passes so the switch click is not dropped as a repeat.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        switchBtn.performClick();
        // Switching off asks for confirmation before anything is unsubscribed.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> config.isFinishing());

        assertEquals(130, shadowOf(config).getResultCode());
        // The device's subscription is gone, and the database no longer counts the device as
        // subscribed.
        assertEquals(null, subscription(registerId));
        assertTrue(!PushManager.instance().isDeviceSubscribed(mDevice.getId()));
    }

    @Test
    public void onlyMessagesOfSubscribedAlarmsOfKnownDevicesAreKept() throws Exception {
        storePushItem(0, "VideoMotion");
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

        // An unknown uid and an alarm type nobody subscribed to are both dropped, with no
        // notification and nothing stored.
        deliver(mApp, "Recorder::unknown-uid::0::VideoMotion::2026-12-13 10:00:00");
        deliver(mApp, "Recorder::" + UID + "::0::VideoBlind::2026-12-13 10:01:00");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(0, new PushMessageManager(mApp).getMsgByAlarmType("all", "" + mDevice.getId()).size());

        // a channel beyond the device's counts as its last one, which has no subscription here
        deliver(mApp, "Recorder::" + UID + "::9::VideoMotion::2026-12-13 10:02:00");
        deliver(mApp, "Recorder::" + UID + "::0::VideoMotion::2026-12-13 10:03:00");
        // Of the two messages after the first pair, only the channel 0 alarm is notified and kept.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        List<String> kept = new PushMessageManager(mApp).getMsgByAlarmType("all", "" + mDevice.getId());
        assertEquals(1, kept.size());
        // The stored message names the device by its name and database id, not by the sender and
        // uid that were delivered, and has more "::" fields after the time.
        assertTrue(kept.get(0), kept.get(0).startsWith("Stand-in::" + mDevice.getId() + "::0::VideoMotion::2026-12-13 10:03:00::"));
    }
}
