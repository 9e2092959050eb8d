package com.mm.params;

/**
 * Output of an IO state query: the IO type, the number of IO items, or the error code.
 */
public class OUT_QueryIOControl {
    /**
     * The kind of IO that nIOCount counts; meaningful only on success.
     */
    public int nEmType;
    public int nIOCount;
    public int nErrorCode;
}
