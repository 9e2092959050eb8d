package com.mm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data access for the alarmchannel table (a device's alarm outputs); every call locks on the
 * DBHelper instance, as the other managers do.
 */
public class AlarmChannelManager {
    private static AlarmChannelManager alarmChannelManager;

    public synchronized static AlarmChannelManager instance() {
        if (alarmChannelManager == null) {
            alarmChannelManager = new AlarmChannelManager();
        }
        return alarmChannelManager;
    }

    /**
     * The device's alarm outputs in number order.
     */
    public List<AlarmChannel> getAlarmChannelsByDev(int did) {
        // Locks on the helper shared by all managers, so this read does not interleave with their
        // writes.
        synchronized (DBHelper.instance()) {
            List<AlarmChannel> list = new ArrayList<AlarmChannel>();
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase().rawQuery(
                        "SELECT * FROM alarmchannel WHERE did = ? ORDER BY num", new String[] {String.valueOf(did)});
                while (cursor.moveToNext()) {
                    AlarmChannel channel = new AlarmChannel();
                    channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    channel.setDid(cursor.getInt(cursor.getColumnIndex("did")));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                    channel.setName(cursor.getString(cursor.getColumnIndex("name")));
                    channel.setState(cursor.getInt(cursor.getColumnIndex("state")));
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

    /**
     * 添加 count 路报警输出通道, 名称为 "name 1", "name 2" ..., 状态为关
     */
    public void insertAlarmChannelByDev(int did, int count, String name) {
        synchronized (DBHelper.instance()) {
            SQLiteDatabase db = DBHelper.instance().getDatabase();
            // Numbers run 0 to count - 1 while names count from 1: count 2 and "Alarm" give "Alarm
            // 1" and "Alarm 2". A count of 0 or less inserts nothing.
            for (int i = 0; i < count; i++) {
                db.execSQL("INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)",
                        new Object[] {did, i, String.format(Locale.US, "%s %d", name, i + 1), 0});
            }
        }
    }

    /**
     * Makes the stored outputs match the device's reply: the states of the given numbers are
     * written, stored names kept, a new number gets the name "name n", and numbers the reply no
     * longer holds are removed.
     */
    public void updateAlarmChannlsByDev(int did, List<AlarmChannel> items, String name) {
        synchronized (DBHelper.instance()) {
            SQLiteDatabase db = DBHelper.instance().getDatabase();
            List<Integer> stored = new ArrayList<Integer>();
            List<Integer> given = new ArrayList<Integer>();
            // Reads the stored numbers before any write. The nested call takes the same lock
            // again, which Java allows for the thread that holds it.
            for (AlarmChannel channel : getAlarmChannelsByDev(did)) {
                stored.add(channel.getNum());
            }
            for (AlarmChannel item : items) {
                given.add(item.getNum());
                // An existing row changes only its state, so a name the user set is kept.
                if (stored.contains(item.getNum())) {
                    db.execSQL("UPDATE alarmchannel SET state = ? WHERE did = ? AND num = ?",
                            new Object[] {item.getState(), did, item.getNum()});
                } else {
                    // A new number n is named "name n+1", as in insertAlarmChannelByDev: num 2
                    // becomes "name 3".
                    db.execSQL("INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)",
                            new Object[] {did, item.getNum(),
                                    String.format(Locale.US, "%s %d", name, item.getNum() + 1), item.getState()});
                }
            }
            // Runs over the numbers stored before the loop; each one missing from items is
            // deleted, so an empty items list removes all the device's outputs.
            for (Integer num : stored) {
                if (!given.contains(num)) {
                    db.execSQL("DELETE FROM alarmchannel WHERE did = ? AND num = ?", new Object[] {did, num});
                }
            }
        }
    }

    /**
     * True when no alarm output of the device has this name yet, so the name may be used.
     */
    public boolean isNameAvailable(int did, String name) {
        synchronized (DBHelper.instance()) {
            Cursor cursor = DBHelper.instance().getDatabase().rawQuery(
                    "SELECT id FROM alarmchannel WHERE did = ? AND name = ?", new String[] {String.valueOf(did), name});
            // Compares the exact stored text; any row of this device with that name makes it
            // unavailable.
            boolean available = cursor.getCount() == 0;
            cursor.close();
            return available;
        }
    }

    /**
     * Matches one output by device and number; when that number is not stored, no row changes.
     */
    public void updateChannelName(String name, int did, int num) {
        synchronized (DBHelper.instance()) {
            DBHelper.instance().getDatabase().execSQL("UPDATE alarmchannel SET name = ? WHERE did = ? AND num = ?",
                    new Object[] {name, did, num});
        }
    }
}
