/*
 * Holds a fixed table of named resolutions, each with a PAL and an NTSC size. It converts between
 * names, table positions and width/height pairs, and table positions equal RSNAME indexes in
 * LocalConfigCapUtil. getImageSizeStr uses getImageSize to name a known size, falling back to
 * "w*h". GetWidthHeight(String, int) turns either form back into numbers.
 */
package com.mm.buss.encode;

import com.mm.params.DHResolution;
import com.mm.params.Resolution;

public class ResolutionTransform {
	/**
	 * Row order is the index space shared with RSNAME. PAL and NTSC sizes differ only for D1, HD1,
	 * BCIF, CIF, QCIF and 960H.
	 */
	private static DHResolution[] allDHResolution = {
			new DHResolution("D1", new Resolution(704, 576), new Resolution(704, 480)),
			new DHResolution("HD1", new Resolution(352, 576), new Resolution(352, 480)),
			new DHResolution("BCIF", new Resolution(704, 288), new Resolution(704, 240)),
			new DHResolution("CIF", new Resolution(352, 288), new Resolution(352, 240)),
			new DHResolution("QCIF", new Resolution(176, 144), new Resolution(176, 120)),
			new DHResolution("VGA", new Resolution(640, 480), new Resolution(640, 480)),
			new DHResolution("QVGA", new Resolution(320, 240), new Resolution(320, 240)),
			new DHResolution("SVCD", new Resolution(480, 480), new Resolution(480, 480)),
			new DHResolution("QQVGA", new Resolution(160, 128), new Resolution(160, 128)),
			new DHResolution("SVGA", new Resolution(800, 592), new Resolution(800, 592)),
			new DHResolution("XVGA", new Resolution(1024, 768), new Resolution(1024, 768)),
			new DHResolution("WXGA", new Resolution(1280, 800), new Resolution(1280, 800)),
			new DHResolution("SXGA", new Resolution(1280, 1024), new Resolution(1280, 1024)),
			new DHResolution("WSXGA", new Resolution(1600, 1024), new Resolution(1600, 1024)),
			new DHResolution("UXGA", new Resolution(1600, 1200), new Resolution(1600, 1200)),
			new DHResolution("WUXGA", new Resolution(1920, 1200), new Resolution(1920, 1200)),
			new DHResolution("LFT", new Resolution(240, 192), new Resolution(240, 192)),
			new DHResolution("720", new Resolution(1280, 720), new Resolution(1280, 720)),
			new DHResolution("1080", new Resolution(1920, 1080), new Resolution(1920, 1080)),
			new DHResolution("1.3M (1280*960)", new Resolution(1280, 960), new Resolution(1280, 960)),
			new DHResolution("2.5M (1872*1408)", new Resolution(1872, 1408), new Resolution(1872, 1408)),
			new DHResolution("5M (3744*1408)", new Resolution(3744, 1408), new Resolution(3744, 1408)),
			new DHResolution("3M (2048*1536)", new Resolution(2048, 1536), new Resolution(2048, 1536)),
			new DHResolution("5M (2432*2050)", new Resolution(2432, 2050), new Resolution(2432, 2050)),
			new DHResolution("1.2M (1216*1024)", new Resolution(1216, 1024), new Resolution(1216, 1024)),
			new DHResolution("1408*1024", new Resolution(1408, 1024), new Resolution(1408, 1024)),
			new DHResolution("8M (3296*2472)", new Resolution(3296, 2472), new Resolution(3296, 2472)),
			new DHResolution("5M (2560*1920)", new Resolution(2560, 1920), new Resolution(2560, 1920)),
			new DHResolution("960H", new Resolution(960, 576), new Resolution(960, 480)),
			new DHResolution("960*720", new Resolution(960, 720), new Resolution(960, 720)),
			new DHResolution("NHD", new Resolution(640, 360), new Resolution(640, 360)),
			new DHResolution("QNHD", new Resolution(320, 180), new Resolution(320, 180)),
			new DHResolution("QQNHD", new Resolution(160, 90), new Resolution(160, 90))
	};
	
	/**
	 * Finds an exact name match and takes its PAL size for mode 0 or its NTSC size for mode 1. Any
	 * other mode leaves zeros, which sends even a known name into the "w*h" parse. For example,
	 * "1920*1080" gives {1920, 1080}. A string that is neither a name nor "w*h" makes the parse
	 * throw.
	 */
	public static int[] GetWidthHeight(String Resolution, int mode) {
		int ResolutionSize[] = new int[2];
		for (int i = 0; i < allDHResolution.length; i++) {
			if (!Resolution.equals(allDHResolution[i].getName())) {
				continue;
			}
			else {
				if (mode == 0) {
					ResolutionSize[0] = allDHResolution[i].getResolutionPAL().getWidth();
					ResolutionSize[1] = allDHResolution[i].getResolutionPAL().getHeight();
				}
				else if (mode == 1) {
					ResolutionSize[0] = allDHResolution[i].getResolutionNTSC().getWidth();
					ResolutionSize[1] = allDHResolution[i].getResolutionNTSC().getHeight();
				}
				break;
			}
			
		}

		// Not a known name: parse a "width*height" string
		if ((ResolutionSize[0] == 0) || (ResolutionSize[1] == 0)) {
			String[] ResolutionString = Resolution.split("\\*");
			ResolutionSize[0] = Integer.valueOf(ResolutionString[0]);
			ResolutionSize[1] = Integer.valueOf(ResolutionString[1]);
		}

		return ResolutionSize;
	}

	/**
	 * Reads the size at a table position: PAL for standard 0, NTSC for 1, and {0, 0} for any other
	 * value. For example, (3, 1) gives {352, 240}. A position outside 0–32 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int[] GetWidthHeight(int position, int videoStandar) {
		int ResolutionSize[] = new int[2];
		if (videoStandar == 0) {
			ResolutionSize[0] = allDHResolution[position].getResolutionPAL().getWidth();
			ResolutionSize[1] = allDHResolution[position].getResolutionPAL().getHeight();
		}
		else if (videoStandar == 1) {
			ResolutionSize[0] = allDHResolution[position].getResolutionNTSC().getWidth();
			ResolutionSize[1] = allDHResolution[position].getResolutionNTSC().getHeight();
		}
		return ResolutionSize;
	}

	/**
	 * Returns the index of the first row whose PAL or NTSC size satisfies Resolution.equals(width,
	 * height), or -1 if none does.
	 */
	public static int getImageSize(int width, int height) {
		int i = 0;
		for (i = 0; i < allDHResolution.length; i++) {
			if (allDHResolution[i].getResolutionPAL().equals(width, height)
					|| allDHResolution[i].getResolutionNTSC().equals(width, height))
				break;
		}

		if (i < allDHResolution.length) {
			return i;
		} else {
			return -1;
		}
	}

	/**
	 * Starts with the "width*height" form and replaces it with the row name when getImageSize
	 * finds a row. For example, 1280x720 becomes "720".
	 */
	public static String getImageSizeStr(int width, int height) {
		String sizeStr = String.valueOf(width) + "*" + String.valueOf(height);
		int nImageSize = getImageSize(width, height);
		if (nImageSize != -1 && nImageSize < allDHResolution.length) {
			sizeStr = allDHResolution[getImageSize(width, height)].getName();
		}
		return sizeStr;
	}
}
