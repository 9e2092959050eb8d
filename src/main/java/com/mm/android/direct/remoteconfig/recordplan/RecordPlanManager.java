package com.mm.android.direct.remoteconfig.recordplan;

import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.db.Device;

/**
 * Lazily created singleton with no locking, so instance() is meant to be called from one thread.
 * Reads a channel's record plan through RecordPlanModule.
 */
public class RecordPlanManager {
	private static RecordPlanManager mManager;

	private RecordPlanManager() {

	}

	public static RecordPlanManager instance() {
		if (mManager == null) {
			mManager = new RecordPlanManager();
		}

		return mManager;
	}

	/**
	 * The plan comes back through listener, not as a return value.
	 */
	public void getRecordPlanConfig(Device device, int channelIndex, GetRecordPlanTask.OnGetRecordPlanResultListener listener) {
		RecordPlanModule.instance().getRecordPlanAsync(device, channelIndex, listener);
	}
}
