/*
 * Reads and writes doordetail rows by device id through the shared database from DBHelper. Every
 * method locks on the DBHelper instance, so its calls do not interleave with other code that takes
 * the same lock. Writes use bound arguments and return true once execSQL returns; a failure there
 * propagates as an exception rather than a false result.
 */
package com.mm.db;

import android.database.Cursor;

import java.util.Locale;

public class DoorDetailManager {
    private static DoorDetailManager doorDetailManager = null;

    /**
     * Lazily creates the single shared manager; the method is synchronized so two threads cannot
     * each build one.
     */
    public synchronized static DoorDetailManager instance() {
        if (doorDetailManager == null) {
            doorDetailManager = new DoorDetailManager();
        }
        return doorDetailManager;
    }

    /**
     * 根据设备id查询门禁特有参数
     *
     * @param deviceId
     * @return
     */
    public DoorDetail getDetailByDeviceId(int deviceId) {
        // When several rows match, the loop overwrites detail each time, so the last row wins;
        // with no match, or if the query throws, null is returned.
        synchronized (DBHelper.instance()) {
            DoorDetail detail = null;
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT * FROM doordetail where deivceid = ?",
                                new String[]{String.valueOf(deviceId)});
                while (cursor.moveToNext()) {
                    detail = new DoorDetail();
                    detail.setDeviceId(cursor.getInt(cursor.getColumnIndex(DoorDetail.COL_DEVICEID)));
                    detail.setSoundonly(cursor.getInt(cursor.getColumnIndex(DoorDetail.COL_SOUNDONLY)));
                    detail.setSubscribe(cursor.getInt(cursor.getColumnIndex(DoorDetail.COL_SUBSCRIBE)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return detail;
        }
    }

    /**
     * 添加对象参数
     *
     * @param detail
     * @return
     */
    public boolean addDetail(DoorDetail detail) {
        synchronized (DBHelper.instance()) {
            // Argument order follows the column list: device id, then soundonly, then subscribe.
            String sql = String.format(Locale.US, "INSERT INTO %s(%s,%s,%s) VALUES(?,?,?)",
                    DoorDetail.TABLE, DoorDetail.COL_DEVICEID, DoorDetail.COL_SOUNDONLY,
                    DoorDetail.COL_SUBSCRIBE);
            DBHelper.instance().getDatabase().execSQL(sql, new Object[]{detail.getDeviceId(),
                    detail.getSoundonly(), detail.getSubscribe()});
            return true;
        }
    }

    /**
     * 根据设备id删除设备参数
     *
     * @param deviceId
     * @return
     */
    public boolean delDetailByDeviceId(int deviceId) {
        synchronized (DBHelper.instance()) {
            // Removes every row with this device id, not only the first; deleting an absent id
            // still returns true.
            String sql = String.format(Locale.US, "DELETE FROM %s where %s=?",
                    DoorDetail.TABLE, DoorDetail.COL_DEVICEID);
            DBHelper.instance().getDatabase().execSQL(sql,
                    new String[]{String.valueOf(deviceId)});
            return true;
        }
    }

    /**
     * 根据设备id更新门禁参数
     *
     * @param detail
     * @return
     */
    public boolean updateDetail(DoorDetail detail) {
        synchronized (DBHelper.instance()) {
            // The device id is bound last because it fills the where clause; both flags are
            // overwritten on all rows carrying that id, and no row is inserted when none matches.
            String sql = String.format(Locale.US, "UPDATE %s SET %s=?, %s=? where %s=?",
                    DoorDetail.TABLE, DoorDetail.COL_SOUNDONLY, DoorDetail.COL_SUBSCRIBE,
                    DoorDetail.COL_DEVICEID);
            DBHelper.instance().getDatabase().execSQL(sql, new Object[]{
                    detail.getSoundonly(),
                    detail.getSubscribe(),
                    detail.getDeviceId()});
            return true;
        }
    }


}
