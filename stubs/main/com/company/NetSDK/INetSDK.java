/*
 * No network connection is made here. Calls answer at once from memory, so every waitTime argument
 * is ignored, whereas the real SDK waits up to that many milliseconds for the device's reply.
 */
package com.company.NetSDK;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the recorder SDK (com.company.NetSDK): every call answers from the one in-process
 * stand-in device (StandInDevice), whose state comes from stand-in-device.json on the class path.
 * A call with a login handle that the device did not give out fails with GetLastError() set, as
 * do unknown commands and channels. Config text (GetNewDevConfig, ParseData, PacketData,
 * SetNewDevConfig) is JSON.
 */
public class INetSDK {

    static volatile int sLastError;
    private static final Gson GSON = new Gson();
    private static LOG_SET_PRINT_INFO sLogInfo;
    private static int sOptimizeMode;
    private static NET_PARAM sNetParam;

    private static StandInDevice device() {
        return StandInDevice.instance();
    }

    private static boolean fail(int error) {
        sLastError = error;
        return false;
    }

    public static int GetLastError() {
        return sLastError;
    }

    public static void Cleanup() {
        StandInDevice d = device();
        synchronized (d) {
            d.sessions.clear();
            d.callStateAttachments.clear();
            d.downloads.clear();
            d.finds.clear();
            d.messageCallBack = null;
        }
    }

    /** Ends a login; its handle is unknown to the device afterwards. */
    public static boolean Logout(long loginHandle) {
        StandInDevice d = device();
        synchronized (d) {
            return d.sessions.remove(loginHandle) != null || fail(StandInDevice.ERR_INVALID_HANDLE);
        }
    }

    /**
     * This stub only keeps the settings and writes no log file, whereas the real SDK starts
     * logging with them.
     */
    public static boolean LogOpen(LOG_SET_PRINT_INFO info) {
        sLogInfo = info;
        return true;
    }

    /**
     * This stub stores mode, ignores param, and changes no behaviour by either, whereas the real
     * SDK tunes itself by the chosen mode.
     */
    public static void SetOptimizeMode(int mode, Object param) {
        sOptimizeMode = mode;
    }

    /**
     * This stub keeps the parameters, but they change nothing, since no connection is opened,
     * whereas the real SDK applies them to its network connections.
     */
    public static void SetNetworkParam(NET_PARAM param) {
        sNetParam = param;
    }

    public static void SetDVRMessCallBack(CB_fMessageCallBack callBack) {
        StandInDevice d = device();
        synchronized (d) {
            d.messageCallBack = callBack;
        }
    }

    /** Type 6 is the record stream looked up by QueryRecordFile (1 main, 2 extra). */
    public static boolean SetDeviceMode(long loginHandle, int type, int value) {
        StandInDevice d = device();
        synchronized (d) {
            StandInDevice.Session s = d.session(loginHandle);
            if (s == null) {
                return false;
            }
            s.modes.put(type, value);
            return true;
        }
    }

