/*
 * Static front end to a native logging library. Which library is loaded depends on the device ABI,
 * and once it is loaded the level is set to logLevelAll with an empty tag.
 */
package com.mm.Component.Log;

import android.os.Build;

public class Logger {
	static {
		// 64-bit ARM devices load libLogger; every other ABI loads libLog.
		if(Build.CPU_ABI.equals("arm64-v8a")){
			System.loadLibrary("Logger");
		}else{
			System.loadLibrary("Log");
		}
		
		setLogLevel(Logger.logLevelAll, "");
	}

    public static native void i(String tag, String info);
    public static native void d(String tag, String info);
    public static native void w(String tag, String info);
    public static native void f(String tag, String info);
    public static native void e(String tag, String info);
    public static native void setLogFile(String filePath, int logLen, int fileMode);
    public static native void setLogLevel(int logLevel, String tagName);

    public final static int LogFileModeNewFile  = 0;
    public final static int LogFileModeRollFile = 1;

    /**
     * Levels rise from fatal at 0 to all at 5.
     */
    public final static int logLevelFatal   = 0;
    public final static int logLevelErr     = 1;
    public final static int logLevelWarning = 2;
    public final static int logLevelInfo    = 3;
    public final static int logLevelDebug   = 4;
    public final static int logLevelAll     = 5;
}
