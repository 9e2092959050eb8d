package com.mm.android.direct.playcontrol;

import com.mm.uc.WindowPolicy;

/**
 * The window rules of the playback screen; they are the play window's default rules.
 */
public class CustomPolicy extends WindowPolicy {
}
