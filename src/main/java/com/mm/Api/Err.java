/*
 * Translates error codes from three SDKs into one numeric space by adding a separate offset for
 * each SDK, so codes from different SDKs do not collide.
 */
package com.mm.Api;

public class Err {
    public static final int NG = 0;
    public static final int OK = 1;

    public static final int PLAYSDK = 1;
    public static final int NETSDK = 2;
    public static final int DPSDK  = 3;

    public static int getErr(int sdkType, int errorCode) {
        int err = 0;

        // An unknown sdkType matches no case and returns 0, the same value as NG.
        switch (sdkType) {
            case PLAYSDK: err = getPlaySDKTranslatedError(errorCode); break;
            case NETSDK: err = getNetSDKTranslatedError(errorCode); break;
            case DPSDK: err = getDPSDKTranslatedError(errorCode); break;
        }

        return err;
    }

    private static int getDPSDKTranslatedError(int errorCode) {
        int err = 0;

        // DPSDK code 0 maps to OK (1) and code 1 maps to NG (0); other codes are offset, so 5
        // becomes 30000005.
        if (errorCode == 0) {
            err = 1;
        }
        else if (errorCode == 1) {
            err = 0;
        }
        else {
            err = errorCode + 30000000;
        }
        return err;
    }

    private static int getNetSDKTranslatedError(int errorCode) {
        int err = 0;
        // NetSDK code 7 becomes 20000007.
        err = errorCode + 20000000;

        return err;
    }

    private static int getPlaySDKTranslatedError(int errorCode) {
        int err = 0;
        err = errorCode + 10000000;

        return err;
    }

}
