package com.mm.params;

/**
 * Input of a GetNewDevConfig call: the config name (such as "Encode") and the channel.
 */
public class IN_GetNewDevConfig {
    /**
     * Text despite the n prefix, such as "Record" from RecordPlanServer.
     */
    public String nStrCommand;
    public int nChannelID;
}
