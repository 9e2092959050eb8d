/*
 * Wraps the INetSDK calls that read and write a device's configuration over an existing login
 * handle, giving callers a boolean result with any error code stored in the output parameter
 * object. One shared instance is handed out by instance(). The new-style read fetches raw text
 * into a fixed-size char buffer and then parses it into the caller's output object. The new-style
 * write runs the other way, packing the input object into the buffer before sending it. Each SDK
 * call is given a timeout value of 5000.
 */
package com.mm.android.direct.commonconfig;

import com.company.NetSDK.INetSDK;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * Device configuration management:
 * Query and modification by sending interactive instructions
 */
public class ConfigManager {
    //DevConfig buffer length
    private final int BUFFERLEN = 1024 * 30;
    /**
     * Created on the first call to instance() and reused afterwards.
     */
    private static ConfigManager mConfigManager = null;

	public static ConfigManager instance() {
		if ( mConfigManager == null ) {
			mConfigManager = new ConfigManager();
		}
		return mConfigManager;
	}
    
    /**
     * Get device configuration
     * @param lLoginID - loginHandle
     */
    public boolean getDevConfig(long lLoginID, IN_GetDevConfig inParam, OUT_GetDevConfig outParam) {

        Integer nError = new Integer(0);
        // The error code is copied into outParam only when the call fails; on success nErrorCode
        // keeps whatever value it already had.
        boolean bResult = INetSDK.GetDevConfig(lLoginID, inParam.nCommand, inParam.nChannelID, outParam.outData, nError, 5000);
        
        if (false == bResult) {
            outParam.nErrorCode = nError;
        }

        return bResult;
    }

    /**
     * Get new device configuration
     * @param lLoginID loginHandle
     */
    public boolean getNewDevConfig(long lLoginID, IN_GetNewDevConfig inParam, OUT_GetNewDevConfig outParam) {

        Integer nError = new Integer(0);
        char[] buffer = new char[BUFFERLEN];

        // The same 30720-char buffer size (1024 * 30) is passed as the capacity, so the SDK writes
        // no more than the array holds.
        boolean bResult = INetSDK.GetNewDevConfig(lLoginID, inParam.nStrCommand, inParam.nChannelID, buffer, BUFFERLEN, nError, 5000);
        if (false == bResult) {
            // Unlike getDevConfig, the failure reason here comes from GetLastError rather than the
            // nError holder.
            outParam.nErrorCode = INetSDK.GetLastError();
            return false;
        }

        // Parses the returned text with the same command string, filling outParam.outData; a parse
        // failure is reported with the fixed code -1.
        bResult = INetSDK.ParseData(inParam.nStrCommand, buffer, outParam.outData, null);
        if (false == bResult) {
            outParam.nErrorCode = -1;
            return false;
        }

        return true;
    }

    /**
     * Set new device configuration
     * @param lLoginID - loginHandle
     */
    public boolean setNewDevConfig(long lLoginID, IN_SetNewDevConfig inParam, OUT_SetNewDevConfig outParam) {

        Integer nError = new Integer(0);
        Integer nRestart = new Integer(0);
        char[] szBuffer = new char[BUFFERLEN];

        // The command object is serialized into szBuffer first, and the device is not contacted at
        // all if packing fails.
        boolean bResult = INetSDK.PacketData(inParam.nCommand, inParam.nCommandObject, szBuffer, BUFFERLEN);

        if (false == bResult) {
            outParam.nErrorCode = INetSDK.GetLastError();
            return false;
        }

        // Sends the packed text for the given channel; on failure the nError holder is copied into
        // outParam.
        bResult = INetSDK.SetNewDevConfig(lLoginID, inParam.nCommand, inParam.nChannelID, szBuffer, BUFFERLEN, nError, nRestart, 5000);
        if (false == bResult) {
            outParam.nErrorCode = nError;
            return false;
        }

        return true;
    }
}
