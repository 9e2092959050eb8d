/*
 * Holds the name of a custom permission as a string constant.
 */
package com.mm.android.direct.gdmssphone;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mm.android.direct.boshi.permission.C2D_MESSAGE";
    }
}
