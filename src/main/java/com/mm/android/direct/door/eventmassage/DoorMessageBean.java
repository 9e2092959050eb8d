package com.mm.android.direct.door.eventmassage;

/**
 * One door push message as DoorMessageManager reads it from the "door_pushMessages" store.
 */
public class DoorMessageBean {

    public String mMessageKey;
    public String mMessage;
    public String mEventType;
    public int mDeviceId;
    public String mCallID;
    public String mTarget;
    public String mDateTime;
    public boolean mIsRead;
    public String mDeviceName;
}
