/*
 * Checks how DeviceManager, ChannelManager and AlarmChannelManager keep devices, channels and
 * alarm outputs in the database, which is opened before each test and closed after it. Each test
 * adds one device through addDevice, which takes the new id from the devices table's sequence and
 * then inserts channels and 20 alarm outputs for it. The tests cover four things: reading back
 * after a reopen and deleting with channels; reshaping channels from the names a device reports;
 * zero channels for remote preview; and merging an alarm-output reply while keeping a name set by
 * hand.
 */
package com.mm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Devices, their channels and alarm outputs in the app's database, as the device screens keep them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceStoreTest {

    @Before
    public void openDatabase() {
        DBHelper.instance().init(RuntimeEnvironment.getApplication());
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(RuntimeEnvironment.getApplication(), DBHelper.DB_TYPE.PHONE);
    }

    @After
    public void closeDatabase() {
        // Closing here leaves no open database behind for the next test's openDatabase.
        DBHelper.instance().close();
    }

    /** Adds a device the way the device edit screen does: the device, then its channels and 20 alarm outputs. */
    private int addDevice(String name, int channels) {
        Device device = new Device();
        device.setType(0);
        device.setDeviceName(name);
        device.setIp("127.0.0.1");
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassWord("admin123");
        device.setChannelCount(channels);
        device.setUid("uid-" + name);
        device.setDeviceType(3);
        DeviceManager.instance().addDevice(device);
        // The device's id is read from the table's sequence rather than from the Device object, so
        // this assumes no other row was added in between.
        int id = DBHelper.instance().getSequence("devices");
        ChannelManager.instance().insertChannelsByDid(id, channels, "Channel");
        AlarmChannelManager.instance().insertAlarmChannelByDev(id, 20, "Alarm out");
        return id;
    }

    @Test
    public void savedDeviceAndChannelsReadBackAfterReopen() {
        int id = addDevice("Shop", 3);

        // Closing and reopening means the reads that follow come from stored rows.
        DBHelper.instance().close();
        DBHelper.instance().open();

        // The test expects this device to be the only one getAllDevice(0) returns.
        Device device = DeviceManager.instance().getAllDevice(0).get(0);
        assertEquals(id, device.getId());
        assertEquals("Shop", device.getDeviceName());
        assertEquals("37777", device.getPort());
        assertEquals("admin123", device.getPassWord());
        assertEquals(3, device.getChannelCount());
        // The names come from the prefix passed to insertChannelsByDid, numbered from 01 with two
        // digits.
        assertEquals(Arrays.asList("Channel 01", "Channel 02", "Channel 03"),
                ChannelManager.instance().getNormalChannelNamesByDid(id));
        Channel second = ChannelManager.instance().getChannelByDIDAndNum(id, 1);
        // A channel's id leads back to its own device.
        assertEquals(id, DeviceManager.instance().getDeviceByChannelID(second.getId()).getId());
        assertEquals(20, AlarmChannelManager.instance().getAlarmChannelsByDev(id).size());

        // Deleting the device also removes its channels, whether they are looked up by device id
        // or by channel id.
        DeviceManager.instance().delDeviceById(id);
        assertTrue(ChannelManager.instance().getChannelsByDid(id).isEmpty());
        assertNull(ChannelManager.instance().getChannelByID(second.getId()));
    }

    @Test
    public void channelNamesFromTheDeviceReshapeItsChannels() {
        int id = addDevice("Depot", 2);
        Channel first = ChannelManager.instance().getChannelByDIDAndNum(id, 0);

        // A login that finds four channels: names and count follow, the kept channel keeps its id.
        ChannelManager.instance().updateChannelNames(id, new String[] {"Door", "Yard", "Gate", "Hall"});
        assertEquals(Arrays.asList("Door", "Yard", "Gate", "Hall"), ChannelManager.instance().getNormalChannelNamesByDid(id));
        assertEquals(4, DeviceManager.instance().getDeviceByID(id).getChannelCount());
        assertEquals(first.getId(), ChannelManager.instance().getChannelByDIDAndNum(id, 0).getId());

        // Remote preview: one zero channel per four channels, after the normal ones, none once it is off.
        Device device = DeviceManager.instance().getDeviceByID(id);
        device.setSupportPreview(true);
        // With four channels and preview on, this gives one zero channel. Its num of -1 keeps
        // getNormalChannelsByDid at four, and getChannelsByDid lists it fifth, at index 4.
        ChannelManager.instance().insertZeroChannel(device, 4);
        List<Channel> zero = ChannelManager.instance().getZeroChannelsByDid(id);
        assertEquals(1, zero.size());
        assertEquals(-1, zero.get(0).getNum());
        assertEquals(4, zero.get(0).getPreviewNo());
        // Looking up zero channels by the id of normal channel 0 finds that same zero channel.
        assertEquals(zero.get(0).getId(), ChannelManager.instance().getZeroChannelsByCid(first.getId()).get(0).getId());
        assertEquals(zero.get(0).getId(), ChannelManager.instance().getChannelsByDid(id).get(4).getId());
        assertEquals(4, ChannelManager.instance().getNormalChannelsByDid(id).size());
        device.setSupportPreview(false);
        // The same call with preview off removes the zero channel again.
        ChannelManager.instance().insertZeroChannel(device, 4);
        assertTrue(ChannelManager.instance().getZeroChannelsByDid(id).isEmpty());

        // The device now reports three channels: the fourth goes.
        ChannelManager.instance().updateChannelNames(id, new String[] {"Door", "Yard", "Gate"});
        // The count stays at 3 with no zero channel left, since preview was turned off above.
        assertEquals(3, ChannelManager.instance().getChannelsByDid(id).size());
        assertEquals(3, DeviceManager.instance().getDeviceByID(id).getChannelCount());
    }

    @Test
    public void alarmOutputsFollowTheDeviceReplyAndKeepTheirNames() {
        int id = addDevice("Office", 1);
        // Gives output 1 a name by hand. isNameAvailable then refuses that name on this device but
        // accepts one that is not in use.
        AlarmChannelManager.instance().updateChannelName("Siren", id, 1);
        assertFalse(AlarmChannelManager.instance().isNameAvailable(id, "Siren"));
        assertTrue(AlarmChannelManager.instance().isNameAvailable(id, "Light"));

        // The device has two outputs, the second one on.
        List<AlarmChannel> reply = new ArrayList<AlarmChannel>();
        // Builds a reply of two outputs: num 0 with state 0 (off) and num 1 with state 1 (on).
        for (int i = 0; i < 2; i++) {
            AlarmChannel output = new AlarmChannel();
            output.setNum(i);
            output.setState(i);
            reply.add(output);
        }
        // The merge cuts the 20 stored outputs down to the two in the reply. Output 0 is named
        // from the prefix, numbered from 1. Output 1 keeps the name Siren given above, and both
        // states come from the reply.
        AlarmChannelManager.instance().updateAlarmChannlsByDev(id, reply, "Alarm out");

        List<AlarmChannel> stored = AlarmChannelManager.instance().getAlarmChannelsByDev(id);
        assertEquals(2, stored.size());
        assertEquals("Alarm out 1", stored.get(0).getName());
        assertEquals(0, stored.get(0).getState());
        assertEquals("Siren", stored.get(1).getName());
        assertEquals(1, stored.get(1).getState());
    }
}
