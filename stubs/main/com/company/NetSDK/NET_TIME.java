package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): a date and time. */
public class NET_TIME implements java.io.Serializable {
    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;
}
