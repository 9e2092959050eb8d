/*
 * Extends Device with the two door flags, subscribe and soundonly, stored as ints; subscribe
 * starts at 1 here, unlike DoorDetail where it starts at 0.
 */
package com.mm.db;

public class DoorDevice extends Device {
    public static final String COL_Enable_Sub = "subscribe";
    public static final String COL_Sound_Only = "soundonly";

    private int mSubscribe = 1, mSoundOnly = 0;

    public void setSubscribe(int mSubscribe) {
        this.mSubscribe = mSubscribe;
    }

    public void setSoundOnly(int mSoundOnly) {
        this.mSoundOnly = mSoundOnly;
    }

    public int getSubscribe() {
        return mSubscribe;
    }

    public int getSoundOnly() {
        return mSoundOnly;
    }
}
