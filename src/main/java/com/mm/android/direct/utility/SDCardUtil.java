package com.mm.android.direct.utility;

import android.content.Context;
import android.os.Environment;

import com.mm.android.direct.gdmssphone.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's storage on the card: the folder that snapshots and recordings go under (the one the
 * local file screens list), its state and free space.
 */
public class SDCardUtil {
    /** Below this many free bytes the card counts as full. */
    private static final long MIN_FREE = 10L * 1024 * 1024;

    public static String getSDCardPath() {
        return MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    public static boolean isSDCardUseable() {
        // Checks the state of the primary external storage, not the folder itself.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the card has room for a recording.
     */
    public static boolean checkSDCard() {
        // 10 MiB is 10485760 bytes; exactly that much free still counts as full.
        return SDCardLeft() > MIN_FREE;
    }

    public static long SDCardLeft() {
        File dir = new File(getSDCardPath());
        // The folder is created first, since getUsableSpace gives 0 for a path that does not
        // exist.
        dir.mkdirs();
        return dir.getUsableSpace();
    }

    /**
     * A new recording in the folder: {video file (.dav), its picture (.jpg)}, named by the time.
     */
    public static String[] createRecordPath(String dir) {
        // dir is joined to the name with no separator, so it must end with "/".
        new File(dir).mkdirs();
        // Two recordings started in the same second get the same names.
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return new String[] {dir + name + ".dav", dir + name + ".jpg"};
    }

    /**
     * The folder of the face pictures downloaded for push messages, ending with "/".
     */
    public static String getFacePicturePath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/snapshot/facePicture/";
    }
}
