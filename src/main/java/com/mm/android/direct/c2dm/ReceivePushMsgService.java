/*
 * Receives Firebase data messages and passes the "msg" payload to both the CCTV and door data
 * centers, closing the shared database helper afterwards.
 */
package com.mm.android.direct.c2dm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.db.DBHelper;

/**
 * Handling of push message service.
 */
public class ReceivePushMsgService extends FirebaseMessagingService {

	public static final String UPGRADE_COMPLETE = "upgrade_complete";
    public static final String ACCESS_UPGRADE_COMPLETE = "access_upgrade_complete";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) return;

        String collapseKey = remoteMessage.getCollapseKey();
        // Only messages without a collapse key are handled, and a non-empty msg entry is required.
        if (collapseKey == null || "".equals(collapseKey)) {
            String msg = remoteMessage.getData().get("msg");
            if (msg != null && !"".equals(msg)) {
                try {
                    LogHelper.d("C2DM", "C2DMReceiver message : " + msg, null);

                    CCTVDataCenter.instance().handleMessage(getApplicationContext(), msg);
                    // Both centers receive the same text in turn; an exception in the first one
                    // skips the second.
                    DoorDataCenter.instance().handleMessage(getApplicationContext(), msg);

                } catch (Exception e) {
					LogHelper.d("C2DM", "deal push message error", null);
					e.printStackTrace();
                } finally {
                    // Runs whether handling succeeded or failed.
                    DBHelper.instance().close();
                }
            }
        }
    }
}
