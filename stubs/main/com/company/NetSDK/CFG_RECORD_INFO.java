package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): "Record" config (record plan) of one channel. */
public class CFG_RECORD_INFO implements java.io.Serializable {
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
