/*
 * Opens a door station's lock off the UI thread and reports the outcome to an IUnlockTask.
 * doInBackground gets the device's login handle, sends the control command with a 5000 ms timeout
 * and returns 0 or an error code, which onPostExecute passes on.
 */
package com.mm.android.direct.door;

import android.os.AsyncTask;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.DoorDevice;

public class DoorUnlockTask extends AsyncTask<String, Integer, Integer>{

	private DoorDevice mDevice;
	private IUnlockTask mCallback;
	
	public DoorUnlockTask(DoorDevice device, IUnlockTask callback){
		mDevice = device;
		mCallback = callback;
	}
	
	@Override
	protected void onCancelled(Integer result) {
		 Log.d("apptest", "cannel"); 
	}

	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle handle = LoginModule.instance().getLoginHandle(mDevice);
		// A zero handle means no login, so its error code is returned without sending any command.
		if (handle.handle == 0) {
			return handle.errorCode;
		}
		
		NET_CTRL_ACCESS_OPEN open = new NET_CTRL_ACCESS_OPEN();
		open.nChannelID = 0;
		open.szTargetID = null;
		
		// 254: access control "open door" command
		boolean ret = INetSDK.ControlDevice(handle.handle, 
				254, open, 5000);
		
		if (ret)
			return 0;
		
		return INetSDK.GetLastError();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(mCallback != null)
			mCallback.onUnlockResult(result);
		
	}

	public interface IUnlockTask{
		void onUnlockResult(int result);
	}
}
