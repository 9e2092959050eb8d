/*
 * Gives one shared entry point for reading or writing a channel's blind-detect config. Each call
 * starts its own task, and the outcome reaches the caller only through the listener passed in.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.db.Device;

/**
 * Starts the blind-detect read and write tasks; each task reports to the listener given.
 */
public class BlindDetectModule {
	private static BlindDetectModule mModule;

	/**
	 * Created on first use; synchronized so concurrent first calls still share one instance.
	 */
	public static synchronized BlindDetectModule instance() {
		if (mModule == null) {
			mModule = new BlindDetectModule();
		}
		return mModule;
	}

	public void getBlindDetectAsync(Device device, int channel, GetBlindDetectTask.OnGetBlindDetectResultListener listener) {
		// A new task runs for each request, and nothing is returned here.
		new GetBlindDetectTask(device, channel, listener).execute();
	}

	public void setBlindDetectAsync(Device device, int channel, CFG_SHELTER_INFO info, SetBlindDetectTask.OnSetBlindDetectResultListener listener) {
		new SetBlindDetectTask(device, channel, info, listener).execute();
	}
}
