package com.mm.android.direct.c2dm;

/**
 * Told by a data center after it has stored a push message and shown its notification.
 */
public interface C2DMReciveListenter {
    void onReceive();
}
