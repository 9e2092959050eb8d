/*
 * Tracks playback by bookkeeping only: a window's position is its start second plus the wall-clock
 * seconds since open or seek. Pause, play speed and stream type are only stored, so none of them
 * slows, stops or changes a stream as the native player does.
 */
package standin.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.uc.IPlayerEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the native player library behind com.mm.Api.PlayerComponentApi (a Robolectric
 * shadow of its native methods); it decodes and shows no video. Per player handle it keeps the
 * cameras (the JSON the Java side passes) per window, their state, recordings and speed. A play
 * succeeds when the window has a camera that names its source: a device camera whose device is
 * logged in (LoginManager) or logs in with its login parameters (INameSolution; else the login's
 * error code is the result), a file camera with a file that exists. Results go back on the main thread through
 * the listener given to setWindowListener (IPlayerEventListener): stream requested, the
 * play/stop/pause/resume/seek result (1 = success), stream played, file time, record stop.
 * A snapshot writes a small picture (JPEG for .jpg/.jpeg, else PNG) and a recording a small file
 * where the app asks.
 */
@Implements(PlayerComponentApi.class)
public class ShadowPlayerComponentApi {
    static final int ERROR_NO_SOURCE = -1;
    private static final Map<Long, Player> sPlayers = new HashMap<Long, Player>();
    private static long sNextHandle = 1;

    static class Player {
        Object listener;
        long pageHandle;
        final Map<Integer, String> cameras = new TreeMap<Integer, String>();
        final Map<Integer, String> brothers = new HashMap<Integer, String>();
        final Map<Integer, Integer> status = new HashMap<Integer, Integer>();
        final Map<Integer, Long> startSeconds = new HashMap<Integer, Long>();
        final Map<Integer, Long> startClock = new HashMap<Integer, Long>();
        final Map<Integer, String> recordings = new HashMap<Integer, String>();
        final Map<Integer, Float> speed = new HashMap<Integer, Float>();
        final Map<Integer, Float> scale = new HashMap<Integer, Float>();
        final Map<Integer, Float> zoomBase = new HashMap<Integer, Float>();
        /** addBrotherCamera's dstIndex per window, and the windows showing their brother. */
        final Map<Integer, Integer> brotherBase = new HashMap<Integer, Integer>();
        final java.util.Set<Integer> onBrother = new java.util.HashSet<Integer>();
        /** addStrategy: classify * 10 + subClassify to the action. */
        final Map<Integer, Integer> strategies = new HashMap<Integer, Integer>();

        /** The index reported for a window: window + dstIndex while its brother plays there. */
        int shown(int index) {
            Integer base = brotherBase.get(index);
            return onBrother.contains(index) && base != null ? index + base : index;
        }

        int status(int index) {
            Integer s = status.get(index);
            return s == null ? PlayerComponentApi.STATUS_STOPED : s;
        }

