/*
 * Holds the device-side parameters of a talk target: a login handle kept as a string, whether talk
 * goes through a channel and which channel, and a flag for deciding parameters automatically.
 */
package com.mm.audiotalk.target;

public class DeviceTalkTarget extends TalkerTarget{
    private String loginHandle;
    private boolean isTalkWithChannel;
    private int talkChannel;
    private boolean isAutoDecideParam;

    public String getLoginHandle() {
        return loginHandle;
    }

    public void setLoginHandle(String loginHandle) {
        this.loginHandle = loginHandle;
    }

    public boolean isTalkWithChannel() {
        return isTalkWithChannel;
    }

    public void setTalkWithChannel(boolean talkWithChannel) {
        isTalkWithChannel = talkWithChannel;
    }

    public int getTalkChannel() {
        return talkChannel;
    }

    public void setTalkChannel(int talkChannel) {
        this.talkChannel = talkChannel;
    }

    public boolean isAutoDecideParam() {
        return isAutoDecideParam;
    }

    public void setAutoDecideParam(boolean autoDecideParam) {
        isAutoDecideParam = autoDecideParam;
    }

    /**
     * Returns a fixed 0 for every instance; none of the fields affect it.
     */
    public int getIdentify()
    {
        return 0;
    }

}
