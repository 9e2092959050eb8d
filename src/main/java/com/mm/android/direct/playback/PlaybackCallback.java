/*
 * Callback contract for a playback window. It extends PlayCallback with events that carry a window
 * index: seek bar movement, status changes, end of file, failed record queries, the current play
 * time and time bar clearing, plus notifyFishBtn.
 */
package com.mm.android.direct.playback;

import com.mm.Api.Time;
import com.mm.android.direct.playcontrol.PlayCallback;

public interface PlaybackCallback extends PlayCallback{

	/**
	 * 进度条拖动
	 */
	public void onSeekBarChange(int progress);

	/**
	 * 回放状态改变
	 */
	public void onPlayStatusChanged(int winIndex, int status);

	/**
	 * 回放文件播放完
	 */
	public void onPlayFinished(int winIndex);

	public void onQueryReordFaild(int winIndex, int errorNO);

	/**
	 * 回放播放时间
	 */
	public void onPlayerTime(int winIndex, Time time);

	/**
	 * 清空时间条
	 */
	public void onClearTimeBar(int winIndex);

	public void notifyFishBtn(boolean value);
	
}
