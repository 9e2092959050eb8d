/*
 * Holds one row of the devices table as a plain serializable object with getters and setters and
 * no other logic. Every field is a primitive or a String, so default Java serialization covers the
 * whole object.
 */
package com.mm.db;

import java.io.Serializable;

/**
 * Row model for the devices table. Defaults follow the column defaults of DBHelper and
 * PhoneDBVersionManager (previewType 1, playbackType 2, devicetype 3, tlsType 1).
 */
public class Device implements Serializable {
    /**
     * Stays -1 until setId gives the object a row id.
     */
    private int id = -1;
    /**
     * 0 for recorders and cameras, 1 for door stations (DoorDevice).
     */
    private int type = 0;
    /**
     * The IP and the port are both kept as text, so any number parsing is up to the code that
     * connects.
     */
    private String ip;
    private String port;
    private String userName;
    private String passWord;
    private String deviceName;
    /**
     * ChannelManager.updateChannelNames sets the stored count to the number of names through
     * DeviceManager. insertZeroChannel takes a count to size the zero channels.
     */
    private int channelCount;
    private String uid;
    private int deviceType = 3;
    private int previewType = 1;
    private int playbackType = 2;
    private int tlsType = 1;
    /**
     * False by default. While it is false, ChannelManager.insertZeroChannel removes the device's
     * zero channels and adds none.
     */
    private boolean supportPreview = false;
    /**
     * A flag for the whole device; each Channel carries its own isVTO flag for a single channel.
     */
    private boolean hasVTO = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(int playbackType) {
        this.playbackType = playbackType;
    }

    public int getTlsType() {
        return tlsType;
    }

    public void setTlsType(int tlsType) {
        this.tlsType = tlsType;
    }

    /**
     * ChannelManager.insertZeroChannel reads this to decide whether any zero channels are created.
     */
    public boolean isSupportPreview() {
        return supportPreview;
    }

    public void setSupportPreview(boolean supportPreview) {
        this.supportPreview = supportPreview;
    }

    public boolean isHasVTO() {
        return hasVTO;
    }

    public void setHasVTO(boolean hasVTO) {
        this.hasVTO = hasVTO;
    }
}
