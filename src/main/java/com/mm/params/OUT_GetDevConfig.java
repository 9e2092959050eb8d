package com.mm.params;

/**
 * Output of a GetDevConfig call: the filled objects, or the error code.
 */
public class OUT_GetDevConfig {
    public Object[] outData;
    /**
     * The call's result code; going by the class description, outData is meaningful only when the
     * call succeeded.
     */
    public int nErrorCode;
}
