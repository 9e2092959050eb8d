/*
 * Orders resolution strings by pixel area, largest first, with equal areas comparing as 0. Named
 * sizes use their PAL dimensions, and "w*h" strings are parsed. Each argument must be a String.
 */
package com.mm.buss.encode;

import java.util.Comparator;

public class ResolutionComparator implements Comparator<Object> {
	public int compare(Object arg0, Object arg1) {
		int arg0Width = ResolutionTransform.GetWidthHeight((String) arg0, 0)[0];
		int arg0Height = ResolutionTransform.GetWidthHeight((String) arg0, 0)[1];
		int arg1Width = ResolutionTransform.GetWidthHeight((String) arg1, 0)[0];
		int arg1Height = ResolutionTransform.GetWidthHeight((String) arg1, 0)[1];
		if (arg0Width * arg0Height > arg1Width * arg1Height) {
			return -1;
		}
		else if (arg0Width * arg0Height == arg1Width * arg1Height) {
			return 0;
		}
		else {
			return 1;
		}
	}
}
