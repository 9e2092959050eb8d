/*
 * Wraps the SDK calls that read and write a channel's encode configuration and channel title, and
 * works out what the device can accept. getEncodeCaps runs a fixed sequence. It reads the system
 * video standard, packs the current encode info to JSON, and asks the device for encode caps. From
 * those caps it fills compression types, sorted resolutions, frame-rate limits and bit-rate
 * ranges, in that order. Every public method returns 0 on success, -1 for input it rejects, and
 * otherwise an SDK or out-parameter error code. Along the way the caller's CFG_ENCODE_INFO may be
 * changed in place.
 */
package com.mm.buss.encode;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_OUT_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.EncodeCapabilities;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;
import com.mm.params.VideoStandar;

import java.io.UnsupportedEncodingException;
import java.util.Collections;

public class EncodeConfigServer {
    private static EncodeConfigServer mManager;

    public static EncodeConfigServer instance() {
        if (mManager == null) {
            mManager = new EncodeConfigServer();
        }
        return mManager;
    }


    /**
     * @param handle        登录句柄
     * @param nChannelID    通道号
     * @param encodeInfoOut 出参
     * @return 错误码, 0为成功, 其余为失败
     */
    public int getEncodeInfo(long handle, int nChannelID, CFG_ENCODE_INFO encodeInfoOut) {
        // The device answer is written into the caller's encodeInfoOut, because outParam only
        // holds a reference to it; on failure the code comes from outParam.nErrorCode.
        IN_GetNewDevConfig inParam = new IN_GetNewDevConfig();
        inParam.nChannelID = nChannelID;
        inParam.nStrCommand = "Encode";
        OUT_GetNewDevConfig outParam = new OUT_GetNewDevConfig();
        outParam.outData = encodeInfoOut;
        if (!CommonConfigServer.instance().getNewDevConfig(handle, inParam, outParam)) {
            return outParam.nErrorCode;
        }
        return 0;
    }

    /**
     * @param handle           登录句柄
     * @param nChannelID       设备通道号
     * @param nCommandObject   编码参数对象
     */
    public int setEncodeInfo(long handle, int nChannelID, CFG_ENCODE_INFO nCommandObject) {
        if (nCommandObject == null) {
            return -1;
        }

        // Before sending, the I-frame interval of the first main stream and of the first extra
        // stream is set to twice its frame rate, for example 25 fps gives 50. This changes the
        // caller's object.
        nCommandObject.stuMainStream[0].stuVideoFormat.nIFrameInterval = (int) (nCommandObject.stuMainStream[0].stuVideoFormat.nFrameRate * 2.0f);
        nCommandObject.stuExtraStream[0].stuVideoFormat.nIFrameInterval = (int) (nCommandObject.stuExtraStream[0].stuVideoFormat.nFrameRate * 2.0f);

        IN_SetNewDevConfig stInParam = new IN_SetNewDevConfig();
        stInParam.nChannelID = nChannelID;
        stInParam.nCommand = "Encode";
        stInParam.nCommandObject = nCommandObject;

        OUT_SetNewDevConfig stOutParam = new OUT_SetNewDevConfig();
        // Unlike the get and channel-name paths, a failed write reports INetSDK.GetLastError()
        // rather than an out-parameter code.
        if (!CommonConfigServer.instance().setNewDevConfig(handle, stInParam, stOutParam)) {
            return INetSDK.GetLastError();
        }
        return 0;
    }

    /**
     * Sends the channel title as a fixed 256-byte buffer through the same generic setter that the
     * encode config uses, under the "ChannelTitle" command.
     */
    public int setChannelName(long handle, int nChannelID, String posString) {
        IN_SetNewDevConfig stuInParam = new IN_SetNewDevConfig();
        stuInParam.nChannelID = nChannelID;
        stuInParam.nCommand = "ChannelTitle";
        AV_CFG_ChannelName ChannelName = new AV_CFG_ChannelName();
        try {
            // The name is UTF-8 encoded into a 256-byte buffer with zero padding after the text; a
            // longer name returns -1.
            byte[] szTemp = posString.getBytes("utf-8");
            if (szTemp.length > 256) {
                return -1;
            }
            byte[] szName = new byte[256];
            System.arraycopy(szTemp, 0, szName, 0, szTemp.length);
            ChannelName.szName = szName;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure is reported as -1, the same code as a name that is too long.
            return -1;
        }
        stuInParam.nCommandObject = ChannelName;
        OUT_SetNewDevConfig stuOutParam = new OUT_SetNewDevConfig();
        if (!CommonConfigServer.instance().setNewDevConfig(handle, stuInParam, stuOutParam)) {
            // A rejected write returns the error code set in the out parameter.
            return stuOutParam.nErrorCode;
        }
        return 0;
    }


