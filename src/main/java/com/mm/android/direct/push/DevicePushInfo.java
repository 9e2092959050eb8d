package com.mm.android.direct.push;

import java.util.ArrayList;

/**
 * One device's row of the message list: its name and id, its stored messages and how many of
 * them are unread.
 */
public class DevicePushInfo {
    private String deviceName;
    private int deviceID;
    /**
     * Counted apart from message: increaseUnreadUnm adds one without adding a message, and
     * addMessage leaves the count as it is.
     */
    private int unreadNum;
    private ArrayList<String> message = new ArrayList<String>();

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public void increaseUnreadUnm() {
        unreadNum++;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this row.
     */
    public ArrayList<String> getMessage() {
        return message;
    }

    public void setMessage(ArrayList<String> message) {
        this.message = message;
    }

    public void addMessage(String msg) {
        message.add(msg);
    }
}
