/*
 * Holds a split value and an ordered list of channel ids, and turns the list into the comma text
 * stored in the prechannels table.
 */
package com.mm.db;

import java.util.ArrayList;
import java.util.List;

public class MemoryChannel {
	private int split;
	private List<Integer> channelIds = new ArrayList<Integer>();

	public int getSplite() {
		return split;
	}

	public void setSplite(int split) {
		this.split = split;
	}

	public List<Integer> getChannelIds() {
		return channelIds;
	}

	/**
	 * Commas go only between ids: [3, 7] gives "3,7", and an empty list gives an empty string.
	 */
	public String getMemoryMsg() {
		StringBuffer msg = new StringBuffer();
		int length = channelIds.size();
		for (int i = 0; i < length; i++) {
			msg.append(channelIds.get(i));
			if (i < length - 1) {
				msg.append(",");
			}
		}
		return msg.toString();
	}

	public void setChannelIds(List<Integer> channelIds) {
		this.channelIds = channelIds;
	}
}