    public int getEncodeCaps(long handle, int channelnum, VideoStandar standar, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities) {
        // All three output objects are filled in place, so a null one is rejected with -1 before
        // any device call.
        if (standar == null || encodeInfo == null || encodeCapabilities == null) {
            return -1;
        }
        SDKDEV_SYSTEM_ATTR_CFG[] sdkdev_system_attr_cfgs = new SDKDEV_SYSTEM_ATTR_CFG[1];
        sdkdev_system_attr_cfgs[0] = new SDKDEV_SYSTEM_ATTR_CFG();
        // config type 1: general system attributes
        if (!INetSDK.GetDevConfig(handle, 1, 0, (Object[]) sdkdev_system_attr_cfgs, null, 5000)) {
            return INetSDK.GetLastError();
        }
        // The video standard comes from the general system attributes, not from the encode config.
        standar.setVideoStandar(sdkdev_system_attr_cfgs[0].byVideoStandard);
        NET_OUT_ENCODE_CFG_CAPS f6EncodeCaps = new NET_OUT_ENCODE_CFG_CAPS();
        // The caps request carries the current encode info packed as JSON, so the answer depends
        // on what encodeInfo holds right now.
        if (!getF6EncodeCaps(f6EncodeCaps, handle, channelnum, encodeInfo))
            return INetSDK.GetLastError();

        // A zero mode mask on the main stream means no compression types can be offered, so the
        // query fails with -1.
        if (f6EncodeCaps.stuMainFormatCaps[0].dwEncodeModeMask == 0) {
            return -1;
        }

        getModeCaps(f6EncodeCaps.stuMainFormatCaps[0].dwEncodeModeMask, f6EncodeCaps, encodeCapabilities);

        // Passing true selects the branch that reads resolutions from the caps answer, so the two
        // zero mask arguments are not used here.
        getResolutionCaps(true, 0, 0, standar, encodeInfo, f6EncodeCaps, encodeCapabilities);

        // If either stream ends up with no resolution, the query fails with -1, and the frame-rate
        // and bit-rate limits are never filled.
        if (encodeCapabilities.extraFormat[0].VideoResolutionTypes.size() == 0 || encodeCapabilities.mainFormat[0].VideoResolutionTypes.size() == 0) {
            return -1;
        }
        // Frame-rate limits must come before bit rates, because getFPSCaps can lower encodeInfo
        // frame rates, and getBitRateCaps computes its fallback range from those lowered values.
        getFPSCaps(f6EncodeCaps, encodeInfo, encodeCapabilities);

        getBitRateCaps(f6EncodeCaps, encodeInfo, encodeCapabilities);
        return 0;
    }

    private boolean getF6EncodeCaps(NET_OUT_ENCODE_CFG_CAPS mEncodeCaps, Long handle, int channelnum, CFG_ENCODE_INFO out) {
        // PacketData writes JSON into a char buffer. Each char is cut to its low byte to build the
        // 10240-byte array the caps request expects, so any char above 255 loses its upper bits.
        char[] buffer = new char[10240];
        byte[] bCapsJson = new byte[10240];
        if (!INetSDK.PacketData("Encode", out, buffer, 10240)) {
            return false;
        }
        for (int i = 0; i < 10240; i++) {
            bCapsJson[i] = (byte) buffer[i];
        }

        NET_IN_ENCODE_CFG_CAPS in = new NET_IN_ENCODE_CFG_CAPS();
        in.nChannelId = channelnum;
        // Stream type 0 is sent whatever stream is being examined; the answer carries both main
        // and extra format caps.
        in.nStreamType = 0;
        in.pchEncodeJson = bCapsJson;
        // capability type 2: encode config caps
        return INetSDK.GetDevCaps(handle, 2, in, mEncodeCaps, 5000);
    }

