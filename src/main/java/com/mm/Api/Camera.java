package com.mm.Api;

import com.google.gson.Gson;

/**
 * A video source that the player plays in one window. PlayWindow hands it to PlayerComponentApi
 * as JSON, and CameraFactory reads it back into the kind that "className" names.
 */
public abstract class Camera {
    /**
     * Filled at construction with the runtime subclass's simple name, e.g. "DirectRTCamera", so
     * the JSON says which kind to rebuild.
     */
    protected String className = getClass().getSimpleName();

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
