/*
 * Singleton that sits in front of EncodeConfigModule for reading and writing a channel's video
 * encode settings, and caches the last result. Get calls pass straight through. The module reports
 * back here, and on success the config is cloned twice, into mEncodeInfo and mTempEncodeInfo, with
 * the capabilities and video standard kept beside them. On failure mEncodeInfo is restored from
 * mTempEncodeInfo. Type, resolution and frame-rate edits change only mTempEncodeInfo and then
 * request caps for it. Bit-rate, enable, control and quality edits change both copies. A
 * successful get must come before any edit, and events are dropped while no callback is set.
 */
package com.mm.android.direct.remoteconfig.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.buss.encode.EncodeConfigModule;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

public class EncodeManager implements EncodeConfigModule.EncodeCallback {

	/**
	 * Created lazily. unInit nulls it, so the next instance() builds a new object that registers
	 * with the module again.
	 */
	private static EncodeManager mManager;
	private EncodeCallback mCallback;
	private CFG_ENCODE_INFO mEncodeInfo;
	/**
	 * Second, separate clone. It restores mEncodeInfo after a failed get and is the copy sent for
	 * caps checks.
	 */
	private CFG_ENCODE_INFO mTempEncodeInfo;
	private EncodeCapabilities mEncodeCapabilities;
	private VideoStandar mVideoStandard;

