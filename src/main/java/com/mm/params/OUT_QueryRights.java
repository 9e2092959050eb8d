package com.mm.params;

/**
 * Output of a rights query: whether the user has the right, or the error code.
 */
public class OUT_QueryRights {
    /**
     * A boolean despite its n prefix: true when the user holds the queried right.
     */
    public boolean nHasRight;
    public int nErrorCode;
}
