/*
 * Brings an older local SQLite database schema forward to version 106, one numbered step at a
 * time. upgradeDatabase calls the private steps in ascending order. Each step reads the stored
 * user version and makes its schema or data change inside a transaction. It writes its own number
 * as the new version only when that work finishes without an exception. Every step holds the
 * DBHelper instance's monitor, the same lock PushManager takes, so these changes never run
 * alongside PushManager's queries. A failing step prints its exception, rolls back and leaves the
 * version unchanged.
 */
package com.mm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Locale;

public class PhoneDBVersionManager {

	/**
	 * Lazily created single instance; instance() is synchronized so concurrent first calls cannot
	 * build two.
	 */
	private static PhoneDBVersionManager dbVersionManager;

	public static synchronized PhoneDBVersionManager instance() {
		if (dbVersionManager == null) {
			dbVersionManager = new PhoneDBVersionManager();
		}
		return dbVersionManager;
	}

	/**
	 * 检测数据库版本，依次执行各版本的升级操作
	 * 
	 * @param mDb
	 * @param context
	 */
	public void upgradeDatabase(SQLiteDatabase mDb, Context context) {
		// Order matters: each step reads the version the previous step wrote, so a database at 99
		// walks through every step up to 106 in one call. A step that leaves the version below its
		// own number stops the walk, so that step runs again on the next call.
		upgradeToVersion100(mDb, context);
		if (mDb.getVersion() < 100) return;
		upgradeToVersion101(mDb);
		if (mDb.getVersion() < 101) return;
		upgradeToVersion102(mDb);
		if (mDb.getVersion() < 102) return;
		upgradeToVersion103(mDb);
		if (mDb.getVersion() < 103) return;
		// No version check follows the 104 step. If 104 returns early and leaves the version at
		// 103, the 105 step still runs, its <= 104 test passes, and it writes 105.
		upgradeToVersion104(mDb);
		upgradeToVersion105(mDb);
		if (mDb.getVersion() < 105) return;
		upgradeToVersion106(mDb);
	}

	/**
	 * 增加pushs表的pushtype字段，并为每个设备向alarmchannel表插入20路告警输出通道
	 * 
	 * @param mDb
	 * @param context
	 */
	private void upgradeToVersion100(SQLiteDatabase mDb, Context context) {

		synchronized (DBHelper.instance()) {
			// Only a database below 100 gets the pushtype column and the alarm channels. A
			// database already at 100 or above goes straight to the 101 step, which re-checks the
			// version itself.
			if (mDb.getVersion() < 100) {// 小于100，有可能比100更低
				mDb.beginTransaction();
				try {
					// 在pushs表中添加pushtype字段
					mDb.execSQL("ALTER TABLE pushs ADD pushtype INTEGER");

					// 将pushtype字段值赋初始化，保存原有的数据
					SQLiteStatement sToInit = mDb
							.compileStatement("UPDATE pushs SET pushtype = ? WHERE id = ?");
					Cursor cursor = mDb.rawQuery("SELECT id FROM pushs", null);
					// The new column has no default, so existing rows would read as NULL; this
					// loop sets every existing push row to pushtype 0.
					while (cursor.moveToNext()) {
						sToInit.bindLong(1, 0);
						sToInit.bindLong(2, cursor.getInt(0));// 主键id
						sToInit.execute();
					}
					cursor.close();

					// 循环插入20路告警通道
					SQLiteStatement sToInsert = mDb
							.compileStatement("INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)");
					cursor = mDb.rawQuery("SELECT id FROM devices", null);
					while (cursor.moveToNext()) {

						int did = cursor.getInt(0);// 设备ID

						// Each device gets 20 rows. num runs 0 to 19 while the name counts from 1,
						// so num 0 is named Alarm out channel 1 and num 19 is Alarm out channel
						// 20. Locale.US keeps the digits ASCII, and state starts at 0.
						for (int i = 0; i < 20; i++) {
							String channelName = "Alarm out channel "
									+ String.format(Locale.US, "%d", i + 1);
							sToInsert.bindLong(1, did);
							sToInsert.bindLong(2, i);
							sToInsert.bindString(3, channelName);
							sToInsert.bindLong(4, 0);
							sToInsert.execute();
						}
					}

					cursor.close();

					// Marking success before endTransaction is what commits the step. An exception
					// above skips it, so endTransaction rolls back every ALTER and insert and the
					// version stays below 100.
					mDb.setTransactionSuccessful();
					mDb.setVersion(100);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDb.endTransaction();
				}
			} else {
				upgradeToVersion101(mDb);
			}
		}

	}