        /** Reports on the main thread, after the call that asked returns. */
        void report(final Report report) {
            if (listener instanceof IPlayerEventListener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        report.to((IPlayerEventListener) listener);
                    }
                });
            }
        }

        JSONObject camera(int index) {
            try {
                return cameras.containsKey(index) ? new JSONObject(cameras.get(index)) : null;
            } catch (JSONException e) {
                return null;
            }
        }

        /** 1 when the window's camera names a source this player can reach, else an error. */
        int open(int index) {
            JSONObject camera = camera(index);
            if (camera == null) {
                return ERROR_NO_SOURCE;
            }
            String kind = camera.optString("className");
            boolean ok;
            long start;
            if ("FileCamera".equals(kind)) {
                ok = new File(camera.optString("filePath")).isFile();
                start = 0;
            } else if ("DirectRTCamera".equals(kind) || "DirectPBCamera".equals(kind)) {
                int login = login(camera.optJSONObject("loginParam"));
                if (login != 1) {
                    status.put(index, PlayerComponentApi.STATUS_FAILED);
                    return login;
                }
                ok = true;
                // A device camera's play only checks the login and fetches no stream. Its position
                // starts at beginTime or, without one, at the current Unix second.
                start = camera.has("beginTime") ? camera.optLong("beginTime")
                        : System.currentTimeMillis() / 1000;
            } else {
                ok = false;
                start = 0;
            }
            if (!ok) {
                status.put(index, PlayerComponentApi.STATUS_FAILED);
                return ERROR_NO_SOURCE;
            }
            status.put(index, PlayerComponentApi.STATUS_PLAYING);
            startSeconds.put(index, start);
            startClock.put(index, System.currentTimeMillis());
            return 1;
        }

        /**
         * 1 when the camera's device is logged in (LoginManager) or logs in now (INameSolution),
         * else the login's error code.
         */
        static int login(JSONObject param) {
            if (param == null) {
                return ERROR_NO_SOURCE;
            }
            DeviceLoginInfo info = new Gson().fromJson(param.toString(), DeviceLoginInfo.class);
            info.LoginDeviceType = param.optInt("loginType");
            LoginHandle handle = LoginManager.instance().getLoginHandle(info.deviceID);
            if (handle == null) {
                handle = INameSolution.instance().GetDeviceHandle(info, new char[256]);
            }
            if (handle.handle == 0) {
                return handle.errorCode;
            }
            LoginManager.instance().release(info.deviceID);
            return 1;
        }

        long curTime(int index) {
            if (!startSeconds.containsKey(index)) {
                return -1;
            }
            long elapsed = (System.currentTimeMillis() - startClock.get(index)) / 1000;
            // Time runs on the wall clock whatever the status or speed. For example, beginTime 100
            // opened 5 s ago reads 105, even if the window was paused after 2 s.
            return startSeconds.get(index) + elapsed;
        }

        void close(final int index) {
            final int at = shown(index);
            if (recordings.containsKey(index)) {
                finishRecord(index);
                report(new Report() {
                    public void to(IPlayerEventListener l) {
                        l.onRecordStop(at, 0);
                    }
                });
            }
            status.put(index, PlayerComponentApi.STATUS_STOPED);
            startSeconds.remove(index);
        }

        boolean finishRecord(int index) {
            String path = recordings.remove(index);
            if (path == null) {
                return false;
            }
            return write(path, ("end " + curTime(index) + "\n").getBytes(), true);
        }

        void playAsync(final int index) {
            final int at = shown(index);
            report(new Report() {
                public void to(IPlayerEventListener l) {
                    l.onStreamStartRequest(at);
                }
            });
            final int result = open(index);
            report(new Report() {
                public void to(IPlayerEventListener l) {
                    l.onPlayerResult(at, result, PlayerComponentApi.RESULT_SOURCE_PLAY);
                }
            });
            if (result == 1) {
                reportPlayed(index);
            }
        }

        void reportPlayed(final int index) {
            final int at = shown(index);
            JSONObject camera = camera(index);
            final long[] times = camera == null ? null : camera.has("endTime")
                    ? new long[]{camera.optLong("beginTime"), camera.optLong("endTime")}
                    : recordingTimes(camera.optString("filePath", null));
            if (times != null && "FileCamera".equals(camera.optString("className"))) {
                startSeconds.put(index, times[0]);
            }
            report(new Report() {
                public void to(IPlayerEventListener l) {
                    l.onStreamPlayed(at);
                    if (times != null) {
                        l.onFileTime(at, new Time(times[0]), new Time(times[1]));
                    }
                }
            });
        }

        /** The first and last second of a recording this player wrote, or null. */
        static long[] recordingTimes(String path) {
            if (path == null) {
                return null;
            }
            try {
                String[] lines = new String(java.nio.file.Files.readAllBytes(new File(path).toPath())).split("\n");
                String first = lines[0];
                String last = lines[lines.length - 1];
                // Only files written by startRecord and closed by finishRecord have this header
                // and end line. A FileCamera on any other file therefore gets no onFileTime here,
                // though it can still play.
                if (!first.startsWith("stand-in recording") || !last.startsWith("end ")) {
                    return null;
                }
                return new long[]{Long.parseLong(first.substring(first.lastIndexOf(' ') + 1)),
                        Long.parseLong(last.substring(4).trim())};
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        /** Applies the strategy for classify to each window with a camera but the focused one. */
        void applyStrategy(int classify, int focused) {
            for (int index : new java.util.ArrayList<Integer>(cameras.keySet())) {
                if (index == focused) {
                    continue;
                }
                Integer action = recordings.containsKey(index) ? strategies.get(classify * 10 + 1) : null;
                if (action == null) {
                    action = strategies.get(classify * 10);
                }
                if (action == null) {
                    continue;
                }
                switch (action) {
                    case PlayerComponentApi.STRATEG_V_ACTION_PLAY:
                        playAsync(index);
                        break;
                    case PlayerComponentApi.STRATEG_V_ACTION_STOP:
                        close(index);
                        break;
                    case PlayerComponentApi.STRATEG_V_ACTION_PAUSE_AND_STOP_RECORDING:
                        finishRecord(index);
                        setPaused(this, index, true);
                        break;
                    case PlayerComponentApi.STRATEG_V_ACTION_PAUSE:
                        setPaused(this, index, true);
                        break;
                    case PlayerComponentApi.STRATEG_V_ACTION_RESUME:
                        setPaused(this, index, false);
                        break;
                    default:
                        break;
                }
            }
        }

        void result(final int index, final int result, final int source) {
            final int at = shown(index);
            report(new Report() {
                public void to(IPlayerEventListener l) {
                    l.onPlayerResult(at, result, source);
                }
            });
        }
    }

    interface Report {
        void to(IPlayerEventListener listener);
    }

    static Player player(long handle) {
        return sPlayers.get(handle);
    }

    private static boolean write(String path, byte[] data, boolean append) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Resetter
    public static void reset() {
        sPlayers.clear();
    }

    @Implementation
    protected static long createObject() {
        long handle = sNextHandle++;
        sPlayers.put(handle, new Player());
        return handle;
    }

    @Implementation
    protected static void destroyObject(long handle) {
        sPlayers.remove(handle);
    }

    @Implementation
    protected static void setWindowListener(Object windowListener, long handle) {
        player(handle).listener = windowListener;
    }

    @Implementation
    protected static void setPageHandle(long pageHandle, long handle) {
        player(handle).pageHandle = pageHandle;
    }

    @Implementation
    protected static void addCamera(int cameraNo, String jsonCameraInfo, long handle) {
        Player p = player(handle);
        if (p.cameras.containsKey(cameraNo)) {
            p.close(cameraNo);
        }
        p.cameras.put(cameraNo, jsonCameraInfo);
    }

    @Implementation
    protected static String getCamera(int cameraNo, long handle) {
        return player(handle).cameras.get(cameraNo);
    }

    @Implementation
    protected static void removeCamera(int cameraNo, long handle) {
        Player p = player(handle);
        p.close(cameraNo);
        p.cameras.remove(cameraNo);
        p.brothers.remove(cameraNo);
        p.onBrother.remove(cameraNo);
    }

    @Implementation
    protected static String getAllCameraIndex(long handle) {
        JSONArray indexes = new JSONArray();
        for (int index : player(handle).cameras.keySet()) {
            indexes.put(index);
        }
        try {
            return new JSONObject().put("indexs", indexes).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Implementation
    protected static boolean isCameraMapEmpty(long handle) {
        return player(handle).cameras.isEmpty();
    }

    @Implementation
    protected static boolean isCameraExist(int index, long handle) {
        return player(handle).cameras.containsKey(index);
    }

    @Implementation
    protected static void clearCameras(long handle) {
        Player p = player(handle);
        for (int index : p.cameras.keySet()) {
            p.close(index);
        }
        p.cameras.clear();
        p.brothers.clear();
        p.onBrother.clear();
    }

    @Implementation
    protected static boolean addBrotherCamera(int index, int dstIndex, String json, long handle) {
        player(handle).brothers.put(index, json);
        player(handle).brotherBase.put(index, dstIndex);
        return true;
    }

    @Implementation
    protected static String getBrotherCamera(int index, long handle) {
        return player(handle).brothers.get(index);
    }

    @Implementation
    protected static void removeBrotherCamera(int index, long handle) {
        player(handle).brothers.remove(index);
    }

    /**
     * The window's camera and its brother change places; while the brother plays there, results
     * carry the window index plus the brother's dstIndex.
     */
    @Implementation
    protected static boolean switchPlayer(int index, boolean isBrotherPlayer, long handle) {
        Player p = player(handle);
        String brother = p.brothers.get(index);
        if (brother == null) {
            return false;
        }
        p.close(index);
        p.brothers.put(index, p.cameras.get(index));
        p.cameras.put(index, brother);
        if (!p.onBrother.remove(index)) {
            p.onBrother.add(index);
        }
        return true;
    }

    @Implementation
    protected static int play(int index, long handle) {
        Player p = player(handle);
        int result = p.open(index);
        if (result == 1) {
            p.reportPlayed(index);
        }
        return result;
    }

    @Implementation
    protected static void playAsync(int index, long handle) {
        player(handle).playAsync(index);
    }

    @Implementation
    protected static int stop(int index, long handle) {
        player(handle).close(index);
        return 1;
    }

    @Implementation
    protected static void stopAsync(int index, long handle) {
        Player p = player(handle);
        p.close(index);
        p.result(index, 1, PlayerComponentApi.RESULT_SOURCE_STOP);
    }

    private static int setPaused(Player p, int index, boolean pause) {
        int from = pause ? PlayerComponentApi.STATUS_PLAYING : PlayerComponentApi.STATUS_PAUSE;
        if (p.status(index) != from) {
            return ERROR_NO_SOURCE;
        }
        // Only the status changes; curTime keeps counting while paused, unlike a real pause.
        p.status.put(index, pause ? PlayerComponentApi.STATUS_PAUSE : PlayerComponentApi.STATUS_PLAYING);
        return 1;
    }

    @Implementation
    protected static int pause(int index, long handle) {
        return setPaused(player(handle), index, true);
    }

    @Implementation
    protected static void pauseAsync(int index, long handle) {
        Player p = player(handle);
        p.result(index, setPaused(p, index, true), PlayerComponentApi.RESULT_SOURCE_PAUSE);
    }

    @Implementation
    protected static int resume(int index, long handle) {
        return setPaused(player(handle), index, false);
    }

    @Implementation
    protected static void resumeAsync(int index, long handle) {
        Player p = player(handle);
        p.result(index, setPaused(p, index, false), PlayerComponentApi.RESULT_SOURCE_RESUME);
    }

    private static int seekTo(Player p, int index, long time) {
        if (!p.startSeconds.containsKey(index)) {
            return ERROR_NO_SOURCE;
        }
        p.startSeconds.put(index, time);
        p.startClock.put(index, System.currentTimeMillis());
        return 1;
    }

    @Implementation
    protected static int seek(int index, long offsetTime, long handle) {
        return seekTo(player(handle), index, offsetTime);
    }

    @Implementation
    protected static void seekAsync(int index, long offsetTime, long handle) {
        Player p = player(handle);
        p.result(index, seekTo(p, index, offsetTime), PlayerComponentApi.RESULT_SOURCE_SEEK);
    }

    /** Plays the windows with a camera on the page that the window control shows. */
    @Implementation
    protected static void playCurPageAsync(long handle) {
        Player p = player(handle);
        for (int index : currentWindows(p)) {
            if (p.cameras.containsKey(index)) {
                p.playAsync(index);
            }
        }
    }

    @Implementation
    protected static void stopCurPageAsync(long handle) {
        Player p = player(handle);
        for (int index : currentWindows(p)) {
            if (p.cameras.containsKey(index)) {
                p.close(index);
                p.result(index, 1, PlayerComponentApi.RESULT_SOURCE_STOP);
            }
        }
    }

    private static int[] currentWindows(Player p) {
        ShadowWindowControlApi.Page page = ShadowWindowControlApi.page(p.pageHandle);
        return page == null ? new int[0] : page.currentWindows();
    }

    @Implementation
    protected static int getPlayerStatus(int index, long handle) {
        return player(handle).status(index);
    }

    @Implementation
    protected static boolean isStreamPlayed(int index, long handle) {
        return player(handle).status(index) == PlayerComponentApi.STATUS_PLAYING;
    }

    @Implementation
    protected static long getCurTime(int index, long handle) {
        return player(handle).curTime(index);
    }

    @Implementation
    protected static void setPlaySpeed(int index, float speed, long handle) {
        // The speed is only remembered for getPlaySpeed; playback time does not run faster or
        // slower.
        player(handle).speed.put(index, speed);
    }

    @Implementation
    protected static float getPlaySpeed(int index, long handle) {
        Float speed = player(handle).speed.get(index);
        return speed == null ? 1f : speed;
    }

    @Implementation
    protected static void setStreamType(int index, int streamType, long handle) {
        Player p = player(handle);
        JSONObject camera = p.camera(index);
        if (camera != null) {
            try {
                // Only the stored camera JSON changes; no stream is switched.
                p.cameras.put(index, camera.put("streamType", streamType).toString());
            } catch (JSONException e) {
                // the camera keeps its stream type
            }
        }
    }

    @Implementation
    protected static int getStreamType(int index, long handle) {
        JSONObject camera = player(handle).camera(index);
        return camera == null ? -1 : camera.optInt("streamType", 0);
    }

    /** Writes a small picture of the window, when it plays. */
    @Implementation
    protected static int snapShot(int index, String fileName, int fileFormat, long handle) {
        if (player(handle).status(index) != PlayerComponentApi.STATUS_PLAYING) {
            return ERROR_NO_SOURCE;
        }
        // The picture is a flat 64x48 colour fill, not a frame of the window. fileFormat is not
        // used; the file name's ending picks the encoding.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 90, 160));
        String lower = fileName.toLowerCase();
        boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        picture.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, data);
        return write(fileName, data.toByteArray(), false) ? 1 : ERROR_NO_SOURCE;
    }

    @Implementation
    protected static int startRecord(int index, String fileName, int fileFormat, long handle) {
        Player p = player(handle);
        if (p.status(index) != PlayerComponentApi.STATUS_PLAYING || p.recordings.containsKey(index)) {
            return ERROR_NO_SOURCE;
        }
        // The recording is text, not media: this header line with the start second, then the
        // camera JSON, then an "end" line added when it stops.
        String head = "stand-in recording, format " + fileFormat + ", from " + p.curTime(index)
                + "\n" + p.cameras.get(index) + "\n";
        if (!write(fileName, head.getBytes(), false)) {
            return ERROR_NO_SOURCE;
        }
        p.recordings.put(index, fileName);
        return 1;
    }

    @Implementation
    protected static int startRecordEx(int index, String fileName, int fileFormat, long endTime, long handle) {
        // endTime is not used here; the recording ends only through stopRecord, a close or a
        // strategy that stops recording.
        return startRecord(index, fileName, fileFormat, handle);
    }

    @Implementation
    protected static int stopRecord(int index, long handle) {
        Player p = player(handle);
        if (!p.finishRecord(index)) {
            return ERROR_NO_SOURCE;
        }
        final int at = p.shown(index);
        p.report(new Report() {
            public void to(IPlayerEventListener l) {
                l.onRecordStop(at, 0);
            }
        });
        return 1;
    }

    @Implementation
    protected static boolean isRecording(int index, long handle) {
        return player(handle).recordings.containsKey(index);
    }

    @Implementation
    protected static void onEZoomBegin(int index, long handle) {
        Player p = player(handle);
        p.zoomBase.put(index, getScale(index, handle));
    }

    @Implementation
    protected static void onEZooming(int index, float value, long handle) {
        Player p = player(handle);
        Float base = p.zoomBase.get(index);
        p.scale.put(index, Math.max(1f, (base == null ? 1f : base) * value));
    }

    @Implementation
    protected static float getScale(int index, long handle) {
        Float scale = player(handle).scale.get(index);
        return scale == null ? 1f : scale;
    }

    @Implementation
    protected static void setIdentity(int index, long handle) {
        player(handle).scale.remove(index);
    }

    @Implementation
    protected static void addStrategy(int classify, int subClassify, int strategValue, long handle) {
        player(handle).strategies.put(classify * 10 + subClassify, strategValue);
    }

    @Implementation
    protected static void cleanStrategy(long handle) {
        player(handle).strategies.clear();
    }

    @Implementation
    protected static void onMaxWindow(int focusdIndex, int oldPageIndex, int newPageIndex, long handle) {
        player(handle).applyStrategy(PlayerComponentApi.STRATEG_C_MAXIMINE_WINDOW, focusdIndex);
    }

    @Implementation
    protected static void onResumeWindow(int focusdIndex, int oldPageIndex, int newPageIndex, long handle) {
        player(handle).applyStrategy(PlayerComponentApi.STRATEG_C_RESUME_WINDOW, focusdIndex);
    }

    @Implementation
    protected static boolean onTranslateBegin(int index, long handle) {
        return getScale(index, handle) > 1f;
    }
}
