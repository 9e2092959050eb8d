/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which can't be had here.
 * A plain no-op: it only lets the app's base screens and MyApplication run. Members as they are called.
 */
package com.flurry.android;

import android.content.Context;

/**
 * Every call is a no-op here; Flurry's own agent records sessions and events and sends them.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setLogEvents(boolean logEvents) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId, boolean timed) {
    }

    public static void endTimedEvent(String eventId) {
    }
}
