/*
 * Turns device capability data into display strings for encode settings. Bit masks become
 * resolution and codec names, and width/height pairs become table indexes. Frame rate, GOP and
 * picture size become a bit-rate range plus a list of selectable rates. RSNAME's order matches the
 * resolution mask bits, the indexes from resolutionInttoSize, and the table in
 * ResolutionTransform. getBitRateScope writes a lower and an upper bound into the caller's array,
 * matching getBitRateStrs's min and max parameters.
 */
package com.mm.buss.encode;

import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.mm.params.VideoStandar;

import java.util.ArrayList;
import java.util.List;

public class LocalConfigCapUtil {
	/**
	 * getBitRateScope pads the GOP by IFRAME_PFRAME_QUOTIENT - 1 frames. It scales the frame rate
	 * by MIN_CIF_PFRAME_SIZE for the lower bound and MAX_CIF_PFRAME_SIZE for the upper bound.
	 */
	private static final int IFRAME_PFRAME_QUOTIENT = 3;
	private static final int MIN_CIF_PFRAME_SIZE = 7;
	private static final int MAX_CIF_PFRAME_SIZE = 40;
	/**
	 * Index i names bit i of a resolution mask and index i from resolutionInttoSize. It has 33
	 * entries in the same order as ResolutionTransform's table.
	 */
	public static final String[] RSNAME = {"D1", "HD1", "BCIF", "CIF", "QCIF", "VGA", "QVGA", "SVCD",
			"QQVGA", "SVGA", "XVGA", "WXGA", "SXGA", "WSXGA", "UXGA", "WUXGA", "LFT","720","1080",
			"1.3M (1280*960)","2.5M (1872*1408)","5M (3744*1408)",
			"3M (2048*1536)","5M (2432*2050)", "1.2M (1216*1024)", "1408*1024",
			"8M (3296*2472)","5M (2560*1920)","960H","960*720","NHD","QNHD", "QQNHD"};

    /**
     * Index i names bit i of the encode-type mask read by getEncode.
     */
    public static final String[] ECNAME = {"MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPEG",
            "FCC-MPEG4", "H.264","H.265"};

    /**
     * Entry j is chosen by getEncode when the device reports profile rank j + 1.
     */
    public static final String[] MODEPROFILE = {"H.264B", "H.264", "H.264E", "H.264H"};

	/**
	 * Must stay ascending, because getBitRateStrs inserts the current rate by comparing
	 * neighbours.
	 */
	private static final String[] BITRATE = {"10", "20", "32", "48", "64", "80", "96", "128", "160",
			 "192", "224", "256", "320", "384", "448", "512", "640", "768", "896", "1024",
			"1280", "1536", "1792", "2048", "4096", "6144", "8192", "10240", "12288", "14336",
			"16384" } ;
	
	/**
	 * Collects the name of each set bit, lowest first. For example, mask 0x9 (bits 0 and 3) gives
	 * [D1, CIF].
	 */
	public static List<String> getResolutionType(int nResolutionType) {
		List<String> LocalResolutionType = new ArrayList<String>();
		// The loop stops at Integer.SIZE because in Java 1 << 32 wraps to 1 << 0. Bit 31 is
		// therefore the highest bit tested.
		for (int i = 0; i < RSNAME.length && i < Integer.SIZE; i++) {
			if ((nResolutionType & (1 << i)) != 0) {
				LocalResolutionType.add(RSNAME[i]);
			}
		}
		return LocalResolutionType;
	}

	/**
	 * Lists resolution strings for one stream type. Each nonzero width/height pair goes through
	 * getImageSizeStr, so known sizes come out as names and others as "w*h".
	 */
	public static List<String> getF6Resolution(int nStreamType, NET_STREAM_CFG_CAPS capsStreamType) {
		List<String> strResolution = new ArrayList<String>();
		// A stream type above 8 returns an empty list without touching the caps struct.
		if (nStreamType > 8){
			return strResolution;
		}

		// When abIndivResolution is set, the per-stream-type list is used; otherwise the shared
		// list is used.
		if (capsStreamType.abIndivResolution) {
			for (int j = 0; j < capsStreamType.nIndivResolutionNums[nStreamType]; j++) {
				short w = capsStreamType.stuIndivResolutionTypes[nStreamType][j].snWidth;
				short h = capsStreamType.stuIndivResolutionTypes[nStreamType][j].snHight;
				
				if (w != 0 && h != 0) {
					String sizeString = ResolutionTransform.getImageSizeStr(w, h);
					strResolution.add(sizeString);
				}
			}
		} else {
			for (int j = 0; j < capsStreamType.nResolutionTypeNum; j++) {
				short w = capsStreamType.stuResolutionTypes[j].snWidth;
				short h = capsStreamType.stuResolutionTypes[j].snHight;
				if (w != 0 && h != 0) {
					String sizeString = ResolutionTransform.getImageSizeStr(w, h);
					strResolution.add(sizeString);
				}
			}
		}
		return strResolution;
	}

