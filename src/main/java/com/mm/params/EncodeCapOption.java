package com.mm.params;

import java.util.ArrayList;
import java.util.List;

/**
 * What one stream of a channel can be set to: compressions, resolution names, the highest frame
 * rate and the bit rate range.
 */
public class EncodeCapOption {
    /**
     * The lists start empty and never null; the numbers stay 0 until filled.
     */
    public List<String> VideoCompressionTypes = new ArrayList<String>();
    public List<String> VideoResolutionTypes = new ArrayList<String>();
    public int FPSMax;
    public int BitRateMin;
    public int BitRateMax;
}
