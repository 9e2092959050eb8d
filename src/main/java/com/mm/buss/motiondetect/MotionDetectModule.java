/*
 * Gives one shared entry point for reading or writing a channel's motion-detect config. Each
 * request starts a separate task, whose result goes only to the listener it was given.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.db.Device;

/**
 * Starts the motion-detect read and write tasks; each task reports to the listener given.
 */
public class MotionDetectModule {
	private static MotionDetectModule mModule;

	/**
	 * Created lazily; synchronized so two threads calling first cannot make two modules.
	 */
	public static synchronized MotionDetectModule instance() {
		if (mModule == null) {
			mModule = new MotionDetectModule();
		}
		return mModule;
	}

	public void getMotionDetectAsync(Device device, int channel, GetMotionDetectTask.OnGetMotionDetectResultListener listener) {
		new GetMotionDetectTask(device, channel, listener).execute();
	}

	public void setMotionDetectAsync(Device device, int channel, CFG_MOTION_INFO info, SetMotionDetectTask.OnSetMotionDetectResultListener listener) {
		// The config given is handed to the task as is; completion is known only from the
		// listener.
		new SetMotionDetectTask(device, channel, info, listener).execute();
	}
}
