package com.mm.android.direct.push;

/**
 * Remembers which section and row opened a picker, so that its result goes back to that row.
 */
public class IndexRecorder {
    private int section;
    private int index;

    public IndexRecorder(int section, int index) {
        this.section = section;
        this.index = index;
    }

    /**
     * Lets one recorder be reused for each picker the screen opens; only the latest opener is
     * kept.
     */
    public void setSectionAndIndex(int section, int index) {
        this.section = section;
        this.index = index;
    }

    public int getSection() {
        return section;
    }

    public int getIndex() {
        return index;
    }
}
