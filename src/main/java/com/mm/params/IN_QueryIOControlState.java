package com.mm.params;

/**
 * Input of an IO state query: the IO type and the objects for the states.
 */
public class IN_QueryIOControlState {
    public int nEmType;
    /**
     * Null until the caller supplies the array for the states.
     */
    public Object[] objects;
}
