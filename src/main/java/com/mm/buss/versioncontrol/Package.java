package com.mm.buss.versioncontrol;

import java.util.ArrayList;
import java.util.List;

/**
 * One Package node of the update file: its type (VerPlus, VerLite, OverSeaPlus, OverSeaLite), the
 * URL it is offered at, and the names of the markets that may open that URL.
 */
public class Package {

	private String mType;
	private String mURL;
	/**
	 * Starts empty and is never null; there is no setter, so markets are added through the
	 * returned list.
	 */
	private List<String> mMarkets = new ArrayList<String>();
	public String getmType() {
		return mType;
	}
	public void setmType(String type) {
		this.mType = type;
	}
	public String getmURL() {
		return mURL;
	}
	public void setmURL(String url) {
		this.mURL = url;
	}
	public List<String> getmMarkets() {
		return mMarkets;
	}
}
