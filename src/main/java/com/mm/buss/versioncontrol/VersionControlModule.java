package com.mm.buss.versioncontrol;

/**
 * Starts the check for a newer version of the app (type and hardware as in the update file).
 */
public class VersionControlModule {
	private static VersionControlModule mModule;

	/**
	 * Synchronized, so two threads asking at once cannot create two modules.
	 */
	public static synchronized VersionControlModule instance() {
		if (mModule == null) {
			mModule = new VersionControlModule();
		}
		return mModule;
	}

	public void getVerSionInfo(GetVersionInfoTask.OnGetVersionInfoResultListener listener, String type, String hardWare) {
		// Every call builds and starts a new task with the given listener, type and hardware.
		new GetVersionInfoTask(listener, type, hardWare).execute();
	}
}
