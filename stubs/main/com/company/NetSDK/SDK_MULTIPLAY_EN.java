package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): remote preview switch (system info 257). */
public class SDK_MULTIPLAY_EN implements java.io.Serializable {
    public int nEnable;
}
