/*
 * Keeps each talk handle's state as flags in a static map and exchanges no audio with any device,
 * unlike the native talk library. Each call that returns an int gives 1 on success, or 0 for an
 * unknown handle or for a session not in the state the call needs.
 */
package standin.shadows;

import com.company.NetSDK.StandInDevice;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.audiotalk.NativeAudioTalker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native talk library behind NativeAudioTalker (used by AudioTalker): it keeps
 * each talk session's state (talking, sampling, sound, transfer, record request, listener). A
 * talk to a device starts only while the target's login handle is logged in to the stand-in
 * device of com.company.NetSDK.
 */
@Implements(NativeAudioTalker.class)
public class ShadowNativeAudioTalker {

    static class Session {
        final String target;
        Object listener;
        boolean talking;
        boolean sampling;
        boolean sound;
        boolean transferring;
        boolean otherSideRecording;
        int enhanceMode;

        Session(String target) {
            this.target = target;
        }
    }

    private static final Map<Long, Session> sSessions = new HashMap<>();
    private static long sNextHandle = 1;

    @Implementation
    protected static synchronized long createAudioTalker(String targetInfo) {
        long handle = sNextHandle++;
        sSessions.put(handle, new Session(targetInfo));
        return handle;
    }

    @Implementation
    protected static synchronized void destroyAudioTalker(long talkHandle) {
        sSessions.remove(talkHandle);
    }

    @Implementation
    protected static synchronized int startTalk(long talkHandle) {
        Session s = sSessions.get(talkHandle);
        if (s == null || !deviceAnswers(s.target)) {
            return 0;
        }
        s.talking = true;
        return 1;
    }

    @Implementation
    protected static synchronized int stopTalk(long talkHandle) {
        Session s = sSessions.get(talkHandle);
        if (s == null || !s.talking) {
            return 0;
        }
        s.talking = false;
        s.sampling = false;
        s.transferring = false;
        return 1;
    }

    @Implementation
    protected static synchronized int startSampleAudio(long talkHandle) {
        Session s = sSessions.get(talkHandle);
        if (s == null || !s.talking) {
            return 0;
        }
        s.sampling = true;
        return 1;
    }

    @Implementation
    protected static synchronized int stopSampleAudio(long talkHandle) {
        Session s = sSessions.get(talkHandle);
        if (s == null) {
            return 0;
        }
        s.sampling = false;
        return 1;
    }

    @Implementation
    protected static synchronized int playSound(long talkHandle) {
        return setSound(talkHandle, true);
    }

    @Implementation
    protected static synchronized int stopSound(long talkHandle) {
        return setSound(talkHandle, false);
    }

    @Implementation
    protected static synchronized int requestOtherSideToStartRecord(long talkHandle) {
        return setOtherSideRecording(talkHandle, true);
    }

    @Implementation
    protected static synchronized int requestOtherSideToStopRecord(long talkHandle) {
        return setOtherSideRecording(talkHandle, false);
    }

    @Implementation
    protected static synchronized int setListener(long talkHandle, Object listener) {
        Session s = sSessions.get(talkHandle);
        if (s == null) {
            return 0;
        }
        s.listener = listener;
        return 1;
    }

    @Implementation
    protected static synchronized void setSEnhanceMode(int enhanceMode, long talkHandle) {
        Session s = sSessions.get(talkHandle);
        if (s != null) {
            s.enhanceMode = enhanceMode;
        }
    }

    @Implementation
    protected static synchronized void startTransferAudio(long talkHandle) {
        Session s = sSessions.get(talkHandle);
        if (s != null && s.talking) {
            s.transferring = true;
        }
    }

    @Implementation
    protected static synchronized void stopTransferAudio(long talkHandle) {
        Session s = sSessions.get(talkHandle);
        if (s != null) {
            s.transferring = false;
        }
    }

    private static int setSound(long talkHandle, boolean on) {
        Session s = sSessions.get(talkHandle);
        if (s == null) {
            return 0;
        }
        s.sound = on;
        return 1;
    }

    private static int setOtherSideRecording(long talkHandle, boolean on) {
        Session s = sSessions.get(talkHandle);
        if (s == null || !s.talking) {
            return 0;
        }
        s.otherSideRecording = on;
        return 1;
    }

    /** A target naming a login handle needs that login to be alive on the stand-in device. */
    private static boolean deviceAnswers(String target) {
        try {
            JsonObject json = JsonParser.parseString(target).getAsJsonObject();
            JsonElement login = json.get("loginHandle");
            return login == null || StandInDevice.instance().isLoggedIn(Long.parseLong(login.getAsString()));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
