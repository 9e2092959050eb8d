package com.mm.buss.login;

/**
 * Told by LoginModule when a device is about to be logged out or has lost its connection.
 */
public interface ILoginStateChangeListener {
    void onBeforeLogout(String deviceID);

    void onDisconnect(String deviceID, int connectInfo, String logoutInfo);
}
