/*
 * Lazily created singleton that reads and writes one channel's motion-detection config through
 * CommonConfigServer's generic new-device-config calls, always with the "MotionDetect" command.
 * Both methods return 0 when the call succeeds and otherwise the nErrorCode left in the output
 * struct, so callers treat any non-zero value as failure.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class MotionDetectServer
{
	private static MotionDetectServer mInstance;
	
	private MotionDetectServer(){}

	public static MotionDetectServer instance()
	{
		if (mInstance == null)
		{
			mInstance = new MotionDetectServer();
		}
		
		return mInstance;
	}
	
	public int getMotionDetectConfig(long loginHandle, int nChannelID,CFG_MOTION_INFO outData)
	{
		IN_GetNewDevConfig mIN_param = new IN_GetNewDevConfig();
		mIN_param.nChannelID = nChannelID;
		mIN_param.nStrCommand = "MotionDetect";
		OUT_GetNewDevConfig output = new OUT_GetNewDevConfig();
		// The caller's object is attached to the output struct, so the config read lands in the
		// instance the caller holds, as GetMotionDetectTask relies on.
		output.outData = outData;
		
		if(CommonConfigServer.instance().getNewDevConfig(loginHandle, mIN_param, output))
		{
			return 0;
		}
		else
		{
			// On failure the error comes from the output struct rather than a boolean, so callers
			// get a specific code.
			return output.nErrorCode;
		}
	}
	
	public int setMotionDetectConfig(long loginHandle, int nChannelID, CFG_MOTION_INFO nCommandObject)
	{
		IN_SetNewDevConfig mIN_param = new IN_SetNewDevConfig();
		mIN_param.nChannelID = nChannelID;
		mIN_param.nCommand = "MotionDetect";
		// The caller's config object is sent as is; this method builds no copy of it.
		mIN_param.nCommandObject = nCommandObject;
		OUT_SetNewDevConfig output = new OUT_SetNewDevConfig();
		
		if(CommonConfigServer.instance().setNewDevConfig(loginHandle, mIN_param, output))
		{
			return 0;
		}
		else
		{
			return output.nErrorCode;
		}
	}
}
