package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): the device's users and their rights. */
public class USER_MANAGE_INFO_EX implements java.io.Serializable {
    public User[] userList = new User[0];

    public static class User implements java.io.Serializable {
        public byte[] name;
        public int[] rights;
    }
}