	/**
	 * Devices表中添加previewType和playbackType字段，分别表示设备的预览方式和回放方式，默认值分别为1和2
	 * 
	 * @param mDb
	 */
	private void upgradeToVersion101(SQLiteDatabase mDb) {

		synchronized (DBHelper.instance()) {
			if (mDb.getVersion() < 101) {// 小于101，有可能比101更低，但是却不超过100的版本在之前的版本已执行过了
				mDb.beginTransaction();
				try {
					// 在devices表中添加previewType字段
					mDb.execSQL("ALTER TABLE devices ADD previewType INTEGER default 1");

					// 在devices表中添加playbackType字段
					mDb.execSQL("ALTER TABLE devices ADD playbackType INTEGER default 2");

					mDb.setTransactionSuccessful();
					mDb.setVersion(101);// 升级版本号
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDb.endTransaction();
				}
			}
		}

	}

	/**
	 * Devices表中添加devicetype、isSupportPreview和hasVTO字段；Channels表中添加previewno和isVTO字段。
	 * 
	 * 分组的channelMap中每个通道只保留“&”前的部分，如“0&2176”调整为“0”。
	 * 
	 * @param mDb
	 */
	private void upgradeToVersion102(SQLiteDatabase mDb) {

		synchronized (DBHelper.instance()) {
			if (mDb.getVersion() < 102) {// 小于102，有可能比102更低，但是却不超过100和101的版本在之前的版本已执行过了
				mDb.beginTransaction();
				try {
					// 在devices表中添加devicetype字段
					mDb.execSQL("ALTER TABLE devices ADD devicetype INTEGER default 3");

					// 在devices表中添加isSupportPreview字段
					mDb.execSQL("ALTER TABLE devices ADD isSupportPreview INTEGER default 0");

					// 在devices表中添加hasVTO字段
					mDb.execSQL("ALTER TABLE devices ADD hasVTO INTEGER default 0");

					// 在channels表中添加previewno字段
					mDb.execSQL("ALTER TABLE channels ADD previewno INTEGER default -1");

					// 在channels表中添加isVTO字段
					mDb.execSQL("ALTER TABLE channels ADD isVTO INTEGER default 0");

					// 遍历分组，channelMap中每个通道只保留“&”前的部分
					Cursor cursor = mDb.rawQuery("select * from groups", null);
					// Example: a channelMap of 0&2176,1&2177 becomes 0,1, and an entry with no &
					// is kept as it is. A null channelMap makes split throw, which rolls back this
					// whole step, including the five new columns.
					while (cursor.moveToNext()) {
						StringBuffer newChannelMap = new StringBuffer();
						String channelMap = cursor.getString(cursor
								.getColumnIndex("channelMap"));
						String[] channelSilce = channelMap.split(",");
						for (int i = 0; i < channelSilce.length; i++) {
							String channel = channelSilce[i].split("&")[0];
							if (i == 0) {
								newChannelMap.append(channel);
							} else {
								newChannelMap.append(","+channel);
							}
						}
						
						SQLiteStatement sToInit = mDb
								.compileStatement("UPDATE groups SET channelMap = ? WHERE id = ?");
						sToInit.bindString(1, newChannelMap.toString());
						// Column 0 of select * is taken as the row id, so this relies on id being
						// the first column of groups.
						sToInit.bindLong(2, cursor.getInt(0));// 主键id
						sToInit.execute();
						
					}

					cursor.close();

					mDb.setTransactionSuccessful();
					mDb.setVersion(102);// 升级版本号
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDb.endTransaction();
				}
			}
		}

	}

