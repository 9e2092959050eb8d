package com.mm.buss.talk;

import com.mm.Component.Login.LoginHandle;

/**
 * What TalkServer needs to start a talk: the login, and the channel (mTargetID) when the talk
 * goes through a channel of the device.
 */
public class TalkInParam {
    public LoginHandle loginHandle;
    public boolean isTalkWithChannel;
    /**
     * The channel to talk through; it applies when isTalkWithChannel is set.
     */
    public String mTargetID;
}
