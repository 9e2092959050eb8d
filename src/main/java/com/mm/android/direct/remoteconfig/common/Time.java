package com.mm.android.direct.remoteconfig.common;

import java.io.Serializable;

/**
 * A time of day: hour, minute, second.
 */
public class Time implements Serializable {
    public int hour;
    public int minute;
    public int second;

    public Time(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /** Seconds since midnight. */
    public int toSeconds() {
        // There is no range check: 1:30:15 gives 5415, and 24:00:00 gives 86400, the right end of
        // a day's bar.
        return hour * 3600 + minute * 60 + second;
    }
}
