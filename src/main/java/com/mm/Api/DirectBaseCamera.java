package com.mm.Api;

/**
 * A channel of a device reached directly with its login parameters.
 */
public class DirectBaseCamera extends Camera {
    /**
     * All three fields go into the camera's JSON; the getters and the setter do no checking.
     */
    public LoginParam loginParam;
    public int channel;
    public int streamType;

    public LoginParam getLoginParam() {
        return loginParam;
    }

    public int getChannel() {
        return channel;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}