	/**
	 * Returns an RSNAME index and, as a side effect, stores the video standard in
	 * video.videoStandar. The first chain covers the five sizes whose height depends on the
	 * standard: 576/288/144 heights set 0, and 480/240/120 heights set 1. The second chain covers
	 * the remaining sizes. Unmatched sizes return 0, the same value as D1, and keep the caller's
	 * standard. For example, 352x240 gives 3 with standard 1, and 1920x1080 gives 18 with the
	 * standard unchanged.
	 */
	public static int resolutionInttoSize(int nWidth, int nHigh, VideoStandar video) {
		int nSize = 0;
		int videoStandar = video.videoStandar;
		if (nWidth == 704 && (nHigh == 576)) {
			nSize = 0;
			videoStandar = 0;
		} else if ((nWidth == 352) && (nHigh == 576)) {
			nSize = 1;
			videoStandar = 0;
		} else if (nWidth == 704 && (nHigh == 288)) {
			nSize = 2;
			videoStandar = 0;
		} else if ((nWidth == 352) && (nHigh == 288)) {
			nSize = 3;
			videoStandar = 0;
		} else if ((nWidth == 176) && (nHigh == 144)) {
			nSize = 4;
			videoStandar = 0;
		} else if (nWidth == 704 && (nHigh == 480)) {
			nSize = 0;
			videoStandar = 1;
		} else if ((nWidth == 352) && (nHigh == 480)) {
			nSize = 1;
			videoStandar = 1;
		} else if (nWidth == 704 && (nHigh == 240)) {
			nSize = 2;
			videoStandar = 1;
		} else if ((nWidth == 352) && (nHigh == 240)) {
			nSize = 3;
			videoStandar = 1;
		} else if ((nWidth == 176) && (nHigh == 120)) {
			nSize = 4;
			videoStandar = 1;
		}
		
		// The two branches differ only at index 28: 960x576 under standard 0 and 960x480
		// otherwise.
		if (videoStandar == 0) {
			if ((nWidth == 640) && (nHigh == 480)) {				
				nSize = 5;
			} else if ((nWidth == 320) && (nHigh == 240)) {
				nSize = 6;
			} else if ((nWidth == 480) && (nHigh == 480)) {
				nSize = 7;
			} else if ((nWidth == 160) && (nHigh == 128)) {
				nSize = 8;
			} else if ((nWidth == 800) && (nHigh == 592)) {
				nSize = 9;
			} else if ((nWidth == 1024) && (nHigh == 768)) {
				nSize = 10;
			} else if ((nWidth == 1280) && (nHigh == 800)) {
				nSize = 11;
			} else if ((nWidth == 1280) && (nHigh == 1024)) {
				nSize = 12;
			} else if ((nWidth == 1600) && (nHigh == 1024)) {
				nSize = 13;
			} else if ((nWidth == 1600) && (nHigh == 1200)) {
				nSize = 14;
			} else if ((nWidth == 1920) && (nHigh == 1200)) {
				nSize = 15;
			} else if ((nWidth == 240) && (nHigh == 192)) {
				nSize = 16;
			} else if ((nWidth == 1280) && (nHigh == 720)) {
				nSize = 17;
			} else if ((nWidth == 1920) && (nHigh == 1080)) {
				nSize = 18;
			} else if ((nWidth == 1280) && (nHigh == 960)) {
				nSize = 19;
			} else if ((nWidth == 1872) && (nHigh == 1408)) {
				nSize = 20;
			} else if ((nWidth == 3744) && (nHigh == 1408)) {
				nSize = 21;
			} else if ((nWidth == 2048) && (nHigh == 1536)) {
				nSize = 22;
			} else if ((nWidth == 2432) && (nHigh == 2050)) {
				nSize = 23;
			} else if ((nWidth == 1216) && (nHigh == 1024)) {
				nSize = 24;
			} else if ((nWidth == 1408) && (nHigh == 1024)) {
				nSize = 25;
			} else if ((nWidth == 3296) && (nHigh == 2472)) {
				nSize = 26;
			} else if ((nWidth == 2560) && (nHigh == 1920)) {
				nSize = 27;
			} else if ((nWidth == 960) && (nHigh == 576)) {
				nSize = 28;
			} else if ((nWidth == 960) && (nHigh == 720)) {
				nSize = 29;
			} else if ((nWidth == 640) && (nHigh == 360)) {
				nSize = 30;
			} else if ((nWidth == 320) && (nHigh == 180)) {
				nSize = 31;
			} else if ((nWidth == 160) && (nHigh == 90)) {
				nSize = 32;
			}
		} else {
			if ((nWidth == 640) && (nHigh == 480)) {				
				nSize = 5;
			} else if ((nWidth == 320) && (nHigh == 240)) {
				nSize = 6;
			} else if ((nWidth == 480) && (nHigh == 480)) {
				nSize = 7;
			} else if ((nWidth == 160) && (nHigh == 128)) {
				nSize = 8;
			} else if ((nWidth == 800) && (nHigh == 592)) {
				nSize = 9;
			} else if ((nWidth == 1024) && (nHigh == 768)) {
				nSize = 10;
			} else if ((nWidth == 1280) && (nHigh == 800)) {
				nSize = 11;
			} else if ((nWidth == 1280) && (nHigh == 1024)) {
				nSize = 12;
			} else if ((nWidth == 1600) && (nHigh == 1024)) {
				nSize = 13;
			} else if ((nWidth == 1600) && (nHigh == 1200)) {
				nSize = 14;
			} else if ((nWidth == 1920) && (nHigh == 1200)) {
				nSize = 15;
			} else if ((nWidth == 240) && (nHigh == 192)) {
				nSize = 16;
			} else if ((nWidth == 1280) && (nHigh == 720)) {
				nSize = 17;
			} else if ((nWidth == 1920) && (nHigh == 1080)) {
				nSize = 18;
			} else if ((nWidth == 1280) && (nHigh == 960)) {
				nSize = 19;
			} else if ((nWidth == 1872) && (nHigh == 1408)) {
				nSize = 20;
			} else if ((nWidth == 3744) && (nHigh == 1408)) {
				nSize = 21;
			} else if ((nWidth == 2048) && (nHigh == 1536)) {
				nSize = 22;
			} else if ((nWidth == 2432) && (nHigh == 2050)) {
				nSize = 23;
			} else if ((nWidth == 1216) && (nHigh == 1024)) {
				nSize = 24;
			} else if ((nWidth == 1408) && (nHigh == 1024)) {
				nSize = 25;
			} else if ((nWidth == 3296) && (nHigh == 2472)) {
				nSize = 26;
			} else if ((nWidth == 2560) && (nHigh == 1920)) {
				nSize = 27;
			} else if ((nWidth == 960) && (nHigh == 480)) {
				nSize = 28;
			} else if ((nWidth == 960) && (nHigh == 720)) {
				nSize = 29;
			} else if ((nWidth == 640) && (nHigh == 360)) {
				nSize = 30;
			} else if ((nWidth == 320) && (nHigh == 180)) {
				nSize = 31;
			} else if ((nWidth == 160) && (nHigh == 90)) {
				nSize = 32;
			}
		}
		video.videoStandar = videoStandar;
		return nSize;
	}

