/*
 * Holds build-time settings as a process-wide singleton created on first use. Flags are kept as
 * the strings "true" or "false", and callers compare them as text, as MyApplication does with
 * getEnableFlurry(). The demo device list and default group list stay null until a caller sets
 * them.
 */
package com.mm.android.direct.gdmssphone;

import com.mm.db.Device;
import com.mm.db.Group;

import java.util.List;

public class OEMConfig {

    /**
     * Created lazily by instance(); there is no locking, so the first call decides which instance
     * is kept.
     */
    private static OEMConfig m_instance = null;
    private List<Device> m_demoDevices = null;
    private List<Group> m_defaultGroup = null;

    /**
     * Defaults to "none" until setOemString is called.
     */
    private String oemString = "none";

    private String isSkipCheckPirate = "true";

    private String sender_ID = "YOUR_FIREBASE_SENDER_ID";
    private String apiKey = "YOUR_FIREBASE_API_KEY";
    private String identifier = "DH";
    private String isIdentifier = "true";
    /**
     * String flags, not booleans; code reading them must compare against "true" exactly, since
     * "TRUE" or "yes" will not match.
     */
    private String enableVTO = "false";
    private String isOSVersion = "false";
    
    // flurry config to enable/disable the flurry function
    private String enableFlurry = "false";
    private String flurryKey = "YOUR_FLURRY_API_KEY";

    /**
     * Returns the same instance on every call after the first, so setters change values seen by
     * every later reader.
     */
    public static OEMConfig instance() {
        if (OEMConfig.m_instance == null) {
            OEMConfig.m_instance = new OEMConfig();
        }

        return OEMConfig.m_instance;
    }

    public void setDemoDevices(List<Device> demoDevices) {
        this.m_demoDevices = demoDevices;
    }

    public List<Device> getDemoDevices() {
        return this.m_demoDevices;
    }

    public List<Group> getDefaultGroup() {
        return m_defaultGroup;
    }

    public void setDefaultGroup(List<Group> mDefaultGroup) {
        m_defaultGroup = mDefaultGroup;
    }

    public String getOemString() {
        return oemString;
    }

    public void setOemString(String oemString) {
        this.oemString = oemString;
    }

    public String getIsSkipCheckPirate() {
        return isSkipCheckPirate;
    }

    public void setIsSkipCheckPirate(String isSkipCheckPirate) {
        this.isSkipCheckPirate = isSkipCheckPirate;
    }

    public String getSender_ID() {
        return sender_ID;
    }

    public void setSender_ID(String sender_ID) {
        this.sender_ID = sender_ID;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getIsIdentifier(){ return isIdentifier;}

    public void setIsIdentifier(String isIdentifier){ this.isIdentifier = isIdentifier;}

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getEnableVTO() {
        return enableVTO;
    }

    public void setEnableVTO(String enableVTO) {
        this.enableVTO = enableVTO;
    }

    public String getIsOSVersion() {
        return isOSVersion;
    }

    public void setIsOSVersion(String isOSVersion) {
        this.isOSVersion = isOSVersion;
    }

	/**
	 * @return the enableFlurry
	 */
	public String getEnableFlurry() {
		return enableFlurry;
	}

	/**
	 * @param enableFlurry the enableFlurry to set
	 */
	public void setEnableFlurry(String enableFlurry) {
		this.enableFlurry = enableFlurry;
	}

	/**
	 * @return the flurryKey
	 */
	public String getFlurryKey() {
		return flurryKey;
	}

	/**
	 * @param flurryKey the flurryKey to set
	 */
	public void setFlurryKey(String flurryKey) {
		this.flurryKey = flurryKey;
	}
}
