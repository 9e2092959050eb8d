package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): one alarm output: its number and on/off state. */
public class ALARM_CONTROL implements java.io.Serializable {
    public short index;
    public short state;
}
