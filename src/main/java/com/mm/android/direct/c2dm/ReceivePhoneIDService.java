/*
 * Reacts to a refreshed Firebase instance token by requesting the current token and logging the
 * refresh; the token is not kept or sent anywhere here.
 */
package com.mm.android.direct.c2dm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class ReceivePhoneIDService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
        Log.i("info", "registrationId refreshed");
    }
}
