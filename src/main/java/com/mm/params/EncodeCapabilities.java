package com.mm.params;

/**
 * Encode capabilities of a channel: the main stream and the extra (sub) stream.
 */
public class EncodeCapabilities {
    /**
     * Each array holds one empty option by default, so index 0 is never null.
     */
    public EncodeCapOption[] mainFormat = new EncodeCapOption[] {new EncodeCapOption()};
    public EncodeCapOption[] extraFormat = new EncodeCapOption[] {new EncodeCapOption()};
}
