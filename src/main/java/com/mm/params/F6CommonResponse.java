package com.mm.params;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * The device's JSON answer to a request sent through TransmitInfoForWeb, such as
 * {"id":1,"result":true} or {"result":false,"error":{"code":...}}.
 */
public class F6CommonResponse {
    public boolean result;
    public int errorCode;

    /**
     * Reads the answer up to its first zero byte; an answer that is not JSON leaves result false.
     */
    public void Deserialize(byte[] data) {
        // Reset first, so a reused object never keeps an earlier answer, even for null data.
        result = false;
        errorCode = 0;
        if (data == null) {
            return;
        }
        int length = 0;
        // Stops at the first zero byte, so padding after the text is not parsed; with no zero byte
        // the whole array is read.
        while (length < data.length && data[length] != 0) {
            length++;
        }
        try {
            JSONObject json = new JSONObject(new String(data, 0, length, "UTF-8"));
            result = json.optBoolean("result", false);
            JSONObject error = json.optJSONObject("error");
            // errorCode stays 0 when there is no error object or it has no code.
            if (error != null) {
                errorCode = error.optInt("code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
