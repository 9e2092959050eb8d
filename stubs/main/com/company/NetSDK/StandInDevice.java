package com.company.NetSDK;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the recorder SDK (com.company.NetSDK): the one device that INetSDK answers for, in
 * process, no network. Its state starts from stand-in-device.json on the class path (address,
 * port, users, channels, alarm inputs/outputs, disks, record files, pictures, door call state) and
 * lives in memory: Set calls change it, later Get calls read the change. The visitor's side of the
 * door station is ringDoor()/hangUpDoor().
 */
public class StandInDevice {

    /** Error codes as the app reads them (ErrorHelper). */
    static final int ERR_INVALID_HANDLE = 0x80000004;
    static final int ERR_NOT_SUPPORTED = 0x80000017;
    static final int ERR_BUFFER_SMALL = 0x80000016;
    static final int ERR_PARAM = 0x80000007;
    public static final int ERR_PASSWORD = 0x80000064;
    public static final int ERR_USER = 0x80000065;
    public static final int ERR_LOCKED = 0x80000068;
    public static final int ERR_CONNECT = 0x8000006C;
    static final int ERR_MODIFY_OLD_PASSWORD = 0x80000096;

    private static StandInDevice sInstance;

    final Data data;
    /** config name + "#" + channel -> config object of the class in CONFIG_CLASSES */
    final Map<String, Object> configs = new HashMap<>();
    final Map<Long, Session> sessions = new HashMap<>();
    final Map<Long, Attachment> callStateAttachments = new HashMap<>();
    final Map<Long, String> downloads = new HashMap<>();
    final Map<Long, List<Data.Picture>> finds = new HashMap<>();
    /** push subscriptions by config name, e.g. "MobilePushNotification.<registerId>" */
    final Map<String, String> pushSubscriptions = new HashMap<>();
    final int[] doorOpenCounts;
    final Map<Integer, String> ptzCommands = new HashMap<>();
    boolean pusherEnabled;
    int callState;
    /** wrong logins since the last right one; when they reach loginAttempts, logins are locked until lockedUntil */
    int failedLogins;
    long lockedUntil;
    CB_fMessageCallBack messageCallBack;
    private long nextHandle = 1000;

    static final Map<String, Class<?>> CONFIG_CLASSES = new HashMap<>();
    static {
        CONFIG_CLASSES.put("Encode", CFG_ENCODE_INFO.class);
        CONFIG_CLASSES.put("ChannelTitle", AV_CFG_ChannelName.class);
        CONFIG_CLASSES.put("VideoColor", AV_CFG_ChannelVideoColor.class);
        CONFIG_CLASSES.put("MotionDetect", CFG_MOTION_INFO.class);
        CONFIG_CLASSES.put("BlindDetect", CFG_SHELTER_INFO.class);
        CONFIG_CLASSES.put("Alarm", CFG_ALARMIN_INFO.class);
        CONFIG_CLASSES.put("FlashLight", CFG_FLASH_LIGHT.class);
        CONFIG_CLASSES.put("Record", CFG_RECORD_INFO.class);
        CONFIG_CLASSES.put("alarm.getAlarmCaps", CFG_CAP_ALARM_INFO.class);
    }

    static class Attachment {
        final long loginHandle;
        final CB_fVTPCallStateCallBack callBack;

        Attachment(long loginHandle, CB_fVTPCallStateCallBack callBack) {
            this.loginHandle = loginHandle;
            this.callBack = callBack;
        }
    }

    static class Session {
        final String user;
        final Map<Integer, Integer> modes = new HashMap<>();
        boolean listening;

        Session(String user) {
            this.user = user;
        }
    }

