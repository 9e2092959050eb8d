/*
 * Keeps one shared SQLite connection to "devicechannel.db", creates the app's tables and, on
 * phones, seeds demo devices with their channels once per install. Callers get the singleton from
 * instance(), pass a Context through init or open(Context), open the database, then call
 * initDataBase. One-time work is tracked through flags in SharedPreferences, and new device ids
 * come from SQLite's sqlite_sequence table.
 */
package com.mm.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.buss.oem.OEMMoudle;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DBHelper {
	private static final String ALARM_SQL = "CREATE TABLE IF NOT EXISTS alarmchannel"
			+ "(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,did INTEGER,num INTEGER,state INTEGER)";
	private static final String CHANNEL_SQL = "CREATE TABLE IF NOT EXISTS channels"
			+ "(id INTEGER PRIMARY KEY autoincrement,did INTEGER,num INTEGER,name VARCHAR,isplay INTEGER DEFAULT 0,playNum INTEGER DEFAULT 0,isfavorite INTEGER DEFAULT 0)";
	private static final String DBNAME = "devicechannel.db";
	private static final String DEVICE_SQL = "CREATE TABLE IF NOT EXISTS devices"
			+ "(id INTEGER PRIMARY KEY autoincrement,ip VARCHAR,port INTEGER,username VARCHAR,password VARCHAR,devicename VARCHAR,channelcount INTEGER,uid VARCHAR)";
	private static final String GROUP_SQL = "CREATE TABLE IF NOT EXISTS groups"
			+ "(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,channelMap VARCHAR)";
	private static final String PUSH_SQL = "CREATE TABLE IF NOT EXISTS pushs"
			+ "(id INTEGER PRIMARY KEY autoincrement,"
			+ "channelId INTEGER,deviceId INTEGER,type VARCHAR,uid VARCHAR,period bigint)";

	private static final String EMAP_SQL = "CREATE TABLE IF NOT EXISTS emap"
			+ "(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,path VARCHAR,desc VARCHAR)";

	private static final String PRECHANNEL_SQL = "CREATE TABLE IF NOT EXISTS prechannels"
			+ "(id INTEGER PRIMARY KEY autoincrement,split INTEGER,memorymsg VARCHAR)";
	/**
	 * Created lazily by instance(), which is synchronized so concurrent first calls share one
	 * object.
	 */
	private static DBHelper dbHelper;
	/**
	 * Null until an open call succeeds and again after close; getSequence and initDataBase return
	 * without doing anything while it is null.
	 */
	private SQLiteDatabase mDataBase;
    private Context context;

	// 门禁相关
	private static final String DOOR_DETAIL_SQL = "CREATE TABLE IF NOT EXISTS doordetail"
			+ "(id INTEGER PRIMARY KEY autoincrement,"
			+ "deivceid INTEGER,subscribe INTEGER,soundonly INTEGER)";

	public DBHelper() {
	}

	public synchronized static DBHelper instance() {
		if (dbHelper == null) {
			dbHelper = new DBHelper();
		}
		return dbHelper;
	}

	/**
	 * open() reads this field, so init must run before the no-argument open.
	 */
	public synchronized void init(Context context) {
        this.context = context;
	}

	/**
	 * Returns true only when no exception was thrown and a handle was actually obtained.
	 */
	public synchronized boolean open() {
		boolean opend = true;
		try {
			mDataBase = this.context.openOrCreateDatabase(DBNAME,
					Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			opend = false;
			e.printStackTrace();
		}
		return opend && (mDataBase != null);
	}

	public synchronized void close() {
		if (mDataBase == null) {
			return;
		}

		mDataBase.close();
		// Clearing the field lets getDatabase reopen the database lazily on its next call.
		mDataBase = null;
	}

	public synchronized SQLiteDatabase getDatabase() {
		// Reopens with the context stored by init; if none was stored, open(Context) returns false
		// and null is returned.
		if (mDataBase == null)
			open(context);
		return mDataBase;
	}

	/**
	 * 根据表名获取当前的自增长值
	 */
	public synchronized int getSequence(String table) {
		// Stays -1 when the database is closed or the table has no sqlite_sequence row yet, which
		// happens before its first insert.
		int sequence = -1;

		if (mDataBase == null) {
			return sequence;
		}

		Cursor cursor;
		cursor = mDataBase.rawQuery(
				"SELECT seq FROM  sqlite_sequence WHERE name = ?",
				new String[] { table });
		// sqlite_sequence holds one row per table name, so the loop normally reads a single value.
		while (cursor.moveToNext()) {
			sequence = cursor.getInt(0);
		}
		cursor.close();
		return sequence;
	}

	public synchronized boolean open(Context context) {
		boolean opend = true;
		// Returns before touching mDataBase, so an already open handle is kept.
		if (context == null)
			return false;
		try {
			mDataBase = context.openOrCreateDatabase(DBNAME,
					Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			opend = false;
			e.printStackTrace();
		}

		return opend && (mDataBase != null);
	}

	/**
	 * 实例化表格
	 */
	public void initDataBase(Context context, DB_TYPE type) {

		if (mDataBase == null)
			return;

		// Every statement uses IF NOT EXISTS, so repeating them on each start leaves existing
		// tables and rows untouched.
		mDataBase.execSQL(DEVICE_SQL);
		mDataBase.execSQL(CHANNEL_SQL);
		mDataBase.execSQL(GROUP_SQL);
		mDataBase.execSQL(PUSH_SQL);
		mDataBase.execSQL(ALARM_SQL);
		mDataBase.execSQL(EMAP_SQL);
		mDataBase.execSQL(PRECHANNEL_SQL);
		mDataBase.execSQL(DOOR_DETAIL_SQL);

		// PAD stops after table creation; schema upgrade, push id and demo seeding run only for
		// PHONE, in that order.
		if (type != DB_TYPE.PHONE){
			return;
		}

		// 升级
		PhoneDBVersionManager.instance().upgradeDatabase(mDataBase, context);

		// 获取设备的UUID
		InitDeviceUID(context);

		// 添加Demo设备
		InitDemoDevice(context);
	}

	/**
	 * 获得设备唯一ID
	 */

	private void InitDeviceUID(Context context) {
		// The push id is a random UUID string saved once under "pushId" and reused on later
		// starts.
		SharedPreferences prefs = context.getSharedPreferences("demoDevice", 0);
		String pushId = prefs.getString("pushId", null);
		if (pushId == null) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("pushId", UUID.randomUUID().toString());
			edit.commit();
		}
	}

	/**
	 * 实例化Demo设备
	 */
	private void InitDemoDevice(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("demoDevice", 0);
		// The "init" flag is written only after the transaction is marked successful, so a failed
		// seed is retried on the next start.
		boolean init = prefs.getBoolean("init", false);
		if (!init) {
			// Devices and channels commit together; an exception such as a non-numeric port in
			// Integer.valueOf skips setTransactionSuccessful, and endTransaction then rolls
			// everything back.
			mDataBase.beginTransaction();
			try {
				List<Device> demodevices = OEMMoudle.instance()
						.getDemoDevices();
				for (Device device : demodevices) {
					int channelcount = Integer.valueOf(device.getChannelCount());
					UUID uid = UUID.randomUUID();
					String devicename = device.getDeviceName();
					String ip = device.getIp();
					int port = Integer.valueOf(device.getPort());
					String username = device.getUserName();
					String password = device.getPassWord();

					int devicetype = Integer.valueOf(device.getDeviceType());

					mDataBase
							.execSQL(
									"INSERT INTO devices(ip,port,username,password,devicename,channelcount,uid,devicetype) VALUES(?,?,?,?,?,?,?,?)",
									new Object[] { ip, port, username,
											password, devicename, channelcount,
											uid.toString(), devicetype });
					// 获取设备ID
					int deviceid = -1;
					// Reads the id just assigned to the inserted device, the same query
					// getSequence uses.
					Cursor cursor = mDataBase
							.rawQuery(
									"SELECT seq FROM  sqlite_sequence WHERE name = ?",
									new String[] { "devices" });
					while (cursor.moveToNext()) {
						deviceid = cursor.getInt(0);
					}
					cursor.close();
					// Without a device id the channels cannot be linked, so that device gets none.
					if (deviceid == -1) {
						continue;
					}
					// num is zero-based while names are one-based and two digits: index 0 gives
					// "Channel 01", index 11 gives "Channel 12".
					for (int index = 0; index < channelcount; index++) {
						String channelname = "Channel "
								+ String.format(Locale.US, "%02d", index + 1);
						mDataBase
								.execSQL(
										"INSERT INTO channels(did,num,name) VALUES(?,?,?)",
										new Object[] { deviceid, index,
												channelname });
					}
				}
				mDataBase.setTransactionSuccessful();
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("init", true);
				edit.commit();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDataBase.endTransaction();
			}
		} else {
			// 获取设备的UUID
			String pushId = prefs.getString("pushId", null);
			if (pushId == null) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("pushId", UUID.randomUUID().toString());
				edit.commit();
			}
		}
	}

	/**
	 * Demo 组
	 */
	private void initDemoGroup(Context context) {
		// Uses its own "demoGroup" preferences; a null group list returns without setting the
		// flag, so the check repeats on a later call.
		SharedPreferences prefs = context.getSharedPreferences("demoGroup", 0);
		boolean init = prefs.getBoolean("init", false);
		if (!init) {
            List<Group> demogroups = OEMMoudle.instance().getDemoGroups();
            if (null == demogroups) {
                return;
            }

			for (Group group : demogroups) {
				GroupManager.instance().addGroup(group);
			}
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("init", true);
			edit.commit();
		}
	}

	/**
	 * Chooses whether initDataBase does anything beyond creating tables.
	 */
	public enum DB_TYPE {
		PHONE, PAD
	}
}
