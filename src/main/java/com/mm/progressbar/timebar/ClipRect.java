package com.mm.progressbar.timebar;

/**
 * A stretch of a time bar that holds recording, from start to end (seconds from the bar's
 * beginning).
 */
public class ClipRect {
    public long start;
    public long end;

    /**
     * Stores the bounds as given; nothing checks that start comes before end.
     */
    public ClipRect(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
