/*
 * Reads and writes one channel's "Record" configuration through the shared CommonConfigServer,
 * using its generic get and set calls with the config name "Record". Each method turns the boolean
 * outcome of that call into 0 on success or the error code left in the output parameter.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * Reads and writes the "Record" config (record plan) of one channel through CommonConfigServer.
 */
public class RecordPlanServer {
	private static RecordPlanServer mInstance;

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static RecordPlanServer instance() {
		if (mInstance == null) {
			mInstance = new RecordPlanServer();
		}
		return mInstance;
	}

	/**
	 * Fills outData in place; returns 0 on success or the error code of the config call.
	 */
	public int getRecordPlanConfig(long loginHandle, int nChannelID, CFG_RECORD_INFO outData) {
		IN_GetNewDevConfig inParam = new IN_GetNewDevConfig();
		inParam.nChannelID = nChannelID;
		inParam.nStrCommand = "Record";
		OUT_GetNewDevConfig outParam = new OUT_GetNewDevConfig();
		// The caller's object is handed over as the target, so the result lands in the object the
		// caller still holds.
		outParam.outData = outData;
		// nErrorCode is read only when the call returned false, so a caller sees 0 or that call's
		// error code, never both.
		return CommonConfigServer.instance().getNewDevConfig(loginHandle, inParam, outParam) ? 0 : outParam.nErrorCode;
	}

	public int setRecordPlanConfig(long loginHandle, int nChannelID, CFG_RECORD_INFO inData) {
		IN_SetNewDevConfig inParam = new IN_SetNewDevConfig();
		inParam.nChannelID = nChannelID;
		inParam.nCommand = "Record";
		inParam.nCommandObject = inData;
		OUT_SetNewDevConfig outParam = new OUT_SetNewDevConfig();
		// Same outcome rule as the getter: 0 when the write succeeded, otherwise the code set in
		// outParam.
		return CommonConfigServer.instance().setNewDevConfig(loginHandle, inParam, outParam) ? 0 : outParam.nErrorCode;
	}
}
