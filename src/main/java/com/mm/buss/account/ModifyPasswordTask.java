/*
 * Changes the password of the logged-in user on a device through one INetSDK user operation.
 * doTask sends the user name and old password in one USER_INFO_EX and the new password in another.
 * It reduces the outcome to 0 or the SDK's last error code, and onPostExecute forwards the result
 * code to the callback when one is set.
 */
package com.mm.buss.account;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_EX;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

/**
 * 	修改用户密码信息
 *
 */
public class ModifyPasswordTask extends BaseTask {

	private String mOldPassword;
	private String mNewPassword;
	private AccountModule.AccountCallBack mCallBack;
	
	public ModifyPasswordTask(Device loginDevice, String oldPassword, String newPassword, AccountModule.AccountCallBack callBack)
	{
		this.mLoginDevice = loginDevice;
		this.mOldPassword = oldPassword;
		this.mNewPassword = newPassword;
		this.mCallBack = callBack;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(this.mCallBack!=null){
            this.mCallBack.onModifyPW(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... uuids) {
		USER_INFO_EX outUserInfo = new USER_INFO_EX();
		USER_INFO_EX inUserInfo = new USER_INFO_EX();
		char[] oldPassword = StringUtility.StringToCharArray(mOldPassword, "UTF-8");
		char[] newPassword = StringUtility.StringToCharArray(mNewPassword, "UTF-8");
		// The user name comes from the device record rather than from the caller; only the two
		// passwords are passed in.
		outUserInfo.name = StringUtility.StringToCharArray(mLoginDevice.getUserName(),"UTF-8");
		outUserInfo.passWord = oldPassword;
		inUserInfo.passWord = newPassword;
		// 6: modify user password operation
		if (!INetSDK.OperateUserInfoEx(loginHandle.handle, 6, inUserInfo, outUserInfo, 5000)){
			// A false return carries no cause of its own; the SDK's last error supplies the code
			// reported to the callback.
			return INetSDK.GetLastError();
		}
		return 0;
	}

    /**
     * 	修改密码监听接口
     */
    public interface ModifyPWListener
    {
        /* 修改密码时回调 */
        void onModifyPW(int result);
    }
}
