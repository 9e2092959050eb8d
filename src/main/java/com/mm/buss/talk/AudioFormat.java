/*
 * Holds a talk audio format as an encode type, a sample rate and a bit depth. It can be built
 * empty, from the SDK's SDKDEV_TALKDECODE_INFO, or from three ints, and it is compared field by
 * field. The constants give the depths, rates and encode-type codes used with these fields.
 */
package com.mm.buss.talk;

import com.company.NetSDK.SDKDEV_TALKDECODE_INFO;

public class AudioFormat {

    public static final int AT_DEPTH_8 = 8;
    public static final int AT_DEPTH_16 = 16;
    public static final int AT_BITRATE_8192 = 8192;
    public static final int AT_BITRATE_48000 = 48000;
    public static final int AT_BITRATE_16000 = 16000;
    public static final int AT_BITRATE_8000 = 8000;
    public static final int AT_ENCODE_FORMAT_PCM = 1;
    public static final int AT_ENCODE_FORMAT_G711A = 2;
    public static final int AT_ENCODE_FORMAT_G711U = 4;

    public int nEncodeType;
    public int nSamplesPerSecond;
    public int nBitsPerSample;

    public AudioFormat() {
    }

    public AudioFormat(SDKDEV_TALKDECODE_INFO dev_format) {
        nEncodeType = dev_format.encodeType;
        nBitsPerSample = dev_format.nAudioBit;
        nSamplesPerSecond = dev_format.dwSampleRate;

    }

    /**
     * The arguments map in order to encode type, sample rate and bits per sample, for example
     * (AT_ENCODE_FORMAT_G711A, AT_BITRATE_8000, AT_DEPTH_16).
     */
    public AudioFormat(int dahua_talk_format, int dahua_bitrate, int dahua_bit) {
        nEncodeType = dahua_talk_format;
        nSamplesPerSecond = dahua_bitrate;
        nBitsPerSample = dahua_bit;
    }

    /**
     * All three fields must match. The parameter type is AudioFormat, so this method is picked
     * only when the argument's static type is AudioFormat, and com must be non-null.
     */
    public boolean equals(AudioFormat com) {
        return (com.nEncodeType == nEncodeType)
                && (com.nSamplesPerSecond == nSamplesPerSecond)
                && (com.nBitsPerSample == nBitsPerSample);
    }

    @Override
    public String toString() {
        // For the example above this prints "type:2, bitrate:8000, bit:16".
        return String.format("type:%d, bitrate:%d, bit:%d", nEncodeType,
                nSamplesPerSecond, nBitsPerSample);
    }
}
