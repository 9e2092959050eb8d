package com.mm.params;

/**
 * Output of a GetNewDevConfig call: the object the config is parsed into, or the error code.
 */
public class OUT_GetNewDevConfig {
    public Object outData;
    /**
     * The call's result code; going by the class description, outData is meaningful only when the
     * call succeeded.
     */
    public int nErrorCode;
}
