package com.mm.android.direct.favorite;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.mm.android.direct.boshi.R;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The favourites job: a group (as DialogActivity stores it) gets two channels of the stand-in
 * device through the channel tree, and the group's screen lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobTest {

    @After
    public void closeDatabase() {
        DBHelper.instance().close();
        // MyApplication registers the default FirebaseApp once per application
        com.google.firebase.FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void twoChannelsOfTheStandInDeviceGoIntoAGroup() {
        Device d = new Device();
        d.setIp("127.0.0.1");
        d.setPort("37777");
        d.setUserName("admin");
        d.setPassWord("admin123");
        d.setDeviceName("Stand-in");
        d.setChannelCount(4);
        DeviceManager.instance().addDevice(d);
        // the tree lists the devices in this order, folded (the demo devices come first)
        java.util.List<Device> all = DeviceManager.instance().getAllDevice(0);
        int pos = all.size() - 1;
        int did = all.get(pos).getId();
        ChannelManager.instance().insertChannelsByDid(did, 4, "Channel");
        Group g = new Group();
        g.setGroupName("Hall");
        GroupManager.instance().addGroup(g);
        int gid = GroupManager.instance().getGroupByName("Hall").getGroupId();

        // as FavoriteGroupChannelActivity's add button opens it
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FavoriteTreeActivity.class);
        i.putExtra("groupId", gid);
        i.putExtra("groupName", "Hall");
        FavoriteTreeActivity tree = Robolectric.buildActivity(FavoriteTreeActivity.class, i).setup().get();
        ListView list = (ListView) tree.findViewById(R.id.fav_list);
        list.performItemClick(null, pos, pos); // unfold the device
        ShadowLooper.idleMainLooper();
        for (int row = pos + 1; row <= pos + 2; row++) {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.getAdapter().getView(row, null, list).findViewById(R.id.device_arrow).performClick();
        }
        tree.findViewById(R.id.title_right_image).performClick();
        assertEquals(2, GroupManager.instance().getGroupById(gid).getChannelMap().size());

        Intent c = new Intent(RuntimeEnvironment.getApplication(), FavoriteGroupChannelActivity.class);
        c.putExtra("gruopId", gid);
        FavoriteGroupChannelActivity chans = Robolectric.buildActivity(FavoriteGroupChannelActivity.class, c).setup().get();
        assertEquals(2, ((ListView) chans.findViewById(R.id.fav_list)).getAdapter().getCount());
    }
}
