package com.mm.android.direct.remoteconfig.common;

import java.io.Serializable;

/**
 * One time section of a day, from its begin time to its end time.
 */
public class SetTime implements Serializable {
    /**
     * Either end may be null, and RecordScheduleView then draws nothing for the section. Time must
     * stay Serializable, because it is serialized with this class.
     */
    public Time begin;
    public Time end;

    public SetTime(Time begin, Time end) {
        this.begin = begin;
        this.end = end;
    }
}
