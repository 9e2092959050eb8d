package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): disks of the device (state 4). */
public class SDK_HARDDISK_STATE implements java.io.Serializable {
    public int dwDiskNum;
    public Disk[] stDisks = new Disk[32];

    public SDK_HARDDISK_STATE() {
        for (int i = 0; i < stDisks.length; i++) {
            stDisks[i] = new Disk();
        }
    }

    public static class Disk implements java.io.Serializable {
        public byte bDiskNum;
        /** megabytes */
        public int dwVolume;
        public int dwFreeSpace;
        /** low four bits: 0 sleeping, 1 active, 2 faulty */
        public int dwStatus;
    }
}
