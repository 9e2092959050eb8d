package com.mm.params;

/**
 * Output of a SetNewDevConfig call: the error code.
 */
public class OUT_SetNewDevConfig {
    /**
     * The only result of a set call; no config is returned.
     */
    public int nErrorCode;
}
