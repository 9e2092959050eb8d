package standin.shadows;

import com.company.NetSDK.StandInDevice;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native cloud-disk library behind com.mm.android.clouddisk.CloudClient: the
 * cloud is the folder that the system property "standin.cloud.dir" names, and its one account is
 * the data file's account (stand-in-device.json, "account"). Paths are relative to that folder.
 * As the callers pass them, startDownload and getThumbnail take the local file first.
 */
@Implements(className = "com.mm.android.clouddisk.CloudClient")
public class ShadowCloudClient {

    static class Client {
        final String user;
        final String password;
        String type;
        boolean loggedIn;

        Client(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    private static final Map<Integer, Client> sClients = new HashMap<>();
    private static final Set<String> sStopped = new HashSet<>();
    private static int sNextToken = 1;
    private static boolean sLogPrint;

    private static File root() {
        String dir = System.getProperty("standin.cloud.dir");
        return dir == null ? null : new File(dir);
    }

    private static File file(String path) {
        return new File(root(), path.startsWith("/") ? path.substring(1) : path);
    }

    private static Client client(int token) {
        Client c = sClients.get(token);
        return c != null && c.loggedIn ? c : null;
    }

    @Implementation
    protected static int InitCloudClientMdl() {
        return 0;
    }

    @Implementation
    protected static synchronized int DestroyCloudClientMdl() {
        sClients.clear();
        return 0;
    }

    @Implementation
    protected static synchronized int CreateCloudClient(String userName, String password) {
        int token = sNextToken++;
        sClients.put(token, new Client(userName, password));
        return token;
    }

    @Implementation
    protected static synchronized int ReleaseCloudClient(int token) {
        return sClients.remove(token) != null ? 1 : 0;
    }

    @Implementation
    protected static synchronized int IsTokenValid(int token) {
        return client(token) != null ? 1 : 0;
    }

    @Implementation
    protected static boolean setBackupInfo(int token, boolean on, String deviceId, String clientType, String clientVersion, String cloudType, boolean isPC, String ip, int port) {
        return sClients.containsKey(token);
    }

    /** 1 when the account is the data file's and the cloud folder exists. */
    @Implementation
    protected static synchronized int ClientLogin(int token, String type) {
        Client c = sClients.get(token);
        File root = root();
        if (c == null || root == null || !root.isDirectory()
                || !StandInDevice.instance().isAccount(c.user, c.password)) {
            return 0;
        }
        c.type = type;
        c.loggedIn = true;
        return 1;
    }

    @Implementation
    protected static synchronized int ClientLogout(int token) {
        Client c = client(token);
        if (c == null) {
            return 0;
        }
        c.loggedIn = false;
        return 1;
    }

    @Implementation
    protected static int SetLogPrint(boolean bEnable) {
        sLogPrint = bEnable;
        return 1;
    }

    @Implementation
    protected static synchronized String GetInfo(int token) {
        Client c = client(token);
        if (c == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("User", c.user);
        info.addProperty("Type", c.type);
        return info.toString();
    }

    /** {"list":[{"Path","IsDir","Length"}]} of a folder of the cloud. */
    @Implementation
    protected static String list(int token, byte[] pcPath, int nLen) {
        if (client(token) == null) {
            return null;
        }
        String path = new String(pcPath, 0, nLen, StandardCharsets.UTF_8);
        File[] children = file(path).listFiles();
        JsonArray list = new JsonArray();
        if (children != null) {
            java.util.Arrays.sort(children);
            for (File child : children) {
                JsonObject item = new JsonObject();
                item.addProperty("Path", (path.endsWith("/") ? path : path + "/") + child.getName());
                item.addProperty("IsDir", child.isDirectory());
                item.addProperty("Length", child.isDirectory() ? 0 : child.length());
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer.toString();
    }

    /** Copies a cloud file to localPath, telling downloader.NotifyDownInfo the bytes done so far. */
    @Implementation
    protected static boolean startDownload(int token, String localPath, String remotePath, double offset, double orgSize, Object downloader) {
        if (client(token) == null) {
            return false;
        }
        synchronized (sStopped) {
            sStopped.remove(remotePath);
        }
        File from = file(remotePath);
        if (!from.isFile()) {
            return false;
        }
        Method notify = null;
        for (Class<?> c = downloader == null ? null : downloader.getClass(); c != null && notify == null; c = c.getSuperclass()) {
            try {
                notify = c.getDeclaredMethod("NotifyDownInfo", int.class);
                notify.setAccessible(true);
            } catch (NoSuchMethodException e) {
                notify = null;
            }
        }
        int done = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(localPath)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                synchronized (sStopped) {
                    if (sStopped.remove(remotePath)) {
                        return false;
                    }
                }
                out.write(buffer, 0, n);
                done += n;
                if (notify != null) {
                    notify.invoke(downloader, done);
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            return false;
        }
        return true;
    }

    @Implementation
    protected static boolean stopDownload(int token, String downloadId) {
        if (client(token) == null) {
            return false;
        }
        synchronized (sStopped) {
            sStopped.add(downloadId);
        }
        return true;
    }

    @Implementation
    protected static boolean remove(int token, String pcPath) {
        return client(token) != null && file(pcPath).delete();
    }

    /** {"Url"} of the file, given {"Path"}. */
    @Implementation
    protected static String shareFile(int token, String pcPath) {
        if (client(token) == null) {
            return null;
        }
        String path = JsonParser.parseString(pcPath).getAsJsonObject().get("Path").getAsString();
        File f = file(path);
        if (!f.exists()) {
            return null;
        }
        JsonObject answer = new JsonObject();
        // The Url is the local file's file: URI, not a share link that a cloud server hands out.
        answer.addProperty("Url", f.toURI().toString());
        return answer.toString();
    }

    /** Copies the picture named by {"Path"} to localPath. */
    @Implementation
    protected static boolean getThumbnail(int token, String localPath, String param, int countdown) {
        if (client(token) == null) {
            return false;
        }
        File from = file(JsonParser.parseString(param).getAsJsonObject().get("Path").getAsString());
        if (!from.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(localPath)) {
            in.transferTo(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