	private EncodeManager() {
		// Every new instance replaces the module's callback with itself.
		EncodeConfigModule.instance().setCallback(this);
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public synchronized static EncodeManager instance() {
		if (mManager == null) {
			mManager = new EncodeManager();
		}
		return mManager;
	}

	/**
	 * Clears all cached state. A new successful get is needed before the update methods can be
	 * used again.
	 */
	public void unInit() {
		mEncodeInfo = null;
		mTempEncodeInfo = null;
		mEncodeCapabilities = null;
		mVideoStandard = null;
		mCallback = null;
		mManager = null;
	}

	public void setCallback(EncodeCallback callback) {
		mCallback = callback;
	}

	public CFG_ENCODE_INFO getEncodeInfo() {
		return mEncodeInfo;
	}

	public EncodeCapabilities getEncodeCapabilities() {
		return mEncodeCapabilities;
	}

	public void getEncodeConfig(Device device, int channel) {
		EncodeConfigModule.instance().getEncodeConfig(device, channel);
	}

	public void getEncodeConfigEx(Device device, int channel) {
		EncodeConfigModule.instance().getEncodeConfigEX(device, channel);
	}

	public void setEncodeConfigEX(Device device, int channel, String subchannel, CFG_ENCODE_INFO encodeInfo) {
		EncodeConfigModule.instance().setEncodeConfigEX(device, channel, encodeInfo, subchannel);
	}

	public void setEncodeConfig(Device device, int channel, CFG_ENCODE_INFO encodeInfo) {
		EncodeConfigModule.instance().setEncodeConfig(device, channel, encodeInfo);
	}

	public void updateEncodeType(Device device, int channel, boolean isMainStream, String type) {
		CFG_VIDEO_FORMAT mVideoFormat = getVideoFormatByStreamType(isMainStream, mTempEncodeInfo);
		// Sets emCompression to the index of the matching ECNAME entry. If nothing matches, it is
		// left unchanged.
		for (int i = 0; i < LocalConfigCapUtil.ECNAME.length; i++) {
			if (LocalConfigCapUtil.ECNAME[i].equals(type)) {
				mVideoFormat.emCompression = i;
				break;
			}
		}
		// Runs after the first loop, so a profile match overrides it. For example, MODEPROFILE
		// index 0 gives compression 7 and emProfile 1.
		for (int i = 0; i < LocalConfigCapUtil.MODEPROFILE.length; i++) {
			if (LocalConfigCapUtil.MODEPROFILE[i].equals(type)) {
				mVideoFormat.emCompression = 7;
				mVideoFormat.abProfile = true;
				mVideoFormat.emProfile = i + 1;
				break;
			}
		}
		// Caps are requested for the edited copy only; mEncodeInfo is untouched here.
		EncodeConfigModule.instance().getEncodeCaps(device, channel, mTempEncodeInfo);
	}

	public void updateResolution(Device device, int channel, boolean isMainStream, String resolution) {
		CFG_VIDEO_FORMAT mVideoFormat = getVideoFormatByStreamType(isMainStream, mTempEncodeInfo);
		// Converts the resolution name with the cached video standard, which only a successful get
		// sets.
		int[] wh = ResolutionTransform.GetWidthHeight(resolution, mVideoStandard.videoStandar);
		mVideoFormat.nWidth = wh[0];
		mVideoFormat.nHeight = wh[1];
		EncodeConfigModule.instance().getEncodeCaps(device, channel, mTempEncodeInfo);
	}

	public void updateFrameRate(Device device, int channel, boolean isMainStream, int nframeRate) {
		CFG_VIDEO_FORMAT mVideoFormat = getVideoFormatByStreamType(isMainStream, mTempEncodeInfo);
		mVideoFormat.nFrameRate = nframeRate;
		EncodeConfigModule.instance().getEncodeCaps(device, channel, mTempEncodeInfo);
	}

	/**
	 * Writes both copies, so a later failed get, which restores from mTempEncodeInfo, keeps the
	 * value.
	 */
	public void updateBitRate(boolean isMainStream, int nBitRate) {
		CFG_VIDEO_FORMAT mEncodeVideoFormat = getVideoFormatByStreamType(isMainStream, mEncodeInfo);
		CFG_VIDEO_FORMAT mTempEncodeVideoFormat = getVideoFormatByStreamType(isMainStream, mTempEncodeInfo);
		mEncodeVideoFormat.nBitRate = nBitRate;
		mTempEncodeVideoFormat.nBitRate = nBitRate;
	}

	public void updateVideoEnable(boolean isMainStream, boolean bVideoEnable) {
		CFG_VIDEOENC_OPT mEncodeVideoFormat = getVideoEncOptionByStreamType(isMainStream, mEncodeInfo);
		CFG_VIDEOENC_OPT mTempEncodeVideoFormat = getVideoEncOptionByStreamType(isMainStream, mTempEncodeInfo);
		mEncodeVideoFormat.bVideoEnable = bVideoEnable;
		mTempEncodeVideoFormat.bVideoEnable = bVideoEnable;
		// Turning video off also turns audio off in both copies. Turning it on leaves audio as it
		// was.
		if (!bVideoEnable) {
			mEncodeVideoFormat.bAudioEnable = false;
			mTempEncodeVideoFormat.bAudioEnable = false;
		}
	}

	public void updateAudioEnable(boolean isMainStream, boolean bAudioEnable) {
		CFG_VIDEOENC_OPT mEncodeVideoFormat = getVideoEncOptionByStreamType(isMainStream, mEncodeInfo);
		CFG_VIDEOENC_OPT mTempEncodeVideoFormat = getVideoEncOptionByStreamType(isMainStream, mTempEncodeInfo);
		mEncodeVideoFormat.bAudioEnable = bAudioEnable;
		mTempEncodeVideoFormat.bAudioEnable = bAudioEnable;
	}

	public void updateBitRateControl(boolean isMainStream, int emBitRateControl) {
		CFG_VIDEO_FORMAT mEncodeVideoFormat = getVideoFormatByStreamType(isMainStream, mEncodeInfo);
		CFG_VIDEO_FORMAT mTempEncodeVideoFormat = getVideoFormatByStreamType(isMainStream, mTempEncodeInfo);
		mEncodeVideoFormat.emBitRateControl = emBitRateControl;
		mTempEncodeVideoFormat.emBitRateControl = emBitRateControl;
	}

	public void updateQuality(boolean isMainStream, int quality) {
		CFG_VIDEO_FORMAT mEncodeVideoFormat = getVideoFormatByStreamType(isMainStream, mEncodeInfo);
		CFG_VIDEO_FORMAT mTempEncodeVideoFormat = getVideoFormatByStreamType(isMainStream, mTempEncodeInfo);
		// Stored one above the given index, so quality 0 is written as 1.
		mEncodeVideoFormat.emImageQuality = quality + 1;
		mTempEncodeVideoFormat.emImageQuality = quality + 1;
	}

	private CFG_VIDEO_FORMAT getVideoFormatByStreamType(boolean isMainStream, CFG_ENCODE_INFO mEncodeInfo) {
		// Only the first entry of each stream array is read or edited.
		return isMainStream ? mEncodeInfo.stuMainStream[0].stuVideoFormat : mEncodeInfo.stuExtraStream[0].stuVideoFormat;
	}

	private CFG_VIDEOENC_OPT getVideoEncOptionByStreamType(boolean isMainStream, CFG_ENCODE_INFO mEncodeInfo) {
		return isMainStream ? mEncodeInfo.stuMainStream[0] : mEncodeInfo.stuExtraStream[0];
	}

	@Override
	public void onGetEncodeConfigResult(int resultCode, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar) {
		if (mCallback == null)
			return;
		// Capabilities and video standard are replaced only on success. On failure their previous
		// values are passed on.
		if (resultCode == 0) {
			mEncodeInfo = CloneUtils.clone(encodeInfo);
			mTempEncodeInfo = CloneUtils.clone(encodeInfo);
			mEncodeCapabilities = encodeCapabilities;
			mVideoStandard = videoStandar;
		} else {
			mEncodeInfo = CloneUtils.clone(mTempEncodeInfo);
		}
		// Callers receive the cached clone, not the object the module passed in.
		mCallback.onGetEncodeConfig(resultCode, mEncodeInfo, mEncodeCapabilities, mVideoStandard);
	}

	@Override
	public void onSetEncodeConfigEXResult(int resultCode) {
		if (mCallback == null)
			return;
		// Set results are forwarded without touching the cache.
		mCallback.onSetEncodeConfigEX(resultCode);
	}

	@Override
	public void onSetEncodeConfigResult(int resultCode) {
		if (mCallback == null)
			return;
		mCallback.onSetEncodeConfig(resultCode);
	}

	@Override
	public void onGetEncodeConfigEXResult(int ret, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar, ArrayList<String> resultMsg) {
		if (mCallback == null)
			return;
		// Same caching as onGetEncodeConfigResult; resultMsg is passed through unchanged.
		if (ret == 0) {
			mEncodeInfo = CloneUtils.clone(encodeInfo);
			mTempEncodeInfo = CloneUtils.clone(encodeInfo);
			mEncodeCapabilities = encodeCapabilities;
			mVideoStandard = videoStandar;
		} else {
			mEncodeInfo = CloneUtils.clone(mTempEncodeInfo);
		}
		mCallback.onGetEncodeConfigEX(ret, mEncodeInfo, mEncodeCapabilities, mVideoStandard, resultMsg);
	}

	public interface EncodeCallback {
		public void onSetEncodeConfig(int resultCode);

		public void onSetEncodeConfigEX(int resultCode);

		public void onGetEncodeConfig(int resultCode, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar);

		public void onGetEncodeConfigEX(int resultCode, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar, ArrayList<String> resultMsg);
	}
}
