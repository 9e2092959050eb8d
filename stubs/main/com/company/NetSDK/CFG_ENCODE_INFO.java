package com.company.NetSDK;

/** Stand-in for the recorder SDK (com.company.NetSDK): "Encode" config of one channel. */
public class CFG_ENCODE_INFO implements java.io.Serializable {
    public CFG_VIDEOENC_OPT[] stuMainStream = {new CFG_VIDEOENC_OPT(), new CFG_VIDEOENC_OPT(), new CFG_VIDEOENC_OPT()};
    public CFG_VIDEOENC_OPT[] stuExtraStream = {new CFG_VIDEOENC_OPT(), new CFG_VIDEOENC_OPT(), new CFG_VIDEOENC_OPT()};

    public CFG_ENCODE_INFO() {
        for (CFG_VIDEOENC_OPT extra : stuExtraStream) {
            extra.stuVideoFormat.nWidth = 352;
            extra.stuVideoFormat.nHeight = 288;
            extra.stuVideoFormat.nBitRate = 256;
        }
    }
}
