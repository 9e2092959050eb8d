/*
 * Holds the playback state of one window: its record file list, the current position, the time bar
 * scale and zoom factor, and a start date. It only stores values; no setter checks its input or
 * derives anything from it.
 */
package com.mm.android.direct.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.util.Date;
import java.util.List;

public class PlaybackWinCell {

	private List<NET_RECORDFILE_INFO> mRecordfiles;
	private float mCurPos = 0;
	/**
	 * The integer time bar scale and the float zoom scale both start at 1.
	 */
	private int mTimeBarScale = 1;
	private Date mStartDate;
	private float mCurScale = 1.0f;

	public float getCurPos() {
		return mCurPos;
	}

	public void setCurPos(float mCurPos) {
		this.mCurPos = mCurPos;
	}

	public List<NET_RECORDFILE_INFO> getRecordfiles() {
		return mRecordfiles;
	}

	public void setRecordfiles(List<NET_RECORDFILE_INFO> mRecordfiles) {
		this.mRecordfiles = mRecordfiles;
	}

	public int getmTimeBarScale() {
		return mTimeBarScale;
	}

	public void setmTimeBarScale(int mTimeBarScale) {
		this.mTimeBarScale = mTimeBarScale;
	}

	public Date getStartDate() {
		return mStartDate;
	}

	public void setStartDate(Date date) {
		this.mStartDate = date;
	}
	
	public float getmCurScale() {
		return mCurScale;
	}

	public void setmCurScale(float mCurScale) {
		this.mCurScale = mCurScale;
	}
}
