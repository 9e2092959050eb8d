/*
 * Holds a resolution label together with its PAL and NTSC Resolution values; all three are set
 * only in the constructor and read through getters.
 */
package com.mm.params;

/**
 * 设备支持的分辨率
 */
public class DHResolution {
    /**分辨率大小 qcif，3cif*/
    private String name;
    /**pal制的分辨率*/
    private Resolution resolutionPAL;
    /**ntsc制的分辨率*/
    private Resolution resolutionNTSC;

    public DHResolution(String name, Resolution resolutionPAL, Resolution resolutionNTSC) {
        this.name = name;
        this.resolutionPAL = resolutionPAL;
        this.resolutionNTSC = resolutionNTSC;
    }

    public Resolution getResolutionPAL() {
        return resolutionPAL;
    }

    public Resolution getResolutionNTSC() {
        return resolutionNTSC;
    }

    public String getName() {
        return name;
    }

}
