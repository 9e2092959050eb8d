/*
 * Mutable bundle of parameters for one record query: the target window, the channel, the time
 * range and a boolean query-type flag. The constructor never sets mRecordType, so it stays 0 until
 * a caller assigns the public field.
 */
package com.mm.android.direct.playback;

import com.company.NetSDK.NET_TIME;

public class PlaybackQuerys {

	public int mWinIndex;
	public int mRecordType;
	public int mChannelId;
	public NET_TIME mStartTime;
	public NET_TIME mEndTime;
	public boolean mQueryType;

	public PlaybackQuerys(int winIndex, int channelId, NET_TIME start,
			NET_TIME end, boolean queryType) {
		this.mWinIndex = winIndex;
		this.mChannelId = channelId;
		this.mStartTime = start;
		this.mEndTime = end;
		this.mQueryType = queryType;
	}
}
