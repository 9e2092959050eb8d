package com.mm.audiotalk;

/**
 * A talk with one target: start and stop the talk, the local sound and the microphone sampling.
 */
public interface IAudioTalker {
    int startTalk();

    int stopTalk();

    int stopSound();

    /**
     * The microphone is sampled and stopped apart from the talk itself.
     */
    int startSampleAudio();

    int stopSampleAudio();
}
