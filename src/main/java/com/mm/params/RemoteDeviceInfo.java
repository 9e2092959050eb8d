/*
 * Holds a device type string and a channel number, both filled through setters, and toString
 * prints both fields.
 */
package com.mm.params;

public class RemoteDeviceInfo {
    /**设备类型*/
    private String deviceType;
    /**通道号*/
    private int uniqueChannel;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Until the setters run, uniqueChannel is 0 and deviceType is null, and toString prints "null"
     * for it.
     */
    public int getUniqueChannel() {
        return uniqueChannel;
    }

    public void setUniqueChannel(int uniqueChannel) {
        this.uniqueChannel = uniqueChannel;
    }

    @Override
    public String toString() {
        return "RemoteDeviceInfo [deviceType=" + deviceType + ", uniqueChannel="
                + uniqueChannel + "]";
    }
}
