package com.mm.android.direct.emap;

import android.widget.ImageView;

/**
 * One channel marker on the e-map: its view, its place and the channel it is bound to (-1 while
 * not bound).
 */
public class EmapChannelElement {
    public ImageView channelView;
    public WindowParam channelParam;
    /**
     * Starts at -1, so a new marker is bound to no channel.
     */
    public int channelId = -1;
}