    /** The data file's shape. */
    static class Data {
        String address;
        int port;
        String domain;
        String serial;
        String deviceType;
        int deviceTypeCode;
        String softwareVersion;
        int videoStandard;
        boolean remotePreview;
        List<User> users;
        int loginAttempts;
        int lockSeconds;
        Account account;
        List<String> channels;
        boolean[] alarmInputs;
        boolean[] alarmOutputs;
        List<Disk> disks;
        List<Record> records;
        List<Picture> pictures;
        boolean flashLight;
        boolean mobilePusher;
        List<RemoteDevice> remoteDevices;
        EncodeCaps encodeCaps;
        Door door;

        static class User { String name; String password; int[] rights; }
        static class Account { String user; String password; }
        static class Disk { int volumeMB; int freeMB; int status; }
        static class Record { int channel; String start; String end; String type; int stream; int sizeKB; }
        static class Picture { int channel; String time; String file; boolean face; }
        static class EncodeCaps {
            int compressionMask; int fpsMax; int minBitRate; int maxBitRate;
            int[][] mainResolutions; int[][] extraResolutions;
        }
        static class Door { int callState; int doors; }
        static class RemoteDevice { String DeviceType; int channel; }
    }

    public static synchronized StandInDevice instance() {
        if (sInstance == null) {
            sInstance = new StandInDevice();
        }
        return sInstance;
    }

    private StandInDevice() {
        InputStream in = StandInDevice.class.getClassLoader().getResourceAsStream("stand-in-device.json");
        if (in == null) {
            throw new IllegalStateException("stand-in-device.json is not on the class path");
        }
        data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        callState = data.door.callState;
        doorOpenCounts = new int[data.door.doors];
    }

    // ---- login, used by the INameSolution stand-in ----

    /** True when a login to this address and port reaches this device. */
    public boolean answersAt(String address, int port) {
        return data.address.equals(address) && data.port == port;
    }

    public boolean hasDomain(String domain) {
        return data.domain.equalsIgnoreCase(domain);
    }

    public boolean hasSerial(String serial) {
        return data.serial.equalsIgnoreCase(serial);
    }

    /**
     * A new login handle, or 0 with INetSDK.GetLastError() telling why. Each wrong login counts;
     * the one that uses up the data file's loginAttempts locks the device's logins for lockSeconds.
     * A right login starts the count afresh.
     */
    public synchronized long login(String user, String password) {
        if (lockLeftSeconds() > 0) {
            INetSDK.sLastError = ERR_LOCKED;
            return 0;
        }
        Data.User u = findUser(user);
        if (u == null || !u.password.equals(password)) {
            INetSDK.sLastError = u == null ? ERR_USER : ERR_PASSWORD;
            if (++failedLogins >= data.loginAttempts) {
                failedLogins = 0;
                lockedUntil = System.currentTimeMillis() + data.lockSeconds * 1000L;
                INetSDK.sLastError = ERR_LOCKED;
            }
            return 0;
        }
        failedLogins = 0;
        long handle = ++nextHandle;
        sessions.put(handle, new Session(user));
        return handle;
    }

    /** Wrong logins left before the lock. */
    public synchronized int leftLogins() {
        return data.loginAttempts - failedLogins;
    }

    /** Seconds until the lock ends, 0 when not locked. */
    public synchronized int lockLeftSeconds() {
        return (int) Math.max(0, (lockedUntil - System.currentTimeMillis() + 999) / 1000);
    }

    public synchronized boolean isLoggedIn(long handle) {
        return sessions.containsKey(handle);
    }

    public int channelCount() {
        return data.channels.size();
    }

    public int alarmInCount() {
        return data.alarmInputs.length;
    }

    public int alarmOutCount() {
        return data.alarmOutputs.length;
    }

    public int diskCount() {
        return data.disks.size();
    }

    public String serial() {
        return data.serial;
    }

    public int deviceTypeCode() {
        return data.deviceTypeCode;
    }

    /** Account of the P2P/DDNS device list and of the cloud disk. */
    public boolean isAccount(String user, String password) {
        return data.account.user.equals(user) && data.account.password.equals(password);
    }

    public String accountUser() {
        return data.account.user;
    }