    private void getModeCaps(int dwEncodeModeMask, NET_OUT_ENCODE_CFG_CAPS mEncodeCaps, EncodeCapabilities mEncodeCapabilities) {
        // Both streams are decoded with the main stream's mode mask, combined with each stream's
        // own format caps.
        mEncodeCapabilities.mainFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getEncode(dwEncodeModeMask, mEncodeCaps.stuMainFormatCaps[0]);
        mEncodeCapabilities.extraFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getEncode(dwEncodeModeMask, mEncodeCaps.stuExtraFormatCaps[0]);
    }


    private void getResolutionCaps(boolean isNowCaps, int dwImageSizeMask, int exDwImageSizeMask, VideoStandar videoStandar,
                                   CFG_ENCODE_INFO encodeInfo, NET_OUT_ENCODE_CFG_CAPS f6EncodeCaps, EncodeCapabilities mEncodeCapabilities) {
        ResolutionComparator comparator = new ResolutionComparator();
        // The true branch builds resolution lists from the caps answer, using each stream's
        // current compression type. The false branch builds them from the two image-size masks.
        // Either way each list is sorted with ResolutionComparator.
        if (isNowCaps) {
            int emCompression = encodeInfo.stuMainStream[0].stuVideoFormat.emCompression;
            NET_STREAM_CFG_CAPS mainCaps = f6EncodeCaps.stuMainFormatCaps[0];
            mEncodeCapabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getF6Resolution(emCompression, mainCaps);
            Collections.sort(mEncodeCapabilities.mainFormat[0].VideoResolutionTypes, comparator);

            emCompression = encodeInfo.stuExtraStream[0].stuVideoFormat.emCompression;
            NET_STREAM_CFG_CAPS exCaps = f6EncodeCaps.stuExtraFormatCaps[0];
            mEncodeCapabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getF6Resolution(emCompression, exCaps);
            Collections.sort(mEncodeCapabilities.extraFormat[0].VideoResolutionTypes, comparator);
        } else {
            mEncodeCapabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(dwImageSizeMask);
            Collections.sort(mEncodeCapabilities.mainFormat[0].VideoResolutionTypes, comparator);

            mEncodeCapabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(exDwImageSizeMask);
            Collections.sort(mEncodeCapabilities.extraFormat[0].VideoResolutionTypes, comparator);
        }
    }

    private void getFPSCaps(NET_OUT_ENCODE_CFG_CAPS f6EncodeCaps, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities mEncodeCapabilities) {
        // The main stream limit comes from nFPSMax when it is nonzero. Otherwise it comes from the
        // per-resolution table entry for the current size, and failing that it is 25. For example,
        // with nFPSMax 0, an image size index of 3 and nResolutionFPSMax[3] = 30, the limit is 30.
        // A negative index or a zero entry gives 25.
        if (f6EncodeCaps.stuMainFormatCaps[0].nFPSMax != 0) {
            mEncodeCapabilities.mainFormat[0].FPSMax = f6EncodeCaps.stuMainFormatCaps[0].nFPSMax;
        } else {
            int nImageSize = ResolutionTransform.getImageSize(encodeInfo.stuMainStream[0].stuVideoFormat.nWidth, encodeInfo.stuMainStream[0].stuVideoFormat.nHeight);
            if (nImageSize >= 0 && f6EncodeCaps.stuMainFormatCaps[0].nResolutionFPSMax[nImageSize] != 0) {
                mEncodeCapabilities.mainFormat[0].FPSMax = f6EncodeCaps.stuMainFormatCaps[0].nResolutionFPSMax[nImageSize];
            } else
                mEncodeCapabilities.mainFormat[0].FPSMax = 25;
        }
        // A configured rate above the limit is lowered to it in encodeInfo itself; for example, 60
        // becomes 30 when the limit is 30.
        if (encodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate > mEncodeCapabilities.mainFormat[0].FPSMax) {
            encodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate = mEncodeCapabilities.mainFormat[0].FPSMax;
        }

        // The extra stream follows the same nFPSMax, per-resolution and 25 fallback order, and the
        // same clamp.
        if (f6EncodeCaps.stuExtraFormatCaps[0].nFPSMax != 0) {
            mEncodeCapabilities.extraFormat[0].FPSMax = f6EncodeCaps.stuExtraFormatCaps[0].nFPSMax;
        } else {
            int nImageSize = ResolutionTransform.getImageSize(encodeInfo.stuExtraStream[0].stuVideoFormat.nWidth, encodeInfo.stuExtraStream[0].stuVideoFormat.nHeight);
            if (nImageSize >= 0 && f6EncodeCaps.stuExtraFormatCaps[0].nResolutionFPSMax[nImageSize] != 0) {
                mEncodeCapabilities.extraFormat[0].FPSMax = f6EncodeCaps.stuExtraFormatCaps[0].nResolutionFPSMax[nImageSize];
            } else {
                mEncodeCapabilities.extraFormat[0].FPSMax = 25;
            }
        }
        if (encodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate > mEncodeCapabilities.extraFormat[0].FPSMax) {
            encodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate = mEncodeCapabilities.extraFormat[0].FPSMax;
        }
    }

