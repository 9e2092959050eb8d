/*
 * Plain holder for one row of the doordetail table, keyed by device id, with two integer flags,
 * subscribe and soundonly, that start at 0.
 */
package com.mm.db;

public class DoorDetail {
    public static final String TABLE = "doordetail";
    public static final String COL_ID = "id";
    /**
     * DoorDetailManager builds its insert, update and delete statements from this column name; its
     * select spells the same name out literally.
     */
    public static final String COL_DEVICEID = "deivceid";
    public static final String COL_SUBSCRIBE = "subscribe";
    public static final String COL_SOUNDONLY = "soundonly";

    private int deviceId;
    private int subscribe = 0;
    private int soundonly = 0;

    public DoorDetail() {
    }

    public DoorDetail(int deviceId, int subscribe, int soundonly) {
        this.deviceId = deviceId;
        this.subscribe = subscribe;
        this.soundonly = soundonly;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public int getSoundonly() {
        return soundonly;
    }

    public void setSoundonly(int soundonly) {
        this.soundonly = soundonly;
    }
}