    /**
     * 获取图像编码的相关显示名称
     *
     * @return 图像编解码类型名称
     */
    public static List<String> getEncode(int nEncodeType, NET_STREAM_CFG_CAPS capsStreamType) {
        List<String> encodeList = new ArrayList<String>();
        // Each set bit adds its ECNAME entry. For H.264, the supported profiles from MODEPROFILE
        // are added instead, in MODEPROFILE order. For example, bit 7 with ranks {3, 1} gives
        // [H.264B, H.264E].
        for (int i = 0, length = ECNAME.length; i < length; i++) {
            if ((nEncodeType & (1 << i)) != 0) {
                // If the caps report no profile ranks, the plain name "H.264" is added.
                if (ECNAME[i].equals("H.264") && capsStreamType.nH264ProfileRankNum > 0) {
                    for (int j = 0; j < MODEPROFILE.length; j++) {
                        boolean isSupport = false;
                        for (int k = 0; k < capsStreamType.nH264ProfileRankNum; k++) {
                            if (j == capsStreamType.bH264ProfileRank[k] - 1) {
                                isSupport = true;
                                break;
                            }
                        }
                        if (isSupport) {
                            encodeList.add(MODEPROFILE[j]);
                        }
                    }

                } else {
                    encodeList.add(ECNAME[i]);
                }

            }
        }
        return encodeList;
    }

