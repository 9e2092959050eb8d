package com.mm.Component.Login;

/**
 * Told by LoginManager of the logins of the devices: a new login (return false to refuse it, with
 * handle.errorCode telling why), a logout about to happen, and a lost connection.
 */
public interface ILoginListener {
	/**
	 * Returning false makes LoginManager log the device out again, so the handle is closed
	 * afterwards.
	 */
	boolean onDeviceRealLogin(LoginInfo info, LoginHandle handle, String nDeviceVersion);

	/**
	 * Called while the login is still stored and open.
	 */
	void onBeforeLogout(String deviceID);

	void onDisConnect(String deviceID, int connectInfo, String logoutInfo);
}