    /** The first user's name and password, as a device list hands them out. */
    public String[] deviceUser() {
        Data.User u = data.users.get(0);
        return new String[]{u.name, u.password};
    }

    public String address() {
        return data.address;
    }

    public int port() {
        return data.port;
    }

    public String domain() {
        return data.domain;
    }

    public String name() {
        return data.deviceType;
    }

    // ---- the door station's side ----

    /** A visitor rings: the call state becomes "calling" (2). */
    public void ringDoor() {
        setCallState(2, false);
    }

    /** The visitor hangs up at the door station: state 1, and listening sessions get message 12291. */
    public void hangUpDoor() {
        setCallState(1, true);
    }

    public synchronized int doorOpenCount(int door) {
        return doorOpenCounts[door];
    }

    void setCallState(int state, boolean fromDoor) {
        List<Attachment> attached;
        List<Long> listening = new ArrayList<>();
        CB_fMessageCallBack messages;
        synchronized (this) {
            callState = state;
            attached = new ArrayList<>(callStateAttachments.values());
            for (Map.Entry<Long, Session> e : sessions.entrySet()) {
                if (e.getValue().listening) {
                    listening.add(e.getKey());
                }
            }
            messages = messageCallBack;
        }
        NET_VTP_CALL_STATE_INFO info = new NET_VTP_CALL_STATE_INFO();
        info.emCallState = state;
        for (Attachment a : attached) {
            a.callBack.invoke(a.loginHandle, info);
        }
        if (fromDoor && state == 1 && messages != null) {
            for (long handle : listening) {
                messages.invoke(12291, handle, null, data.address, data.port);
            }
        }
    }

    // ---- helpers for INetSDK ----

    Data.User findUser(String name) {
        for (Data.User u : data.users) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    /** The session of a login handle, or null with the error set. */
    Session session(long handle) {
        Session s = sessions.get(handle);
        if (s == null) {
            INetSDK.sLastError = ERR_INVALID_HANDLE;
        }
        return s;
    }

    /** The stored config, or its first state made from the data file; null for an unknown name or channel. */
    Object config(String name, int channel) {
        Class<?> type = CONFIG_CLASSES.get(name);
        int count = "Alarm".equals(name) ? alarmInCount() : channelCount();
        if (type == null || channel < 0 || channel >= count) {
            return null;
        }
        String key = name + "#" + channel;
        Object config = configs.get(key);
        if (config == null) {
            try {
                config = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (config instanceof AV_CFG_ChannelName) {
                byte[] name8 = data.channels.get(channel).getBytes(StandardCharsets.UTF_8);
                System.arraycopy(name8, 0, ((AV_CFG_ChannelName) config).szName, 0, name8.length);
            } else if (config instanceof CFG_CAP_ALARM_INFO) {
                ((CFG_CAP_ALARM_INFO) config).bFlashLight = data.flashLight;
            } else if (config instanceof CFG_ALARMIN_INFO) {
                ((CFG_ALARMIN_INFO) config).bEnable = true;
            }
            configs.put(key, config);
        }
        return config;
    }

    boolean storeConfig(String name, int channel, Object config) {
        if (config(name, channel) == null) {
            return false;
        }
        configs.put(name + "#" + channel, config);
        return true;
    }

    String channelName(int channel) {
        AV_CFG_ChannelName title = (AV_CFG_ChannelName) config("ChannelTitle", channel);
        int end = 0;
        while (end < title.szName.length && title.szName[end] != 0) {
            end++;
        }
        return new String(title.szName, 0, end, StandardCharsets.UTF_8);
    }

    static long seconds(String time) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return f.parse(time).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalStateException("bad time in stand-in-device.json: " + time);
        }
    }

    static long seconds(NET_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
        return c.getTimeInMillis() / 1000;
    }

    static NET_TIME netTime(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    synchronized long newHandle() {
        return ++nextHandle;
    }
}
