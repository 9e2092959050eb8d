package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.db.Device;

/**
 * Starts the record plan read and write tasks; each task reports to the listener given.
 */
public class RecordPlanModule {
	private static RecordPlanModule mModule;

	/**
	 * Synchronized so that first calls on two threads make one instance.
	 */
	public static synchronized RecordPlanModule instance() {
		if (mModule == null) {
			mModule = new RecordPlanModule();
		}
		return mModule;
	}

	public void getRecordPlanAsync(Device device, int channel, GetRecordPlanTask.OnGetRecordPlanResultListener listener) {
		// Each call starts a new task; its result goes only to this listener.
		new GetRecordPlanTask(device, channel, listener).execute();
	}

	public void setRecordPlanAsync(Device device, int channel, CFG_RECORD_INFO plan, SetRecordPlanTask.OnSetRecordPlanResultListener listener) {
		new SetRecordPlanTask(device, channel, plan, listener).execute();
	}
}