	/**
	 * Devices表中添加type字段，以区分某些设备类型，默认值为0。
	 * 
	 * @param mDb
	 */
	private void upgradeToVersion103(SQLiteDatabase mDb) {
		synchronized (DBHelper.instance()) {
			if (mDb.getVersion() < 103) {// 小于103，有可能比103更低，但是却不超过100，101和102的版本在之前的版本已执行过了
				mDb.beginTransaction();
				try {
					// 在devices表中添加type字段
					mDb.execSQL("ALTER TABLE devices ADD type INTEGER default 0");

					mDb.setTransactionSuccessful();
					mDb.setVersion(103);// 升级版本号
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDb.endTransaction();
				}
			}
		}
	}

	/**
	 * 数据库版本104，更新ID为1的Demo设备关联的服务器地址和登录信息
	 * 
	 * @param mDb
	 */
	private void upgradeToVersion104(SQLiteDatabase mDb) {
		synchronized (DBHelper.instance()) {
			if (mDb.getVersion() < 104) {// 小于104，有可能比104更低，但是却不超过100，101,102和103的版本在之前的版本已执行过了
				mDb.beginTransaction();
				try {
					Device device = DeviceManager.instance().getDeviceByID(1);

					// Returning here skips setTransactionSuccessful. The finally block still ends
					// the transaction, and the version stays below 104.
					if (null == device) {
						return;
					}

					// Only a device with ID 1 still at the old address and port 37777 is moved to
					// the new address with guest credentials, keeping the same port. Any other
					// device 1 is left alone, but the version still advances to 104. A null IP
					// throws and rolls the step back.
					if (device.getIp().equals("203.0.113.10")
							&& device.getPort().equals("37777")) {
						device.setIp("203.0.113.20");
						device.setPort("37777");
						device.setUserName("guest");
						device.setPassWord("PASSWORD_PLACEHOLDER");
						DeviceManager.instance().updateDevice(device);
					}

					mDb.setTransactionSuccessful();
					mDb.setVersion(104);// 升级版本号
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDb.endTransaction();
				}
			}
		}
	}

	/**
	 * Groups表中添加winModel字段，默认值为1
	 * 
	 * @param mDb
	 */
	private void upgradeToVersion105(SQLiteDatabase mDb) {
		synchronized (DBHelper.instance()) {
			// <= 104 is the same test as < 105, so a database that reaches this point at 103 or
			// 104 gets winModel added.
			if (mDb.getVersion() <= 104) {// 小于等于104，有可能比104更低，但是却不超过100，101,102和103的版本在之前的版本已执行过了
				mDb.beginTransaction();
				try {
					// 在groups表中添加winModel字段
					mDb.execSQL("ALTER TABLE groups ADD winModel INTEGER default 1");


					mDb.setTransactionSuccessful();
					mDb.setVersion(105);// 升级版本号
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDb.endTransaction();
				}
			}
		}
	}

	/**
	 * Devices表中添加tlsType字段，默认值为1
	 * 
	 * @param mDb
	 */
	private void upgradeToVersion106(SQLiteDatabase mDb) {
		synchronized (DBHelper.instance()) {
			// <= 105 admits any version below 106, so tlsType is added once and later calls skip
			// it.
			if (mDb.getVersion() <= 105) {
				mDb.beginTransaction();
				try {
					// 在devices表中添加tlsType字段
					mDb.execSQL("ALTER TABLE devices ADD tlsType INTEGER default 1");

					mDb.setTransactionSuccessful();
					mDb.setVersion(106);// 升级版本号
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDb.endTransaction();
				}
			}
		}
	}
}