    /**
     * 获得能力集中码率范围【码率】
     */
    private void getBitRateCaps(NET_OUT_ENCODE_CFG_CAPS f6EncodeCaps, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities mEncodeCapabilities) {
        // The range is computed only when the device gives neither bound; a device that gives one
        // nonzero bound has both bounds copied as they are. The computed range is based on the
        // already clamped frame rate, twice that rate, the stream's width and height, and its
        // compression. getBitRateScope fills slot 0 with the minimum and slot 1 with the maximum.
        if (f6EncodeCaps.stuMainFormatCaps[0].nMinBitRateOptions == 0 && f6EncodeCaps.stuMainFormatCaps[0].nMaxBitRateOptions == 0) {
            int nFPS_Main = (int) encodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate;
            int[] bitRate = new int[]{0, 0};
            LocalConfigCapUtil.getBitRateScope(nFPS_Main, nFPS_Main * 2, encodeInfo.stuMainStream[0].stuVideoFormat.nWidth, encodeInfo.stuMainStream[0].stuVideoFormat.nHeight, encodeInfo.stuMainStream[0].stuVideoFormat.emCompression, bitRate);
            mEncodeCapabilities.mainFormat[0].BitRateMin = bitRate[0];
            mEncodeCapabilities.mainFormat[0].BitRateMax = bitRate[1];
        } else {
            mEncodeCapabilities.mainFormat[0].BitRateMin = f6EncodeCaps.stuMainFormatCaps[0].nMinBitRateOptions;
            mEncodeCapabilities.mainFormat[0].BitRateMax = f6EncodeCaps.stuMainFormatCaps[0].nMaxBitRateOptions;
        }

        // The extra stream uses the same rule: compute a range only when both of its device bounds
        // are zero.
        if (f6EncodeCaps.stuExtraFormatCaps[0].nMinBitRateOptions == 0 && f6EncodeCaps.stuExtraFormatCaps[0].nMaxBitRateOptions == 0) {
            int nFPS_Extra = (int) encodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate;
            int[] bitRate = new int[]{0, 0};
            LocalConfigCapUtil.getBitRateScope(nFPS_Extra, nFPS_Extra * 2, encodeInfo.stuExtraStream[0].stuVideoFormat.nWidth, encodeInfo.stuExtraStream[0].stuVideoFormat.nHeight, encodeInfo.stuExtraStream[0].stuVideoFormat.emCompression, bitRate);
            mEncodeCapabilities.extraFormat[0].BitRateMin = bitRate[0];
            mEncodeCapabilities.extraFormat[0].BitRateMax = bitRate[1];
        } else {
            mEncodeCapabilities.extraFormat[0].BitRateMin = f6EncodeCaps.stuExtraFormatCaps[0].nMinBitRateOptions;
            mEncodeCapabilities.extraFormat[0].BitRateMax = f6EncodeCaps.stuExtraFormatCaps[0].nMaxBitRateOptions;
        }
    }
}