	/**
	 * 计算码流范围
	 */
   	public static void getBitRateScope(int nFrameRate, int nGop, int nWidth,
   			int nHeight, int videoStandar, int[] limitScope) {
   		// A GOP over 149 is treated as 50 for the rest of the calculation.
   		if (nGop > (149)) {
   			nGop = 50;
   		}
   		// The factor is picture area relative to CIF (352x288), divided by GOP. For 1280x720 with
   		// GOP 50, it is 9.0909 / 50 = 0.1818. The area is an int product before the double cast.
   		double nFactor = (double) (nWidth * nHeight) / (352 * 288) / nGop;
   		double nTempMin = 0;
   		double nTempMax = 0;
   		// Standard value 5 triples only the minimum; the maximum formula has no such factor.
   		if (videoStandar == 5) {
   			nTempMin = (nGop + IFRAME_PFRAME_QUOTIENT - 1) * nFrameRate * MIN_CIF_PFRAME_SIZE * 3 * nFactor;
   		} else {
   			nTempMin = (nGop + IFRAME_PFRAME_QUOTIENT - 1) * nFrameRate * MIN_CIF_PFRAME_SIZE * nFactor;
   		}
   		// Each bound is rounded to a multiple of a quarter of the largest power of two not above
   		// it. For example, 25 fps, GOP 50 at 1280x720 gives 52*25*7*0.1818 = 1654, with step 256,
   		// so 1536. The maximum of 9454 uses step 2048 and becomes 10240. Values from 1 up to 4 get
   		// step 0 and are only truncated.
   		limitScope[0] = (int) Round_x((int) nTempMin, (1 << (int) log2i(nTempMin)) / 4);
   		nTempMax = (nGop + IFRAME_PFRAME_QUOTIENT - 1) * nFrameRate * MAX_CIF_PFRAME_SIZE * nFactor;
   		limitScope[1] = (int) Round_x((int) nTempMax, (1 << (int) log2i(nTempMax)) / 4);
   	}

	/**
	 * Base-2 logarithm computed from natural logs. The caller truncates it to an int to use as a
	 * shift.
	 */
	private static double log2i(double i) {
		double dtemp = Math.log(i) / Math.log(2);
		return dtemp;
	}

    /**
     * Rounds num to the nearest multiple of scale, with halves going up for non-negative input.
     * For example, (1654, 256) gives 6 * 256 = 1536. A zero scale returns num unchanged.
     */
    private static int Round_x(int num, int scale) {
        if (scale == 0) {
            return num;
        }
        return scale * roundf((float) num / scale);
    }


	/***
	 * 动态计算码流
	 */
	public static List<String> getBitRateStrs(int minBitRate, int BitRate, int maxBitRate) {
		List<String> strs = new ArrayList<String>();
		
		// Keeps the table rates within [minBitRate, maxBitRate], in ascending order.
		for (int i = 0; i < BITRATE.length; i++) {
			int value = Integer.valueOf(BITRATE[i]);
			if (value >= minBitRate && value <= maxBitRate) {
				strs.add(BITRATE[i]);
			}
		}

		// With no table rate in range, the list is min, current and max in that order, even if
		// they are equal or unsorted.
		if (strs.size() == 0) {
			strs.add(String.valueOf(minBitRate));
			strs.add(String.valueOf(BitRate));
			strs.add(String.valueOf(maxBitRate));
		} else {
			// The current rate is placed where it keeps the order: before the first entry, after
			// the last, or between two neighbours. A rate equal to an entry is not added again.
			// For example, the range 1536–10240 gives 1536…10240, and 3000 lands between 2048 and
			// 4096.
			if (BitRate < Integer.valueOf(strs.get(0))) {
				strs.add(0, String.valueOf(BitRate));
			} else if (BitRate > Integer.valueOf(strs.get(strs.size() - 1))) {
				strs.add(String.valueOf(BitRate));
			} else {
				for (int i = 0; i < strs.size() - 1; i++) {
					
					if ((Integer.valueOf(strs.get(i)) < BitRate)
							&& Integer.valueOf(strs.get(i + 1)) > BitRate) {
						strs.add(i + 1, String.valueOf(BitRate));
						break;
					}
				}
			
			}
		}
		return strs;
	}

	/**
	 * Adds 0.5 and casts, and the cast truncates toward zero. So 6.46 gives 6, and -1.6 gives -1.
	 */
	private static int roundf(float i) {
		return (int) (i + 0.5);
	}
}
