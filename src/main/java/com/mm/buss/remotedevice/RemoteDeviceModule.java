/*
 * Asks a logged-in device for the remote devices attached to it, in two ways. getDeviceInfoAll
 * sends a JSON request through RemoteDeviceServer's web-transmit call and reads each reply entry's
 * DeviceType. getCameras uses the SDK camera query and copies each camera's device type and unique
 * channel into RemoteDeviceInfo objects. Both append to a list the caller owns, and they return 0
 * or the error code from RemoteDeviceServer.
 */
package com.mm.buss.remotedevice;

import com.company.NetSDK.SDK_OUT_MATRIX_GET_CAMERAS;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;
import com.mm.params.RemoteDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDeviceModule {
	
	private static RemoteDeviceModule mModule;
	
	private RemoteDeviceModule(){}
	
	public static RemoteDeviceModule instance() {
		if (mModule == null) {
			mModule = new RemoteDeviceModule();
		}
		return mModule;
	}
	
	final int MIN_PARAMS_LENGTH = 1024 * 10; // 最小为10k
	
	public int getDeviceInfoAll(Device loginDevice, List<String> list) {
		JSONObject object = new JSONObject();
		byte[] params = null;
		int nRetLen = MIN_PARAMS_LENGTH;
		
		try {
			object.put("method", "RemoteDeviceManager.getDeviceInfoAll");
			object.put("params", "null");
			
			String param = object.toString();
			params = param.getBytes("utf-8");
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// The reply must fit in this fixed 10240-byte array, since the size is set here and not
		// taken from the device.
		byte[] info = new byte[nRetLen];
		int err = RemoteDeviceServer.instance().transmitInfoForWeb(loginDevice, params, info);
		if (err != 0) {
			return err;
		}
		
		// A JSON parse failure is only printed, so err, which is 0 here, is still returned and the
		// list may hold only the entries added before the failure.
		String strInfo = StringUtility.byteArray2String(info);
		try {
			JSONObject object2 = new JSONObject(strInfo);
			JSONObject object3 = object2.getJSONObject("params");
			if (object3 != null) {
				JSONArray array = object3.getJSONArray("infos");
				if (array != null) {
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JSONObject objectRemote = (JSONObject) array.get(i);
						String strDevType = objectRemote.getString("DeviceType");
						list.add(strDevType);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return err;
	}
	
	public int getCameras(Device loginDevice, List<RemoteDeviceInfo> infos) {
		int nMaxCount = 256;
		
		// The first query allows up to 256 cameras.
		SDK_OUT_MATRIX_GET_CAMERAS out = new SDK_OUT_MATRIX_GET_CAMERAS(nMaxCount);
		
		int err = RemoteDeviceServer.instance().getCameras(loginDevice, out);
		if (err != 0) {
			return err;
		}
		
		// If the device reports more cameras than the first structure holds, the query is repeated
		// with a structure sized to the reported count. For example, 300 reported leads to a
		// second call with capacity 300.
		if (out.nRetCameraCount > out.nMaxCameraCount) {
			out = new SDK_OUT_MATRIX_GET_CAMERAS(out.nRetCameraCount);
			err = RemoteDeviceServer.instance().getCameras(loginDevice, out);
			if (err != 0) {
				return err;
			}
		}
		
		int count = 0;
		// The count is clamped to the allocated capacity, so the loop never indexes past
		// pstuCameras even if the second reply again reports more.
		if (out.nRetCameraCount <= out.nMaxCameraCount) {
			count = out.nRetCameraCount;
		} else {
			count = out.nMaxCameraCount;
		}
		
		for (int i = 0; i < count; i++) {
			RemoteDeviceInfo info = new RemoteDeviceInfo();
			
			String strDev = StringUtility.byteArray2String(out.pstuCameras[i].stuRemoteDevice.szDevType);
			int uniqueChannel = out.pstuCameras[i].nUniqueChannel;
			
			info.setDeviceType(strDev);
			info.setUniqueChannel(uniqueChannel);
			
			infos.add(info);
		}
		
		return err;
	}
}
