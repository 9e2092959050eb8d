package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): one user account. */
public class USER_INFO_EX implements java.io.Serializable {
    public char[] name = new char[128];
    public char[] passWord = new char[128];
}
