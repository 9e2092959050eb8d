package com.mm.audiotalk.target;

/**
 * Whom a talk goes to, as the JSON text that the native talker is created with.
 */
public interface ITalkTarget {
    /**
     * TalkerTarget builds this text from its fields with Gson.
     */
    String toJsonString();
}
