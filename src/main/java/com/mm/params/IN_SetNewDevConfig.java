package com.mm.params;

/**
 * Input of a SetNewDevConfig call: the config name, the object to write and the channel.
 */
public class IN_SetNewDevConfig {
    public String nCommand;
    /**
     * Any type; RecordPlanServer passes a CFG_RECORD_INFO under the name "Record".
     */
    public Object nCommandObject;
    public int nChannelID;
}
