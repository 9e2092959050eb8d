/*
 * Stand-in for Firebase's messaging service (com.google.firebase.messaging.FirebaseMessagingService),
 * whose push service can't be reached here. deliver() hands a message to the service that the
 * manifest registers for MESSAGING_EVENT, as the push service would: the service is created,
 * receives the message in onMessageReceived, and is destroyed.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Hands a message with this data to the app's messaging service; returns false if none is registered. */
    public static boolean deliver(Context context, Map<String, String> data) {
        return deliver(context, new RemoteMessage(data));
    }

    public static boolean deliver(Context context, RemoteMessage message) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        boolean delivered = false;
        for (ResolveInfo info : services) {
            try {
                FirebaseMessagingService service = (FirebaseMessagingService) Class
                        .forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
                service.attachBaseContext(context.getApplicationContext());
                service.onCreate();
                // Called on the caller's thread, on a new service object; Firebase calls
                // onMessageReceived on a background thread.
                service.onMessageReceived(message);
                service.onDestroy();
                delivered = true;
            } catch (ReflectiveOperationException | ClassCastException e) {
                e.printStackTrace();
            }
        }
        return delivered;
    }
}
