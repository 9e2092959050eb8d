/*
 * Drives one native talk session through NativeAudioTalker, using a long handle obtained at
 * construction from the target's JSON description. Every control method checks the handle first.
 * When it is 0 the method returns 0 without touching native code; otherwise it returns the native
 * result. destroy frees the native instance and zeroes the handle, which turns every later call
 * into a no-op that returns 0.
 */
package com.mm.audiotalk;

import android.util.Log;

import com.mm.audiotalk.target.ITalkTarget;

public class AudioTalker implements IAudioTalker{
    /**
     * 0 means there is no native instance: either creation returned 0 or destroy has already run.
     */
    private long talkHandle;
    private ITalkTarget target;
    public AudioTalker(ITalkTarget talkTarget)
    {
        target = talkTarget;
        // The target reaches native code only as its JSON string, so only what toJsonString
        // includes affects the session.
        talkHandle = NativeAudioTalker.createAudioTalker(target.toJsonString());
        Log.d("RTSPTalker","target = " + target.toJsonString());
    }

    public int setListener(Object listener)
    {
        if(talkHandle ==0)
        {
            return 0;
        }
        return NativeAudioTalker.setListener(talkHandle,listener);
    }

    public int startTalk()
    {
        if(talkHandle ==0)
        {
            return 0;
        }
        return NativeAudioTalker.startTalk(talkHandle);
    }

    public int stopTalk()
    {
        if(talkHandle ==0)
        {
            return 0;
        }
        return NativeAudioTalker.stopTalk(talkHandle);
    }

    public int stopSound()
    {
        if(talkHandle ==0)
        {
            return 0;
        }
        return NativeAudioTalker.stopSound(talkHandle);
    }

    public int playSound()
    {
        if(talkHandle ==0)
        {
            return 0;
        }
        return NativeAudioTalker.playSound(talkHandle);
    }

    public int startSampleAudio()
    {
        if(talkHandle ==0)
        {
            return 0;
        }
        return NativeAudioTalker.startSampleAudio(talkHandle);
    }

    public int stopSampleAudio()
    {
        if(talkHandle ==0)
        {
            return 0;
        }
        return NativeAudioTalker.stopSampleAudio(talkHandle);
    }

    public int requestOtherSideToStopRecord()
    {
        if(talkHandle ==0)
        {
            return 0;
        }
        return NativeAudioTalker.requestOtherSideToStopRecord(talkHandle);
    }

    public int requestOtherSideToStartRecord()
    {
        if(talkHandle ==0)
        {
            return 0;
        }
        return NativeAudioTalker.requestOtherSideToStartRecord(talkHandle);
    }

    /**
     * The native call returns nothing, so 1 only means a handle existed and the call was made; 0
     * means there was no handle.
     */
    public int startTransferAudio(){
        if(talkHandle ==0)
        {
            return 0;
        }
        NativeAudioTalker.startTransferAudio(talkHandle);
        return 1;
    }

    public int stopTransferAudio(){
        if(talkHandle ==0)
        {
            return 0;
        }
        NativeAudioTalker.stopTransferAudio(talkHandle);
        return 1;
    }

    public void destroy()
    {
        NativeAudioTalker.destroyAudioTalker(talkHandle);
        // Zeroing here is what lets the guards in the other methods stop them from passing a freed
        // handle to native code.
        talkHandle = 0;
    }
}
