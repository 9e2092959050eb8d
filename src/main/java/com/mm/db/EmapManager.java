/*
 * Loads every emap row into Emap objects through the shared DBHelper database, holding the
 * DBHelper lock for the whole read.
 */
package com.mm.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class EmapManager {

    private static EmapManager emapManager = null;

    /**
     * Lazy, synchronized creation of the one shared instance.
     */
    public synchronized static EmapManager instance() {
        if (emapManager == null) {
            emapManager = new EmapManager();
        }
        return emapManager;
    }

    public List<Emap> getAllEmap() {
        // Returns an empty list when the table has no rows; if reading throws, the error is
        // printed and the rows read so far are returned, and the cursor is closed in finally
        // either way.
        synchronized (DBHelper.instance()) {
            List<Emap> list = new ArrayList<Emap>();
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase().rawQuery("SELECT * FROM emap", null);
                while (cursor.moveToNext()) {
                    Emap emap = new Emap();
                    emap.setEmapId(cursor.getInt(cursor.getColumnIndex(Emap.COL_ID)));
                    emap.setEmapName(cursor.getString(cursor.getColumnIndex(Emap.COL_NAME)));
                    emap.setEmapPath(cursor.getString(cursor.getColumnIndex(Emap.COL_PATH)));
                    emap.setEmapDesc(cursor.getString(cursor.getColumnIndex(Emap.COL_DESC)));
                    list.add(emap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

}
