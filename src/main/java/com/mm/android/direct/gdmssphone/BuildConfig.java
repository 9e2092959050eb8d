package com.mm.android.direct.gdmssphone;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.mm.android.direct.boshi";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 103;
    public static final String VERSION_NAME = "3.3.4";
}
