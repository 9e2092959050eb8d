package standin.shadows;

import android.util.Log;

import com.mm.Component.Log.Logger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the native log library behind com.mm.Component.Log.Logger: lines at or below the
 * set level go to android.util.Log, and to the log file once setLogFile named one.
 */
@Implements(Logger.class)
public class ShadowLogger {

    private static int sLevel = Logger.logLevelAll;
    private static String sFile;

    @Implementation
    protected static void setLogLevel(int logLevel, String tagName) {
        sLevel = logLevel;
    }

    @Implementation
    protected static void setLogFile(String filePath, int logLen, int fileMode) {
        sFile = filePath;
    }

    @Implementation
    protected static void f(String tag, String info) {
        write(Logger.logLevelFatal, Log.ERROR, tag, info);
    }

    @Implementation
    protected static void e(String tag, String info) {
        write(Logger.logLevelErr, Log.ERROR, tag, info);
    }

    @Implementation
    protected static void w(String tag, String info) {
        write(Logger.logLevelWarning, Log.WARN, tag, info);
    }

    @Implementation
    protected static void i(String tag, String info) {
        write(Logger.logLevelInfo, Log.INFO, tag, info);
    }

    @Implementation
    protected static void d(String tag, String info) {
        write(Logger.logLevelDebug, Log.DEBUG, tag, info);
    }

    private static void write(int level, int priority, String tag, String info) {
        if (level > sLevel) {
            return;
        }
        Log.println(priority, tag, info);
        if (sFile != null) {
            try (FileWriter out = new FileWriter(sFile, true)) {
                out.write(tag + ": " + info + "\n");
            } catch (IOException e) {
                sFile = null;
            }
        }
    }
}