    public static boolean QueryDevState(long loginHandle, int type, Object out, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            if (type == 4 && out instanceof SDK_HARDDISK_STATE) {
                SDK_HARDDISK_STATE disks = (SDK_HARDDISK_STATE) out;
                disks.dwDiskNum = d.data.disks.size();
                for (int i = 0; i < disks.dwDiskNum; i++) {
                    StandInDevice.Data.Disk disk = d.data.disks.get(i);
                    disks.stDisks[i].bDiskNum = (byte) i;
                    disks.stDisks[i].dwVolume = disk.volumeMB;
                    disks.stDisks[i].dwFreeSpace = disk.freeMB;
                    disks.stDisks[i].dwStatus = disk.status;
                }
                return true;
            }
            if (type == 15 && out instanceof SDKDEV_VERSION_INFO) {
                SDKDEV_VERSION_INFO version = (SDKDEV_VERSION_INFO) out;
                copy(d.data.deviceType, version.szDevType);
                version.byDevType = (byte) d.data.deviceTypeCode;
                copy(d.data.softwareVersion, version.szSoftWareVersion);
                return true;
            }
            if (type == 82 && out instanceof NET_DEV_CHN_COUNT_INFO) {
                ((NET_DEV_CHN_COUNT_INFO) out).stuVideoIn.nMaxTotal = d.channelCount();
                return true;
            }
            if (type == 5487 && out instanceof NET_GET_VTP_CALLSTATE) {
                ((NET_GET_VTP_CALLSTATE) out).emCallState = d.callState;
                return true;
            }
            return fail(StandInDevice.ERR_NOT_SUPPORTED);
        }
    }

    /** Type 257: whether the device allows remote preview. */
    public static boolean QuerySystemInfo(long loginHandle, int type, SDK_MULTIPLAY_EN out, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            if (type != 257) {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
            out.nEnable = d.data.remotePreview ? 1 : 0;
            return true;
        }
    }

    /** Channel names in 32-byte slots. */
    public static boolean QueryChannelName(long loginHandle, byte[] names, int bufSize, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            int count = d.channelCount();
            if (bufSize < count * 32 || names.length < count * 32) {
                return fail(StandInDevice.ERR_BUFFER_SMALL);
            }
            for (int i = 0; i < count; i++) {
                byte[] name = d.channelName(i).getBytes(StandardCharsets.UTF_8);
                java.util.Arrays.fill(names, i * 32, i * 32 + 32, (byte) 0);
                System.arraycopy(name, 0, names, i * 32, Math.min(31, name.length));
            }
            return true;
        }
    }

    public static boolean QueryProductionDefinition(long loginHandle, SDK_PRODUCTION_DEFNITION out, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            out.nVideoInChannel = d.channelCount();
            out.nMaxRemoteInputChannels = 0;
            return true;
        }
    }

    public static boolean QueryUserInfoEx(long loginHandle, USER_MANAGE_INFO_EX out, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            out.userList = new USER_MANAGE_INFO_EX.User[d.data.users.size()];
            for (int i = 0; i < out.userList.length; i++) {
                StandInDevice.Data.User u = d.data.users.get(i);
                out.userList[i] = new USER_MANAGE_INFO_EX.User();
                out.userList[i].name = u.name.getBytes(StandardCharsets.UTF_8);
                out.userList[i].rights = u.rights.clone();
            }
            return true;
        }
    }

    /** Type 6 changes a password: out holds the user name and old password, in the new password. */
    public static boolean OperateUserInfoEx(long loginHandle, int type, USER_INFO_EX in, USER_INFO_EX out, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            if (type != 6) {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
            StandInDevice.Data.User u = d.findUser(text(out.name));
            if (u == null) {
                return fail(StandInDevice.ERR_USER);
            }
            if (!u.password.equals(text(out.passWord))) {
                return fail(StandInDevice.ERR_MODIFY_OLD_PASSWORD);
            }
            u.password = text(in.passWord);
            return true;
        }
    }

    /** Command 1: system attributes (channel count, video standard) in out[0]. */
    public static boolean GetDevConfig(long loginHandle, int command, int channel, Object[] out, Integer error, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            if (command != 1 || out == null || out.length == 0 || !(out[0] instanceof SDKDEV_SYSTEM_ATTR_CFG)) {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
            SDKDEV_SYSTEM_ATTR_CFG attr = (SDKDEV_SYSTEM_ATTR_CFG) out[0];
            attr.byVideoCaptureNum = (byte) d.channelCount();
            attr.byVideoStandard = (byte) d.data.videoStandard;
            return true;
        }
    }

    public static boolean GetNewDevConfig(long loginHandle, String command, int channel, char[] buffer, int bufSize, Integer error, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            Object config = "alarm.getAlarmCaps".equals(command) ? null : d.config(command, channel);
            if (config == null) {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
            return put(GSON.toJson(config), buffer, bufSize);
        }
    }

    public static boolean SetNewDevConfig(long loginHandle, String command, int channel, char[] buffer, int bufSize, Integer error, Integer restart, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            Class<?> type = StandInDevice.CONFIG_CLASSES.get(command);
            if (type == null || "alarm.getAlarmCaps".equals(command)) {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
            Object config;
            try {
                config = GSON.fromJson(text(buffer, bufSize), type);
            } catch (RuntimeException e) {
                return fail(StandInDevice.ERR_PARAM);
            }
            if (config == null || !d.storeConfig(command, channel, config)) {
                return fail(StandInDevice.ERR_PARAM);
            }
            return true;
        }
    }

    /** "alarm.getAlarmCaps": whether the device has a flash light. */
    public static boolean QueryNewSystemInfo(long loginHandle, String command, int channel, char[] buffer, Integer error, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            if (!"alarm.getAlarmCaps".equals(command)) {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
            return put(GSON.toJson(d.config(command, 0)), buffer, buffer.length);
        }
    }

    /** Reads config text into the fields of out. */
    public static boolean ParseData(String command, char[] buffer, Object out, Object reserved) {
        Class<?> type = StandInDevice.CONFIG_CLASSES.get(command);
        if (type == null || !type.isInstance(out)) {
            return fail(StandInDevice.ERR_PARAM);
        }
        Object parsed;
        try {
            parsed = GSON.fromJson(text(buffer, buffer.length), type);
        } catch (RuntimeException e) {
            return fail(StandInDevice.ERR_PARAM);
        }
        if (parsed == null) {
            return fail(StandInDevice.ERR_PARAM);
        }
        try {
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(out, f.get(parsed));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            return fail(StandInDevice.ERR_PARAM);
        }
        return true;
    }

    /** Writes the config object as text. */
    public static boolean PacketData(String command, Object in, char[] buffer, int bufSize) {
        Class<?> type = StandInDevice.CONFIG_CLASSES.get(command);
        if (type == null || !type.isInstance(in)) {
            return fail(StandInDevice.ERR_PARAM);
        }
        return put(GSON.toJson(in), buffer, bufSize);
    }

    /** Type 2: encode capabilities of a channel for its current "Encode" text. */
    public static boolean GetDevCaps(long loginHandle, int type, NET_IN_ENCODE_CFG_CAPS in, NET_OUT_ENCODE_CFG_CAPS out, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            if (type != 2) {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
            if (in.nChannelId < 0 || in.nChannelId >= d.channelCount() || in.pchEncodeJson == null) {
                return fail(StandInDevice.ERR_PARAM);
            }
            try {
                if (GSON.fromJson(text(in.pchEncodeJson), CFG_ENCODE_INFO.class) == null) {
                    return fail(StandInDevice.ERR_PARAM);
                }
            } catch (RuntimeException e) {
                return fail(StandInDevice.ERR_PARAM);
            }
            StandInDevice.Data.EncodeCaps caps = d.data.encodeCaps;
            for (int i = 0; i < out.stuMainFormatCaps.length; i++) {
                fillCaps(out.stuMainFormatCaps[i], caps, caps.mainResolutions);
                fillCaps(out.stuExtraFormatCaps[i], caps, caps.extraResolutions);
            }
            return true;
        }
    }

    private static void fillCaps(NET_STREAM_CFG_CAPS out, StandInDevice.Data.EncodeCaps caps, int[][] resolutions) {
        out.dwEncodeModeMask = caps.compressionMask;
        out.nFPSMax = caps.fpsMax;
        out.nMinBitRateOptions = caps.minBitRate;
        out.nMaxBitRateOptions = caps.maxBitRate;
        out.abIndivResolution = false;
        out.nResolutionTypeNum = resolutions.length;
        for (int i = 0; i < resolutions.length; i++) {
            out.stuResolutionTypes[i].snWidth = (short) resolutions[i][0];
            out.stuResolutionTypes[i].snHight = (short) resolutions[i][1];
        }
    }

    /** Type 1 alarm inputs, 2 alarm outputs: the count, and the states when an array is given. */
    public static boolean QueryIOControlState(long loginHandle, int type, ALARM_CONTROL[] states, Integer count, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            boolean[] io = type == 1 ? d.data.alarmInputs : type == 2 ? d.data.alarmOutputs : null;
            if (io == null) {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
            setInteger(count, io.length);
            if (states != null) {
                for (int i = 0; i < states.length && i < io.length; i++) {
                    states[i].index = (short) i;
                    states[i].state = (short) (io[i] ? 1 : 0);
                }
            }
            return true;
        }
    }

    /** Type 2: switches alarm outputs on or off. */
    public static boolean IOControl(long loginHandle, int type, ALARM_CONTROL[] states) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            if (type != 2) {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
            for (ALARM_CONTROL c : states) {
                if (c.index < 0 || c.index >= d.data.alarmOutputs.length) {
                    return fail(StandInDevice.ERR_PARAM);
                }
            }
            for (ALARM_CONTROL c : states) {
                d.data.alarmOutputs[c.index] = c.state != 0;
            }
            return true;
        }
    }

    /** 254 opens a door, 423 hangs up the door call. */
    public static boolean ControlDevice(long loginHandle, int type, Object param, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            if (type == 254 && param instanceof NET_CTRL_ACCESS_OPEN) {
                int door = ((NET_CTRL_ACCESS_OPEN) param).nChannelID;
                if (door < 0 || door >= d.doorOpenCounts.length) {
                    return fail(StandInDevice.ERR_PARAM);
                }
                d.doorOpenCounts[door]++;
                return true;
            }
            if (type != 423 || !(param instanceof NET_CTRL_VTP_DISCONNECT)) {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
        }
        d.setCallState(1, false);
        return true;
    }

    /** Starts (stop false) or stops a PTZ movement of a channel. */
    public static boolean SDKPTZControl(long loginHandle, int channel, int command, byte param1, byte param2, byte param3, boolean stop) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            if (channel < 0 || channel >= d.channelCount()) {
                return fail(StandInDevice.ERR_PARAM);
            }
            if (stop) {
                d.ptzCommands.remove(channel);
            } else {
                d.ptzCommands.put(channel, command + ":" + param1 + ":" + param2);
            }
            return true;
        }
    }

    /**
     * The channel's files that overlap [start, end], by start time. File type 0 all videos,
     * 1 alarm, 2 motion, 3 alarm or motion, 9 pictures; videos of the stream set by mode 6.
     */
    public static boolean QueryRecordFile(long loginHandle, int channel, int fileType, NET_TIME start, NET_TIME end, String cardId, NET_RECORDFILE_INFO[] files, Integer count, int waitTime, boolean byTime) {
        StandInDevice d = device();
        synchronized (d) {
            StandInDevice.Session s = d.session(loginHandle);
            if (s == null) {
                return false;
            }
            long from = StandInDevice.seconds(start);
            long to = StandInDevice.seconds(end);
            if (channel < 0 || channel >= d.channelCount() || to <= from) {
                return fail(StandInDevice.ERR_PARAM);
            }
            List<NET_RECORDFILE_INFO> found = new ArrayList<>();
            if (fileType == 9) {
                for (StandInDevice.Data.Picture p : d.data.pictures) {
                    long t = StandInDevice.seconds(p.time);
                    if (p.channel == channel && t >= from && t <= to) {
                        found.add(pictureFile(d, p));
                    }
                }
            } else {
                Integer stream = s.modes.get(6);
                for (StandInDevice.Data.Record r : d.data.records) {
                    long rs = StandInDevice.seconds(r.start);
                    long re = StandInDevice.seconds(r.end);
                    boolean typeMatches = fileType == 0
                            || (fileType == 1 && "alarm".equals(r.type))
                            || (fileType == 2 && "motion".equals(r.type))
                            || (fileType == 3 && !"normal".equals(r.type));
                    if (r.channel == channel && typeMatches && re > from && rs < to
                            && (stream == null || stream == r.stream)) {
                        NET_RECORDFILE_INFO f = new NET_RECORDFILE_INFO();
                        f.ch = r.channel;
                        f.starttime = StandInDevice.netTime(rs);
                        f.endtime = StandInDevice.netTime(re);
                        f.size = r.sizeKB;
                        f.nRecordFileType = (byte) ("normal".equals(r.type) ? 0 : "alarm".equals(r.type) ? 1 : 2);
                        copy("/mnt/sd/ch" + (r.channel + 1) + "/" + r.start.replace(' ', '_') + ".dav", f.filename);
                        found.add(f);
                    }
                }
            }
            found.sort(Comparator.comparingLong(f -> StandInDevice.seconds(f.starttime)));
            int n = Math.min(found.size(), files.length);
            for (int i = 0; i < n; i++) {
                files[i] = copyInto(found.get(i), files[i]);
            }
            setInteger(count, n);
            return true;
        }
    }

    private static NET_RECORDFILE_INFO pictureFile(StandInDevice d, StandInDevice.Data.Picture p) {
        NET_RECORDFILE_INFO f = new NET_RECORDFILE_INFO();
        f.ch = p.channel;
        f.starttime = StandInDevice.netTime(StandInDevice.seconds(p.time));
        f.endtime = StandInDevice.netTime(StandInDevice.seconds(p.time));
        f.size = pictureBytes().length;
        f.nRecordFileType = 4;
        f.bHint = (byte) d.data.pictures.indexOf(p);
        copy(p.file, f.filename);
        return f;
    }

    private static NET_RECORDFILE_INFO copyInto(NET_RECORDFILE_INFO from, NET_RECORDFILE_INFO to) {
        if (to == null) {
            return from;
        }
        to.ch = from.ch;
        to.filename = from.filename;
        to.size = from.size;
        to.starttime = from.starttime;
        to.endtime = from.endtime;
        to.driveno = from.driveno;
        to.startcluster = from.startcluster;
        to.nRecordFileType = from.nRecordFileType;
        to.bImportantRecID = from.bImportantRecID;
        to.bHint = from.bHint;
        return to;
    }

    /**
     * Downloads a picture (found by its file name) to savedFile; the callback hears the size and
     * then -1 from another thread.
     */
    public static long DownloadByRecordFile(long loginHandle, NET_RECORDFILE_INFO file, String savedFile, CB_fDownLoadPosCallBack callBack) {
        // This stub only accepts file names of pictures in its data and always writes the same
        // picture bytes. Any video record file fails with ERR_PARAM and a zero handle, whereas the
        // real SDK downloads recordings from the device.
        StandInDevice d = device();
        final long handle;
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return 0;
            }
            String name = text(file.filename);
            boolean known = false;
            for (StandInDevice.Data.Picture p : d.data.pictures) {
                known |= p.file.equals(name);
            }
            if (!known) {
                fail(StandInDevice.ERR_PARAM);
                return 0;
            }
            handle = d.newHandle();
            d.downloads.put(handle, savedFile);
        }
        new Thread(() -> {
            byte[] bytes = pictureBytes();
            try {
                Thread.sleep(100);
                synchronized (d) {
                    if (!d.downloads.containsKey(handle)) {
                        return;
                    }
                }
                File target = new File(savedFile);
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(bytes);
                }
            } catch (IOException | InterruptedException e) {
                return;
            }
            if (callBack != null) {
                callBack.invoke(handle, bytes.length, bytes.length);
                callBack.invoke(handle, bytes.length, -1);
            }
        }, "stand-in download").start();
        return handle;
    }

    public static boolean StopDownload(long downloadHandle) {
        StandInDevice d = device();
        synchronized (d) {
            return d.downloads.remove(downloadHandle) != null || fail(StandInDevice.ERR_INVALID_HANDLE);
        }
    }

    /** Type 6: face pictures of a channel in a time range. */
    public static long FindFileEx(long loginHandle, int type, MEDIAFILE_FACE_DETECTION_PARAM condition, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return 0;
            }
            if (type != 6) {
                fail(StandInDevice.ERR_NOT_SUPPORTED);
                return 0;
            }
            long from = StandInDevice.seconds(condition.stuStartTime);
            long to = StandInDevice.seconds(condition.stuEndTime);
            List<StandInDevice.Data.Picture> found = new ArrayList<>();
            for (StandInDevice.Data.Picture p : d.data.pictures) {
                long t = StandInDevice.seconds(p.time);
                if (p.face && p.channel == condition.nChannelID && t >= from && t <= to) {
                    found.add(p);
                }
            }
            long handle = d.newHandle();
            d.finds.put(handle, found);
            return handle;
        }
    }

    /** The next found pictures; 0 when none are left, -1 for an unknown search. */
    public static int FindNextFileEx(long findHandle, int type, MEDIAFILE_FACE_DETECTION_INFO[] found, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            List<StandInDevice.Data.Picture> left = d.finds.get(findHandle);
            if (left == null) {
                fail(StandInDevice.ERR_INVALID_HANDLE);
                return -1;
            }
            int n = Math.min(left.size(), found.length);
            for (int i = 0; i < n; i++) {
                StandInDevice.Data.Picture p = left.remove(0);
                MEDIAFILE_FACE_DETECTION_INFO info = found[i];
                info.ch = p.channel;
                copy(p.file, info.szFilePath);
                info.size = pictureBytes().length;
                info.starttime = StandInDevice.netTime(StandInDevice.seconds(p.time));
                info.endtime = StandInDevice.netTime(StandInDevice.seconds(p.time));
                info.nPicIndex = d.data.pictures.indexOf(p);
            }
            return n;
        }
    }

    public static boolean FindCloseEx(long findHandle) {
        StandInDevice d = device();
        synchronized (d) {
            return d.finds.remove(findHandle) != null || fail(StandInDevice.ERR_INVALID_HANDLE);
        }
    }

    /** The remote cameras of the data file. */
    public static boolean MatrixGetCameras(long loginHandle, SDK_IN_MATRIX_GET_CAMERAS in, SDK_OUT_MATRIX_GET_CAMERAS out, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            List<StandInDevice.Data.RemoteDevice> cameras = d.data.remoteDevices;
            out.nRetCameraCount = cameras.size();
            for (int i = 0; i < cameras.size() && i < out.nMaxCameraCount; i++) {
                copy(cameras.get(i).DeviceType, out.pstuCameras[i].stuRemoteDevice.szDevType);
                out.pstuCameras[i].nUniqueChannel = cameras.get(i).channel;
            }
            return true;
        }
    }

    /**
     * JSON requests: configManager.setConfig / deleteConfig of the push tables
     * (MobilePushNotification, MobilePushNotificationCfg) and RemoteDeviceManager.getDeviceInfoAll.
     */
    public static boolean TransmitInfoForWeb(long loginHandle, byte[] request, byte[] response, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            if (request == null) {
                return fail(StandInDevice.ERR_PARAM);
            }
            JsonObject req;
            try {
                req = JsonParser.parseString(text(request)).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail(StandInDevice.ERR_PARAM);
            }
            String method = req.has("method") ? req.get("method").getAsString() : "";
            JsonObject answer = new JsonObject();
            if ("configManager.setConfig".equals(method)) {
                JsonObject params = req.getAsJsonObject("params");
                String name = params.get("name").getAsString();
                for (Map.Entry<String, JsonElement> e : params.getAsJsonObject("table").entrySet()) {
                    d.pushSubscriptions.put(name + "." + e.getKey(), e.getValue().toString());
                }
                answer.addProperty("result", true);
            } else if ("configManager.deleteConfig".equals(method)) {
                String name = req.getAsJsonObject("params").get("name").getAsString();
                if (d.pushSubscriptions.remove(name) == null) {
                    return fail(StandInDevice.ERR_PARAM);
                }
                answer.addProperty("result", true);
            } else if ("RemoteDeviceManager.getDeviceInfoAll".equals(method)) {
                JsonObject params = new JsonObject();
                params.add("infos", GSON.toJsonTree(d.data.remoteDevices).getAsJsonArray());
                answer.addProperty("result", true);
                answer.add("params", params);
            } else {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            if (bytes.length >= response.length) {
                return fail(StandInDevice.ERR_BUFFER_SMALL);
            }
            System.arraycopy(bytes, 0, response, 0, bytes.length);
            response[bytes.length] = 0;
            return true;
        }
    }

    public static boolean GetMobilePusherCaps(long loginHandle, NET_IN_GET_MOBILE_PUSHER_CAPS in, NET_OUT_GET_MOBILE_PUSHER_CAPS out, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            if (!d.data.mobilePusher) {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
            out.bEnablePush = true;
            out.bAddNotification = true;
            out.bDelNotification = true;
            out.bSupportPriority = false;
            return true;
        }
    }

    public static boolean EnablePushMobilePusher(long loginHandle, NET_IN_ENABLE_PUSH_MOBILE_PUSHER in, NET_OUT_ENABLE_PUSH_MOBILE_PUSHER out, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            if (!d.data.mobilePusher) {
                return fail(StandInDevice.ERR_NOT_SUPPORTED);
            }
            d.pusherEnabled = in.bEnablePush;
            return true;
        }
    }

    public static boolean AddMobilePusherNotification(long loginHandle, NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION in, NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION out, int waitTime) {
        return subscribe(loginHandle, pusherName(text(in.szRegisterID), text(in.szAppID)), in.pstuSubscribes);
    }

    public static boolean DelMobilePusherNotification(long loginHandle, NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION in, NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION out, int waitTime) {
        return unsubscribe(loginHandle, pusherName(text(in.szRegisterID), text(in.szAppID)));
    }

    /** The mobile pusher keeps its notifications in the push config table, under its names. */
    private static String pusherName(String registerId, String appId) {
        return appId.isEmpty() ? notifyName(registerId) : notifyCfgName(registerId, appId);
    }

    /** The push config table's names: a registration's notification, and its notification for an app. */
    private static String notifyName(String registerId) {
        return "MobilePushNotification." + registerId;
    }

    private static String notifyCfgName(String registerId, String appId) {
        return "MobilePushNotificationCfg." + registerId + "+" + appId;
    }

    public static boolean SetMobilePushNotify(long loginHandle, NET_MOBILE_PUSH_NOTIFY in, Integer error, Integer restart, int waitTime) {
        return subscribe(loginHandle, notifyName(text(in.szRegisterID)), in.pstuSubscribes);
    }

    public static boolean SetMobilePushNotifyCfg(long loginHandle, NET_MOBILE_PUSH_NOTIFY_CFG in, Integer error, Integer restart, int waitTime) {
        return subscribe(loginHandle, notifyCfgName(text(in.szRegisterID), text(in.szAppID)), in.pstuSubscribes);
    }

    public static boolean DelMobilePushNotify(long loginHandle, NET_MOBILE_PUSH_NOTIFY_DEL in, NET_OUT_DELETECFG out, int waitTime) {
        return unsubscribe(loginHandle, notifyName(text(in.szRegisterID)));
    }

    public static boolean DelMobilePushNotifyCfg(long loginHandle, NET_MOBILE_PUSH_NOTIFY_CFG_DEL in, NET_OUT_DELETECFG out, int waitTime) {
        return unsubscribe(loginHandle, notifyCfgName(text(in.szRegisterID), text(in.szAppID)));
    }

    /** Keeps the subscription: event codes with their channels. */
    private static boolean subscribe(long loginHandle, String name, NET_MOBILE_PUSH_NOTIFY.Subscribe[] subscribes) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            JsonArray kept = new JsonArray();
            for (NET_MOBILE_PUSH_NOTIFY.Subscribe s : subscribes) {
                JsonObject o = new JsonObject();
                o.addProperty("Code", s.nCode != 0 ? String.valueOf(s.nCode) : text(s.szCode));
                o.addProperty("SubCode", text(s.szSubCode));
                JsonArray channels = new JsonArray();
                for (int i = 0; i < s.nChnNum && i < s.nIndexs.length; i++) {
                    channels.add(s.nIndexs[i]);
                }
                o.add("Indexs", channels);
                kept.add(o);
            }
            d.pushSubscriptions.put(name, kept.toString());
            return true;
        }
    }

    private static boolean unsubscribe(long loginHandle, String name) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return false;
            }
            return d.pushSubscriptions.remove(name) != null || fail(StandInDevice.ERR_PARAM);
        }
    }

    /** Reports door call state changes to callBack until detached. */
    public static long AttachVTPCallState(long loginHandle, NET_IN_VTP_CALL_STATE_ATTACH in, CB_fVTPCallStateCallBack callBack, NET_OUT_VTP_CALL_STATE_ATTACH out, int waitTime) {
        StandInDevice d = device();
        synchronized (d) {
            if (d.session(loginHandle) == null) {
                return 0;
            }
            long handle = d.newHandle();
            d.callStateAttachments.put(handle, new StandInDevice.Attachment(loginHandle, callBack));
            return handle;
        }
    }

    public static boolean DetachVTPCallState(long attachHandle) {
        StandInDevice d = device();
        synchronized (d) {
            return d.callStateAttachments.remove(attachHandle) != null || fail(StandInDevice.ERR_INVALID_HANDLE);
        }
    }

    /** Device messages of this login go to the SetDVRMessCallBack callback. */
    public static boolean StartListenEx(long loginHandle) {
        return listen(loginHandle, true);
    }

    public static boolean StopListen(long loginHandle) {
        return listen(loginHandle, false);
    }

    private static boolean listen(long loginHandle, boolean on) {
        StandInDevice d = device();
        synchronized (d) {
            StandInDevice.Session s = d.session(loginHandle);
            if (s == null) {
                return false;
            }
            s.listening = on;
            return true;
        }
    }

    // ---- text helpers ----

    /** Text up to the first NUL. */
    static String text(char[] chars) {
        return chars == null ? "" : text(chars, chars.length);
    }

    static String text(char[] chars, int max) {
        int end = 0;
        while (end < max && end < chars.length && chars[end] != 0) {
            end++;
        }
        return new String(chars, 0, end);
    }

    static String text(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    static void copy(String s, byte[] to) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        java.util.Arrays.fill(to, (byte) 0);
        System.arraycopy(b, 0, to, 0, Math.min(b.length, to.length - 1));
    }

    static void copy(String s, char[] to) {
        java.util.Arrays.fill(to, (char) 0);
        s.getChars(0, Math.min(s.length(), to.length - 1), to, 0);
    }

    /** Text and its closing NUL into buffer. */
    private static boolean put(String text, char[] buffer, int bufSize) {
        if (text.length() >= Math.min(bufSize, buffer.length)) {
            return fail(StandInDevice.ERR_BUFFER_SMALL);
        }
        text.getChars(0, text.length(), buffer, 0);
        buffer[text.length()] = 0;
        return true;
    }

    private static byte[] sPicture;

    /** The picture every stored snapshot shows (stand-in-picture.png). */
    static synchronized byte[] pictureBytes() {
        if (sPicture == null) {
            try (InputStream in = INetSDK.class.getClassLoader().getResourceAsStream("stand-in-picture.png")) {
                sPicture = in.readAllBytes();
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("stand-in-picture.png is not on the class path");
            }
        }
        return sPicture;
    }

    /**
     * The SDK hands counts back in the caller's Integer object (callers pass new Integer(0) and
     * read it after the call), so its value is written in place.
     */
    private static void setInteger(Integer box, int value) {
        if (box == null) {
            return;
        }
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
            unsafe.putInt(box, unsafe.objectFieldOffset(Integer.class.getDeclaredField("value")), value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
