/*
 * Keeps a device's channel list in the channels table. Every read goes through query, which turns
 * rows into Channel objects; each lookup supplies only a WHERE fragment with ? placeholders.
 * Normal channels are inserted with numbers from 0. updateChannelNames resizes and renames them in
 * one transaction and sets the device's channel count through DeviceManager. insertZeroChannel
 * rebuilds the negative-numbered zero channels from a channel count. The DBHelper lock is an
 * intrinsic, reentrant lock, so a locked method can call another locked one, as updateChannelNames
 * does, without blocking itself.
 */
package com.mm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data access for the channels table; every call locks on the DBHelper instance, as the other
 * managers do. Normal channels have previewno -1; zero (multi-picture preview) channels have a
 * negative num and previewno 4.
 */
public class ChannelManager {
    /**
     * NORMAL and ZERO are appended to WHERE clauses and split a device's rows into two disjoint
     * sets by previewno.
     */
    private static final String NORMAL = "previewno = -1";
    private static final String ZERO = "previewno <> -1";
    /** Pictures per zero channel: LivePreviewManager plays previewNo 4 as stream 7 from channel (-num - 1) * 4. */
    private static final int ZERO_SIZE = 4;

    private static ChannelManager channelManager;

    public synchronized static ChannelManager instance() {
        if (channelManager == null) {
            channelManager = new ChannelManager();
        }
        return channelManager;
    }

