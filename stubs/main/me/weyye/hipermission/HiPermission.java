/*
 * Stand-in for HiPermission (me.weyye.hipermission.HiPermission), a permission-request library that
 * no registry serves. It asks Android's own permission check and tells the callback the answer:
 * granted gives onGuarantee then onFinish, denied gives onDeny then onClose.
 */
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;

public class HiPermission {

    private final Context mContext;

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public void checkSinglePermission(String permission, PermissionCallback callback) {
        if (mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGuarantee(permission, 0);
            callback.onFinish();
        } else {
            callback.onDeny(permission, 0);
            callback.onClose();
        }
    }
}
