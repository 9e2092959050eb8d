package com.mm.params;

/**
 * The device's video standard: 0 PAL, 1 NTSC.
 */
public class VideoStandar {
    /**
     * Starts as 0, PAL. The setter stores any int without checking it.
     */
    public int videoStandar = 0;

    public void setVideoStandar(int videoStandar) {
        this.videoStandar = videoStandar;
    }
}