    /**
     * where is pasted into the SQL text, so it must hold only fixed fragments whose ? count
     * matches args. A failure is printed, and the rows read so far are returned; the result may be
     * empty but is never null.
     */
    private List<Channel> query(String where, String[] args) {
        synchronized (DBHelper.instance()) {
            List<Channel> list = new ArrayList<Channel>();
            Cursor cursor = null;
            try {
                // Normal channels come first, in number order, then the zero channels.
                cursor = DBHelper.instance().getDatabase().rawQuery(
                        "SELECT * FROM channels WHERE " + where + " ORDER BY previewno <> -1, num", args);
                // Because the sort key is previewno <> -1 and then num, zero channels come out as
                // -3, -2, -1, the reverse of the order insertZeroChannel created them in.
                while (cursor.moveToNext()) {
                    Channel channel = new Channel();
                    channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    channel.setdId(cursor.getInt(cursor.getColumnIndex("did")));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                    channel.setName(cursor.getString(cursor.getColumnIndex("name")));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex("previewno")));
                    // Only the stored value 1 counts as a door station; any other number reads as
                    // false.
                    channel.setVTO(cursor.getInt(cursor.getColumnIndex("isVTO")) == 1);
                    list.add(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    public Channel getChannelByID(int id) {
        List<Channel> list = query("id = ?", new String[] {String.valueOf(id)});
        // Returns null when no row has this id.
        return list.isEmpty() ? null : list.get(0);
    }

    public Channel getChannelByDIDAndNum(int did, int num) {
        // A negative num finds a zero channel, because query applies no NORMAL or ZERO filter
        // here.
        List<Channel> list = query("did = ? AND num = ?", new String[] {String.valueOf(did), String.valueOf(num)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 设备的所有通道(普通通道在前, 零通道在后)
     */
    public List<Channel> getChannelsByDid(int did) {
        return query("did = ?", new String[] {String.valueOf(did)});
    }

    public List<Channel> getNormalChannelsByDid(int did) {
        return query("did = ? AND " + NORMAL, new String[] {String.valueOf(did)});
    }

    public List<String> getNormalChannelNamesByDid(int did) {
        List<String> names = new ArrayList<String>();
        for (Channel channel : getNormalChannelsByDid(did)) {
            names.add(channel.getName());
        }
        return names;
    }

    public List<Channel> getZeroChannelsByDid(int did) {
        return query("did = ? AND " + ZERO, new String[] {String.valueOf(did)});
    }

    /**
     * The zero channels of the device that the given channel belongs to.
     */
    public List<Channel> getZeroChannelsByCid(int cid) {
        // The subquery finds the device that owns channel cid. If no channel has that id, it
        // yields NULL, did = NULL matches nothing, and the list is empty.
        return query("did = (SELECT did FROM channels WHERE id = ?) AND " + ZERO, new String[] {String.valueOf(cid)});
    }

    /**
     * 添加通道, 名称为 "name 01", "name 02" ...
     */
    public void insertChannelsByDid(int did, int count, String name) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            // Example: name "Cam" and count 3 give "Cam 01", "Cam 02", "Cam 03". A count of 0
            // inserts nothing, and a negative count throws NegativeArraySizeException.
            names[i] = String.format(Locale.US, "%s %02d", name, i + 1);
        }
        insertChannelsByDid(did, names);
    }

    /**
     * 添加通道, 第i个通道号为i
     */
    public void insertChannelsByDid(int did, String[] names) {
        synchronized (DBHelper.instance()) {
            SQLiteDatabase db = DBHelper.instance().getDatabase();
            for (int i = 0; i < names.length; i++) {
                // Existing rows are neither checked nor removed first, so a device that already
                // has channels gets these rows in addition.
                db.execSQL("INSERT INTO channels(did,num,name) VALUES(?,?,?)", new Object[] {did, i, names[i]});
            }
        }
    }

    /**
     * The device's normal channels take the given names, one per number; channels beyond the
     * list are removed, missing ones added, and the device's channel count follows.
     */
    public void updateChannelNames(int did, String[] names) {
        synchronized (DBHelper.instance()) {
            SQLiteDatabase db = DBHelper.instance().getDatabase();
            // The delete, the inserts, the renames and the count update commit together.
            // endTransaction in finally rolls all of them back if any step throws before
            // setTransactionSuccessful.
            db.beginTransaction();
            try {
                // Example: with 8 stored normal channels and 4 names, numbers 4 to 7 are deleted.
                // Zero channels stay because of the NORMAL filter.
                db.execSQL("DELETE FROM channels WHERE did = ? AND num >= ? AND " + NORMAL, new Object[] {did, names.length});
                for (int i = 0; i < names.length; i++) {
                    // This reentrant call runs inside the open transaction, so it sees the delete
                    // above. Since i starts at 0, it can only hit normal channels, never the
                    // negative zero ones.
                    if (getChannelByDIDAndNum(did, i) == null) {
                        db.execSQL("INSERT INTO channels(did,num,name) VALUES(?,?,?)", new Object[] {did, i, names[i]});
                    } else {
                        updateChannelName(names[i], did, i);
                    }
                }
                // Zero channels are not resized here; they change only when insertZeroChannel is
                // called with the new count.
                DeviceManager.instance().updateChnCountById(did, names.length);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void updateChannelName(String name, int did, int num) {
        synchronized (DBHelper.instance()) {
            DBHelper.instance().getDatabase().execSQL("UPDATE channels SET name = ? WHERE did = ? AND num = ?",
                    new Object[] {name, did, num});
        }
    }

    /**
     * 更新通道的门口机标记(1 为门口机)
     */
    public void updateChannelVTO(int isVTO, int did, int num) {
        synchronized (DBHelper.instance()) {
            DBHelper.instance().getDatabase().execSQL("UPDATE channels SET isVTO = ? WHERE did = ? AND num = ?",
                    new Object[] {isVTO, did, num});
        }
    }

    /**
     * Rebuilds the device's zero channels: none when it does not support remote preview, else one
     * for every four of its channelCount channels, numbered -1, -2 ...
     */
    public void insertZeroChannel(Device device, int channelCount) {
        synchronized (DBHelper.instance()) {
            SQLiteDatabase db = DBHelper.instance().getDatabase();
            // The delete runs before the support check, so a device without preview support ends
            // up with no zero channels, and repeated calls replace them rather than add more.
            db.execSQL("DELETE FROM channels WHERE did = ? AND " + ZERO, new Object[] {device.getId()});
            if (!device.isSupportPreview()) {
                return;
            }
            // Example: channelCount 10 gives "01-04" as num -1, "05-08" as -2 and "09-10" as -3,
            // then stops at i = 3 because 12 is not below 10. A count of 0 adds none.
            for (int i = 0; i * ZERO_SIZE < channelCount; i++) {
                String name = String.format(Locale.US, "%02d-%02d", i * ZERO_SIZE + 1,
                        Math.min((i + 1) * ZERO_SIZE, channelCount));
                db.execSQL("INSERT INTO channels(did,num,name,previewno) VALUES(?,?,?,?)",
                        new Object[] {device.getId(), -(i + 1), name, ZERO_SIZE});
            }
        }
    }

    /**
     * Removes both the normal and the zero channels of the device.
     */
    public void deleteChannelsByDid(int did) {
        synchronized (DBHelper.instance()) {
            DBHelper.instance().getDatabase().execSQL("DELETE FROM channels WHERE did = ?", new Object[] {did});
        }
    }
}
