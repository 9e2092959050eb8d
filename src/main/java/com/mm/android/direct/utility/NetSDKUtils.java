package com.mm.android.direct.utility;

import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.logic.utility.TimeUtils;

/**
 * Text forms of the SDK's config values.
 */
public class NetSDKUtils {
    /**
     * The section as "HH:mm:ss-HH:mm:ss", the form the time setting reads back.
     */
    public static String sectionTime2Str(CFG_TIME_SECTION section) {
        return TimeUtils.TimeSetionToString(section);
    }
}
