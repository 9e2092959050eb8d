/*
 * Singleton that offers both blocking and background device-config calls. Its blocking
 * getDevConfig, getNewDevConfig and setNewDevConfig wrap INetSDK directly. The async methods start
 * a task that calls CommonConfigServer from doTask. Each task reports back to this manager as its
 * listener, and the manager forwards the result to the single ConfigCallback. The int passed to an
 * async call (a channel ID, or emType for IO) comes back unchanged in the result's commond
 * argument.
 */
package com.mm.buss.commonconfig;

import com.company.NetSDK.INetSDK;
import com.mm.db.Device;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class ConfigManager implements GetNewDevConfigTask.OnGetNewDevConfigResultListener, SetNewDevConfigTask.OnSetNewDevConfigResultListener,
		QueryNewSystemInfoTask.OnQueryNewSystemInfoResultListener, QueryIOControlTask.OnQueryIOControlResultListener {

	/**
	 * In each result, outData is the same object given to the async call, filled on success. error
	 * is 0 on success and otherwise the stored error code.
	 */
	public interface ConfigCallback {
		void onGetNewDevConfigResult(int error, int commond, Object outData);
		void OnSetNewDevConfigResult(int error);
		void OnQueryNewSystemInfoResult(int error, int commond, Object outData);
		void OnQueryIOControlResult(int error, int commond, Object outData);
	}

	/**
	 * Size in chars (30720) of the buffer each blocking text call allocates.
	 */
	private final int BUFFERLEN = 30*1024;
	private ConfigCallback mCallback = null;
	private static ConfigManager mConfigManager = null;
	public static ConfigManager instance() {
		if ( mConfigManager == null) {
			mConfigManager = new ConfigManager();
		}

		return mConfigManager;
	}

	/**
	 * One callback receives every async result. A later call replaces it, and results that arrive
	 * while it is null are dropped.
	 */
	public void setCallback(ConfigCallback cb) {
		mCallback = cb;
	}

	/**
	 * The SDK fills stOut.outData directly. On failure, nErrorCode takes the error value passed to
	 * the call.
	 */
	public boolean getDevConfig(long loginHandle, IN_GetDevConfig stIn, OUT_GetDevConfig stOut) {
		Integer error = new Integer(0);
		if ( !INetSDK.GetDevConfig(loginHandle, stIn.nCommand, stIn.nChannelID, stOut.outData, error, 5000) ) {
			stOut.nErrorCode = error;
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Fetch-then-parse: a failed fetch stores the SDK's last error and a failed parse stores -1.
	 * The timeout is 5000, unlike the 10000 in CommonConfigServer.getNewDevConfig that the async
	 * task uses.
	 */
	public boolean getNewDevConfig(long loginHandle, IN_GetNewDevConfig stIn, OUT_GetNewDevConfig stOut) {
		Integer error = new Integer(0);
		char[] buffer = new char[BUFFERLEN];
		if (!INetSDK.GetNewDevConfig(loginHandle, stIn.nStrCommand, stIn.nChannelID, buffer, BUFFERLEN, error, 5000)) {
			stOut.nErrorCode = INetSDK.GetLastError();
			return false;
		} else {
			// Parsing data
			if(!INetSDK.ParseData(stIn.nStrCommand, buffer, stOut.outData, null)) {
				stOut.nErrorCode = -1;
				return false;
			}

			return true;
		}
	}

	/**
	 * commond is used as the channel ID. For example, getNewDevConfigAsync(dev, 2, "VideoColor",
	 * obj) queries channel 2, and the callback later gets onGetNewDevConfigResult(code, 2, obj).
	 */
	public void getNewDevConfigAsync(Device loginDevice, int commond, String strCommond, Object outData) {
		GetNewDevConfigTask thread = new GetNewDevConfigTask(loginDevice, commond, strCommond, outData, this);
		thread.execute();
	}

	/**
	 * commond is the channel ID. The result carries only the error code, so overlapping sets can't
	 * be matched to their requests.
	 */
	public void setNewDevConfigAsync(Device loginDevice, int commond, String strCommond, Object inData) {
		SetNewDevConfigTask thread = new SetNewDevConfigTask(loginDevice, commond, strCommond, inData, this);
		thread.execute();
	}

	/**
	 * Packs stIn.nCommandObject into text first and sends nothing if that fails. A failed pack
	 * stores the SDK's last error, and a failed send stores the error value passed to the call.
	 */
	public boolean setNewDevConfig(long loginHandle, IN_SetNewDevConfig stIn, OUT_SetNewDevConfig stOut) {
		Integer error = new Integer(0);
		Integer restart = new Integer(0);
		char[] buffer = new char[BUFFERLEN];

		if(!INetSDK. PacketData(stIn.nCommand, stIn.nCommandObject, buffer, BUFFERLEN)){
			stOut.nErrorCode = INetSDK.GetLastError();
			return false;
		}

		if (!INetSDK.SetNewDevConfig(loginHandle, stIn.nCommand, stIn.nChannelID, buffer, buffer.length, error, restart, 5000)) {
			stOut.nErrorCode = error;
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Runs through CommonConfigServer.queryNewSystemInfo, and commond, the channel ID, comes back
	 * in the callback.
	 */
	public void queryNewSystemInfoAsync(Device loginDevice, int commond, String strCommond, Object outData) {
		QueryNewSystemInfoTask thread = new QueryNewSystemInfoTask(loginDevice, commond, strCommond, outData, this);
		thread.execute();
	}

	/**
	 * The result callback gets emType as commond, and the same objects array back, its
	 * ALARM_CONTROL entries filled with the states.
	 */
	public void queryIOControlStateAsync(Device loginDevice, int emType, Object objects[]) {
		QueryIOControlTask thread = new QueryIOControlTask(loginDevice, emType, objects, this);
		thread.execute();
	}

	/**
	 * Task results arrive here and are relayed unchanged to the registered callback.
	 */
	@Override
	public void OnGetNewDevConfigResult(int error, int commond, Object outData) {
		if (mCallback != null) {
			mCallback.onGetNewDevConfigResult(error, commond, outData);
		}
	}

	@Override
	public void OnSetNewDevConfigResult(int error) {
		if (mCallback != null) {
			mCallback.OnSetNewDevConfigResult(error);
		}
	}

	@Override
	public void OnQueryNewSystemInfoResult(int error, int commond, Object outData) {
		if (mCallback != null) {
			mCallback.OnQueryNewSystemInfoResult(error, commond, outData);
		}
	}

	@Override
	public void OnQueryIOControlResult(int error, int commond, Object outData) {
		if (mCallback != null) {
			mCallback.OnQueryIOControlResult(error, commond, outData);
		}
	}
}
