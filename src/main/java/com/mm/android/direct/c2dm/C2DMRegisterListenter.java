package com.mm.android.direct.c2dm;

/**
 * Told when the push registration id is known.
 */
public interface C2DMRegisterListenter {
    void onRegisterId(String id);
}
