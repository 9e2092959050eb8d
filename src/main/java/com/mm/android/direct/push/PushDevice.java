/*
 * Mutable record of one device for push settings: its id, its name, whether a prompt is shown and
 * the prompt's text, and whether it has been pushed. Only the getters and setters read or change
 * these values. No constructor sets isPushed, so it starts false.
 */
package com.mm.android.direct.push;

public class PushDevice {
    private int deviceId;
    private String name;
    private boolean isShowPromt;
    private boolean isPushed;
    private String promt;

    public PushDevice() {

    }

    /**
     * This form leaves promt null; use the four-argument form to set it.
     */
    public PushDevice(int deviceId, String name, boolean isShowPromt) {
        super();
        this.deviceId = deviceId;
        this.name = name;
        this.isShowPromt = isShowPromt;
    }

    public PushDevice(int deviceId, String name, boolean isShowPromt, String promt) {
        super();
        this.deviceId = deviceId;
        this.name = name;
        this.isShowPromt = isShowPromt;
        this.promt = promt;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowPromt() {
        return isShowPromt;
    }

    public void setShowPromt(boolean isShowPromt) {
        this.isShowPromt = isShowPromt;
    }

    public String getPromt() {
        return promt;
    }

    public void setPromt(String promt) {
        this.promt = promt;
    }

    public boolean isPushed() {
        return isPushed;
    }

    public void setPushed(boolean isPushed) {
        this.isPushed = isPushed;
    }
}
