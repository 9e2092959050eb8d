/*
 * Builds a Camera from a JSON string: the "className" field picks one of five concrete camera
 * classes, and Gson then fills an instance of that class from the same JSON.
 */
package com.mm.Api;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraFactory {
    static public Camera getCameraByJson(String json) {
        Camera camera = null;

        // Malformed JSON or a missing className raises JSONException, which is swallowed so the
        // method returns null.
        try {
            Class<?> classType = null;

            JSONObject jsonObject = new JSONObject(json);
            String className = jsonObject.getString("className");

            // Names are compared exactly and case-sensitively against the five known camera types.
            if (className.equals("RTSPCamera")) {
                classType = RTSPCamera.class;
            }
            else if (className.equals("FileCamera")) {
                classType = FileCamera.class;
            }
            else if (className.equals("DirectPBCamera")) {
                classType = DirectPBCamera.class;
            }
            else if (className.equals("DirectRTCamera")) {
                classType = DirectRTCamera.class;
            }
            else if (className.equals("CloudCamera")) {
                classType = CloudCamera.class;
            }

            Gson gson = new Gson();
            camera = (Camera)gson.fromJson(json, classType);

        } catch (JSONException e) {
        }
        return camera;
    }
}
