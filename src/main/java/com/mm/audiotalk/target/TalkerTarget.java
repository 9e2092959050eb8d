package com.mm.audiotalk.target;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Base of the talk targets: the packing type of the audio and the JSON form of the target's
 * fields, with the kind of target as "identify".
 */
public abstract class TalkerTarget implements ITalkTarget {
    private int packType;

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public abstract int getIdentify();

    public String toJsonString() {
        // Gson takes the subclass's fields as well as packType, under their Java names.
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        // Added after, so it replaces any field named identify.
        json.addProperty("identify", getIdentify());
        return json.toString();
    }
}
