package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): camera list of the device. */
public class SDK_OUT_MATRIX_GET_CAMERAS implements java.io.Serializable {
    public int nMaxCameraCount;
    public int nRetCameraCount;
    public Camera[] pstuCameras;

    public SDK_OUT_MATRIX_GET_CAMERAS(int maxCount) {
        nMaxCameraCount = maxCount;
        pstuCameras = new Camera[maxCount];
        for (int i = 0; i < maxCount; i++) {
            pstuCameras[i] = new Camera();
        }
    }

    public static class Camera implements java.io.Serializable {
        public int nUniqueChannel;
        public RemoteDevice stuRemoteDevice = new RemoteDevice();
    }

    public static class RemoteDevice implements java.io.Serializable {
        public byte[] szDevType = new byte[32];
    }
}
