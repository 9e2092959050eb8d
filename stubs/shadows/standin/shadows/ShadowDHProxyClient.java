package standin.shadows;

import com.mm.android.dhproxy.client.DHProxyClient;
import com.mm.android.dhproxy.client.DHProxyRateParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native P2P proxy behind DHProxyClient: one proxy per Init, which keeps its
 * port mappings (id -> device ip, port, local port) and options until Exit.
 */
@Implements(DHProxyClient.class)
public class ShadowDHProxyClient {

    private static int sNextHandle = 1;
    private int handle;
    private int nextMappingId = 1;
    private final Map<Integer, String> mappings = new HashMap<>();
    private final Map<Integer, Integer> options = new HashMap<>();

    @Implementation
    protected int Init(String szMsgName, int nMsgPort, String szHost) {
        handle = sNextHandle++;
        return handle;
    }

    @Implementation
    protected int InitWithName(String szMsgName, int nMsgPort, String szToken, String szHost) {
        return Init(szMsgName, nMsgPort, szHost);
    }

    /** A new mapping id, or -1 for an unknown proxy. */
    @Implementation
    protected int AddPort(String ip, int handle, int port, int internalPort) {
        if (handle != this.handle) {
            return -1;
        }
        int id = nextMappingId++;
        mappings.put(id, ip + ":" + port + "->" + internalPort);
        return id;
    }

    @Implementation
    protected int DelPort(int nMappingID, int handle) {
        return handle == this.handle && mappings.remove(nMappingID) != null ? 0 : -1;
    }

    /** 1 while the mapping exists, -1 otherwise. */
    @Implementation
    protected int PortStatus(int nMappingID, int handle) {
        return handle == this.handle && mappings.containsKey(nMappingID) ? 1 : -1;
    }

    @Implementation
    protected int Status(int handle) {
        return handle == this.handle ? 1 : -1;
    }

    @Implementation
    protected int Query(String szMsgName, int handle) {
        return handle == this.handle ? 1 : -1;
    }

    @Implementation
    protected int QueryRate(int pData, DHProxyRateParam rateParam, int handle) {
        return handle == this.handle ? 0 : -1;
    }

    @Implementation
    protected int P2PSetOption(int nOption, int ponValue, int handle) {
        if (handle != this.handle) {
            return -1;
        }
        options.put(nOption, ponValue);
        return 0;
    }

    @Implementation
    protected int P2PGetOption(int nOption, int handle) {
        if (handle != this.handle) {
            return -1;
        }
        Integer value = options.get(nOption);
        return value == null ? 0 : value;
    }

    @Implementation
    protected int Exit(int handle) {
        if (handle != this.handle) {
            return -1;
        }
        mappings.clear();
        options.clear();
        this.handle = 0;
        return 0;
    }
}
