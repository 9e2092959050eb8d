/*
 * Wraps two INetSDK calls on a device. Each method gets a login handle from LoginModule and
 * returns that handle's errorCode when the handle is 0. Otherwise it makes the SDK call with a
 * timeout argument of 5000 and releases the login through LoginManager, keyed by the device id. A
 * false SDK result is mapped to INetSDK.GetLastError(), and success returns 0.
 */
package com.mm.buss.remotedevice;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_IN_MATRIX_GET_CAMERAS;
import com.company.NetSDK.SDK_OUT_MATRIX_GET_CAMERAS;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

public class RemoteDeviceServer {
	
	private static RemoteDeviceServer mServer;
	
	private RemoteDeviceServer() {
	}
	
	public static RemoteDeviceServer instance() {
		if (mServer == null) {
			mServer = new RemoteDeviceServer();
		}
		return mServer;
	}
	
	/**
	 * buf receives the reply, and its length is chosen by the caller, as in RemoteDeviceModule's
	 * 10k buffer.
	 */
	public int transmitInfoForWeb(Device device, byte[] info, byte[] buf) {
		boolean bRet = false;
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
		if (0 == loginHandle.handle) {
			return loginHandle.errorCode;
		}

		bRet = INetSDK.TransmitInfoForWeb(loginHandle.handle, info, buf, 5000);
		// The release runs after the SDK call whether it succeeded or not. The early return above
		// skips it because no handle was obtained.
		LoginManager.instance().release(String.valueOf(device.getId()));
		if (!bRet) {
			return INetSDK.GetLastError();
		}
		
		return 0;
	}

	public int getCameras(Device device,
			SDK_OUT_MATRIX_GET_CAMERAS out) {
		boolean bRet = false;
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
		if (0 == loginHandle.handle) {
			return loginHandle.errorCode;
		}

		// The input structure goes out with its default values, and the capacity of out limits how
		// many cameras come back.
		SDK_IN_MATRIX_GET_CAMERAS in = new SDK_IN_MATRIX_GET_CAMERAS();
		bRet = INetSDK.MatrixGetCameras(loginHandle.handle, in, out, 5000);
		LoginManager.instance().release(String.valueOf(device.getId()));
		if (!bRet) {
			return INetSDK.GetLastError();
		}
		
		return 0;
	}

}
