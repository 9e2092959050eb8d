package com.mm.Component.Login;

import com.company.NetSDK.INetSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the devices' open logins, keyed by device id, for the login component (INameSolution):
 * a device stays logged in and its handle is handed out again until it is logged out; each user
 * of a handle releases it when done. The listeners hear of each new login and logout.
 */
public class LoginManager {
	private static LoginManager sInstance;
	private final List<ILoginListener> mListeners = new ArrayList<ILoginListener>();
	private final Map<String, LoginHandle> mHandles = new HashMap<String, LoginHandle>();
	/**
	 * Users per device id. An id is here exactly when mHandles has it, since both gain and lose
	 * ids together.
	 */
	private final Map<String, Integer> mUsers = new HashMap<String, Integer>();

	public static synchronized LoginManager instance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public synchronized void attachListener(ILoginListener listener) {
		mListeners.add(listener);
	}

	/**
	 * The open login of the device (a copy, which its user may change), now with one more user;
	 * null when it is not logged in.
	 */
	public synchronized LoginHandle getLoginHandle(String deviceId) {
		LoginHandle handle = mHandles.get(deviceId);
		if (handle == null) {
			return null;
		}
		// Never null here, because of the invariant on mUsers.
		mUsers.put(deviceId, mUsers.get(deviceId) + 1);
		// A copy, so a user's changes to its handle never reach the stored one.
		return copy(handle);
	}

	private static LoginHandle copy(LoginHandle handle) {
		LoginHandle copy = new LoginHandle();
		copy.handle = handle.handle;
		copy.errorCode = handle.errorCode;
		copy.channelNumber = handle.channelNumber;
		copy.alarmInNumber = handle.alarmInNumber;
		copy.alarmOutNumber = handle.alarmOutNumber;
		copy.diskNumber = handle.diskNumber;
		copy.lockLeftTime = handle.lockLeftTime;
		copy.byLeftLogTimes = handle.byLeftLogTimes;
		copy.dvrType = handle.dvrType;
		copy.deviceId = handle.deviceId;
		copy.serialNumber = handle.serialNumber;
		return copy;
	}

	/**
	 * A new login of the device: each listener checks it; when one refuses it (its reason in
	 * handle.errorCode) the device is logged out again and false returned, else the login is kept
	 * with one user.
	 */
	public boolean addLoginHandle(LoginInfo info, LoginHandle handle, String deviceVersion) {
		// Listeners are called outside the lock and over a copy of the list, so one may attach
		// another listener or use the manager meanwhile.
		for (ILoginListener listener : listeners()) {
			if (!listener.onDeviceRealLogin(info, handle, deviceVersion)) {
				// On refusal the new login is closed at once and never stored.
				INetSDK.Logout(handle.handle);
				return false;
			}
		}
		synchronized (this) {
			// A repeat login of the same id replaces the stored handle and restarts its count at
			// 1.
			mHandles.put(info.deviceId, copy(handle));
			mUsers.put(info.deviceId, 1);
		}
		return true;
	}

	/**
	 * One user of the device's login is done with it; the login stays open for the next.
	 */
	public synchronized void release(String deviceId) {
		Integer users = mUsers.get(deviceId);
		// Unknown ids and a count already at 0 are left alone. Reaching 0 does not log the device
		// out.
		if (users != null && users > 0) {
			mUsers.put(deviceId, users - 1);
		}
	}

	public void logout(String deviceId) {
		LoginHandle handle;
		synchronized (this) {
			handle = mHandles.get(deviceId);
		}
		if (handle == null) {
			return;
		}
		// Listeners hear of it while the handle is still stored.
		for (ILoginListener listener : listeners()) {
			listener.onBeforeLogout(deviceId);
		}
		synchronized (this) {
			mHandles.remove(deviceId);
			mUsers.remove(deviceId);
		}
		// The SDK logout comes last, after removal, so getLoginHandle can no longer hand out this
		// handle.
		INetSDK.Logout(handle.handle);
	}

	public void logoutAllDevice() {
		List<String> deviceIds;
		synchronized (this) {
			// The ids are copied first, because logout removes entries from mHandles during the
			// loop.
			deviceIds = new ArrayList<String>(mHandles.keySet());
		}
		for (String deviceId : deviceIds) {
			logout(deviceId);
		}
	}

	private synchronized List<ILoginListener> listeners() {
		return new ArrayList<ILoginListener>(mListeners);
	}
}
