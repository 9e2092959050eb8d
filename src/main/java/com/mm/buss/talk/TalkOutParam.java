package com.mm.buss.talk;

/**
 * Result of a talk start: 0, the login error code, or the step's error (4 not in a call, 5 talk
 * failed).
 */
public class TalkOutParam {
    /**
     * 0 means the talk started; any other value is an error code.
     */
    public int errorCode;
}
