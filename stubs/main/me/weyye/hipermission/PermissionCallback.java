/*
 * Stand-in for HiPermission's callback (me.weyye.hipermission.PermissionCallback), a library that
 * no registry serves. Members as the app's callers implement them.
 */
package me.weyye.hipermission;

public interface PermissionCallback {

    /** The request ended without the permission. */
    void onClose();

    /** The request ended with the permission. */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
