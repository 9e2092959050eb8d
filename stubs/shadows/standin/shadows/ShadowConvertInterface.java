package standin.shadows;

import com.mm.Component.ConvertInterface;
import com.mm.Component.ConvertListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the native .dav to .mp4 converter behind ConvertInterface: it copies the stream of
 * inputPath into OutputPath/description.mp4 (no transcoding), telling the listener the position
 * in percent as it goes; ConvertPause stops the running conversion.
 */
@Implements(ConvertInterface.class)
public class ShadowConvertInterface {

    private volatile boolean paused;

    @Implementation
    protected int ConvertDavToMp4(Object obj, String inputPath, String OutputPath, String description) {
        ConvertListener listener = obj instanceof ConvertListener ? (ConvertListener) obj : null;
        paused = false;
        File in = new File(inputPath);
        if (!in.isFile()) {
            return report(listener, ConvertInterface.errorFileOpen);
        }
        File out = new File(OutputPath, description + ".mp4");
        long total = Math.max(1, in.length());
        long done = 0;
        try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(out)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = input.read(buffer)) > 0) {
                if (paused) {
                    return ConvertInterface.errorNoError;
                }
                try {
                    output.write(buffer, 0, n);
                } catch (IOException e) {
                    return report(listener, ConvertInterface.errorFileWrite);
                }
                done += n;
                if (listener != null) {
                    listener.notifyPosition((int) (done * 100 / total));
                }
            }
        } catch (IOException e) {
            return report(listener, ConvertInterface.errorFileRead);
        }
        if (listener != null && done == 0) {
            listener.notifyPosition(100);
        }
        return ConvertInterface.errorNoError;
    }

    @Implementation
    protected int ConvertPause() {
        paused = true;
        return ConvertInterface.errorNoError;
    }

    private static int report(ConvertListener listener, int error) {
        if (listener != null) {
            listener.notifyError(error);
        }
        return error;
    }
}
