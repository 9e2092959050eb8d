/*
 * Base for device tasks: doInBackground gets a login handle for mLoginDevice, runs the subclass's
 * doTask with it, then releases the login by device id. Subclasses must set mLoginDevice before
 * execute is called.
 */
package com.mm.buss.base;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

public abstract class BaseTask extends AsyncTask<String, Integer, Integer> {

	protected Device mLoginDevice;

	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle handle = LoginModule.instance().getLoginHandle(mLoginDevice);
		// A zero handle means no login, so its error code is returned and both doTask and release
		// are skipped.
		if (handle.handle == 0) {
			return handle.errorCode;
		}
		Integer result = doTask(handle, params);
		LoginManager.instance().release(String.valueOf(mLoginDevice.getId()));
		return result;
	}

	protected abstract Integer doTask(LoginHandle handle, String... params);

}
