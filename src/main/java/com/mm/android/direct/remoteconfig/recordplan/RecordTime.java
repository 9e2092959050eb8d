package com.mm.android.direct.remoteconfig.recordplan;

import com.mm.android.direct.remoteconfig.common.SetTime;

/**
 * One time section of a record plan, by record type: the section is set for each type that records
 * in it and null for the others.
 */
public class RecordTime {
    /**
     * Each non-null field fills its own lane of the same row, so one section can show in all three
     * colours.
     */
    public SetTime normal;
    public SetTime motion;
    public SetTime alarm;

    public RecordTime(SetTime normal, SetTime motion, SetTime alarm) {
        this.normal = normal;
        this.motion = motion;
        this.alarm = alarm;
    }
}
