/*
 * Reads and writes the prechannels table, where a split value and a comma list of channel ids sit
 * in one row, converting between that row and a MemoryChannel. All access locks on the DBHelper
 * instance; reading also drops ids that ChannelManager no longer finds.
 */
package com.mm.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class MemoryChannelManager {
	
	private static MemoryChannelManager memoryChannelManager = null;
	
	public synchronized static MemoryChannelManager instance() {
		if(memoryChannelManager == null) {
			memoryChannelManager = new MemoryChannelManager();
		}
		return memoryChannelManager;
	}

	public MemoryChannel getMemoryChannel() {
		synchronized (DBHelper.instance()) {
			List<MemoryChannel> list = new ArrayList<MemoryChannel>();
			Cursor cursor = null;
			MemoryChannel memoryChannel = null;
			try {
				cursor = DBHelper
						.instance()
						.getDatabase()
						.rawQuery(
								"SELECT * FROM prechannels", null);
				while (cursor.moveToNext()) {
					memoryChannel = new MemoryChannel();
					// Columns are read by position, 1 for split and 2 for memorymsg, so they
					// depend on the table's column order; with several rows the last one wins, and
					// no rows gives null.
					memoryChannel.setSplite(cursor.getInt(1));
					memoryChannel
							.setChannelIds(parseChannelMsg(cursor.getString(2)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return memoryChannel;
		}
	}
	
	public boolean addMemoryChannel(MemoryChannel memoryChannel) {
		synchronized (DBHelper.instance()) {
			try {
				// Inserts a new row on every call without checking for an existing one; errors are
				// printed and reported as false.
				DBHelper.instance().getDatabase().execSQL("INSERT INTO prechannels(split,memorymsg) VALUES(?,?)", 
						new Object[]{memoryChannel.getSplite(), memoryChannel.getMemoryMsg()});
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	public boolean upDateMemoryChannel(MemoryChannel memoryChannel){
		synchronized (DBHelper.instance()) {
			try {
				// With no where clause this sets split and memorymsg on every row of prechannels,
				// and changes nothing when the table is empty.
				DBHelper.instance().getDatabase().execSQL("UPDATE prechannels SET split=?, memorymsg=?", 
						new Object[]{memoryChannel.getSplite(), memoryChannel.getMemoryMsg()});
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Keeps only ids that still have a channel; empty entries, such as an empty string, are skipped.
	 */
	private List<Integer> parseChannelMsg(String channelMsg) {
		synchronized (DBHelper.instance()) {
			List<Integer> list = new ArrayList<Integer>();
			String[] split = channelMsg.split(",");
			Integer id;
			for (int i = 0; i < split.length; i++) {
				if (split[i].trim().isEmpty()) {
					continue;
				}
				id = Integer.parseInt(split[i].trim());
				if(ChannelManager.instance().getChannelByID(id) != null){
					list.add(id);
				}
			}
			return list;
		}
	}
	
}
