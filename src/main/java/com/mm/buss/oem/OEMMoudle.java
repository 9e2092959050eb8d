/*
 * Lazily created process-wide holder of OEM settings: demo device and group lists plus several
 * string-valued flags and defaults. Each value is a plain field with a getter and setter and no
 * validation, so whatever a setter receives, including null, is what later getters return.
 */
package com.mm.buss.oem;

import com.mm.db.Device;
import com.mm.db.Group;

import java.util.List;

public class OEMMoudle {
	private static OEMMoudle mInstance;
	
	/**
	 * Both demo lists start null and stay null until a setter runs, so readers must handle null.
	 */
	private List<Device> mDemoDevices = null;
	private List<Group> mDemoGroups = null;
	
	/**
	 * These defaults hold until a setter replaces them.
	 */
	private String mOEMString = "none";
	
	/**
	 * Flags are stored as strings such as "true", not booleans, so readers compare text; a value
	 * like "TRUE" or null is kept exactly as given.
	 */
	private String mIsSkipCheckPirate = "true";

	private String mIdentifier = "DH";

	private String mIsIdentifier = "true";
	
	private String mDefaultChnName = "Channel";
	
	/**
	 * The first call creates the instance; later calls return that same object and its current
	 * settings.
	 */
	public static OEMMoudle instance(){
		if(mInstance == null)
			mInstance = new OEMMoudle();
		return mInstance;
	}
	
	public void setDemoDevices(List<Device> demoDevices){
		this.mDemoDevices = demoDevices;
	}
	
	public List<Device> getDemoDevices(){
		return this.mDemoDevices;
	}

	public List<Group> getDemoGroups() {
		return mDemoGroups;
	}

	public void setDemoGroups(List<Group> mDemoGroups) {
		this.mDemoGroups = mDemoGroups;
	}

	public String getOemString() {
		return mOEMString;
	}

	public void setOemString(String mOEMString) {
		this.mOEMString = mOEMString;
	}

	public String getIsSkipCheckPirate() {
		return mIsSkipCheckPirate;
	}

	public void setIsSkipCheckPirate(String isSkipCheckPirate) {
		mIsSkipCheckPirate = isSkipCheckPirate;
	}

	public String getIsIdentifier() {
		return mIsIdentifier;
	}

	public void setIsIdentifier(String isIdentifier) {
		this.mIsIdentifier = isIdentifier;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public void setIdentifier(String mIdentifier) {
		this.mIdentifier = mIdentifier;
	}

	public String getDefaultChnName() {
		return mDefaultChnName;
	}

	public void setDefaultChnName(String mDefaultChnName) {
		this.mDefaultChnName = mDefaultChnName;
	}
	
	
}
