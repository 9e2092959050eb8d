package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short sounds (the shutter, the door bell) from raw resources, each under an index that
 * SetRes names. get() gives one shared tool, for code that has no context at hand; it plays once
 * any MusicTool has been made with a context.
 */
public class MusicTool {
    /**
     * Static, so a tool from get() can play once any MusicTool got a context. The application
     * context avoids holding an activity.
     */
    private static Context sContext;
    private static MusicTool sShared;

    /**
     * At most 4 streams play at once.
     */
    private final SoundPool mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    private final SparseIntArray mResIds = new SparseIntArray();
    private final SparseIntArray mSoundIds = new SparseIntArray();
    private final SparseIntArray mStreamIds = new SparseIntArray();

    public MusicTool(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    public static synchronized MusicTool get() {
        if (sShared == null) {
            sShared = new MusicTool(null);
        }
        return sShared;
    }

    public void SetRes(int index, int rawId) {
        mResIds.put(index, rawId);
        // Drops the old sound id so that load() loads the new resource.
        mSoundIds.delete(index);
        load(index);
    }

    private int load(int index) {
        int soundId = mSoundIds.get(index);
        // A sound id of 0 means not loaded, the default for a missing key. Without a context
        // nothing loads and the next call tries again.
        if (soundId == 0 && sContext != null && mResIds.get(index) != 0) {
            soundId = mSoundPool.load(sContext, mResIds.get(index), 1);
            mSoundIds.put(index, soundId);
        }
        return soundId;
    }

    /** loop: 0 plays once, -1 forever, n plays n more times. */
    public void playSound(int index, int loop) {
        int soundId = load(index);
        // A sound loaded just now may not be ready yet. SoundPool then returns stream 0, which
        // stopSound ignores.
        if (soundId != 0) {
            // Only the latest stream per index is kept, so stopSound stops just that one.
            mStreamIds.put(index, mSoundPool.play(soundId, 1f, 1f, 1, loop, 1f));
        }
    }

    public void stopSound(int index) {
        int streamId = mStreamIds.get(index);
        if (streamId != 0) {
            mSoundPool.stop(streamId);
            mStreamIds.delete(index);
        }
    }
}
