/*
 * Reads, counts, inserts and deletes push subscription rows in the pushs table, mapping each row
 * onto a PushItem. Every method gets the database from DBHelper and runs while holding the
 * DBHelper instance's monitor, the same lock the schema upgrades use. The lookup and count
 * methods, and delPushByTime, catch every exception and fall back to false, null or the list built
 * so far. delPushByDeviceId and insertPushItem let exceptions reach the caller. The pushtype
 * column read here is the one added by the version 100 upgrade.
 */
package com.mm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.android.dahua.utility.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	/**
	 * Lazily created single instance, guarded by the synchronized instance().
	 */
	private static PushManager pushManager;

	public static synchronized PushManager instance() {
		if (pushManager == null) {
			pushManager = new PushManager();
		}
		return pushManager;
	}

	public boolean hasRecord() {
		synchronized (DBHelper.instance()) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = DBHelper.instance().getDatabase();
				String sql = "SELECT count(*) FROM pushs";
				cursor = db.rawQuery(sql, null);
				// count(*) always yields one row, so the loop body runs once and returns. The
				// method returns false only for a zero count or a failed query.
				while (cursor.moveToNext()) {
					return cursor.getInt(0) > 0 ? true : false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor)
					cursor.close();
			}
			return false;
		}
	}

	public PushItem getPushItemByID(int id) {
		synchronized (DBHelper.instance()) {
			PushItem item = null;
			Cursor cursor = null;
			try {
				SQLiteDatabase db = DBHelper.instance().getDatabase();
				String sql = "SELECT * FROM pushs where id = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
				// If several rows match, each pass replaces item, so the last row wins; no match
				// leaves null. Only id, channelId, type and pushtype are copied, so deviceId, uid
				// and period keep PushItem's defaults.
				while (cursor.moveToNext()) {
					item = new PushItem();
					item.setId(cursor.getInt(cursor.getColumnIndex("id")));
					item.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					item.setType(cursor.getString(cursor.getColumnIndex("type")));
					item.setPushType(cursor.getInt(cursor.getColumnIndex("pushtype")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return item;
		}
	}

	public PushItem getPushItemByChannelIDAndType(int channelID, String type) {
		// The log call runs before the lock is taken, so it never waits on the database.
		LogHelper.d("C2DM", "根据channelId和type查pushItem,channelID:" + channelID + ",type:" + type, null);
		synchronized (DBHelper.instance()) {
			PushItem item = null;
			Cursor cursor = null;
			try {
				SQLiteDatabase db = DBHelper.instance().getDatabase();
				String sql = "SELECT * FROM pushs where channelId = ? and type = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(channelID), type });
				// Same partial mapping as getPushItemByID: the last matching row wins, and null
				// comes back when nothing matches or the query fails.
				while (cursor.moveToNext()) {
					item = new PushItem();
					item.setId(cursor.getInt(cursor.getColumnIndex("id")));
					item.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					item.setType(cursor.getString(cursor.getColumnIndex("type")));
					item.setPushType(cursor.getInt(cursor.getColumnIndex("pushtype")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

			return item;
		}
	}

	public PushItem getPushItemByDevIDAndType(int devID, String type) {
		LogHelper.d("C2DM", "根据DevId和type查pushItem,devID:" + devID + ",type:" + type, null);
		synchronized (DBHelper.instance()) {
			PushItem item = null;
			Cursor cursor = null;
			try {
				SQLiteDatabase db = DBHelper.instance().getDatabase();
				String sql = "SELECT * FROM pushs where deviceId = ? and type = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(devID), type });
				// deviceId is used to match but is not copied into the returned item, and uid and
				// period are also left unset.
				while (cursor.moveToNext()) {
					item = new PushItem();
					item.setId(cursor.getInt(cursor.getColumnIndex("id")));
					item.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					item.setType(cursor.getString(cursor.getColumnIndex("type")));
					item.setPushType(cursor.getInt(cursor.getColumnIndex("pushtype")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return item;
		}
	}

	public List<PushItem> getPushItemsByDid(int did) {
		synchronized (DBHelper.instance()) {
			List<PushItem> items = new ArrayList<PushItem>();
			Cursor cursor = null;
			try {
				SQLiteDatabase db = DBHelper.instance().getDatabase();
				String sql = "SELECT * FROM pushs WHERE deviceId = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(did) });
				// Unlike the single-item lookups, every column is copied. A failure mid-loop
				// returns the rows read so far, and no match gives an empty list, never null.
				while (cursor.moveToNext()) {
					PushItem item = new PushItem();
					item.setId(cursor.getInt(cursor.getColumnIndex("id")));
					item.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					item.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
					item.setType(cursor.getString(cursor.getColumnIndex("type")));
					item.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					item.setPeriod(cursor.getLong(cursor.getColumnIndex("period")));
					item.setPushType(cursor.getInt(cursor.getColumnIndex("pushtype")));
					items.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return items;
		}
	}

	public boolean isDeviceSubscribed(int did) {
		synchronized (DBHelper.instance()) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = DBHelper.instance().getDatabase();
				String sql = "select count(*) from pushs where deviceId = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(did) });
				// A count above zero means at least one push row exists for this device ID; any
				// error also ends in false.
				while (cursor.moveToNext()) {
					if (cursor.getInt(0) > 0) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return false;
		}
	}

	public boolean delPushByDeviceId(int deviceId) {
		synchronized (DBHelper.instance()) {
			// No try block here, so a database error propagates to the caller. true comes back
			// whenever execSQL completes, even if no row matched.
			SQLiteDatabase db = DBHelper.instance().getDatabase();
			String where = "deviceId";

			String sql = String.format("DELETE FROM %s where %s=?", "pushs", where);
			db.execSQL(sql, new String[] { String.valueOf(deviceId) });

			return true;
		}
	}

	public boolean delPushByTime(long period) {
		synchronized (DBHelper.instance()) {
			try {
				SQLiteDatabase db = DBHelper.instance().getDatabase();

				// Removes every row whose period is smaller than the given value. For example, a
				// period of 1000 deletes rows at 999 and below but keeps 1000.
				String sql = String.format("DELETE FROM %s where period < ?", "pushs");

				db.execSQL(sql, new String[] { String.valueOf(period) });
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public boolean insertPushItem(PushItem item) {
		synchronized (DBHelper.instance()) {
			SQLiteDatabase db = DBHelper.instance().getDatabase();

			// id is not supplied. The Object array below must keep this column order: channelId,
			// deviceId, type, uid, period, pushtype.
			String sql = String.format("INSERT INTO pushs(%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?)", "channelId",
					"deviceId", "type", "uid", "period", "pushtype");
			// No exception is caught, so a failed insert propagates; true is returned only after
			// execSQL completes.
			db.execSQL(
					sql,
					new Object[] { item.getChannelId(), item.getDeviceId(), item.getType(), item.getUid(),
							item.getPeriod(), item.getPushType()
					});
		}
		return true;
	}

	/**
	 * 根据设备ID和type查询推送项
	 * @param did
	 * @param pushType
	 * @return
	 */
	public List<PushItem> getPushByType(int did, String pushType) {
		synchronized (DBHelper.instance()) {
			List<PushItem> items = new ArrayList<PushItem>();
			Cursor cursor = null;
			try {
				SQLiteDatabase db = DBHelper.instance().getDatabase();
				// pushType is matched against the type column, not pushtype. The query equals
				// getPushItemByDevIDAndType, but here every match comes back with all columns
				// copied.
				String sql = "SELECT * FROM pushs WHERE deviceId = ? and type = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(did), pushType });
				while (cursor.moveToNext()) {
					PushItem item = new PushItem();
					item.setId(cursor.getInt(cursor.getColumnIndex("id")));
					item.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					item.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
					item.setType(cursor.getString(cursor.getColumnIndex("type")));
					item.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					item.setPeriod(cursor.getLong(cursor.getColumnIndex("period")));
					item.setPushType(cursor.getInt(cursor.getColumnIndex("pushtype")));
					items.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return items;
		}
	}
}
