package com.mm.Api;

/**
 * Playback of a device channel's recording from beginTime to endTime (seconds since 1970).
 */
public class DirectPBCamera extends DirectBaseCamera {
    /**
     * Both are in seconds, not milliseconds, like Time's seconds since 1970.
     */
    public long beginTime;
    public long endTime;
}
