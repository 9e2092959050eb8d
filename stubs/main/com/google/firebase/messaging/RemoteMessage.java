/*
 * Stand-in for Firebase's push message (com.google.firebase.messaging.RemoteMessage), whose push
 * service can't be reached here. A run or a test makes one from the message's data map and hands it
 * on with FirebaseMessagingService.deliver.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = new HashMap<String, String>(data);
    }

    public Map<String, String> getData() {
        return mData;
    }

    /** A message handed in here is sent without a collapse key. */
    public String getCollapseKey() {
        return null;
    }
}
