/*
 * Stand-in for Firebase's token service (com.google.firebase.iid.FirebaseInstanceIdService), whose
 * push service can't be reached here. FirebaseInstanceId calls notifyTokenRefresh when it makes a
 * token; that runs onTokenRefresh of the service the manifest registers for INSTANCE_ID_EVENT.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static void notifyTokenRefresh(Context context) {
        Intent intent = new Intent(ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo info : services) {
            try {
                FirebaseInstanceIdService service = (FirebaseInstanceIdService) Class
                        .forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
                service.attachBaseContext(context.getApplicationContext());
                service.onCreate();
                // Runs at once on the caller's thread; Firebase calls onTokenRefresh on a
                // background thread.
                service.onTokenRefresh();
                service.onDestroy();
            } catch (ReflectiveOperationException | ClassCastException e) {
                e.printStackTrace();
            }
        }
    }
}
