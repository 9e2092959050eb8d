/*
 * Wraps INetSDK config calls in one lazily created instance. Each method turns the SDK's boolean
 * result into a boolean return and, on failure, stores a code in stOut.nErrorCode. The text-based
 * calls use a two-step path: fetch the reply into a char buffer and parse it into the caller's
 * object, or pack the object into a buffer and send it. The Get/Query/Set tasks in this package
 * call these methods from doTask.
 */
package com.mm.buss.commonconfig;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_MANAGE_INFO_EX;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.IN_QueryRights;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_QueryIOControl;
import com.mm.params.OUT_QueryRights;
import com.mm.params.OUT_SetNewDevConfig;

public class CommonConfigServer {

	/**
	 * Each text-based call allocates its own buffer of this many chars (30 * 1024 = 30720), so
	 * calls share no buffer state.
	 */
	private final int BUFFERLEN = 30*1024;
	private static CommonConfigServer mConfigManager = null;
	public static CommonConfigServer instance() {
		if ( mConfigManager == null) {
			   mConfigManager = new CommonConfigServer();
		}

		return mConfigManager;
	}

	/**
	 * The SDK fills stOut.outData directly with no text parse step. On failure, nErrorCode takes
	 * the error value that was passed to the call.
	 */
	public boolean getDevConfig(long loginHandle, IN_GetDevConfig stIn, OUT_GetDevConfig stOut) {
		Integer error = new Integer(0);
		if ( !INetSDK.GetDevConfig(loginHandle, stIn.nCommand, stIn.nChannelID, stOut.outData, error, 5000) ) {
			stOut.nErrorCode = error;
			return false;
		} else {
			return true;
		}
	}

	public boolean getNewDevConfig(long loginHandle, IN_GetNewDevConfig stIn, OUT_GetNewDevConfig stOut) {
		Integer error = new Integer(0);
		char[] buffer = new char[BUFFERLEN];
		// A failed fetch stores the SDK's last error, while a failed parse stores -1, so the two
		// failures give different codes. The timeout argument here is 10000, twice the 5000 used
		// elsewhere in this class.
		if (!INetSDK.GetNewDevConfig(loginHandle, stIn.nStrCommand, stIn.nChannelID, buffer, BUFFERLEN, error, 10000)) {
			stOut.nErrorCode = INetSDK.GetLastError();
			return false;
		} else {
			// Parsing data
			if(!INetSDK.ParseData(stIn.nStrCommand, buffer, stOut.outData, null)) {
				stOut.nErrorCode = -1;
				return false;
			}

			return true;
		}
	}

	public boolean setNewDevConfig(long loginHandle, IN_SetNewDevConfig stIn, OUT_SetNewDevConfig stOut) {
		Integer error = new Integer(0);
		Integer restart = new Integer(0);
		char[] buffer = new char[BUFFERLEN];

		// Packing comes first: nothing is sent when the object can't be packed for this command.
		if(!INetSDK. PacketData(stIn.nCommand, stIn.nCommandObject, buffer, BUFFERLEN)){
			stOut.nErrorCode = INetSDK.GetLastError();
			return false;
		}

		// The full buffer length is passed, not the length of the packed text.
		if (!INetSDK.SetNewDevConfig(loginHandle, stIn.nCommand, stIn.nChannelID, buffer, buffer.length, error, restart, 5000)) {
			stOut.nErrorCode = error;
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same fetch-then-parse shape as getNewDevConfig, but it uses QueryNewSystemInfo, passes no
	 * buffer length and uses timeout 5000.
	 */
	public boolean queryNewSystemInfo(long loginHandle, IN_GetNewDevConfig stIn, OUT_GetNewDevConfig stOut) {
		Integer error = new Integer(0);
		char[] buffer = new char[BUFFERLEN];
		if (!INetSDK.QueryNewSystemInfo(loginHandle, stIn.nStrCommand, stIn.nChannelID, buffer, error, 5000)){
			stOut.nErrorCode = INetSDK.GetLastError();
			return false;
		}

		// Parsing data
		if(!INetSDK.ParseData(stIn.nStrCommand, buffer, stOut.outData, null)) {
			stOut.nErrorCode = -1;
			return false;
		}

		return true;
	}

	public boolean queryIOStatus(long loginHandle, IN_QueryIOControlState stIn, OUT_QueryIOControl stOut) {
		Integer count = new Integer(0);
		// The SDK fills the objects array, ALARM_CONTROL entries, with the states; without one only
		// the count of IO items is read.
		if (!INetSDK.QueryIOControlState(loginHandle, stIn.nEmType, (ALARM_CONTROL[]) stIn.objects, count, 5000)) {
			stOut.nErrorCode = INetSDK.GetLastError();
			return false;
		}

		// The type is copied through so the result says which IO kind it counts.
		stOut.nEmType = stIn.nEmType;
		stOut.nIOCount = count;
		return true;
	}

	/**
	 * Checks one right for one user. It fetches all users, takes the first whose name equals
	 * stIn.nUserName, and sets nHasRight when stIn.right appears in that user's rights. It returns
	 * false only when the user list can't be fetched.
	 */
	public boolean queryRights(long loginHandle, IN_QueryRights stIn, OUT_QueryRights stOut){
		USER_MANAGE_INFO_EX stuManageInfo = new USER_MANAGE_INFO_EX();
		if (!INetSDK.QueryUserInfoEx(loginHandle, stuManageInfo, 5000)) {
			stOut.nErrorCode = INetSDK.GetLastError();
			return false;
		}

		int[] rights = null;
		int nUserCount = stuManageInfo.userList.length;
		for (int i = 0; i < nUserCount; ++i) {
			// The name char array is turned whole into a String before comparing, and the first
			// equal name wins.
			if (new String(stuManageInfo.userList[i].name).equals(stIn.nUserName)) {
				rights = stuManageInfo.userList[i].rights;
				break;
			}
		}

		// An unknown user counts as a successful query with no right, not as an error.
		if (null == rights) {
			stOut.nHasRight = false;
			return true;
		}

		stOut.nHasRight = false;
		for (int i = 0; i < rights.length; ++i) {
			if (stIn.right == rights[i]) {
				stOut.nHasRight = true;
				break;
			}
		}


		return true;
	}
}
