package com.mm.params;

/**
 * Input of a GetDevConfig call: the command number and the channel.
 */
public class IN_GetDevConfig {
    /**
     * A number here, unlike the config name used by IN_GetNewDevConfig.
     */
    public int nCommand;
    public int nChannelID;
}
