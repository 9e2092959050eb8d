/*
 * Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId), whose push
 * service can't be reached here. It gives the app one registration token per installation: made
 * on first use, kept in the app's preferences, and announced to the FirebaseInstanceIdService that
 * the manifest registers (FirebaseInstanceIdService.notifyTokenRefresh).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId sInstance;

    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    /** The instance of the default FirebaseApp, which the application initializes. */
    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Never null here, since a missing token is made at once; Firebase's getToken can give null
     * while one is being fetched.
     */
    public String getToken() {
        boolean created = false;
        String token;
        synchronized (this) {
            SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(KEY_TOKEN, token).commit();
                created = true;
            }
        }
        if (created) {
            FirebaseInstanceIdService.notifyTokenRefresh(mContext);
        }
        return token;
    }
}
