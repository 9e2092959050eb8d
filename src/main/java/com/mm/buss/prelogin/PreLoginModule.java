package com.mm.buss.prelogin;

import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the stored devices (recorders and door stations) to the login component's pre-login
 * service, which logs in to them ahead of use.
 */
public class PreLoginModule {
	private static PreLoginModule mModule;

	public static synchronized PreLoginModule instance() {
		if (mModule == null) {
			mModule = new PreLoginModule();
		}
		return mModule;
	}

	public void setPreLoginDevice() {
		List<DeviceLoginInfo> infos = new ArrayList<DeviceLoginInfo>();
		// A copy, so adding the second list does not change the one the manager returned.
		List<Device> devices = new ArrayList<Device>(DeviceManager.instance().getAllDevice(0));
		devices.addAll(DeviceManager.instance().getAllDevice(1));
		for (Device device : devices) {
			// One login info per stored device, in the order of the two lists.
			infos.add(LoginModule.instance().getLoginInfo(device));
		}
		// With no device stored, an empty list is handed over.
		INameSolution.instance().setPreLoginDevice(infos);
	}
}
