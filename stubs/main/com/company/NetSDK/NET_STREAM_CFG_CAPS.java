package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): encode capabilities of one stream. */
public class NET_STREAM_CFG_CAPS implements java.io.Serializable {
    public int dwEncodeModeMask;
    public int nH264ProfileRankNum;
    public int[] bH264ProfileRank = new int[4];
    public int nResolutionTypeNum;
    public Resolution[] stuResolutionTypes = Resolution.array(64);
    public boolean abIndivResolution;
    public int[] nIndivResolutionNums = new int[9];
    public Resolution[][] stuIndivResolutionTypes = new Resolution[9][];
    public int nFPSMax;
    public int[] nResolutionFPSMax = new int[64];
    public int nMinBitRateOptions;
    public int nMaxBitRateOptions;

    public NET_STREAM_CFG_CAPS() {
        for (int i = 0; i < stuIndivResolutionTypes.length; i++) {
            stuIndivResolutionTypes[i] = Resolution.array(64);
        }
    }

    public static class Resolution implements java.io.Serializable {
        public short snWidth;
        public short snHight;

        static Resolution[] array(int count) {
            Resolution[] array = new Resolution[count];
            for (int i = 0; i < count; i++) {
                array[i] = new Resolution();
            }
            return array;
        }
    }
}
