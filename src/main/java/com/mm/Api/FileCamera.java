package com.mm.Api;

/**
 * Playback of a local recording file.
 */
public class FileCamera extends Camera {
    /**
     * Goes into the camera's JSON as is; Gson leaves out a null path.
     */
    public String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
