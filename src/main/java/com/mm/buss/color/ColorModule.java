/*
 * Singleton front end for reading and writing one device channel's video colour settings.
 * getColorConfig and setColorConfig each start a new task, and this module listens to both kinds.
 * It passes each task's error code on to the one registered ColorCallBack. That callback is shared
 * by all requests and gets only an int, so results of overlapping calls are told apart only by
 * which callback method fires.
 */
package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.db.Device;

public class ColorModule implements QueryVideoColorTask.QueryVideoColorListener, SetVideoColorTask.SetVideoColorListener {

	public interface ColorCallBack {
		void onGetColorConfig(int error);
		void onSetColorConfig(int error);
	}

	private ColorCallBack mCallBack = null;
	private static ColorModule mManager;

	public static synchronized ColorModule instance() {
		if (null == mManager) {
			mManager = new ColorModule();
		}

		return mManager;
	}

	/**
	 * Replaces any earlier callback. While it is null, task results are dropped.
	 */
	public void setCallback(ColorCallBack cb) {
		this.mCallBack = cb;
	}

	/**
	 * out is the object the query parses into, so its fields are meaningful only after
	 * onGetColorConfig reports 0.
	 */
	public void getColorConfig(Device object, int channel, AV_CFG_ChannelVideoColor out) {
		if (-1 == channel) {
			if (mCallBack != null){
				mCallBack.onGetColorConfig(-1);
			}
		}

		QueryVideoColorTask thread = new QueryVideoColorTask(object, channel, out, this);
		thread.execute();
	}

	public void setColorConfig(Device object, int channel, AV_CFG_ChannelVideoColor out) {
		SetVideoColorTask thread = new SetVideoColorTask(object, channel, out, this);
		thread.execute();
	}

	@Override
	public void onSetVideoColorListener(int error) {
		if (mCallBack != null) {
			mCallBack.onSetColorConfig(error);
		}
	}

	@Override
	public void onQueryVideoColorListener(int error) {
		if (mCallBack != null) {
			mCallBack.onGetColorConfig(error);
		}
	}
}
