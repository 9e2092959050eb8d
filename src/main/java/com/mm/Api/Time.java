package com.mm.Api;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point in time as the player reports it: seconds since 1970.
 */
public class Time {
    private final long mSeconds;

    public Time(long seconds) {
        mSeconds = seconds;
    }

    public long toSeconds() {
        return mSeconds;
    }

    public String toShortString() {
        // Date takes milliseconds, so 90 seconds becomes 90000; the default time zone applies.
        return new SimpleDateFormat("HH:mm:ss").format(new Date(mSeconds * 1000));
    }

    @Override
    public String toString() {
        // A new formatter per call, as SimpleDateFormat must not be shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(mSeconds * 1000));
    }
}
