package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): SDK log settings. */
public class LOG_SET_PRINT_INFO implements java.io.Serializable {
    public boolean bSetFilePath;
    public boolean bSetPrintStrategy;
    public int nPrintStrategy;
}
