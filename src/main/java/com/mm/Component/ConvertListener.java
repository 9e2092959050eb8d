package com.mm.Component;

/**
 * Told by ConvertInterface's converter how a conversion goes: its position in percent, and an
 * error code (ConvertInterface's codes).
 */
public abstract class ConvertListener {
    public abstract void notifyPosition(int percent);

    /**
     * errorCode is one of ConvertInterface's codes; nothing here interprets it.
     */
    public abstract void notifyError(int errorCode);
}
