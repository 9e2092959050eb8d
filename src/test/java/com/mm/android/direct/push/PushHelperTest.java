/*
 * Checks that push items stored for a device's channels are turned by PushHelper into a
 * subscription held by the StandInDevice instance, and that the subscription can be cancelled
 * again. setUp builds the phone database and stores a four-channel device that points at the
 * StandInDevice address and credentials. It then fetches the register id. Each test stores push
 * items, logs in through LoginModule, subscribes with the map from getPushMap, and reads the
 * device's stored subscription by reflection. tearDown logs every session out and closes the
 * database.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.company.NetSDK.StandInDevice;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Alarm push subscriptions of the stand-in device (stubs/), as PushConfigActivity sends them:
 * the device's stored push items become PushHelper's push map, which PushHelper subscribes on the
 * device and cancels again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushHelperTest {

    private Application mApp;
    private Device mDevice;
    private String mRegisterId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // A second initializeApp under the default name throws, so the FirebaseApp is created only
        // when none exists yet. tearDown clears it again, so each test starts without one.
        if (FirebaseApp.getApps(mApp).isEmpty()) {
            FirebaseApp.initializeApp(mApp, new FirebaseOptions.Builder().setApiKey("key")
                    .setApplicationId("1:1:android:1").build());
        }
        DBHelper.instance().init(mApp);
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(mApp, DBHelper.DB_TYPE.PHONE);
        StandInDevice standIn = StandInDevice.instance();
        mDevice = new Device();
        mDevice.setDeviceType(3);
        mDevice.setIp(standIn.address());
        mDevice.setPort(String.valueOf(standIn.port()));
        mDevice.setUserName(standIn.deviceUser()[0]);
        mDevice.setPassWord(standIn.deviceUser()[1]);
        mDevice.setDeviceName("Stand-in");
        mDevice.setChannelCount(4);
        DeviceManager.instance().addDevice(mDevice);
        // The id is read back from the devices sequence after the insert, so the channel rows and
        // the later push items refer to the stored row.
        mDevice.setId(DBHelper.instance().getSequence("devices"));
        // Four channels are numbered from 0, matching setChannelCount(4). storePushItem looks them
        // up by this device id and number.
        ChannelManager.instance().insertChannelsByDid(mDevice.getId(), 4, "Channel");
        // The same register id is used to subscribe, to cancel and to build the key that
        // subscription() looks up.
        mRegisterId = PushHelper.instance().getRegisterID(mApp);
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
        LoginModule.instance().logOutAll();
        DBHelper.instance().close();
    }

    /** What the stand-in device keeps for this phone's register id. */
    private String subscription() throws Exception {
        // pushSubscriptions is private to StandInDevice, so it is read by reflection. The map is
        // keyed by MobilePushNotification. plus the register id, and gives null when nothing is
        // subscribed.
        Field field = StandInDevice.class.getDeclaredField("pushSubscriptions");
        field.setAccessible(true);
        Map<?, ?> subscriptions = (Map<?, ?>) field.get(StandInDevice.instance());
        return (String) subscriptions.get("MobilePushNotification." + mRegisterId);
    }

    private void storePushItem(int channelNum, String type) {
        // The channel row is found by device id and number, so channelNum must be 0 to 3 for the
        // channels made in setUp; any other number leaves channel null and the next line fails.
        // The item's end time is the current time plus the same offset that subscribe passes.
        Channel channel = ChannelManager.instance().getChannelByDIDAndNum(mDevice.getId(), channelNum);
        PushManager.instance().insertPushItem(new PushItem(channel.getId(), mDevice.getId(), mDevice.getUid(),
                type, 0, System.currentTimeMillis() + 500654080L));
    }

    private boolean subscribe(long handle) {
        // getPushMap turns the device's stored items into alarm types with lists of channel
        // numbers. startPushAlarm sends that map to the device under the given login handle and
        // returns whether it was stored.
        HashMap<String, ArrayList<Integer>> pushMap = PushHelper.instance().getPushMap(mDevice.getId());
        return PushHelper.instance().startPushAlarm(handle, mRegisterId, 500654080L, pushMap,
                mDevice.getUid(), mDevice.getDeviceName());
    }

    @Test
    public void motionAlarmsOfTwoChannelsAreSubscribedOnTheDeviceAndCancelled() throws Exception {
        storePushItem(0, "VideoMotion");
        storePushItem(1, "VideoMotion");
        LoginHandle login = LoginModule.instance().getLoginHandle(mDevice);
        // The subscribe and cancel calls below need a live login handle, which is checked here to
        // be non-zero.
        assertTrue(login.handle != 0);

        assertTrue(subscribe(login.handle));
        // Two VideoMotion items on channels 0 and 1 become a single entry with Indexs [0,1] and an
        // empty SubCode.
        assertEquals("[{\"Code\":\"VideoMotion\",\"SubCode\":\"\",\"Indexs\":[0,1]}]", subscription());

        // Cancelling removes the key, so subscription() then returns null.
        assertTrue(PushHelper.instance().stopPushAlarm(login.handle, mRegisterId));
        assertNull(subscription());
        // nothing is left to cancel
        assertFalse(PushHelper.instance().stopPushAlarm(login.handle, mRegisterId));
    }

    @Test
    public void storageAlarmsAreDeviceWideAndAnUnknownLoginSubscribesNothing() throws Exception {
        storePushItem(2, "VideoBlind");
        storePushItem(0, "StorageNotExist");
        List<PushItem> items = PushManager.instance().getPushItemsByDid(mDevice.getId());
        // Both items are stored, one on channel 2 and one on channel 0.
        assertEquals(2, items.size());

        // 123456 is not a handle that LoginModule gave out, so startPushAlarm returns false and
        // nothing is stored for the register id.
        assertFalse(subscribe(123456L));
        assertNull(subscription());

        LoginHandle login = LoginModule.instance().getLoginHandle(mDevice);
        assertTrue(subscribe(login.handle));
        // contains is used because each entry's text is fixed but the order of the two entries is
        // not. kept is passed as the assertion message, so a failure shows the whole stored
        // string.
        String kept = subscription();
        assertTrue(kept, kept.contains("{\"Code\":\"VideoBlind\",\"SubCode\":\"\",\"Indexs\":[2]}"));
        // StorageNotExist was stored on channel 0, yet it goes out with an empty Indexs list,
        // while VideoBlind keeps its channel index 2.
        assertTrue(kept, kept.contains("{\"Code\":\"StorageNotExist\",\"SubCode\":\"\",\"Indexs\":[]}"));
    }
}
