package com.mm.Component.Login;

/**
 * The device whose login the login component reports to the ILoginListener (deviceId: the id of
 * the device in the app's database, as a string).
 */
public class LoginInfo {
	/**
	 * The key under which LoginManager stores the handle and counts its users.
	 */
	public String deviceId;
}
