package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): camera list query. */
public class SDK_IN_MATRIX_GET_CAMERAS implements java.io.Serializable {
}
