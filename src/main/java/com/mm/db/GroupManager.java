/*
 * Persists groups of channels in the groups table and resolves their channels through the channels
 * and devices tables. A group's channels are saved as a comma-joined list of channel ids built by
 * getStringFromMap, and on load setGroupChannelMap splits that list and looks up each id to fill
 * the group's map with device-and-channel names. Database methods lock on the DBHelper instance;
 * because Java locks are reentrant, addChannelsToGroup can call updateGroup, which calls
 * getStringFromMap, while already holding it. getChannels and the helpers after it work from the
 * group's map and ChannelManager without taking that lock.
 */
package com.mm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupManager {

	private static GroupManager groupManager = null;
	
	public static final int TYPE_ADD = 0x01;
	public static final int TYPE_UPDATE = 0x02;
	
	public synchronized static GroupManager instance() {
		if(groupManager == null) {
			groupManager = new GroupManager();
		}
		return groupManager;
	}
	
	/**
	 * 获取所有组
	 * @return
	 */
	public List<Group> getAllGroups() {
		synchronized (DBHelper.instance()) {
			List<Group> list = new ArrayList<Group>();
			// No exception is caught here, so an error while reading a row or parsing its channel
			// list reaches the caller.
			Cursor cursor = DBHelper.instance().getDatabase().rawQuery("select * from "+Group.TAB_NAME, null);
		    while (cursor.moveToNext()) {
		    	String name = cursor.getString(cursor.getColumnIndex(Group.COL_NAME));
		    	int id = cursor.getInt(cursor.getColumnIndex(Group.COL_ID));
		    	int winModel = cursor.getInt(cursor.getColumnIndex(Group.WIN_MODEL));
		    	Group grp = new Group();
		    	grp.setGroupId(id);
		    	grp.setGroupName(name);
		    	grp.setGroupWinModel(winModel);
		    	String channels = cursor.getString(cursor.getColumnIndex(Group.COL_CHANNELMAP));
		    	// setGroupChannelMap runs one extra query per channel id while this cursor is
		    	// still open.
		    	setGroupChannelMap(grp, channels);
		    	list.add(grp);
		    }
		    cursor.close();
		    return list;
		}
	}

    public Group getGroupById(int groupId) {
        synchronized (DBHelper.instance()) {
            Group group = null;
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT * FROM " + Group.TAB_NAME + " where "
                                        + Group.COL_ID + " = ?",
                                new String[] { String.valueOf(groupId) });
                // If more than one row matched, the last one is returned; no match or a caught
                // exception gives null.
                while (cursor.moveToNext()) {
                    group = new Group();
                    group.setGroupId(cursor.getInt(cursor.getColumnIndex(Group.COL_ID)));
                    group.setGroupName(cursor.getString(cursor.getColumnIndex(Group.COL_NAME)));
                    group.setGroupWinModel(cursor.getInt(cursor.getColumnIndex(Group.WIN_MODEL)));
                    setGroupChannelMap(group,cursor.getString(cursor.getColumnIndex(Group.COL_CHANNELMAP)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return group;
        }
    }

    /**
     * 根据组名获取组信息
     * @param groupName
     * @return
     */
    public Group getGroupByName(String groupName) {
        synchronized (DBHelper.instance()) {
            Group group = null;
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT * FROM " + Group.TAB_NAME + " where "
                                        + Group.COL_NAME + " = ?",
                                new String[] { groupName });
                // Names are matched exactly; with duplicate names the last matching row wins, and
                // null is returned when none match.
                while (cursor.moveToNext()) {
                    group = new Group();
                    group.setGroupId(cursor.getInt(cursor.getColumnIndex(Group.COL_ID)));
                    group.setGroupName(cursor.getString(cursor.getColumnIndex(Group.COL_NAME)));
                    group.setGroupWinModel(cursor.getInt(cursor.getColumnIndex(Group.WIN_MODEL)));
                    setGroupChannelMap(group,cursor.getString(cursor.getColumnIndex(Group.COL_CHANNELMAP)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return group;
        }
    }
	
	/**
	 * 添加组
	 * @param group
	 * @return
	 */
	public boolean addGroup(Group group) {
		synchronized (DBHelper.instance()) {
			// The channel column gets the comma list of the map's current keys, an empty string
			// when the map is empty; the new row's id is not read back into group.
			String sql = String.format(Locale.US, "INSERT INTO %s(%s,%s,%s) VALUES(?,?,?)",
					Group.TAB_NAME, Group.COL_NAME, Group.COL_CHANNELMAP, Group.WIN_MODEL);
			DBHelper.instance().getDatabase().execSQL(sql, new Object[]{group.getGroupName(), getStringFromMap(group),
					group.getGroupWinModel()});
			return true;
		}
	}

    /**
     * 添加组名
     * @param group
     * @return
     */
    public boolean addGroupName(Group group) {
        synchronized (DBHelper.instance()) {
            // The middle column is the channel map column.
            String sql = String.format(Locale.US, "INSERT INTO %s(%s,%s,%s) VALUES(?,?,?)",
                    Group.TAB_NAME, Group.COL_NAME, Group.COL_CHANNELMAP, Group.WIN_MODEL);
            DBHelper.instance().getDatabase().execSQL(sql, new Object[]{group.getGroupName(), getStringFromMap(group),
                    group.getGroupWinModel()});
            return true;
        }
    }
	
	public boolean addGroupWithChannels(Group group, List<Integer> channelIds) {
		if (!addGroup(group)){
			return false;
		}
		// The value from DBHelper.getSequence for the groups table becomes the group's id and the
		// row that addChannelsToGroup's update targets; when it gives -1 the channels are not
		// attached, yet true is still returned.
		int id = DBHelper.instance().getSequence(Group.TAB_NAME);
		if(id != -1){
			group.setGroupId(id);
			addChannelsToGroup(group, channelIds);
		}
		return true;
	}
	
	public boolean updateGroup(Group group) {
		synchronized (DBHelper.instance()) {
			// Rewrites name, channel list and window model of the row whose id matches, so the
			// group's id must already be set; an unknown id changes nothing and still returns
			// true.
			String sql = String.format(Locale.US, "UPDATE %s SET %s=?, %s=?, %s=? where %s=?", Group.TAB_NAME, Group.COL_NAME, Group.COL_CHANNELMAP, Group.WIN_MODEL, Group.COL_ID);
			DBHelper.instance().getDatabase().execSQL(sql, new Object[]{group.getGroupName(), getStringFromMap(group),
					group.getGroupWinModel(),
					group.getGroupId()});
			return true;
		}
	}
	
	/**
	 * 根据组id删除组
	 * @param groupId
	 * @return
	 */
	public boolean delGroupById(int groupId) {
		synchronized (DBHelper.instance()) {
			String sql = String.format(Locale.US, "DELETE FROM %s where %s=?", Group.TAB_NAME, Group.COL_ID);
			DBHelper.instance().getDatabase().execSQL(sql, new String[]{String.valueOf(groupId)});
			return true;
		}
	}

    /**
     * 判断组名是否唯一
     * @param groupName
     * @return
     */
    public boolean volidateGroupName(String groupName) {
        synchronized (DBHelper.instance()) {
            boolean avalible = true;
            SQLiteDatabase db = DBHelper.instance().getDatabase();
            // Returns true when no row has exactly this name and false when at least one does;
            // only the row count is used.
            Cursor cursor = db.rawQuery("SELECT id FROM " + Group.TAB_NAME +" WHERE "+
                    Group.COL_NAME + " = ?", new String[] {groupName});
            if (cursor.getCount() > 0) {
                avalible = false;
            }
            cursor.close();
            return avalible;
        }
    }

	private void setGroupChannelMap(Group group, String channelStr){
		int[] channelIds = null;
		int channelCnt = 0;
		synchronized (DBHelper.instance()) {
			// Splitting an empty string yields one empty element that Integer.valueOf would
			// reject, so an empty list is skipped and the group gets no channels; "3,7" gives ids
			// 3 and 7.
			if(! "".equals(channelStr)){
				String[] ids = channelStr.split(",");
				channelCnt = ids.length;
				channelIds = new int[channelCnt];
				for(int i=0;i<channelCnt;i++){
					channelIds[i] = Integer.valueOf(ids[i]);
				}
			}
			for(int i=0;i<channelCnt;i++){
				//从数据库中查询当前通道的信息
				int chlId = channelIds[i];
				// Each id runs its own join of channels to devices through c.did; an id whose
				// channel or device row is gone is left out of the map.
				String sql = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = "+chlId;
				Cursor rawQuery = DBHelper.instance().getDatabase().rawQuery(sql, null);
				while (rawQuery.moveToNext()) {
					// Column 1 is the device name and column 0 the channel name, so channel 7
					// named Door on device Lobby becomes the entry 7 -> "Lobby - Door".
					String channelName = rawQuery.getString(1) + " - " + rawQuery.getString(0);
					group.getChannelMap().put(chlId, channelName);
				}
				rawQuery.close();
			}
		}
	}
	
	/**
	 * Adds the given channels to whatever the map already holds and then saves the whole group
	 * with updateGroup, so the group id must be set beforehand. An id already in the map gets a
	 * fresh name rather than a second entry, and keeps its original position.
	 */
	public void addChannelsToGroup(Group group, List<Integer> channelIds){
		synchronized (DBHelper.instance()) {
			for(int i=0;i<channelIds.size();i++){
				//从数据库中查询当前通道的信息
				int chlId = channelIds.get(i);
				String sql = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = "+chlId;
				Cursor rawQuery = DBHelper.instance().getDatabase().rawQuery(sql, null);
				while (rawQuery.moveToNext()) {
					String channelName = rawQuery.getString(1) + " - " + rawQuery.getString(0);
					group.getChannelMap().put(chlId, channelName);
				}
				rawQuery.close();
			}
			updateGroup(group);
		}
	}
	
	/**
	 * Joins the map keys in insertion order with commas, so keys 3, 7, 9 give "3,7,9"; an empty
	 * buffer marks the first key, which is written without a comma.
	 */
	private String getStringFromMap(Group group) {
		synchronized (DBHelper.instance()) {
			StringBuffer buf = new StringBuffer();
			for(Map.Entry<Integer, String> entry : group.getChannelMap().entrySet()){ 
				int chlId = entry.getKey();
				if(buf.length() <= 0){
					buf.append(String.valueOf(chlId));
				}else{
					buf.append(","+String.valueOf(chlId));
				}
			}
			return buf.toString();
		}
	}
	
	/**
	 * Resolves each channel id through ChannelManager in map order and drops ids for which it
	 * returns null.
	 */
	public List<Channel> getChannels(Group group) {
		List<Channel> channelList = new ArrayList<Channel>();
		for(Map.Entry<Integer, String> entry : group.getChannelMap().entrySet()){ 
			int chlId = entry.getKey();
			Channel channel = ChannelManager.instance().getChannelByID(chlId);
			if(channel != null){
				channelList.add(channel);
			}
		}
		return channelList;
	}
	
	/**
	 * Collects the distinct device ids of the channels in first-seen order; channels on devices 2,
	 * 5, 2 give [2, 5].
	 */
	public List<Integer> getDeviceIdsByChannel(List<Channel> channelList){
		List<Integer> deviceIdList = new ArrayList<Integer>();
		for (Channel channel : channelList) {
			int deviceId = channel.getdId();
			if(deviceIdList.contains(deviceId)){
				continue;
			}
			deviceIdList.add(deviceId);
		}
		return deviceIdList;
	}

	/**
	 * Returns true as soon as a channel of the group has a negative number and belongs to
	 * deviceId; the channels are looked up afresh on each call.
	 */
	public boolean containsZeroChannel(Group group, int deviceId) {
		List<Channel> channelList = getChannels(group);
		for (Channel channel : channelList) {
			if((channel.getNum() < 0) && (channel.getdId() == deviceId)){
				return true;
			}
		}
		return false;
	}
}
