package com.company.NetSDK;

/**
 * Stand-in for the recorder SDK (com.company.NetSDK): every call answers from the one in-process
 * stand-in device (StandInDevice), whose state comes from stand-in-device.json on the class path.
 */
public class INetSDK {

    public static int GetLastError() { return 0; }
    public static void Cleanup() { }
    public static boolean LogOpen(LOG_SET_PRINT_INFO info) { return true; }
    public static void SetOptimizeMode(int mode, Object param) { }
    public static void SetNetworkParam(NET_PARAM param) { }
    public static void SetDVRMessCallBack(CB_fMessageCallBack callBack) { }
    public static boolean SetDeviceMode(long loginHandle, int type, int value) { return false; }
    public static boolean QueryDevState(long loginHandle, int type, Object out, int waitTime) { return false; }
    public static boolean QuerySystemInfo(long loginHandle, int type, SDK_MULTIPLAY_EN out, int waitTime) { return false; }
    public static boolean QueryChannelName(long loginHandle, byte[] names, int bufSize, int waitTime) { return false; }
    public static boolean QueryProductionDefinition(long loginHandle, SDK_PRODUCTION_DEFNITION out, int waitTime) { return false; }
    public static boolean QueryUserInfoEx(long loginHandle, USER_MANAGE_INFO_EX out, int waitTime) { return false; }
    public static boolean OperateUserInfoEx(long loginHandle, int type, USER_INFO_EX in, USER_INFO_EX out, int waitTime) { return false; }
    public static boolean GetDevConfig(long loginHandle, int command, int channel, Object[] out, Integer error, int waitTime) { return false; }
    public static boolean GetNewDevConfig(long loginHandle, String command, int channel, char[] buffer, int bufSize, Integer error, int waitTime) { return false; }
    public static boolean SetNewDevConfig(long loginHandle, String command, int channel, char[] buffer, int bufSize, Integer error, Integer restart, int waitTime) { return false; }
    public static boolean QueryNewSystemInfo(long loginHandle, String command, int channel, char[] buffer, Integer error, int waitTime) { return false; }
    public static boolean ParseData(String command, char[] buffer, Object out, Object reserved) { return false; }
    public static boolean PacketData(String command, Object in, char[] buffer, int bufSize) { return false; }
    public static boolean GetDevCaps(long loginHandle, int type, NET_IN_ENCODE_CFG_CAPS in, NET_OUT_ENCODE_CFG_CAPS out, int waitTime) { return false; }
    public static boolean QueryIOControlState(long loginHandle, int type, ALARM_CONTROL[] states, Integer count, int waitTime) { return false; }
    public static boolean IOControl(long loginHandle, int type, ALARM_CONTROL[] states) { return false; }
    public static boolean ControlDevice(long loginHandle, int type, Object param, int waitTime) { return false; }
    public static boolean SDKPTZControl(long loginHandle, int channel, int command, byte param1, byte param2, byte param3, boolean stop) { return false; }
    public static boolean QueryRecordFile(long loginHandle, int channel, int fileType, NET_TIME start, NET_TIME end, String cardId, NET_RECORDFILE_INFO[] files, Integer count, int waitTime, boolean byTime) { return false; }
    public static long DownloadByRecordFile(long loginHandle, NET_RECORDFILE_INFO file, String savedFile, CB_fDownLoadPosCallBack callBack) { return 0; }
    public static boolean StopDownload(long downloadHandle) { return false; }
    public static long FindFileEx(long loginHandle, int type, MEDIAFILE_FACE_DETECTION_PARAM condition, int waitTime) { return 0; }
    public static int FindNextFileEx(long findHandle, int type, MEDIAFILE_FACE_DETECTION_INFO[] found, int waitTime) { return -1; }
    public static boolean FindCloseEx(long findHandle) { return false; }
    public static boolean MatrixGetCameras(long loginHandle, SDK_IN_MATRIX_GET_CAMERAS in, SDK_OUT_MATRIX_GET_CAMERAS out, int waitTime) { return false; }
    public static boolean TransmitInfoForWeb(long loginHandle, byte[] request, byte[] response, int waitTime) { return false; }
    public static boolean GetMobilePusherCaps(long loginHandle, NET_IN_GET_MOBILE_PUSHER_CAPS in, NET_OUT_GET_MOBILE_PUSHER_CAPS out, int waitTime) { return false; }
    public static boolean EnablePushMobilePusher(long loginHandle, NET_IN_ENABLE_PUSH_MOBILE_PUSHER in, NET_OUT_ENABLE_PUSH_MOBILE_PUSHER out, int waitTime) { return false; }
    public static boolean AddMobilePusherNotification(long loginHandle, NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION in, NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION out, int waitTime) { return false; }
    public static boolean DelMobilePusherNotification(long loginHandle, NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION in, NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION out, int waitTime) { return false; }
    public static boolean SetMobilePushNotify(long loginHandle, NET_MOBILE_PUSH_NOTIFY in, Integer error, Integer restart, int waitTime) { return false; }
    public static boolean SetMobilePushNotifyCfg(long loginHandle, NET_MOBILE_PUSH_NOTIFY_CFG in, Integer error, Integer restart, int waitTime) { return false; }
    public static boolean DelMobilePushNotify(long loginHandle, NET_MOBILE_PUSH_NOTIFY_DEL in, NET_OUT_DELETECFG out, int waitTime) { return false; }
    public static boolean DelMobilePushNotifyCfg(long loginHandle, NET_MOBILE_PUSH_NOTIFY_CFG_DEL in, NET_OUT_DELETECFG out, int waitTime) { return false; }
    public static long AttachVTPCallState(long loginHandle, NET_IN_VTP_CALL_STATE_ATTACH in, CB_fVTPCallStateCallBack callBack, NET_OUT_VTP_CALL_STATE_ATTACH out, int waitTime) { return 0; }
    public static boolean DetachVTPCallState(long attachHandle) { return false; }
    public static boolean StartListenEx(long loginHandle) { return false; }
    public static boolean StopListen(long loginHandle) { return false; }
}
