package com.mm.params;

/**
 * Input of a rights query: the user and the right asked for.
 */
public class IN_QueryRights {
    /**
     * Text despite the n prefix.
     */
    public String nUserName;
    public int right;
}
