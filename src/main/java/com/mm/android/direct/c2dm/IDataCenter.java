package com.mm.android.direct.c2dm;

import android.content.Context;

/**
 * Handles one push message text as the push service receives it.
 */
public interface IDataCenter {
    /**
     * msg is the raw text; parsing it is up to the data center.
     */
    void handleMessage(Context ctx, String msg);
}
